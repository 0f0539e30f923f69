/*
 * Stand-in for com.tencent.mm.opensdk.openapi.WXAPIFactory of the WeChat open SDK
 * (com.tencent.mm.opensdk:wechat-sdk-android), whose classes cannot be loaded on the JVM here.
 * The handle it makes behaves as on a device without WeChat: WeChat is not installed, reports
 * API level 0, and no request or callback intent passes through. The context is only kept
 * (callers create the handle in field initialisers, before an activity has a base context).
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new NoWeChatApi(context, appId);
    }

    /** checkSignature only matters when talking to an installed WeChat. */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NoWeChatApi(context, appId);
    }

    private static final class NoWeChatApi implements IWXAPI {
        private final Context context;
        private String appId;

        NoWeChatApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public int getWXAppSupportAPI() {
            return 0;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }
    }
}
