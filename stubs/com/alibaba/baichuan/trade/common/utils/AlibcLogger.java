/*
 * Stand-in for com.alibaba.baichuan.trade.common.utils.AlibcLogger of the Alibaba Baichuan trade
 * SDK (com.alibaba.alibc:alibc_trade_sdk), which no registry serves: writes to logcat.
 */
package com.alibaba.baichuan.trade.common.utils;

import android.util.Log;

public class AlibcLogger {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
