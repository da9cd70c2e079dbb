package org.cocos2dx.cpp;

/**
 * Thrown by Base64.decode on text that is not Base64.
 */
public class Base64DecoderException extends Exception {
    public Base64DecoderException(String s) {
        super(s);
    }
}
