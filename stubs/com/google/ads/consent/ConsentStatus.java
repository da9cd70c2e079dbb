/*
 * Stand-in for the ad consent library's ConsentStatus (see ConsentInformation).
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
