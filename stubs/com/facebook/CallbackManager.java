/*
 * Stand-in for the Facebook SDK's CallbackManager, for this project's host (Robolectric): the
 * manager made by Factory.create() hands each activity result to LoginManager.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) ->
                    LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }
}
