package happy.socket;

import android.content.Context;
import android.util.Base64;
import happy.entity.AVConfig;
import happy.entity.UserInfo;
import happy.util.CommonUtil;
import happy.util.LogUtil;
import happy.util.ZlibCodec;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class RoomSocket {

	private String serverHost = null;
	private PacketBuffer handler2;

	public Object lock = new Object();
	private int packetSeq = 0;
	public UserInfo userInfo = new UserInfo();

	private Context context;

	public void sendGbText(String text, int first, int second, int type) {
		byte[] data = null;
		try {
			data = text.getBytes("GB2312");
		} catch (UnsupportedEncodingException e1) {
			LogUtil.logException(e1);
			return;
		}
		// The length counts GB2312 bytes, not characters. For example, "ab中" is 4 bytes, so len =
		// Header2.blockSize + FourIntRecord.blockSize + 4.
		int tempDataLen = data.length;
		int len = ByteCodec.Header2.blockSize
				+ ByteCodec.FourIntRecord.blockSize + tempDataLen;
		byte[] buffer = new byte[len];
		ByteCodec.Header2 header = new ByteCodec.Header2();
		header.commandId = 34669160;
		Calendar now = Calendar.getInstance();
		// Seconds since the epoch, narrowed to int.
		header.time = (int) (now.getTimeInMillis() / 1000);
		// messageLength counts the header itself as well as the body and any trailing text.
		header.messageLength = len;
		ByteCodec.FourIntRecord a_send = new ByteCodec.FourIntRecord();
		// A type of zero maps to flag 0, and every other type, negative included, maps to flag 1.
		if (type == 0)
			a_send.flag = 0;
		else
			a_send.flag = 1;
		a_send.first = first;
		a_send.second = second;
		a_send.dataLength = tempDataLen;
		System.arraycopy(header.serialize(), 0, buffer, 0,
				ByteCodec.Header2.blockSize);
		System.arraycopy(a_send.serialize(), 0, buffer, ByteCodec.Header2.blockSize,
				ByteCodec.FourIntRecord.blockSize);
		// The text bytes follow the fixed record directly, with no terminator.
		System.arraycopy(data, 0, buffer, ByteCodec.Header2.blockSize + ByteCodec.FourIntRecord.blockSize, tempDataLen);
		writeBytes(buffer);
	}

	public void sendLivingUrl(String url) {
		LogUtil.info("RoomSocket", "url = " + url);
		int len = ByteCodec.Header2.blockSize + ByteCodec.IntBytesRecord.blockSize;
		byte[] sendBuffer = new byte[len];
		ByteCodec.Header2 header = new ByteCodec.Header2();
		header.commandId = 131094;
		Calendar now = Calendar.getInstance();
		header.time = (int) (now.getTimeInMillis() / 1000);
		header.messageLength = len;
		ByteCodec.IntBytesRecord struct = new ByteCodec.IntBytesRecord();
		struct.id = userInfo.getIntID();
		byte[] bytes = null;
		try {
			bytes = url.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			LogUtil.logException(e1);
			return;
		}
		int dataLen = bytes.length;
		LogUtil.info("RoomSocket", "dataLen = " + dataLen);
		LogUtil.info("RoomSocket", "struct.szReserver.length = " + struct.payload.length);
		// Bytes past the fixed payload size are dropped, so a long url is cut short. The packet
		// length stays fixed either way.
		if (dataLen > struct.payload.length) {
			dataLen = struct.payload.length;
		}
		System.arraycopy(bytes, 0, struct.payload, 0, dataLen);
		// These decodes only feed debug logs. The packet is built from struct alone.
		try {
			String url1 = new String(bytes, "UTF-8");
			LogUtil.debug("RoomSocket", "createLiving  url1 = " + url1);
			String url2 = new String(struct.payload, "UTF-8");
			LogUtil.debug("RoomSocket", "createLiving  url2 = " + url2);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		System.arraycopy(header.serialize(), 0, sendBuffer, 0, ByteCodec.Header2.blockSize);
		System.arraycopy(struct.serialize(), 0, sendBuffer, ByteCodec.Header2.blockSize, ByteCodec.IntBytesRecord.blockSize);
		writeBytes(sendBuffer);
		try {
			LogUtil.debug("RoomSocket", "createLiving  sendBuffer = " + new String(sendBuffer, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将带0的字节数组转换成字符串，先找出0的位置，然后将0之前的有效字节转
	 * 将不带0的字节数组转换成字符串
	 */
	public static String bytesToString(byte[] bytes, String charset) {
		// Null yields an empty string rather than an exception.
		if (bytes == null) {
			return "";
		}
		// endIndex stops at the first zero byte or at the array end. For example,
		// {0x41,0x42,0,0x43} gives "AB", and a leading zero gives "".
		int endIndex = 0;
		for (; endIndex < bytes.length; endIndex++) {
			if (bytes[endIndex] == 0) {
				break;
			}
		}
		if (endIndex < bytes.length) {
		    byte[] newBytes = new byte[endIndex];
		    System.arraycopy(bytes, 0, newBytes, 0, endIndex);
		    bytes = newBytes;
		}
		try {
			return new String(bytes, charset);
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}

	public void sendConnectType(int first, int second, int third, int fourth, int type) {

		int len = ByteCodec.Header2.blockSize
				+ ByteCodec.IntArrayRecord.blockSize;
		byte[] buffer = new byte[len];
		ByteCodec.Header2 header = new ByteCodec.Header2();
		header.commandId = 34669169;
		Calendar now = Calendar.getInstance();
		header.time = (int) (now.getTimeInMillis() / 1000);
		header.messageLength = len;
		ByteCodec.IntArrayRecord body = new ByteCodec.IntArrayRecord();
		body.first = first;
		body.second = second;
		body.third = third;
		body.fourth = fourth;
		// The connection type travels in the first params slot. The other slots are not set here.
		body.params[0] = type;
		LogUtil.debug("RoomSocket", "发起连麦的类型：" + type);
		System.arraycopy(header.serialize(), 0, buffer, 0,
				ByteCodec.Header2.blockSize);
		System.arraycopy(body.serialize(), 0, buffer, ByteCodec.Header2.blockSize,
				ByteCodec.IntArrayRecord.blockSize);
		writeBytes(buffer);
	}

	public void sendFlaggedGbText(String text, int first, int second) {
		byte[] data = null;
		try {
			data = text.getBytes("GB2312");
		} catch (UnsupportedEncodingException e1) {
			LogUtil.logException(e1);
			return;
		}
		int tempDataLen = data.length;
		int len = ByteCodec.Header2.blockSize
				+ ByteCodec.FourIntRecord.blockSize + tempDataLen;
		byte[] buffer = new byte[len];
		ByteCodec.Header2 header = new ByteCodec.Header2();
		header.commandId = 34706021;
		Calendar now = Calendar.getInstance();
		header.time = (int) (now.getTimeInMillis() / 1000);
		header.messageLength = len;
		ByteCodec.FourIntRecord body = new ByteCodec.FourIntRecord();
		// Unlike sendGbText, the flag here is always 1.
		body.flag = 1;
		body.first = first;
		body.second = second;
		body.dataLength = tempDataLen;
		System.arraycopy(header.serialize(), 0, buffer, 0,
				ByteCodec.Header2.blockSize);
		System.arraycopy(body.serialize(), 0, buffer, ByteCodec.Header2.blockSize,
				ByteCodec.FourIntRecord.blockSize);
		System.arraycopy(data, 0, buffer, ByteCodec.Header2.blockSize + ByteCodec.FourIntRecord.blockSize, tempDataLen);
		writeBytes(buffer);
	}

	public void sendPeerId() {
		int len = ByteCodec.Header2.blockSize + ByteCodec.TwoBlobRecord.blockSize;
		byte[] buffer = new byte[len];
		ByteCodec.Header2 header = new ByteCodec.Header2();
		header.commandId = 8467;
		Calendar now = Calendar.getInstance();
		header.time = (int) (now.getTimeInMillis() / 1000);
		header.messageLength = len;
		ByteCodec.TwoBlobRecord body = new ByteCodec.TwoBlobRecord();
		// If the peer id's text is longer than nameA, the copy throws and the exception is
		// swallowed. The packet is still sent, with nameA as it was.
		try {
			byte[] bytes = (AVConfig.peerid + "").getBytes("GB2312");
			System.arraycopy(bytes, 0, body.nameA, 0, bytes.length);
		} catch (Exception e1) {
		}
		System.arraycopy(header.serialize(), 0, buffer, 0,
				ByteCodec.Header2.blockSize);
		System.arraycopy(body.serialize(), 0, buffer, ByteCodec.Header2.blockSize,
				ByteCodec.TwoBlobRecord.blockSize);
		writeBytes(buffer);
	}

	public void sendBase64Data(int first, int second, int third, String data, int fourth) {
		// NO_WRAP keeps the Base64 output on one line. The source bytes use the platform default
		// charset.
		byte[] temp = Base64.encode(data.getBytes(), Base64.NO_WRAP);
		int len = ByteCodec.Header2.blockSize + ByteCodec.IntsWithBytesRecord.blockSize;
		byte[] buffer = new byte[len];
		ByteCodec.Header2 header = new ByteCodec.Header2();
		header.commandId = 1651746;
		Calendar now = Calendar.getInstance();
		header.time = (int) (now.getTimeInMillis() / 1000);
		header.messageLength = len;
		ByteCodec.IntsWithBytesRecord body = new ByteCodec.IntsWithBytesRecord();
		body.first = first;
		body.second = second;
		body.third = third;
		body.payload = temp;
		body.fourth = fourth;
		System.arraycopy(header.serialize(), 0, buffer, 0,
				ByteCodec.Header2.blockSize);
		System.arraycopy(body.serialize(), 0, buffer, ByteCodec.Header2.blockSize,
				ByteCodec.IntsWithBytesRecord.blockSize);
		writeBytes(buffer);
	}

	public void sendPeerRoom(int state) {
		int len = ByteCodec.Header2.blockSize + ByteCodec.FiveIntRecord.blockSize;
		byte[] buffer = new byte[len];
		ByteCodec.Header2 header = new ByteCodec.Header2();
		header.commandId = 35754756;
		Calendar now = Calendar.getInstance();
		header.time = (int) (now.getTimeInMillis() / 1000);
		header.messageLength = len;
		ByteCodec.FiveIntRecord body = new ByteCodec.FiveIntRecord();
		body.peerId = AVConfig.peerid;
		body.roomId = AVConfig.m_nRoomID;
		body.state = state;
		System.arraycopy(header.serialize(), 0, buffer, 0,
				ByteCodec.Header2.blockSize);
		System.arraycopy(body.serialize(), 0, buffer, ByteCodec.Header2.blockSize,
				ByteCodec.FiveIntRecord.blockSize);
		writeBytes(buffer);
	}

	public void sendBackpackGift(int nId, int nType, int index, int num) {
		LogUtil.logMessage("发送背包礼物");
		Calendar now = Calendar.getInstance();
		int len = ByteCodec.Header2.blockSize + ByteCodec.IntArray20Record.blockSize;
		ByteCodec.Header2 struct = new ByteCodec.Header2();
		struct.commandId = -1861119406;
		struct.time = (int) (now.getTimeInMillis() / 1000);
		struct.messageLength = len;
		// Only this method and sendCompressedData stamp serialNumber, and they share one counter.
		// It is post-incremented, so the first such packet carries 0.
		struct.serialNumber = packetSeq++;
		ByteCodec.IntArray20Record msg = new ByteCodec.IntArray20Record();
		msg.type = nType;
		msg.index = index;
		msg.number = num;
		// Integer.valueOf throws NumberFormatException if the user id is not a numeric string, so
		// nothing is sent.
		msg.userId = Integer.valueOf(userInfo.GetID());
		msg.flag = 1;
		msg.ids[0] = nId;
		byte[] buffer = new byte[len];
		System.arraycopy(struct.serialize(), 0, buffer, 0, ByteCodec.Header2.blockSize);
		System.arraycopy(msg.serialize(), 0, buffer, ByteCodec.Header2.blockSize,
				ByteCodec.IntArray20Record.blockSize);
		writeBytes(buffer);
	}

	public void sendCompressedData(int roomid, int locationAudience, int vdoRank, byte[] data) {
		byte[] zipedData = ZlibCodec.compress(data);
		Calendar now = Calendar.getInstance();
		int len = ByteCodec.Header2.blockSize + ByteCodec.PrefixedPayload.blockSize + zipedData.length;
		ByteCodec.Header2 struct = new ByteCodec.Header2();
		struct.commandId = 34669206;
		struct.time = (int) (now.getTimeInMillis() / 1000);
		struct.messageLength = len;
		struct.serialNumber = packetSeq++;
		ByteCodec.PrefixedPayload msg = new ByteCodec.PrefixedPayload();
		msg.cmd = 0;
		msg.sessionId = roomid;
		msg.ret = locationAudience;
		msg.ext3 = vdoRank;
		msg.ext4 = 0;
		msg.type = 1;
		// tail holds the uncompressed length, while messageLength counts the compressed bytes. For
		// example, 1000 bytes compressed to 300 give tail 1000 and len = Header2.blockSize +
		// PrefixedPayload.blockSize + 300.
		msg.tail = data.length;
		byte[] buffer = new byte[len];
		System.arraycopy(struct.serialize(), 0, buffer, 0, ByteCodec.Header2.blockSize);
		// pack must return exactly PrefixedPayload.blockSize + zipedData.length bytes to fill the
		// space left after the header.
		System.arraycopy(msg.pack(zipedData), 0, buffer, ByteCodec.Header2.blockSize, ByteCodec.PrefixedPayload.blockSize + zipedData.length);
		writeBytes(buffer);

	}

	/**
	 * The incoming invite is edited in place and sent back. mode and sub2 are overwritten with
	 * this side's peer and room ids, and extra with this side's photo. kind, code2, id and nameB
	 * keep the inviter's values, and the logs below read them.
	 */
	public void replyPkInvite(ByteCodec.LargeRecordExt struct) {
		int len = ByteCodec.Header2.blockSize + ByteCodec.LargeRecordExt.blockSize;
		byte[] buffer = new byte[len];
		ByteCodec.Header2 header = new ByteCodec.Header2();
		header.commandId = 35754633;
		Calendar now = Calendar.getInstance();
		header.time = (int) (now.getTimeInMillis() / 1000);
		header.messageLength = len;
		struct.mode = AVConfig.peerid;//接收方的id
		struct.sub2 = AVConfig.m_nRoomID;
		struct.extra = userInfo.getM_sUserPhoto().getBytes();

		LogUtil.debug("RoomSocket PK", " 回复PK邀请 我方/被邀请head为 ->"
				+ CommonUtil.bytesToString(struct.extra).trim());
		LogUtil.debug("RoomSocket PK", " 回复PK邀请 对方/邀请head为 ->" + CommonUtil.bytesToString(struct.nameB).trim());
		LogUtil.debug("RoomSocket PK",
				" 发起方id " + struct.kind);
		LogUtil.debug("RoomSocket PK", " 接收方id " + struct.mode);
		LogUtil.debug("RoomSocket PK", " 发起方roomid " + struct.code2);
		LogUtil.debug("RoomSocket PK", " 邀请状态" + struct.id);
		System.arraycopy(header.serialize(), 0, buffer, 0,
				ByteCodec.Header2.blockSize);
		System.arraycopy(struct.serialize(), 0, buffer, ByteCodec.Header2.blockSize,
				ByteCodec.LargeRecordExt.blockSize);
		writeBytes(buffer);
	}

	public void sendPkInvite(int receiverId, String receiverRoomId, String inviteTitle, String remoteUserHead) {
		int len = ByteCodec.Header2.blockSize + ByteCodec.LargeRecordExt.blockSize;
		byte[] buffer = new byte[len];
		ByteCodec.Header2 header = new ByteCodec.Header2();
		header.commandId = 35754617;
		Calendar now = Calendar.getInstance();
		header.time = (int) (now.getTimeInMillis() / 1000);
		header.messageLength = len;
		ByteCodec.LargeRecordExt body = new ByteCodec.LargeRecordExt();
		body.code2 = AVConfig.m_nRoomID;//房间号
		body.kind = AVConfig.peerid;//自己peerid
		body.mode = receiverId;
		// A non-numeric receiverRoomId throws NumberFormatException here, and no invite is sent.
		body.sub2 = Integer.valueOf(receiverRoomId);
		body.nameB = userInfo.getM_sUserPhoto().getBytes();
		body.extra = remoteUserHead.getBytes();
		// The nickname and title go out as Base64 without line breaks, encoded from
		// platform-default charset bytes.
		body.nameA = Base64.encode(AVConfig.NikeName.getBytes(), Base64.NO_WRAP);
		byte[] title = Base64.encode(inviteTitle.getBytes(), Base64.NO_WRAP);
		body.tag = title;
		LogUtil.debug("RoomSocket PK", " 发起邀请 我方head为 ->"
				+ CommonUtil.bytesToString(body.nameB).trim());
		LogUtil.debug("RoomSocket PK", " 发起邀请 被邀请方head为 ->" + CommonUtil.bytesToString(body.extra).trim());
		System.arraycopy(header.serialize(), 0, buffer, 0,
				ByteCodec.Header2.blockSize);
		System.arraycopy(body.serialize(), 0, buffer, ByteCodec.Header2.blockSize,
				ByteCodec.LargeRecordExt.blockSize);
		writeBytes(buffer);
	}

	// Packets of this kind need no handling.
	public int ignorePacket(PacketBuffer packet) {
		return 0;
	}

	// Packets of this kind need no handling.
	public int discardPacket(PacketBuffer packet) {
		return 0;
	}

}
