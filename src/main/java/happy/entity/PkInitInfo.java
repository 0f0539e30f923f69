/*
 * Plain public data for the start of a PK: the index, both users' ids, names, heads and cash,
 * dwStats, nTime, nsdk and the push address.
 */
package happy.entity;

/**
 * PK 初始化包（Gson 解析）：F 是发起方，T 是接收方。
 */
public class PkInitInfo {
    public String szPKIdx;
    public int dwFUseridx;
    public int dwTUseridx;
    public String szFUserName;
    public String szTUserName;
    public String szFHead;
    public String szTHead;
    public long dwFCash;
    public long dwTCash;
    public int dwStats;
    public int nTime;
    public int nsdk;
    public String szPushURL;  // 推流地址
    /**
     * Unlike the public push address, the pull address is private and can only be read through
     * getFlv.
     */
    private String flv;       // 拉流地址

    public String getFlv() {
        return flv;
    }
}
