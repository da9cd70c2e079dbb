/*
 * Stand-in for the Facebook SDK's LoginManager, for this project's host (Robolectric): a login
 * starts LOGIN_ACTION for LOGIN_REQUEST_CODE (asked permissions as a String[] extra); the answer
 * comes back through CallbackManager to onActivityResult, which makes the current token and tells
 * the registered callback.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LoginManager {
    public static final String LOGIN_ACTION = "com.facebook.login.LOGIN";
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ERROR = "error";

    private static final long SIXTY_DAYS_MS = 60L * 24 * 60 * 60 * 1000;
    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    // The manager is not kept: every CallbackManager hands results to onActivityResult here.
    public void registerCallback(CallbackManager callbackManager,
            FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    /** Read-back for tests. */
    public LoginBehavior getLoginBehavior() {
        return loginBehavior;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    // Called by CallbackManager. An error extra wins; RESULT_OK carries token, user id and
    // comma-separated permissions. Answers false for other request codes.
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode == Activity.RESULT_OK) {
            String granted = data.getStringExtra(EXTRA_PERMISSIONS);
            List<String> permissions = granted == null || granted.isEmpty()
                    ? Collections.emptyList() : Arrays.asList(granted.split(","));
            AccessToken token = new AccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN),
                    data.getStringExtra(EXTRA_USER_ID), permissions,
                    new Date(System.currentTimeMillis() + SIXTY_DAYS_MS));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token, token.getPermissions()));
        }
        return true;
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(LOGIN_ACTION);
        intent.putExtra(EXTRA_PERMISSIONS, permissions.toArray(new String[0]));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }
}
