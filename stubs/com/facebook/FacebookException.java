/*
 * Stand-in for the Facebook SDK's FacebookException, for this project's host (Robolectric): a
 * plain unchecked exception with a message.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
