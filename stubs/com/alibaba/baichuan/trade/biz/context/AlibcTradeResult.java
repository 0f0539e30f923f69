/*
 * Stand-in for com.alibaba.baichuan.trade.biz.context.AlibcTradeResult of the Alibaba Baichuan
 * trade SDK (com.alibaba.alibc:alibc_trade_sdk), which no registry serves: the result of a
 * completed trade. The stand-in completes no trade, so none is ever made.
 */
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}
