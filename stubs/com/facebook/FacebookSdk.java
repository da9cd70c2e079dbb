/*
 * Stand-in for the Facebook SDK's FacebookSdk, for this project's host (Robolectric): remembers
 * whether it was initialized, the application id and the logging behaviours added. Nothing else.
 */
package com.facebook;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class FacebookSdk {
    private static boolean initialized;
    private static String applicationId;
    private static final Set<LoggingBehavior> loggingBehaviors = new HashSet<>();

    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    /** Read-back for tests. */
    public static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return loggingBehaviors.contains(behavior);
    }

    public static String getSdkVersion() {
        return "stand-in 1.0";
    }
}
