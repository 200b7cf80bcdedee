/*
 * Adds an Authorization header of "Basic " plus the token given at construction, after the common
 * headers.
 */
package com.wellelio.nutale.rxApi;

import okhttp3.Request;

public class AuthHeaderInterceptor extends HeaderInterceptor {
    private final String accessToken;

    public AuthHeaderInterceptor(String accessToken) {
        super();
        this.accessToken = accessToken;
    }

    @Override
    protected void addHeaders(Request.Builder builder) {
        builder.header("Authorization","Basic " + accessToken);
    }
}
