/*
 * Stand-in for the Facebook SDK's HttpMethod, for this project's host (Robolectric): the methods a
 * GraphRequest may name (the stand-in ignores them).
 */
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
