/*
 * Stand-in for com.sina.weibo.sdk.api.WeiboMessage of the old Sina Weibo Android SDK (3.x API), which no registry serves:
 * a message with one media object (for clients too old for WeiboMultiMessage).
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
