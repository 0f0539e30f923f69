/*
 * Wraps a single user id that is given to the constructor and kept in a public field.
 */
package happy.entity;

/**
 * 记下的连麦状态，用于恢复连麦画面。
 */
public class SaveMicInfo {
    public int mSendUserId;

    public SaveMicInfo(int mSendUserId) {
        this.mSendUserId = mSendUserId;
    }
}
