package happy.entity;

/**
 * 头条信息（Gson 解析）：送礼人、收礼人、礼物、数量和剩余秒数。
 */
public class TtiaoInfo {
    public int nUserIdx;
    public String szName;
    public String szHead;
    public int nTUserIdx;
    public String szTName;
    public String szTHead;
    public int zbidx;     // 主播索引
    public int nItemIdx;  // 礼物索引
    public int nNum;      // 礼物数量
    public int nCash;     // 价值，0 时按礼物单价乘数量
    public int nCount;    // 剩余秒数
}
