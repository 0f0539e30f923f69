/*
 * Callback run when the user's scrolling asks for a refresh.
 */
package com.zalveren.live.callback;

/**
 * 滑动刷新接口
 */
public interface RefreshListener {
    void onRefresh();
}
