/*
 * Holds the fields of one gift event as mutable public fields: the item and counts, the sender and
 * receiver with their levels, names and photos, the room, platform ids and extra data.
 */
package happy.socket;

public class GiftItem{
	public int showType;
	public int roomId;
	public String roomName;
	public int flags;

	public boolean hidden;
	public String reserved;
	public int fromMobLevel;
	public String fromUserPhoto;
	public int fromUserLevel;

	public int itemValue;

	public boolean tag;

	/**
	 * Prints every field except flags, using labels that differ from the field names, so log
	 * searches must use the printed labels.
	 */
	@Override
	public String toString() {
		return "GiftItem{" +
				"m_nItemIndex=" + itemIndex +
				", m_nSendNum=" + sendNum +
				", m_nFromUserID=" + fromUserId +
				", m_nFromUserLevel=" + fromUserLevel +
				", m_nFromMobLevel=" + fromMobLevel +
				", m_sFromUserName='" + fromUserName + '\'' +
				", m_nFromUserPhoto='" + fromUserPhoto + '\'' +
				", m_nToUserID=" + toUserId +
				", m_nToUserLevel=" + toUserLevel +
				", m_sToUserName='" + toUserName + '\'' +
				", m_nToUserPhoto='" + toUserPhoto + '\'' +
				", m_nSerialNum=" + serialNum +
				", m_nItemNum=" + itemNum +
				", m_sData='" + data + '\'' +
				", m_sMemo='" + memo + '\'' +
				", m_nToPlantFormID=" + toPlatformId +
				", m_nFromPlatID=" + fromPlatId +
                ", reserved='" + reserved + '\'' +
                ", tag="+tag+
                ", hiden=" + hidden+
                ", itemvalue=" + itemValue +
				", roomName='" + roomName + '\'' +
				", roomId=" + roomId+
				", showType=" + showType+
				'}';
	}

	public int itemIndex;
	public int sendNum;
	public int fromUserId;
	public String fromUserName;
	public int toUserId;
	public int toUserLevel;
	public String toUserName;
	public String toUserPhoto;
	public int serialNum;
	public int itemNum;
	public String data;
	public String memo;
	public int toPlatformId;
	public int fromPlatId;
}
