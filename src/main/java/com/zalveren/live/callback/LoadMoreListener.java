/*
 * Callback run when the user's scrolling asks for more items.
 */
package com.zalveren.live.callback;

/**
 * 滑动加载更多接口
 */
public interface LoadMoreListener {
    void onLoadMore();
}
