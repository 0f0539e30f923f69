/*
 * Stand-in for com.alibaba.baichuan.android.trade.model.OpenType of the Alibaba Baichuan trade SDK
 * (com.alibaba.alibc:alibc_trade_sdk), which no registry serves: how a page is opened.
 */
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Auto
}
