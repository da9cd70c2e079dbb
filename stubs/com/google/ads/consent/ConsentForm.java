/*
 * Stand-in for the ad consent library's ConsentForm; GoogleConsent only declares a field of it.
 */
package com.google.ads.consent;

public class ConsentForm {
}
