/*
 * Records the calls that Java code makes to the native game. Robolectric shadows replace the
 * native methods of PlatformUtilities, PurchaseNativeHelperInJava and FacebookNativeHelperInJava,
 * and each shadow appends its name and arguments as one string to the shared calls list. Tests
 * clear the list, run the code, then read calls by name with of. of polls, so calls made on other
 * threads have time to arrive.
 */
package org.cocos2dx.cpp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native game's part, played by the tests: shadows of the native methods record each call as
 * "name arg1|arg2|...".
 */
public class NativeCalls {
    /**
     * The list is static and shared by every test class that uses these shadows, so each test
     * clears it first. It is a synchronized list because records can be added on one thread while
     * a test reads on another.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Formats a call as the name, a space, then the arguments joined by a pipe. For example,
     * record("nativeOnLogin", true, "success") stores "nativeOnLogin true|success". A null
     * argument appears as the text null, and no arguments leave just the name and a trailing
     * space.
     */
    static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append(' ');
        for (int i = 0; i < args.length; i++) {
            call.append(i > 0 ? "|" : "").append(args[i]);
        }
        calls.add(call.toString());
    }

    /** The calls recorded so far whose name is the given one, waiting up to five seconds for one. */
    public static List<String> of(String name) throws InterruptedException {
        List<String> found = new ArrayList<>();
        // Polls up to 50 times with 100 ms sleeps, about five seconds, and stops at the first pass
        // that finds a match. With no match, it answers an empty list after the full wait.
        for (int i = 0; i < 50 && found.isEmpty(); i++) {
            // Iterating a synchronized list needs the lock on the list itself; without it, a
            // concurrent record could throw ConcurrentModificationException.
            synchronized (calls) {
                for (String call : calls) {
                    // The trailing space keeps a name from matching a longer one that starts with
                    // it, so asking for nativeOnPayResult does not pick up nativeOnPayResult2
                    // calls.
                    if (call.startsWith(name + " ")) {
                        // Only the argument part after the name and its space is returned, for
                        // example "true|success".
                        found.add(call.substring(name.length() + 1));
                    }
                }
            }
            if (found.isEmpty()) {
                Thread.sleep(100);
            }
        }
        return found;
    }

    @Implements(PlatformUtilities.class)
    public static class Platform {
        @Implementation
        protected static void nativeOnGalleryPicSelection(String data, int size) {
            record("nativeOnGalleryPicSelection", data, size);
        }
    }

    @Implements(PurchaseNativeHelperInJava.class)
    public static class Purchase {
        @Implementation
        protected void nativeOnPayResult(int ret, String msg, String receipt, String payload) {
            record("nativeOnPayResult", ret, msg, receipt, payload);
        }

        @Implementation
        protected void nativeOnPayResult2(int ret, String msg, String receipt, String payload, String orderId, String extra) {
            record("nativeOnPayResult2", ret, msg, receipt, payload, orderId, extra);
        }

        @Implementation
        protected void nativeOnConsumed(String sku, String message, String signature, String orderid, String error) {
            record("nativeOnConsumed", sku, message, signature, orderid, error);
        }

        @Implementation
        protected void nativeOnPurchaseHistory(String purchases) {
            record("nativeOnPurchaseHistory", purchases);
        }

        @Implementation
        protected void nativeOnRequestResult(int ret, String msg, String market, String channel) {
            record("nativeOnRequestResult", ret, msg, market, channel);
        }
    }

    @Implements(FacebookNativeHelperInJava.class)
    public static class Facebook {
        @Implementation
        protected void nativeOnLogin(boolean hasLogin, String data) {
            record("nativeOnLogin", hasLogin, data);
        }

        @Implementation
        protected void nativeOnPermission(boolean hasLogin, String data) {
            record("nativeOnPermission", hasLogin, data);
        }

        @Implementation
        protected void nativeOnAPI(String path, String data) {
            record("nativeOnAPI", path, data);
        }
    }
}
