/*
 * Stand-in for com.sina.weibo.sdk.auth.Oauth2AccessToken of the old Sina Weibo Android SDK (3.x API), which no registry serves:
 * the access token of a Weibo authorisation, read from its result Bundle ("access_token").
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private final String token;

    private Oauth2AccessToken(String token) {
        this.token = token;
    }

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        if (values == null) {
            return null;
        }
        return new Oauth2AccessToken(values.getString("access_token", ""));
    }

    public String getToken() {
        return token;
    }
}
