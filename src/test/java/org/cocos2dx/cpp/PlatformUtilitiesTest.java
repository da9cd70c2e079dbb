/*
 * Robolectric tests of the static helpers in PlatformUtilities, each run against an AppActivity
 * that setUp builds and resumes and tearDown destroys. The helpers take no activity argument, so
 * they act on that activity. Each test first arranges system state through Robolectric shadows,
 * such as connectivity, the package manager, build values and permissions. It then checks what the
 * helper returns, or which intent, toast, log or native call it leaves behind. Native callbacks
 * are captured by the NativeCalls.Platform shadow, whose call list is emptied before the activity
 * is built.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeCalls.Platform.class)
public class PlatformUtilitiesTest {
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void setUp() {
        // The list is cleared before the activity is built, so native calls made while it starts
        // stay visible to a test.
        NativeCalls.calls.clear();
        // setup() takes the activity through create, start and resume, so it is the visible
        // activity when the helpers run.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void deviceIdStaysTheSameForThisInstall() {
        // The id must match across two calls and across a later onCreate, which would show up an
        // id that is made anew on each start.
        String id = PlatformUtilities.getDeviceId1();
        assertEquals(id, PlatformUtilities.getDeviceId1());
        PlatformUtilities.onCreate();
        assertEquals(id, PlatformUtilities.getDeviceId1());
    }

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each row is a connection type and a telephony subtype, and row i of expected holds the
        // answers of isConnectedToInternet, isConnectedFast and isConnectedToWifi. Wi-Fi counts as
        // connected, fast and Wi-Fi; LTE counts as connected and fast only; EDGE counts as
        // connected only.
        int[][] networks = {
                {ConnectivityManager.TYPE_WIFI, 0},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE}};
        boolean[][] expected = {{true, true, true}, {true, true, false}, {true, false, false}};
        for (int i = 0; i < networks.length; i++) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    networks[i][0], networks[i][1], true, NetworkInfo.State.CONNECTED));
            assertEquals(expected[i][0], PlatformUtilities.isConnectedToInternet());
            assertEquals(expected[i][1], PlatformUtilities.isConnectedFast());
            assertEquals(expected[i][2], PlatformUtilities.isConnectedToWifi());
        }
        // With no active network at all, all three checks are expected to be false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(PlatformUtilities.isConnectedToInternet());
        assertFalse(PlatformUtilities.isConnectedFast());
        assertFalse(PlatformUtilities.isConnectedToWifi());
    }

    @Test
    public void shareMailAndToBackStartTheirIntents() {
        PlatformUtilities.shareTextWithShareIntent("join my table");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("join my table", share.getStringExtra(Intent.EXTRA_TEXT));

        PlatformUtilities.sendEmail("help@example.com", "Help", "Hello");
        // sendEmail is expected to start a chooser. The mail intent is its EXTRA_INTENT, addressed
        // through a bare mailto: URI, with the body first and device details such as MODEL: added
        // after a line break.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hello\n"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("MODEL:"));

        // From here Robolectric starts only activities that resolve, and no mail app is installed,
        // so sendEmail is expected to show a toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        PlatformUtilities.sendEmail("help@example.com", "Help", "Hello");
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());

        PlatformUtilities.sendToBack();
        // The main looper is idled before the check, so the check holds whether sendToBack moves
        // the task at once or through work posted to that looper.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void clearAllPreferencesEmptiesTheGamePreferences() {
        // Cocos2dxPrefsFile, opened in mode 0 (private), is the file clearAllPreferences is
        // expected to empty; one stored int is enough to see it emptied.
        activity.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putInt("chips", 500).commit();
        PlatformUtilities.clearAllPreferences();
        assertTrue(activity.getSharedPreferences("Cocos2dxPrefsFile", 0).getAll().isEmpty());
    }

    @Test
    public void installAndTamperChecks() {
        PackageManager pm = activity.getPackageManager();
        // Nothing is installed yet. Installing a PackageInfo with that package name through the
        // shadow package manager is enough for both isAppInstalled and the dedicated check to turn
        // true.
        assertFalse(PlatformUtilities.isLuckyPatcherInstalled());
        PackageInfo patcher = new PackageInfo();
        patcher.packageName = "com.chelpus.lackypatch";
        shadowOf(pm).installPackage(patcher);
        assertTrue(PlatformUtilities.isAppInstalled("com.chelpus.lackypatch"));
        assertTrue(PlatformUtilities.isLuckyPatcherInstalled());

        // Only the Google Play installer name com.android.vending counts as a store install; no
        // installer, or any other one, gives false.
        assertFalse(PlatformUtilities.isInstalledFromStore());
        pm.setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        assertTrue(PlatformUtilities.isInstalledFromStore());
        pm.setInstallerPackageName(activity.getPackageName(), "com.example.sideload");
        assertFalse(PlatformUtilities.isInstalledFromStore());

        // A fingerprint that begins with generic is expected to mark an emulator, and a branded
        // release fingerprint does not.
        ShadowBuild.setFingerprint("generic/sdk_phone/generic:14/test-keys");
        assertTrue(PlatformUtilities.isEmulator());
        ShadowBuild.setFingerprint("brand/phone/device:14/release-keys");
        assertFalse(PlatformUtilities.isEmulator());

        // The static isRooted field is set back to null before each call, so the answer reflects
        // the build tags just set: test-keys is expected to count as rooted and release-keys is
        // not.
        PlatformUtilities.isRooted = null;
        ShadowBuild.setTags("test-keys");
        assertTrue(PlatformUtilities.isRooted());
        PlatformUtilities.isRooted = null;
        ShadowBuild.setTags("release-keys");
        assertFalse(PlatformUtilities.isRooted());

        // With two signatures on the app's own package, getSignature is expected to join them with
        // commas into two parts. These arbitrary bytes must not match the expected APK signature.
        shadowOf(pm).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3}), new Signature(new byte[] {4, 5, 6})};
        assertEquals(2, PlatformUtilities.getSignature().split(",").length);
        assertFalse(PlatformUtilities.doesApkSignatureMatch());
    }

    @Test
    public void referrerBroadcastReachesTheReceiver() {
        // Broadcasts are delivered when the main looper runs, so the looper is idled before the
        // receiver's log is read.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend"));
        ShadowLooper.idleMainLooper();
        assertEquals("referrer : utm_source=friend", ShadowLog.getLogsForTag("InstallReferrerReceiver").get(0).msg);
        // The setter and getter are checked as a plain round trip, apart from the receiver.
        PlatformUtilities.setReferralCodeFromPlaystore("utm_source=friend");
        assertEquals("utm_source=friend", PlatformUtilities.getReferralCodeFromPlaystore());
    }

    @Test
    public void pickedGalleryImageReachesTheNativeGame() {
        PlatformUtilities.openGalleryForProfilePicSelection();
        // The picker is started for a result, so the same intent is used below to feed results
        // back to the activity.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        // A cancelled pick with no data must not reach the native side.
        assertTrue(NativeCalls.calls.isEmpty());

        Uri image = Uri.parse("content://media/external/images/1");
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        // The content resolver shadow serves three bytes for the chosen URI, which the OK result
        // hands over. That pick is expected as the first recorded native call.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals("nativeOnGalleryPicSelection AQID|3", NativeCalls.calls.get(0));
    }

    @Test
    public void notificationPermissionAskHasAndRationale() {
        // Before anything is granted, both checks are false, and asking requests
        // POST_NOTIFICATIONS as the first permission of the request.
        assertFalse(PlatformUtilities.hasNotificationPermission());
        assertFalse(PlatformUtilities.shouldShowNotificationRequestPermissionRationale());
        PlatformUtilities.askForNotificationPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The rationale flag is set on the shadow package manager, where Robolectric looks it up
        // for shouldShowRequestPermissionRationale.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        assertTrue(PlatformUtilities.shouldShowNotificationRequestPermissionRationale());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(PlatformUtilities.hasNotificationPermission());
    }

    @Test
    public void pushTokenIsKeptForTheGame() {
        assertEquals("", PlatformUtilities.getFirebaseNotificationToken());
        // The messaging service is created and handed a new token, as the push service would do;
        // the getter is then expected to return that token.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-123");
        assertEquals("token-123", PlatformUtilities.getFirebaseNotificationToken());
        // Once the activity is cleared, the getter is expected to give an empty string again.
        PlatformUtilities.setActivity(null);
        assertEquals("", PlatformUtilities.getFirebaseNotificationToken());
    }
}
