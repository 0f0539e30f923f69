/*
 * Stand-in for com.alibaba.baichuan.android.trade.AlibcTradeSDK of the Alibaba Baichuan trade SDK
 * (com.alibaba.alibc:alibc_trade_sdk), which no registry serves. asyncInit needs nothing to set
 * up here and reports success on the main thread.
 */
package com.alibaba.baichuan.android.trade;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {

    public static void asyncInit(Application application, final AlibcTradeInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }
}
