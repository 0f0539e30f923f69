/*
 * Plain data for a reply to a PK invitation: the result, the PK index and both users' ids, names
 * and heads, nsdk and the two stream addresses.
 */
package happy.entity;

/**
 * PK 邀请的回复包（Gson 解析）：nRet 1 接受，0 拒绝，-1 非法。
 */
public class PkReply {
    public int nRet;
    public String szPKIdx;
    public int dwFUseridx;
    public int dwTUseridx;
    public String szFUserName;
    public String szTUserName;
    public String szFHead;
    public String szTHead;
    public int nsdk;
    /**
     * Both stream addresses are private, so callers read them through getPushUrl and getFlv.
     */
    private String szPushURL;  // 推流地址
    private String flv;        // 拉流地址

    public String getPushUrl() {
        return szPushURL;
    }

    public String getFlv() {
        return flv;
    }
}
