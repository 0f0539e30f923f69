package happy.entity;

/**
 * 充值选项（PayOptions 的一项，Gson 解析）。mode 为 1 是 VIP 选项。
 */
public class PayItemInfo {
    public int id;
    public int mode;
    public String name;
    public String amount;
}
