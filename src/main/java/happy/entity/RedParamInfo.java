/*
 * Seven public long bounds with no checks here; each min and max pair is used exactly as it
 * arrives.
 */
package happy.entity;

/**
 * 发红包的限制（Gson 解析）：金额、个数、时长的上下限和飘屏金额。
 */
public class RedParamInfo {
    public long minCoin;
    public long maxCoin;
    public long minNum;
    public long maxNum;
    public long minTime;
    public long maxTime;
    public long flyMoney;
}
