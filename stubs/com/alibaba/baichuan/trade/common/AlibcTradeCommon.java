/*
 * Stand-in for com.alibaba.baichuan.trade.common.AlibcTradeCommon of the Alibaba Baichuan trade SDK
 * (com.alibaba.alibc:alibc_trade_sdk), which no registry serves. turnOnDebug has nothing to switch:
 * the stand-in's AlibcLogger always writes to logcat.
 */
package com.alibaba.baichuan.trade.common;

public class AlibcTradeCommon {

    public static void turnOnDebug() {
    }
}
