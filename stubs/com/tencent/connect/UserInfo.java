/*
 * Stand-in for com.tencent.connect.UserInfo of the QQ Open SDK (com.tencent.tauth:qqopensdk), which
 * no registry serves. getUserInfo answers for the identity com.tencent.tauth.Tencent signed in:
 * with an open id on the token the listener gets onComplete with a JSONObject {"ret": 0,
 * "nickname", "figureurl_qq_1", "gender"} (nick name "QQ user", no picture, gender "男"); without
 * one (not signed in) it gets onError. Delivered on the main thread.
 */
package com.tencent.connect;

import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (token == null || token.getOpenId() == null || token.getOpenId().isEmpty()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError("not signed in"));
                }
            });
            return;
        }
        final JSONObject info = new JSONObject();
        try {
            info.put("ret", 0);
            info.put("nickname", "QQ user");
            info.put("figureurl_qq_1", "");
            info.put("gender", "男");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(info);
            }
        });
    }
}
