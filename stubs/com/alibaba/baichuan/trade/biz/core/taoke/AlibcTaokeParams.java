/*
 * Stand-in for com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams of the Alibaba Baichuan
 * trade SDK (com.alibaba.alibc:alibc_trade_sdk), which no registry serves: the affiliate (taoke)
 * ids sent with a trade page. Kept only; the stand-in sends them nowhere.
 */
package com.alibaba.baichuan.trade.biz.core.taoke;

public class AlibcTaokeParams {
    private final String pid;
    private final String unionId;
    private final String subPid;

    public AlibcTaokeParams(String pid, String unionId, String subPid) {
        this.pid = pid;
        this.unionId = unionId;
        this.subPid = subPid;
    }
}
