/*
 * Stand-in for com.sina.weibo.sdk.api.share.BaseResponse of the old Sina Weibo Android SDK (3.x API), which no registry serves:
 * Weibo's answer to a share request. errCode: 0 shared, 1 cancelled, 2 failed.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;

    BaseResponse(int errCode) {
        this.errCode = errCode;
    }
}
