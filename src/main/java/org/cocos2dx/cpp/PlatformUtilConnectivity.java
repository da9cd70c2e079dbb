/*
 * Answers three questions about the active network from ConnectivityManager: whether it is
 * connected, whether it is Wi-Fi, and whether it counts as fast. Each public method fetches the
 * NetworkInfo afresh, so results follow network changes between calls. When no network is active,
 * every method answers false.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state from the ConnectivityManager's active network; fast means Wi-Fi, or a mobile network
 * of a fast subtype.
 */
public class PlatformUtilConnectivity {

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo answers null when no network is active, so each caller checks for
        // null before reading the info.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // A connected network whose type is neither Wi-Fi nor mobile, such as Ethernet, falls to
        // the final return false and is reported as not fast.
        return info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype());
    }

    private static boolean isConnectionFast(int type, int subType) {
        if (type == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            // The subtype only matters for mobile networks. For example, TYPE_MOBILE with
            // NETWORK_TYPE_LTE answers true, while TYPE_MOBILE with NETWORK_TYPE_EDGE reaches
            // default and answers false.
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_NR:
                    return true;
                default:
                    // GPRS, EDGE, CDMA, 1xRTT, IDEN and unknown subtypes are slow.
                    return false;
            }
        }
        return false;
    }
}
