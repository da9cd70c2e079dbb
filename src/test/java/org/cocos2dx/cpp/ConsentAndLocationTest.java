/*
 * Tests the consent and geolocation paths that AppActivity.onCreate sets up. Each test resets the
 * GoogleConsent and GeoLocationProvider singletons by reflection and grants the chosen
 * permissions. Only then does it build the activity, so onCreate creates fresh instances that see
 * those grants. Location outcomes are read back through the PlatformUtilities status, latitude and
 * longitude getters, and tearDown destroys the activity.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;

import org.cocos2dx.cpp.geolocation.GeoLocationProvider;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowResources;

@RunWith(RobolectricTestRunner.class)
public class ConsentAndLocationTest {
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    /** Answers an empty publisher id, so that the consent update fails. */
    @Implements(Resources.class)
    public static class EmptyStrings extends ShadowResources {
        /**
         * While this shadow is active, every string resource read through getString(int) answers
         * empty, not only the publisher id.
         */
        @Implementation
        protected String getString(int id) {
            return "";
        }
    }

    private static void resetSingleton(Class<?> type) throws Exception {
        // The field is looked up by name, so renaming single_instance in GoogleConsent or
        // GeoLocationProvider breaks every test here.
        java.lang.reflect.Field field = type.getDeclaredField("single_instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private void start(String... granted) throws Exception {
        // The singletons are reset before the activity is built; otherwise onCreate would reuse
        // instances left over from an earlier test.
        resetSingleton(GoogleConsent.class);
        resetSingleton(GeoLocationProvider.class);
        // Permissions are granted before setup so that code run in onCreate already sees them.
        // Called with no arguments, start grants nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    @Config(shadows = EmptyStrings.class)
    public void failedConsentUpdateLeavesGdprUnknown() throws Exception {
        start();
        // With the consent update failing, the GDPR flag stays at -1, unlike the 1 that
        // AppActivityTest sees after a normal start.
        assertEquals(-1, PlatformUtilities.isGDPRUser());
    }

    @Test
    public void grantedPermissionAndKnownLocationAreReceived() throws Exception {
        start(COARSE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // With the permission already granted, the false argument does not prevent the fetch; the
        // next test shows that false only holds back asking for the permission.
        PlatformUtilities.checkAndReceiveLocation(false);
        // The getters are read only after the main looper is idled, so any result posted there has
        // been delivered.
        ShadowLooper.idleMainLooper();
        assertEquals(1, PlatformUtilities.getGeoLocationStatus());
        assertEquals(48.85, PlatformUtilities.getGeoLatitude(), 1e-9);
        assertEquals(2.35, PlatformUtilities.getGeoLongitude(), 1e-9);
    }

    @Test
    public void grantedPermissionWithoutLocationFails() throws Exception {
        start(COARSE);
        PlatformUtilities.checkAndReceiveLocation(true);
        ShadowLooper.idleMainLooper();
        // The permission is granted but no last known location is set, so status 4 is reported and
        // both coordinates keep -200.0.
        assertEquals(4, PlatformUtilities.getGeoLocationStatus());
        assertEquals(-200.0, PlatformUtilities.getGeoLatitude(), 0);
        assertEquals(-200.0, PlatformUtilities.getGeoLongitude(), 0);
    }

    @Test
    public void permissionIsAskedOnlyWhenAllowedAndNotDenied() throws Exception {
        start();
        ShadowActivity shadow = shadowOf(activity);
        PlatformUtilities.checkAndReceiveLocation(false);
        // Without the permission, false asks for nothing, so no request is recorded.
        assertNull(shadow.getLastRequestedPermission());

        PlatformUtilities.checkAndReceiveLocation(true);
        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        assertEquals(GeoLocationProvider.REQUEST_PERMISSIONS_REQUEST_CODE, first.requestCode);
        // An empty grant array, which Android sends when a request is interrupted, gives status 3.
        activity.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, new int[0]);
        assertEquals(3, PlatformUtilities.getGeoLocationStatus());

        PlatformUtilities.checkAndReceiveLocation(true);
        ShadowActivity.PermissionsRequest second = shadow.getLastRequestedPermission();
        assertNotSame(first, second);
        activity.onRequestPermissionsResult(second.requestCode, second.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // An explicit denial gives status 2.
        assertEquals(2, PlatformUtilities.getGeoLocationStatus());

        PlatformUtilities.checkAndReceiveLocation(true);
        // After that denial, a further call with true asks no more, so the last request is still
        // the second one.
        assertSame(second, shadow.getLastRequestedPermission());
    }

    @Test
    public void grantedPermissionResultFetchesTheLocation() throws Exception {
        start();
        PlatformUtilities.checkAndReceiveLocation(true);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The permission is granted to the application before the granted result is delivered, so
        // the location fetch that follows can run. With no location set, it ends in status 4.
        shadowOf(activity.getApplication()).grantPermissions(COARSE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertEquals(4, PlatformUtilities.getGeoLocationStatus());
    }
}
