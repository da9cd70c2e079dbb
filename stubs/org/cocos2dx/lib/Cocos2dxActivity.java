/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity, which is not rebuilt here: a plain Activity
 * that remembers the running activity for getContext(). No native library, no GL view.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }
}
