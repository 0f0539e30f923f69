/*
 * Stand-in for com.sina.weibo.sdk.api.share.IWeiboHandler of the old Sina Weibo Android SDK (3.x API), which no registry serves:
 * what an activity implements to get Weibo's answers.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
