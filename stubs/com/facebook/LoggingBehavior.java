/*
 * Stand-in for the Facebook SDK's LoggingBehavior, for this project's host (Robolectric): only the
 * behaviour this project adds; FacebookSdk just remembers it.
 */
package com.facebook;

public enum LoggingBehavior {
    REQUESTS
}
