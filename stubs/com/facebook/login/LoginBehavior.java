/*
 * Stand-in for the Facebook SDK's LoginBehavior, for this project's host (Robolectric): the four
 * behaviours this project picks from; LoginManager just remembers the choice.
 */
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK,
    WEB_ONLY,
    DIALOG_ONLY,
    DEVICE_AUTH
}
