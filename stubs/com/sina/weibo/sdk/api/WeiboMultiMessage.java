/*
 * Stand-in for com.sina.weibo.sdk.api.WeiboMultiMessage of the old Sina Weibo Android SDK (3.x API), which no registry serves:
 * a message with text, a picture and a media object together.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
