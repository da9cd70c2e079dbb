package org.cocos2dx.cpp;

import android.content.Context;
import android.content.pm.PackageManager;

public class SecurityInstallerVerifier {
    private static final String TAG = "SecurityInstallerVerifier";

    /**
     * True only when the installer is one of the three listed packages. Any failure gives false,
     * including a null installer name, where equals throws and the catch swallows it.
     */
    public static boolean isInstalledFromStore(Context context) {
        boolean isInstallerValid = false;
        try {
            PackageManager pm = context.getPackageManager();
            String gAppPkgNm = context.getPackageName();
            String str_installerNm = pm.getInstallerPackageName(gAppPkgNm);

            if ((str_installerNm.equals("com.google.android.feedback") ||  // Google Play
                    str_installerNm.equals("com.android.vending") ||  // Google Play
                    str_installerNm.equals("com.amazon.venezia"))) {   // Amazon
                isInstallerValid = true;
            }
        } catch(Throwable t) { }

        return isInstallerValid;
    }
}
