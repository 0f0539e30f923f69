/*
 * Public-field holder with no behaviour; unset ints stay 0 and strings null.
 */
package happy.entity;

/**
 * 踢人通知：操作者、被踢用户、原因、类型和时长。
 */
public class KickUser {
    public int fromUserId;
    public String fromUserName;
    public int toUserId;
    public String toUserName;
    public String reason;
    public String type;
    public int time;
}
