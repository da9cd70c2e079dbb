/*
 * Gets the device's last known coarse location through a lazily created singleton. init must run
 * first with the activity, because permission checks, permission requests and the location client
 * all use it. checkAndReceiveLocation either fetches the location or asks for permission. The
 * activity must pass the permission result to onRequestPermissionsResult, which records the
 * outcome in status or starts a fetch whose listener sets status and mLastLocation.
 */
package org.cocos2dx.cpp.geolocation;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.cocos2dx.cpp.AppActivity;

public class GeoLocationProvider {

    private static final String TAG = GeoLocationProvider.class.getSimpleName();

    // Code used in requesting runtime permissions.
    public static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    protected Location mLastLocation;
    private FusedLocationProviderClient mFusedLocationClient;
    private AppActivity myactivity = null;

    /**
     * Written from the permission result and the fetch listener, and read by
     * checkAndReceiveLocation to decide whether another fetch or request is allowed.
     */
    EGeoLocationStatus status = EGeoLocationStatus.NONE;

    public void init(final AppActivity myact) {
        myactivity = myact;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(myact);
    }

    private GeoLocationProvider()
    {}

    private static GeoLocationProvider single_instance = null;
    public static GeoLocationProvider getInstance()
    {
        if (single_instance == null)
            single_instance = new GeoLocationProvider();

        return single_instance;
    }

    /**
     * After EXCEPTION_WHILE_GETLOCATION no further fetch is attempted, and after PERMISSION_DENIED
     * no further request is made; permission is asked for only when grantPermission is true and
     * status is NONE or PERMISSION_INTERRUPTED.
     */
    public void checkAndReceiveLocation(boolean grantPermission) {
        if (hasPermission()) {
            if (status != EGeoLocationStatus.EXCEPTION_WHILE_GETLOCATION) {
                getLastLocation();
            }
        } else if(grantPermission && ((status == EGeoLocationStatus.NONE) || (status == EGeoLocationStatus.PERMISSION_INTERRUPTED))) {
            requestPermissions();
        }
    }

    public EGeoLocationStatus getStatus() {
        return status;
    }

    public double getLongitude() {
        if (mLastLocation != null) {
            return mLastLocation.getLongitude();
        }
        // -200.0 lies outside every valid longitude and latitude, so callers can tell that no
        // location has been received yet.
        return -200.0;
    }

    public double getLatitude() {
        if (mLastLocation != null) {
            return mLastLocation.getLatitude();
        }
        return -200.0;
    }

    private boolean hasPermission() {
        // Only coarse location is checked here and requested below.
        int permissionState = ActivityCompat.checkSelfPermission(myactivity, Manifest.permission.ACCESS_COARSE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        Log.i(TAG, "Requesting permission");
        ActivityCompat.requestPermissions(myactivity,
                new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
                REQUEST_PERMISSIONS_REQUEST_CODE);
    }

    private void getLastLocation() {
        mFusedLocationClient.getLastLocation()
                .addOnCompleteListener(myactivity, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // A successful task can still hold null when no location is known; that
                        // case also sets EXCEPTION_WHILE_GETLOCATION and blocks later fetches.
                        if (task.isSuccessful() && task.getResult() != null) {
                            mLastLocation = task.getResult();
                            status = EGeoLocationStatus.LOCATION_RECEIVED;

                        } else {
                            status = EGeoLocationStatus.EXCEPTION_WHILE_GETLOCATION;
                            Log.w(TAG, "getLastLocation:exception", task.getException());
                        }
                    }
                });
    }
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult");
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // An empty result array means the request was cancelled; PERMISSION_INTERRUPTED lets
            // the next check ask again.
            if (grantResults.length <= 0) {
                status = EGeoLocationStatus.PERMISSION_INTERRUPTED;
                // If user interaction was interrupted, the permission request is cancelled
                Log.i(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                getLastLocation();
            } else {
                // Only grantResults[0] is read, as a single permission was requested; a denial
                // stops checkAndReceiveLocation from asking again.
                status = EGeoLocationStatus.PERMISSION_DENIED;
                // Permission denied.
            }
        }
    }
}
