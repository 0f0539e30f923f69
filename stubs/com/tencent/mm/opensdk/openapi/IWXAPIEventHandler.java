/*
 * Stand-in for com.tencent.mm.opensdk.openapi.IWXAPIEventHandler of the WeChat open SDK
 * (com.tencent.mm.opensdk:wechat-sdk-android): receives the requests and responses WeChat
 * delivers through IWXAPI.handleIntent.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
