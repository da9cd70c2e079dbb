/*
 * Stand-in for Google Play services' LocationServices: the fused provider needs the Play services
 * app on the device, which is not here. The client it answers hands on to Android's LocationManager.
 */
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
