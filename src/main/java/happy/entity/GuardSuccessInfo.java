/*
 * Public-field holder; unset numbers stay 0 and strings null.
 */
package happy.entity;

/**
 * 守护购买成功的通知（Gson 解析）：F 是购买者，T 是被守护的主播。
 */
public class GuardSuccessInfo {
    public int nFidx;
    public String FName;
    public String FHead;
    public int nTidx;
    public String TName;
    public int shLevel;     // 守护等级
    public int nRoomId;
    public String nRoomName;
}
