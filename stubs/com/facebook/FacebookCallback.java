/*
 * Stand-in for the Facebook SDK's FacebookCallback, for this project's host (Robolectric): the
 * three outcomes of a login, as told by LoginManager.
 */
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
