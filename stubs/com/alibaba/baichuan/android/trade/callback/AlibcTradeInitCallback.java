/*
 * Stand-in for com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback of the Alibaba
 * Baichuan trade SDK (com.alibaba.alibc:alibc_trade_sdk), which no registry serves: the result of
 * AlibcTradeSDK.asyncInit.
 */
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcTradeInitCallback {

    void onSuccess();

    void onFailure(int code, String msg);
}
