/*
 * The constructor sets only result; the other fields are filled afterwards and default to 0, false
 * or null.
 */
package happy.entity;

/**
 * 禁言或取消禁言的结果，result 为 1 表示成功。
 */
public class ForbiddenUser {
    public int result;
    public boolean isForbidden;
    public int fromUserId;
    public String fromUserName;
    public int toUserId;
    public String toUserName;

    public ForbiddenUser(int result) {
        this.result = result;
    }
}
