/*
 * Asks the Google consent library whether the user is in the EEA and keeps the answer for
 * isGDPRUser. checkOnOnCreate starts the request with the app's publisher id, and the listener
 * stores the result later, so callers must poll isGDPRUser.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import com.byte3d.teenpatti.R;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

import java.net.URL;

public class GoogleConsent {

    private static AppActivity myactivity;
    private static GoogleConsent single_instance = null;

    private ConsentForm consentForm;
    private String privacyUrlPath = "http://www.studio.example/privacypolicy.html";
    URL privacyUrl = null;
    /**
     * Stays -1 until an update succeeds, then becomes 1 for an EEA or unknown location and 0
     * otherwise; a failed update leaves it at -1.
     */
    private int isGDPRUser = -1;

    public static GoogleConsent getInstance()
    {
        if (single_instance == null)
            single_instance = new GoogleConsent();

        return single_instance;
    }

    private GoogleConsent()
    {

    }

    public int isGDPRUser()
    {
        return isGDPRUser;
    }

    public void checkOnOnCreate(AppActivity app){
        myactivity = app;

        // Registers test devices; with the debug geography set to EEA, these devices are reported
        // as inside the EEA.
        ConsentInformation.getInstance(AppActivity.getContext()).addTestDevice("57D3185DA2AEDF1E6FD06DEE23E19E05");
        ConsentInformation.getInstance(AppActivity.getContext()).addTestDevice("BCAD63391484EE70585DB58F9C0EE55A");
        ConsentInformation.getInstance(AppActivity.getContext()).addTestDevice("327FF21C1EEF69F6EBF59B735100ECC9");
        ConsentInformation.getInstance(AppActivity.getContext()).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        ConsentInformation consentInformation = ConsentInformation.getInstance(AppActivity.getContext());

        // Numbered verbose logs mark progress: 1 request sent, 2 update received, 3 EEA or
        // unknown, 4 outside, 5 failure.
        Log.v("GDPR GoogleConsent.java", "1");

        String[] publisherIds = {app.getString(R.string.admob_publisher_id)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {

            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.v("GDPR GoogleConsent.java", "2");

                boolean isEeaOrUnknown = ConsentInformation.getInstance(AppActivity.getContext())
                        .isRequestLocationInEeaOrUnknown();

                isGDPRUser = isEeaOrUnknown ? 1 : 0;

                if (isEeaOrUnknown) {
                    Log.v("GDPR GoogleConsent.java", "3");
                } else {
                    Log.v("GDPR GoogleConsent.java", "4");
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.v("GDPR GoogleConsent.java", "5");
            }
        });
    }
}
