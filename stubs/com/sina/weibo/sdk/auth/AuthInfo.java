/*
 * Stand-in for com.sina.weibo.sdk.auth.AuthInfo of the old Sina Weibo Android SDK (3.x API), which no registry serves:
 * the app's Weibo key, redirect URL and requested scope for a web authorisation.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    public String getAppKey() {
        return appKey;
    }
}
