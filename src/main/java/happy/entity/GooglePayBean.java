package happy.entity;

/**
 * Google Play 充值选项（Gson 解析）。
 */
public class GooglePayBean {
    public String boundid;  // Google Play 商品 id
    public String amount;   // 金额
    public double cash;     // 得到的币数
    public String summary;  // 价格说明
}
