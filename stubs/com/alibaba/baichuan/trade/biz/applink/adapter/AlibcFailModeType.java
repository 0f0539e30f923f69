/*
 * Stand-in for com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType of the Alibaba
 * Baichuan trade SDK (com.alibaba.alibc:alibc_trade_sdk), which no registry serves: what to do
 * when the Taobao client cannot be opened (here: show the H5 page).
 */
package com.alibaba.baichuan.trade.biz.applink.adapter;

public enum AlibcFailModeType {
    AlibcNativeFailModeJumpH5
}
