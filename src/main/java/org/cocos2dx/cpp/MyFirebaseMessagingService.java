/*
 * Stores each new Firebase push token in private SharedPreferences, and lets any Context read the
 * most recent one back.
 */
package org.cocos2dx.cpp;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Keeps the push token that Firebase hands over, for the native game to read.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String PREFS_FILE = "firebase_messaging";
    private static final String PREFS_TOKEN = "token";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        getSharedPreferences(PREFS_FILE, MODE_PRIVATE).edit().putString(PREFS_TOKEN, token).apply();
    }

    public static String getSavedToken(Context context) {
        // Answers an empty string until onNewToken has stored a token. A later token replaces the
        // earlier one under the same key.
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString(PREFS_TOKEN, "");
    }
}
