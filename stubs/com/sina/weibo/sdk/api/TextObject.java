/*
 * Stand-in for com.sina.weibo.sdk.api.TextObject of the old Sina Weibo Android SDK (3.x API), which no registry serves:
 * the text of a Weibo message.
 */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
