/*
 * Stand-in for the ad consent library's ConsentInformation, which no registry here serves; its answer
 * would come from Google's ad consent server. With no server to place the device, the location is
 * unknown: an update with a publisher id succeeds and counts as EEA or unknown, unless a debug
 * geography says not EEA; an update whose publisher id is empty fails.
 */
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;

    private DebugGeography debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
    private boolean inEeaOrUnknown = true;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /** Test devices only matter to a real consent server; there is none here. */
    public void addTestDevice(String deviceId) {
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        this.debugGeography = debugGeography;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        for (String publisherId : publisherIds) {
            if (publisherId == null || publisherId.isEmpty()) {
                listener.onFailedToUpdateConsentInfo("Invalid publisher id: empty");
                return;
            }
        }
        inEeaOrUnknown = debugGeography != DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA;
        listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return inEeaOrUnknown;
    }
}
