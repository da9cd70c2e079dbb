package org.cocos2dx.cpp;

/**
 * Base64 decoding for the purchase signatures and key; hands the work on to android.util.Base64.
 */
public class Base64 {
    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
