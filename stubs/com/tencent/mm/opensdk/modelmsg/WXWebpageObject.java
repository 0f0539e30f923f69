/*
 * Stand-in for com.tencent.mm.opensdk.modelmsg.WXWebpageObject of the WeChat open SDK
 * (com.tencent.mm.opensdk:wechat-sdk-android): a web page link as the media of a WXMediaMessage.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
