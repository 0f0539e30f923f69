package happy.entity;

/**
 * 彩蛋开出的一种礼物。
 */
public class SimpleGiftInfo {
    public int idx;      // 礼物索引
    public String name;  // 礼物名
    public int numer;    // 数量
    public String unit;  // 单位
}
