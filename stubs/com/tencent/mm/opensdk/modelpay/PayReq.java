/*
 * Stand-in for com.tencent.mm.opensdk.modelpay.PayReq of the WeChat open SDK
 * (com.tencent.mm.opensdk:wechat-sdk-android): a WeChat Pay request, filled from the order the
 * server created (appid, partnerid, prepayid, noncestr, timestamp, package, sign).
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
