package happy.entity;

/**
 * 主播守护列表的一项（Gson 解析）。
 */
public class GuardUserInfo {
    public int uidx;
    public String name;
    public String head;
    public int shLevel;  // 守护等级
    public int days;     // 剩余天数
}
