/*
 * Three constructors fill different subsets of fields, leaving the rest at defaults. equals and
 * hashCode look only at userId, so two entries for one user match whatever their seat, levels or
 * nsdk.
 */
package happy.entity;

import android.text.TextUtils;

/**
 * 连麦用户。Two entries are equal when their userId is equal, so list lookups go by user id.
 */
public class MicUserInfo {
    public String userId;
    public String userName;
    public String userHead;
    public int userLevel;
    public int consumptionLevel;
    public int seat;
    public int nsdk;
    public long stayTime;  // 申请时间

    public MicUserInfo() {
    }

    public MicUserInfo(String userId, String userHead) {
        this.userId = userId;
        this.userHead = userHead;
    }

    public MicUserInfo(String userId, String userHead, int nsdk) {
        this.userId = userId;
        this.userHead = userHead;
        this.nsdk = nsdk;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MicUserInfo)) return false;
        // As a result, contains, indexOf and remove on a list find an entry by user id alone.
        return TextUtils.equals(userId, ((MicUserInfo) o).userId);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null userId hashes to 0, and TextUtils.equals treats two null
        // ids as equal.
        return userId == null ? 0 : userId.hashCode();
    }
}
