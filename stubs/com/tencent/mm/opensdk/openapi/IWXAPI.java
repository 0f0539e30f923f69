/*
 * Stand-in for com.tencent.mm.opensdk.openapi.IWXAPI of the WeChat open SDK
 * (com.tencent.mm.opensdk:wechat-sdk-android), whose classes cannot be loaded on the JVM here:
 * the handle the app registers its app id on, asks whether WeChat is installed and sends
 * requests (pay, share, mini program) through.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Hands a WeChat callback intent to the handler; false when the intent is not one from WeChat. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean isWXAppInstalled();

    /** The API level of the installed WeChat; compared with Build.PAY_SUPPORTED_SDK_INT before paying. */
    int getWXAppSupportAPI();

    boolean isWXAppSupportAPI();

    /** False when the request was not passed to WeChat. */
    boolean sendReq(BaseReq req);
}
