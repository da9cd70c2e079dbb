/*
 * Receives the install referrer broadcast and only logs the referrer extra.
 */
package org.cocos2dx.cpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Raw referrer string, only logged.
        String rawReferrerString = intent.getStringExtra("referrer");
        // getStringExtra gives null when the extra is missing, and that is logged as null.
        Log.i("InstallReferrerReceiver", "referrer : " + rawReferrerString);
    }
}
