/*
 * Stand-in for com.tencent.tauth.Tencent of the QQ Open SDK (com.tencent.tauth:qqopensdk), which
 * no registry serves. There is no QQ client or server behind it:
 * - login / reAuth complete the authorisation for an identity this stand-in makes: an open id
 *   derived from "QQ" and the app id (stable), a fresh access token each time. The listener gets
 *   onComplete with a JSONObject {"ret": 0, "openid", "access_token", "expires_in"}, as the app
 *   reads it; no login screen is started, so no activity result follows;
 * - shareToQQ / shareToQzone report onCancel: nothing is sent anywhere.
 * Results are delivered on the main thread.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class Tencent {
    /** Lifetime given to the tokens this stand-in issues: 90 days, in seconds. */
    private static final long TOKEN_LIFETIME_SECONDS = 90L * 24 * 60 * 60;

    private final QQToken token;

    private Tencent(String appId) {
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        authorize(listener);
    }

    public void reAuth(Activity activity, String scope, IUiListener listener) {
        authorize(listener);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        cancel(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        cancel(listener);
    }

    private void authorize(final IUiListener listener) {
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", UUID.nameUUIDFromBytes(("QQ:" + token.getAppId()).getBytes(StandardCharsets.UTF_8))
                    .toString().replace("-", "").toUpperCase(Locale.ROOT));
            response.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT));
            response.put("expires_in", String.valueOf(TOKEN_LIFETIME_SECONDS));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }

    private static void cancel(final IUiListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
