/*
 * Stand-in for com.sina.weibo.sdk.api.share.BaseRequest of the old Sina Weibo Android SDK (3.x API), which no registry serves:
 * a request to Weibo, named by its transaction id.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
