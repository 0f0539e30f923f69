/*
 * Stand-in for com.iflytek.cloud.InitListener of the iFlytek MSC speech SDK (com.iflytek:msc), which no registry serves:
 * told when a recogniser is ready (code ErrorCode.SUCCESS) or why it is not.
 */
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
