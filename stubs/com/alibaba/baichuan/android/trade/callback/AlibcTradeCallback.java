/*
 * Stand-in for com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback of the Alibaba
 * Baichuan trade SDK (com.alibaba.alibc:alibc_trade_sdk), which no registry serves: the result of
 * opening a trade page.
 */
package com.alibaba.baichuan.android.trade.callback;

import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

public interface AlibcTradeCallback {

    void onTradeSuccess(AlibcTradeResult result);

    void onFailure(int code, String msg);
}
