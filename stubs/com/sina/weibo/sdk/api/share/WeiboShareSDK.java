/*
 * Stand-in for com.sina.weibo.sdk.api.share.WeiboShareSDK of the old Sina Weibo Android SDK (3.x API), which no registry serves.
 * createWeiboAPI gives a share API with no Weibo client and no Weibo server behind it:
 * - it reports no Weibo client installed (so the app takes its web path) and no supported API;
 * - sendRequest sends nothing. When the web path is given no token, the authorisation completes
 *   for an identity this stand-in makes (a uid derived from "Weibo" and the app key, stable; a
 *   fresh access token each time): the auth listener gets onComplete with a Bundle
 *   {"access_token", "uid", "expires_in"}. The share itself is reported cancelled (errCode 1) to
 *   the calling activity when it is an IWeiboHandler.Response;
 * - handleWeiboResponse reads a response from an intent: the int extra "_weibo_resp_errcode"
 *   (0 shared, 1 cancelled, 2 failed). An intent without it is not a Weibo response: false, and
 *   the handler is not called.
 * Results are delivered on the main thread.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareApi(appKey);
    }

    private static final class ShareApi implements IWeiboShareAPI {
        private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
        private static final int ERR_CANCEL = 1;
        /** Lifetime given to the tokens this stand-in issues: 30 days, in seconds. */
        private static final long TOKEN_LIFETIME_SECONDS = 30L * 24 * 60 * 60;

        private final String appKey;

        ShareApi(String appKey) {
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            return true;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            return false;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return false;
        }

        @Override
        public int getWeiboAppSupportAPI() {
            return -1;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request) {
            reportCancelled(activity);
            return false;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                                   final WeiboAuthListener listener) {
            if ((token == null || token.isEmpty()) && listener != null) {
                String key = authInfo != null ? authInfo.getAppKey() : appKey;
                final Bundle values = new Bundle();
                values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
                values.putString("uid", String.valueOf(
                        UUID.nameUUIDFromBytes(("Weibo:" + key).getBytes(StandardCharsets.UTF_8))
                                .getMostSignificantBits() & Long.MAX_VALUE));
                values.putString("expires_in", String.valueOf(TOKEN_LIFETIME_SECONDS));
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(values);
                    }
                });
            }
            reportCancelled(activity);
            return false;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE) || handler == null) {
                return false;
            }
            handler.onResponse(new BaseResponse(intent.getIntExtra(EXTRA_ERR_CODE, 0)));
            return true;
        }

        private static void reportCancelled(Activity activity) {
            if (activity instanceof IWeiboHandler.Response) {
                final IWeiboHandler.Response handler = (IWeiboHandler.Response) activity;
                post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResponse(new BaseResponse(ERR_CANCEL));
                    }
                });
            }
        }

        private static void post(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
