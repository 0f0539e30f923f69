package happy.entity;

/**
 * 房间守护列表的一项（socket 下发的 JSON）：守护者 id 和守护类型。
 */
public class GuardBeanSocket {
    public int nIdx;
    public int nGuardType;
}
