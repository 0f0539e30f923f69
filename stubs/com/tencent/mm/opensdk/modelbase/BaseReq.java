/*
 * Stand-in for com.tencent.mm.opensdk.modelbase.BaseReq of the WeChat open SDK
 * (com.tencent.mm.opensdk:wechat-sdk-android): the base of every request sent with IWXAPI.sendReq.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    /** Set by the caller to tell its requests apart. */
    public String transaction;
}
