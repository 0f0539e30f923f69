/*
 * Stores the four values given to the constructor in public fields: the isPKFrom flag, the channel
 * name and two user ids.
 */
package happy.entity;

/**
 * 记下的 PK 状态，用于恢复 PK 画面。
 */
public class SavePkInfo {
    public boolean isPKFrom;
    public String channel;
    public int fromId;
    public int remoteId;

    public SavePkInfo(boolean isPKFrom, String channel, int fromId, int remoteId) {
        this.isPKFrom = isPKFrom;
        this.channel = channel;
        this.fromId = fromId;
        this.remoteId = remoteId;
    }
}
