/*
 * Stand-in for com.sina.weibo.sdk.auth.WeiboAuthListener of the old Sina Weibo Android SDK (3.x API), which no registry serves:
 * the result of a Weibo authorisation (the token values come in a Bundle).
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
