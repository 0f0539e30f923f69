/*
 * Public fields for one pay option; subject is the only field with a getter.
 */
package happy.entity;

/**
 * 充值选项（按支付类型解析的 PayOptions 一项）。mode 0 是金币选项，其余是 VIP。
 */
public class UserPayInfor {
    public int piid;
    public int type;
    public int mode;
    public int paytype;
    /**
     * amount is held as an int, while desc holds the amount as display text.
     */
    public int amount;
    public String subject;  // 选项名称
    public String desc;     // 金额文字
    public String urlparam;

    public String getSubject() {
        return subject;
    }
}
