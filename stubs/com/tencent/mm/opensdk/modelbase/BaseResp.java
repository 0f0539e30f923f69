/*
 * Stand-in for com.tencent.mm.opensdk.modelbase.BaseResp of the WeChat open SDK
 * (com.tencent.mm.opensdk:wechat-sdk-android): the base of every response WeChat hands to
 * IWXAPIEventHandler.onResp.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    /** Which kind of request this answers (19: launching a mini program). */
    public abstract int getType();
}
