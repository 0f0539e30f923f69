/*
 * Stand-in for com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest of the old Sina Weibo Android SDK (3.x API), which no registry serves:
 * a request to share one WeiboMultiMessage.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;
}
