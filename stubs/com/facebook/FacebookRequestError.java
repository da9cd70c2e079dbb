/*
 * Stand-in for the Facebook SDK's FacebookRequestError, for this project's host (Robolectric): the
 * error code and message of a failed GraphRequest.
 */
package com.facebook;

public final class FacebookRequestError {
    private final int errorCode;
    private final String errorMessage;

    FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "FacebookRequestError{code=" + errorCode + ", message=" + errorMessage + "}";
    }
}
