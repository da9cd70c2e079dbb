/*
 * Gives native game code one static entry point for platform services: device id, connectivity,
 * sharing, email, preferences, device checks, notifications, location, referral code and push
 * token. Most calls delegate to helpers such as PlatformUtilConnectivity, SecurityUtils,
 * GeoLocationProvider and GoogleConsent. setActivity must run before the methods that use
 * mActivity; only sendToBack and getFirebaseNotificationToken test it for null.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import org.cocos2dx.cpp.geolocation.GeoLocationProvider;
import org.cocos2dx.lib.Cocos2dxActivity;

public class PlatformUtilities {

    private static AppActivity mActivity;
    private static final String TAG = "PlatformUtilities";
    /**
     * Cached root check, null until the first isRooted call.
     */
    public static Boolean isRooted;
    public static String emailAddr = "";
    private static String referralCodeFromPlaystore = "";
    /**
     * Built lazily by getDeviceId1; onCreate and onDestroy drop it, so the next call builds a new
     * one.
     */
    public static DeviceUuidFactory deviceUuidFactory;

    public static void onCreate() {
        deviceUuidFactory = null;
    }

    public static void onDestroy() {
        deviceUuidFactory = null;
    }

    public static void setActivity(AppActivity activity) {
        mActivity = activity;
    }

    /**
     * Takes a package name and returns true when the package manager finds it, false when the
     * lookup throws NameNotFoundException.
     */
    public static boolean isAppInstalled(String uri) {
        PackageManager pm = AppActivity.getContext().getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static String getDeviceId1() {

        Log.i(TAG, "getDeviceId1 called");
        if (deviceUuidFactory == null) {
            deviceUuidFactory = new DeviceUuidFactory(Cocos2dxActivity.getContext());
        }

        // Returns the device id in its UUID string form.
        return deviceUuidFactory.getDeviceUuid().toString();
    }

    public static void sendToBack() {
        // Does nothing before setActivity; the task is moved to the back on the UI thread.
        if (mActivity == null) return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity != null) {
                                mActivity.moveTaskToBack(true);
                            }
                        }
                    });
                }
            }
        });
    }

    public static boolean isConnectedToInternet() {
        return PlatformUtilConnectivity.isConnected(AppActivity.getContext());
    }

    public static boolean isConnectedFast() {
        return PlatformUtilConnectivity.isConnectedFast(AppActivity.getContext());
    }

    public static boolean isConnectedToWifi() {
        return PlatformUtilConnectivity.isConnectedWifi(AppActivity.getContext());
    }

    /**
     * Returns -1 until the consent check finishes, then 1 for EEA or unknown and 0 otherwise.
     */
    public static int isGDPRUser() {
        return GoogleConsent.getInstance().isGDPRUser();

    }

    public static void shareTextWithShareIntent(String text) {
        final Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        // Starts the send intent directly, without a chooser.
        mActivity.startActivity(sendIntent);
    }


    public static void clearAllPreferences() {
        Log.i(TAG, "---clearAllPreferences---");
        // Clears the preferences file named Cocos2dxPrefsFile in private mode; commit writes
        // synchronously, so the data is gone when this returns.
        SharedPreferences pref = mActivity.getSharedPreferences("Cocos2dxPrefsFile", 0);
        pref.edit().clear().commit();
    }

    public static void sendEmail(String to, String subject, String body) {
        String appDesc = "";
        appDesc += "\n" + System.getProperty("os.version");
        appDesc += "\n SDK VERSION:" + android.os.Build.VERSION.SDK;
        appDesc += "\n DEVICE:" + android.os.Build.DEVICE;
        appDesc += "\n MODEL:" + android.os.Build.MODEL;
        appDesc += "\n PRODUCT:" + android.os.Build.PRODUCT;
        // Device details go on new lines after the body; for example, body "Hi" becomes "Hi", then
        // the os.version line, then the " SDK VERSION:", " DEVICE:", " MODEL:" and " PRODUCT:"
        // lines.
        body += appDesc;
        Intent email = new Intent(Intent.ACTION_SENDTO);
        email.setType("message/rfc822");
        // SENDTO with a mailto URI limits the chooser to email apps; if none can handle it, a
        // short toast is shown instead.
        email.setData(Uri.parse("mailto:"));
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, body);
        try {
            mActivity.startActivity(Intent.createChooser(email, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(mActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isEmulator() {
        return SecurityUtils.isEmulator(Cocos2dxActivity.getContext());
    }

    public static boolean isRooted() {
        // Computed once and cached; a null answer from SecurityUtils is reported as false and
        // asked again on the next call.
        if (isRooted == null) {
            isRooted = SecurityUtils.isRooted(Cocos2dxActivity.getContext());
        }
        if (isRooted == null) {
            return false;
        }
        return isRooted;
    }

    public static boolean isLuckyPatcherInstalled() {
        // True if any of six fixed package names is installed; checking stops at the first match.
        if (isAppInstalled("com.dimonvideo.luckypatcher") ||
                isAppInstalled("com.chelpus.lackypatch") ||
                isAppInstalled("com.android.vending.billing.InAppBillingService.LACK") ||
                isAppInstalled("com.android.vending.billing.InAppBillingService.CLON") ||
                isAppInstalled("com.android.vending.billing.InAppBillingService.CRAC") ||
                isAppInstalled("com.android.vending.billing.InAppBillingService.COIN")) {
            return true;
        }
        return false;
    }

    public static boolean doesApkSignatureMatch() {
        // Returns false when the signature check fails or the package lookup throws.
        boolean aReturnValue = false;
        try {
            aReturnValue = (new SignatureCheck()).validateAppSignature(mActivity.getApplicationContext());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return aReturnValue;
    }

    public static String getSignature() {
        // Returns an empty string when reading the signatures throws any exception.
        String aReturnValue = "";

        try {
            aReturnValue = (new SignatureCheck()).getAllSignaturesMerged(mActivity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aReturnValue;
    }

    public static boolean isInstalledFromStore() {
        // Returns false on any exception from the verifier.
        boolean aReturnValue = false;
        try {
            aReturnValue = SecurityInstallerVerifier.isInstalledFromStore(mActivity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aReturnValue;
    }

    public static String getReferralCodeFromPlaystore() {
        // Empty until setReferralCodeFromPlaystore stores a value.
        Log.i(TAG, "getReferralCodeFromPlaystore : " + referralCodeFromPlaystore);
        return referralCodeFromPlaystore;
    }

    public static void setReferralCodeFromPlaystore(String referrer) {
        Log.i(TAG, "setReferralCodeFromPlaystore : " + referrer);
        referralCodeFromPlaystore = referrer;
    }

    public static void openGalleryForProfilePicSelection() {
        Log.i("PlatformUtilities.java","openGalleryForProfilePicSelection : " );
        mActivity.camPicHelper.selectGalleryImage();
    }

    public static void askForNotificationPermission() {
        Log.i("PlatformUtilities.java","askForNotificationPermission : " );
        LocalNotificationReceiver.askForNotificationPermission(mActivity);
    }

    public static boolean hasNotificationPermission() {
        Log.i("PlatformUtilities.java","hasNotificationPermission : " );
        return LocalNotificationReceiver.hasPermission(mActivity);
    }

    public static boolean shouldShowNotificationRequestPermissionRationale() {

        Log.i("PlatformUtilities.java","shouldShowNotificationRequestPermissionRationale : " );
        return LocalNotificationReceiver.shouldShowRequestPermissionRationale(mActivity);
    }

    public static void checkAndReceiveLocation(boolean grantPermission) {
        GeoLocationProvider.getInstance().checkAndReceiveLocation(grantPermission);
    }

    public static int getGeoLocationStatus() {
        // Converts the provider's status to an int through getValue for the native side.
        return GeoLocationProvider.getInstance().getStatus().getValue();
    }

    public static double getGeoLatitude() {
        // Returns whatever coordinate GeoLocationProvider holds at the moment of the call.
        return GeoLocationProvider.getInstance().getLatitude();
    }

    public static double getGeoLongitude() {
        return GeoLocationProvider.getInstance().getLongitude();
    }

    public static String getFirebaseNotificationToken(){
        // Empty string before setActivity; otherwise the token saved by
        // MyFirebaseMessagingService.
        if (mActivity == null)return "";
        return MyFirebaseMessagingService.getSavedToken(mActivity);
    }

    /**
     * Declared static, so native code provides it as a class method taking a data string and a
     * size.
     */
    public static native void nativeOnGalleryPicSelection(String data, int size);
}
