package happy.entity;

import java.io.Serializable;

/**
 * 房间红包（Gson 解析）。nType 1 是倒计时红包，nTime 是剩余秒数；其他类型用口令 nTip。
 * nGet 为 1 表示已抢过；meRobDetail 是本地记下的抢红包结果，不参与 JSON。
 */
public class RedPacketInfo implements Serializable {
    public int index;        // 红包索引
    public int nType;
    public long nTime;
    public String nTip;
    public int sUserIdx;     // 发红包的用户
    public String sUserName;
    public String sUeadurl;  // 发红包用户的头像
    public int nGet;
    public int nGetCash;     // 抢到的金额
    public transient RedRobResultInfo meRobDetail;
}
