package happy.entity;

/**
 * 红包领取详情的一项（Gson 解析）。isBest 由客户端标记手气最佳。
 */
public class RedRobListInfo {
    public int nFromIdx;  // 领取的用户
    public long nCash;    // 领取的金额
    public boolean isBest;
}
