/*
 * Stand-in for com.tencent.mm.opensdk.modelmsg.SendMessageToWX of the WeChat open SDK
 * (com.tencent.mm.opensdk:wechat-sdk-android): the request that shares a message to a WeChat
 * chat or to Moments.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        /** Share to a chat. */
        public static final int WXSceneSession = 0;
        /** Share to Moments. */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
