/*
 * Stand-in for the Facebook SDK's LoginResult, for this project's host (Robolectric): the new
 * AccessToken and the granted permissions, given to FacebookCallback.onSuccess.
 */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {
    private final AccessToken accessToken;
    private final Set<String> grantedPermissions;

    public LoginResult(AccessToken accessToken, Set<String> grantedPermissions) {
        this.accessToken = accessToken;
        this.grantedPermissions = grantedPermissions;
    }

    @Override
    public String toString() {
        return "LoginResult{userId=" + accessToken.getUserId()
                + ", grantedPermissions=" + grantedPermissions + "}";
    }
}
