/*
 * Reports whether the app's installer package name is one of three fixed store installers. Any
 * failure, including a null installer name throwing on equals, is swallowed by the catch and
 * yields false.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.pm.PackageManager;

public class SecurityInstallerVerifier {
    private static final String TAG = "SecurityInstallerVerifier";

    public static boolean isInstalledFromStore(Context context) {
        boolean isInstallerValid = false;
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            String installerName = pm.getInstallerPackageName(packageName);

            if ((installerName.equals("com.google.android.feedback") ||  // Google Play
                    installerName.equals("com.android.vending") ||  // Google Play
                    installerName.equals("com.amazon.venezia"))) {   // Amazon
                isInstallerValid = true;
            }
        } catch(Throwable t) { }

        return isInstallerValid;
    }
}
