/*
 * Sets up the game's activity and connects it to the platform handlers. onCreate hands the
 * activity to PlatformUtilities, then builds the gallery-picture helper and starts the consent,
 * Facebook, purchase and location handlers. Activity results go to Facebook and the picture
 * helper, and permission results go to the location provider. onDestroy shuts down Facebook and
 * PlatformUtilities before the superclass teardown.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.cpp.geolocation.GeoLocationProvider;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The start: hands the activity to each platform handler and passes the activity's results on to
 * the handlers that started them.
 */
public class AppActivity extends Cocos2dxActivity {

    public CamPicHelper camPicHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is registered with PlatformUtilities before PlatformUtilities.onCreate runs
        // and before any other handler is set up.
        PlatformUtilities.setActivity(this);
        PlatformUtilities.onCreate();
        camPicHelper = new CamPicHelper(this);
        GoogleConsent.getInstance().checkOnOnCreate(this);
        FacebookAndroidHandler.getInstance().initialize(this);
        PurchaseAndroidHandler.getInstance().initialize(this);
        GeoLocationProvider.getInstance().init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookAndroidHandler.getInstance().onActivityResult(requestCode, resultCode, data);
        // The helper ignores every request code but its own gallery code, so each result can be
        // passed to it unfiltered.
        camPicHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GeoLocationProvider.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        FacebookAndroidHandler.getInstance().onDestroy();
        PlatformUtilities.onDestroy();
        // PlatformUtilities.onDestroy runs while the activity is still registered, and the
        // reference is cleared only afterwards, before the superclass teardown.
        PlatformUtilities.setActivity(null);
        super.onDestroy();
    }
}
