/*
 * Static helpers around the POST_NOTIFICATIONS permission. One asks for it under request code 35,
 * one checks whether it is already granted, and one reports whether Android advises showing a
 * rationale before asking again.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * The notification permission (POST_NOTIFICATIONS) for the native game's local notifications.
 */
public class LocalNotificationReceiver {
    public static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 35;

    public static void askForNotificationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[] { Manifest.permission.POST_NOTIFICATIONS },
                NOTIFICATION_PERMISSION_REQUEST_CODE);
    }

    public static boolean hasPermission(Activity activity) {
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Android answers false both before the first request and after a permanent denial, so this
     * result alone cannot tell those two cases apart.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS);
    }
}
