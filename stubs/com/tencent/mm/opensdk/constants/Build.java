/*
 * Stand-in for com.tencent.mm.opensdk.constants.Build of the WeChat open SDK
 * (com.tencent.mm.opensdk:wechat-sdk-android): API levels of the WeChat app.
 */
package com.tencent.mm.opensdk.constants;

public final class Build {

    /** The lowest IWXAPI.getWXAppSupportAPI() level that can take a PayReq. */
    public static final int PAY_SUPPORTED_SDK_INT = 570425345;
}
