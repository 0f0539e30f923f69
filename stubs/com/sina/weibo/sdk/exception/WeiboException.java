/*
 * Stand-in for com.sina.weibo.sdk.exception.WeiboException of the old Sina Weibo Android SDK (3.x API), which no registry serves:
 * a failure inside the Weibo SDK.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
