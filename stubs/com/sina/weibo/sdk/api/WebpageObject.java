/*
 * Stand-in for com.sina.weibo.sdk.api.WebpageObject of the old Sina Weibo Android SDK (3.x API), which no registry serves:
 * a web page in a Weibo message, with the text shown when the page cannot be.
 */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
