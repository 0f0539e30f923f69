/*
 * Stand-in for com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest of the old Sina Weibo Android SDK (3.x API), which no registry serves:
 * a request to share one WeiboMessage.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;
}
