package happy.entity;

import java.io.Serializable;

/**
 * 抢红包结果（Gson 解析）：nRet 1 抢到，-3 已抢完，其他为失败，error 是失败原因。
 */
public class RedRobResultInfo implements Serializable {
    public int nRet;
    public String error;
    public int nIndex;       // 红包索引
    public int nRedbagType;
    public int nCash;        // 抢到的金额
    public int nFromidx;     // 发红包的用户
    public String FromName;
    public String FromHead;
}
