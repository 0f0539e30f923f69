package happy.socket;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import happy.entity.AVConfig;
import happy.entity.RoomInfo;
import happy.entity.SpareBean;
import happy.entity.UserInfo;
import happy.entity.UserInformation;
import happy.socket.Packets.ArrayPayload;
import happy.socket.Packets.ByteBlobRecord;
import happy.socket.Packets.ColorWordRecord;
import happy.socket.Packets.FourIntRecord;
import happy.socket.Packets.FourLongRecord;
import happy.socket.Packets.GiftNoticeRecord;
import happy.socket.Packets.Header2;
import happy.socket.Packets.IntArrayRecord;
import happy.socket.Packets.IntBlobRecord;
import happy.socket.Packets.IntFromBytes;
import happy.socket.Packets.IntHeaderRecord;
import happy.socket.Packets.IntHolder2;
import happy.socket.Packets.ThreeLongRecord;
import happy.util.CommonUtil;
import happy.util.LogUtil;
import happy.util.ZlibCodec;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomSocket {
	private String serverHost = null;
	private Socket socket = null;

	public UserInfo userInfo = new UserInfo();
	public RoomInfo roomInfo = new RoomInfo();

	private Context context;
	private Handler handler;
	/**
	 * This only ever changes from 0 to 1, in the chat handler, when a message flags the sender as
	 * a robot.
	 */
	private int state = 0;   //0.普通用户 1.机器人

	/**
	 * The bound is written as length <= data.length - offset, not offset + length <= data.length,
	 * so a huge length cannot overflow the sum and slip past. A null array never fits. With 100
	 * bytes and offset 24, length 76 fits and 77 does not.
	 */
	private static boolean payloadFits(PacketBuffer buffer, int offset, int length) {
		return buffer.data != null && offset >= 0 && length >= 0
				&& offset <= buffer.data.length && length <= buffer.data.length - offset;
	}

	private int handlePackedUserList(PacketBuffer buffer) {
		LogUtil.info("RoomSocket", "---------进入_用户列表压缩包");

		IntHolder2 nUsersize = new IntHolder2();
		nUsersize.parse(buffer.data, Header2.blockSize, IntHolder2.blockSize);
		int unZipSize = nUsersize.value;
		// The compressed body is everything after the header and the size field. Example: capacity
		// 300 with a 24-byte header and a 4-byte size field gives 272 packed bytes.
		int nHandleSize = buffer.getCapacity() - Header2.blockSize - IntHolder2.blockSize;

		if (nHandleSize > 0 && payloadFits(buffer, Header2.blockSize + IntHolder2.blockSize, nHandleSize)) {
			byte[] packedBytes = new byte[nHandleSize];

			System.arraycopy(buffer.data, Header2.blockSize + IntHolder2.blockSize, packedBytes, 0, nHandleSize);

			byte[] bytes = ZlibCodec.decompress(packedBytes);

			// A decompressed size that differs from the announced one drops the packet without a
			// log line. The method still returns 0.
			if (bytes.length == unZipSize) {
				// The rebuilt buffer keeps the original header and size field, followed by the
				// inflated bytes. initRoomUsers therefore sees the same offsets as an uncompressed
				// user list.
				int bufLen = Header2.blockSize + IntHolder2.blockSize + bytes.length;
				PacketBuffer packedBuffer = new PacketBuffer(bufLen);

				System.arraycopy(buffer.data, 0, packedBuffer.data, 0, Header2.blockSize + IntHolder2.blockSize);
				System.arraycopy(bytes, 0, packedBuffer.data, Header2.blockSize + IntHolder2.blockSize, bytes.length);
				initRoomUsers(packedBuffer);
			}
		} else {
			LogUtil.error("RoomSocket", "-------nHandleSize<0");
		}


		return 0;
	}

	private int handleFollowResult(PacketBuffer buffer) {
		ColorWordRecord retrieved = new ColorWordRecord();
		retrieved.parse(buffer.data, Header2.blockSize, ColorWordRecord.blockSize);
		LogUtil.info("RoomSocket", "得到发起关注返回包" + retrieved.toString());
		int result;
		result = retrieved.result;
		if (handler != null) {
			// arg1 carries the result, arg2 the count, and obj the target user.
			handler.sendMessage(handler.obtainMessage(1244, result, retrieved.num,
					retrieved.toUser));
		}


		return result;
	}

	private int handleUserRelation(PacketBuffer buffer) {
		ColorWordRecord card = new ColorWordRecord();
		card.parse(buffer.data, Header2.blockSize, ColorWordRecord.blockSize);
		int ret;
		LogUtil.info("RoomSocket", "得到与某个用户关系" + card.toString());
		ret = card.result;
		if (handler != null) {
			// Unlike the follow result, arg1 is the count and arg2 the result, with the index as
			// obj.
			handler.sendMessage(handler.obtainMessage(1245, card.num, ret, card.index));
		}

		return ret;
	}

	private int handleRelationChange(PacketBuffer buffer) {
		ColorWordRecord relationship = new ColorWordRecord();
		relationship.parse(buffer.data, Header2.blockSize, ColorWordRecord.blockSize);
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(1243, relationship.fromUser, relationship.num));
		}
		return 0;
	}

	private int handleSystemNotice(PacketBuffer buffer) {
		int zktype = 0;
		ArrayPayload update = new ArrayPayload();
		update.parse(buffer.data, Header2.blockSize, ArrayPayload.blockSize);
		int nMaxBufSize = 100000;
		// Counts above 100000 or not positive are rejected before allocating, and so are counts
		// longer than the received bytes. The method then returns -1 and sends nothing.
		if (update.count > nMaxBufSize || update.count <= 0
				|| !payloadFits(buffer, Header2.blockSize + ArrayPayload.blockSize, update.count)) {
			return -1;
		}
		// The array is one byte longer than the payload. Java zero-fills arrays, so the text
		// always ends in a zero byte before cutAtNull runs.
		byte[] content = new byte[update.count + 1];
		System.arraycopy(buffer.data, Header2.blockSize + ArrayPayload.blockSize, content, 0, update.count);
		String msgString = null;
		try {
			msgString = new String(content, "UTF-8");
			msgString = CommonUtil.cutAtNull(msgString);
			if (!TextUtils.isEmpty(msgString))
			{
				handler.sendMessage(handler.obtainMessage(1295, zktype, 0, msgString));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return 0;
	}

	private int handleMultiLineInfo(PacketBuffer buffer) {
		int ret = 0;
		IntArrayRecord line = new IntArrayRecord();
		line.parse(buffer.data, Header2.blockSize, IntArrayRecord.blockSize);
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(1291, line));
		}
		return ret;
	}

	private int handleLineInfo(PacketBuffer buffer) {
		int ret = 0;
		IntArrayRecord exice = new IntArrayRecord();
		exice.parse(buffer.data, Header2.blockSize, IntArrayRecord.blockSize);

		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(1293, exice.time, exice.adminId,
					exice));
		}

		return ret;
	}

	private int handleReservedLineInfo(PacketBuffer buffer) {
		int ret = 0;
		IntArrayRecord multi = new IntArrayRecord();
		multi.parse(buffer.data, Header2.blockSize, IntArrayRecord.blockSize);
		// The logging reads params[0] and params[1], so the record must hold at least two reserved
		// values.
		LogUtil.debug("RoomSocket", "AVMultiMobLineInfo.nReserver[0]：" + multi.params[0]);
		LogUtil.debug("RoomSocket", "AVMultiMobLineInfo.nReserver[1]：" + multi.params[1]);
		if (handler != null) {
			handler.obtainMessage(1292, multi).sendToTarget();
		}
		return ret;
	}

	private int handleGameDownlink(PacketBuffer buffer) {
		LogUtil.debug("游戏下发信息");
		int ret = 0;
		int zktype = 0;
		ArrayPayload contents = new ArrayPayload();
		contents.parse(buffer.data, Header2.blockSize, ArrayPayload.blockSize);
		int nMaxBufSize = 100000;
		if (contents.count > nMaxBufSize || contents.count <= 0
				|| !payloadFits(buffer, Header2.blockSize + ArrayPayload.blockSize, contents.count)) {
			return -1;
		}
		byte[] content = new byte[contents.count + 1];
		System.arraycopy(buffer.data, Header2.blockSize + ArrayPayload.blockSize, content, 0, contents.count);
		String msgString = null;
		try {
			msgString = new String(content, "UTF-8");
			msgString = CommonUtil.cutAtNull(msgString);
			if (!TextUtils.isEmpty(msgString)) {
				handler.sendMessage(handler.obtainMessage(1290, zktype, 0,
						msgString));
			}
			LogUtil.debug("游戏下发" + msgString);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	private int handleNoticeText(PacketBuffer buffer) {
		int zktype = 0;
		ArrayPayload packet = new ArrayPayload();
		packet.parse(buffer.data, Header2.blockSize, ArrayPayload.blockSize);
		int nMaxBufSize = 100000;
		if (packet.count > nMaxBufSize || packet.count <= 0
				|| !payloadFits(buffer, Header2.blockSize + ArrayPayload.blockSize, packet.count)) {
			return -1;
		}
		byte[] content = new byte[packet.count + 1];
		System.arraycopy(buffer.data, Header2.blockSize + ArrayPayload.blockSize, content, 0, packet.count);
		String msgString = null;
		try {
			msgString = new String(content, "UTF-8");
			msgString = CommonUtil.cutAtNull(msgString);
			if (!TextUtils.isEmpty(msgString)) {
				handler.sendMessage(handler.obtainMessage(1284, zktype, 0, msgString));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return 0;
	}

	private int handleConsumptionLevel(PacketBuffer buffer) {
		int ret = 0;
		ArrayPayload stuff = new ArrayPayload();
		stuff.parse(buffer.data, Header2.blockSize, ArrayPayload.blockSize);

		// The first word is the user ID and the second the new level. Both the room's copy of that
		// user and the local user's own record are updated before the handler is told.
		int userid = stuff.words[0];
		int sendLevel = stuff.words[1];
		UserInfo innocentUser = roomInfo.getUser("" + userid);
		if (innocentUser != null) {
			innocentUser.setSependLevel(sendLevel);
		}
		if (userInfo != null && userid == userInfo.getIntID()) {
			userInfo.setSependLevel(sendLevel);
			UserInformation.getInstance().setConsumptionLevel(sendLevel);
		}
		handler.sendMessage(handler.obtainMessage(1296, userid, sendLevel));

		return ret;
	}

	private int handleRecommendAnchor(PacketBuffer buffer) {
		int ret = 0;
		IntBlobRecord recommend = new IntBlobRecord();
		recommend.parse(buffer.data, Header2.blockSize, IntBlobRecord.blockSize);
		int id = recommend.id;
		// The recommended anchor is stored on the room before the handler is notified, so readers
		// of roomInfo see it first.
		roomInfo.recommendAnchor = id;
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(1531, Integer.valueOf(id)));
		}
		return ret;
	}

	private int handleBulletin(PacketBuffer buffer) {
		int zktype = 0;
		ArrayPayload packet = new ArrayPayload();
		packet.parse(buffer.data, Header2.blockSize, ArrayPayload.blockSize);
		int nMaxBufSize = 100000;
		if (packet.count > nMaxBufSize || packet.count <= 0
				|| !payloadFits(buffer, Header2.blockSize + ArrayPayload.blockSize, packet.count)) {
			return -1;
		}
		byte[] content = new byte[packet.count + 1];
		System.arraycopy(buffer.data, Header2.blockSize + ArrayPayload.blockSize, content, 0, packet.count);
		String msgString = null;
		try {
			msgString = new String(content, "UTF-8");
			msgString = CommonUtil.cutAtNull(msgString);
			if (!TextUtils.isEmpty(msgString))
			{
				handler.sendMessage(handler.obtainMessage(1287, zktype, 0, msgString));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return 0;
	}

	private int handleCoinPurchaseResult(PacketBuffer buffer) {
		try {
			// The buffer must be exactly header plus one record, or the packet is refused. Result
			// 1 sends success with the count, -1 sends failure, and any other result sends nothing
			// but still returns 0.
			if (buffer.getCapacity() != Header2.blockSize + ColorWordRecord.blockSize) {
				return -1;
			}
			ColorWordRecord card = new ColorWordRecord();
			card.parse(buffer.data, Header2.blockSize, ColorWordRecord.blockSize);

			if (card.result == 1) {
				handler.obtainMessage(1255, 1, card.num).sendToTarget();
			} else if (card.result == -1) {
				handler.obtainMessage(1255, 0, 0).sendToTarget();
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.info("RoomSocket", "用币买幸运亲亲包裹返回包");
			return -1;
		}
	}

	private int handleRelationResult(PacketBuffer buffer) {
		int ret = 0;
		ColorWordRecord reletion = new ColorWordRecord();
		reletion.parse(buffer.data, Header2.blockSize, ColorWordRecord.blockSize);
		ret = reletion.result;
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(1251, reletion.fromUser, reletion.index, reletion.num));
		}
		return ret;
	}

	private int handleGiftNotice(PacketBuffer buffer) {
		// Only a buffer of exactly header plus one gift record is accepted.
		if (buffer.getCapacity() != Header2.blockSize + GiftNoticeRecord.blockSize) {
			return -1;
		}

		Header2 headerPacket = new Header2();
		headerPacket.parse(buffer.data);
		GiftNoticeRecord packet = new GiftNoticeRecord();
		packet.parse(buffer.data, Header2.blockSize, GiftNoticeRecord.blockSize);

		handler.obtainMessage(1294, packet).sendToTarget();
		return 0;
	}

	private int handleItemNotice(PacketBuffer buffer) {
		// Only a buffer of exactly header plus one record is accepted.
		if (buffer.getCapacity() != Header2.blockSize + IntHeaderRecord.blockSize) {
			return -1;
		}
		Header2 packet = new Header2();
		packet.parse(buffer.data);
		IntHeaderRecord bag = new IntHeaderRecord();
		bag.parse(buffer.data, Header2.blockSize, IntHeaderRecord.blockSize);
		handler.obtainMessage(1297, bag).sendToTarget();

		return 0;
	}

	private int handleSystemAnnouncement(PacketBuffer buffer) {//系统公告
		int tztype = 3;
		ArrayPayload packet = new ArrayPayload();
		packet.parse(buffer.data, Header2.blockSize, ArrayPayload.blockSize);
		int nMaxBufSize = 100000;
		if (packet.count > nMaxBufSize || packet.count <= 0
				|| !payloadFits(buffer, Header2.blockSize + ArrayPayload.blockSize, packet.count)) {
			return -1;
		}
		byte[] content = new byte[packet.count + 1];
		System.arraycopy(buffer.data, Header2.blockSize + ArrayPayload.blockSize, content, 0, packet.count);
		String msgString = null;
		try {
			msgString = new String(content, "UTF-8");
			msgString = CommonUtil.cutAtNull(msgString);
			if (!TextUtils.isEmpty(msgString))
			{
				handler.sendMessage(handler.obtainMessage(1132, tztype, 0, msgString));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return 0;
	}

	private int handleChatContent(PacketBuffer buffer) {//聊天
		LogUtil.info("RoomSocket", "进入_showChatContent");
		ByteBlobRecord chat = new ByteBlobRecord();
		chat.parse(buffer.data, Header2.blockSize, ByteBlobRecord.blockSize);
		int nMaxBufSize;
		byte[] content;
		nMaxBufSize = 100000;

		if (chat.value > nMaxBufSize || chat.value <= 0
				|| !payloadFits(buffer, Header2.blockSize + ByteBlobRecord.blockSize, chat.value)) {
			return -1;
		}

		content = new byte[chat.value + 1];
		System.arraycopy(buffer.data, Header2.blockSize + ByteBlobRecord.blockSize, content, 0, chat.value);
		String textTalkMsg = null;
		textTalkMsg = new String(chat.pad).trim();
		LogUtil.info("RoomSocket", "AVTextTalk.nType,szFree:" + chat.type + "; " + textTalkMsg);

		// Types 20 and 10, and type 1 with pad text "1", are refusals. They return before the JSON
		// body is parsed, so their payload is never read.
		if (chat.type == 20) {
			LogUtil.warn("RoomSocket", "游客发言受限，请升级");
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(1124, 0, 0, "游客发言受限，请升级！"));
			}
			return 0;
		} else if (chat.type == 10) {
			LogUtil.warn("RoomSocket", "被管理员禁言");
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(1124, 1, 0, "您已被管理员禁言！"));
			}
			return 0;
		} else if (chat.type == 1 && textTalkMsg.equals("1")) {
			LogUtil.warn("RoomSocket", "当前房间不允许公聊");
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(1124, 2, 0, "当前房间不允许公聊。"));
			}
			return 0;
		} else {
			String strContent = null;
			try {
				strContent = new String(content, "UTF-8");

				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(strContent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				SessionState msgInfo = new SessionState();
				msgInfo.description = new String(Base64.decode(jsonObject.optString("Fr"), Base64.NO_WRAP));
				msgInfo.remaining = Integer.valueOf(jsonObject.optString("CF"));
				msgInfo.delay = Integer.valueOf(jsonObject.optString("CT"));
				msgInfo.caption = new String(Base64.decode(jsonObject.optString("To"), Base64.NO_WRAP));
				// When CT is the local user's ID, the target name is replaced by "您", whatever To
				// held.
				if (msgInfo.delay == userInfo.getIntID()) {
					msgInfo.caption = "您";
				}
				msgInfo.payload = new String(Base64.decode(jsonObject.optString("Tx"), Base64.NO_WRAP));
				msgInfo.errorMessage = jsonObject.optString("Fa");
				String robot = jsonObject.optString("Rr");
				if (!TextUtils.isEmpty(robot))
				{
					if (robot.trim().equals("robot"))
					{
						// The robot flag moves state from 0 to 1 only here and is never reset in
						// this class. Message 1180 is therefore sent at most once per socket
						// object.
						if (state == 0){
							SocketHeartbeat chang = new SocketHeartbeat();
							state = 1;
							if (handler != null)
							{
								handler.sendMessage(handler.obtainMessage(1180, 0, 0, chang));
							}
						}
					}
				}

				String strName = new String(chat.name).trim();

				// The private-chat test runs before the type 4 and 5 checks. A type 4 or 5 packet
				// whose name or CF matches the local user's ID is therefore delivered as a private
				// message, not as the rate or block notice.
				if (chat.type == 1 || strName.equals(userInfo.GetID()) || String.valueOf(msgInfo.remaining).equals(userInfo.GetID())) { //私聊或悄悄话
					LogUtil.warn("RoomSocket", "私聊或悄悄话nType,UserID==" + chat.type + "; " + strName);
					if (chat.type == 1) {
						if (handler != null)
							handler.sendMessage(handler.obtainMessage(1125, chat.type + 1, 0, msgInfo));
					} else {
						if (handler != null)
							handler.sendMessage(handler.obtainMessage(1126, chat.type + 1, 1, msgInfo));
					}
				} else if (chat.type == 4) //聊天频繁，请稍后再发
				{
					if (handler != null)
						handler.sendMessage(handler.obtainMessage(1124, 10, 0, "发言太快了，休息一下吧！"));
				} else if (chat.type == 5)
				{
					if (handler != null)
						handler.sendMessage(handler.obtainMessage(1124, 11, 0, "对方已经屏蔽私聊。"));
				} else {
					if (handler != null)
						handler.sendMessage(handler.obtainMessage(1126, 1, 0, msgInfo));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	private int handlePeerInfo(PacketBuffer buffer) {
		Header2 head = new Header2();
		head.parse(buffer.data);
		ThreeLongRecord paz = new ThreeLongRecord();
		paz.parse(buffer.data, Header2.blockSize, IntHeaderRecord.blockSize);
		// The record is forwarded only when its time field equals the configured peer id.
		if (paz.time == AVConfig.peerid && handler != null) {
			handler.obtainMessage(1298, paz).sendToTarget();
		}
		return 0;
	}

	private int handleTreasureBoxUpdate(PacketBuffer buffer) { //宝箱更新
		try {
			// Only a buffer of exactly header plus one int field is accepted. Anything else
			// returns -1.
			if (buffer.getCapacity() != Header2.blockSize + IntFromBytes.blockSize) {
				System.out.println("kestrel ------buffer length err");
				return -1;
			}

			IntFromBytes treasurebox = new IntFromBytes(buffer.data, Header2.blockSize);

			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(1211, 0, 0, treasurebox));
			}

			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.info("RoomSocket", "kestrel 更新宝箱币值异常");
			return -1;
		}
	}

	public void handleSpareBean(PacketBuffer buffer) {
		FourLongRecord cent = new FourLongRecord();
		cent.parse(buffer.data, Header2.blockSize);
		SpareBean spareBean = new SpareBean();
		spareBean.setData1(cent.timeA);
		spareBean.setData2(cent.timeB);
		spareBean.setData3(cent.timeC);
		spareBean.setData4(cent.timeD);
		handler.obtainMessage(1274, spareBean).sendToTarget();
	}

	public int handleVideoIpChange(PacketBuffer buffer) {
		FourIntRecord record = new FourIntRecord();
		record.parse(buffer.data, Header2.blockSize);
		LogUtil.info("RoomSocket", "receiveChangeUserVideoIp nRec: " +
				record.first);
		LogUtil.info("RoomSocket", "receiveChangeUserVideoIp nFromUserIdx: " +
				record.second);    //表示下发此包的用户ID
		LogUtil.info("RoomSocket", "receiveChangeUserVideoIp nToUserIdx: " +
				record.third);    //表示要接收这个信息的用户ID
		// Packets meant for another user are ignored with -1 before the payload is touched.
		if (record.third != userInfo.getIntID()) {
			return -1;
		}
		// The fourth field is the payload length. Here it is only checked against the received
		// bytes, with no fixed upper cap.
		int nMaxBufSize = record.fourth;
		if (!payloadFits(buffer, Header2.blockSize + FourIntRecord.blockSize, nMaxBufSize)) {
			return -1;
		}
		byte[] content = new byte[nMaxBufSize];
		System.arraycopy(buffer.data, Header2.blockSize + FourIntRecord.blockSize, content, 0, nMaxBufSize);
		String jsonString;
		try {
			jsonString = new String(content, "GB2312");
			jsonString = jsonString.trim();
			if (!TextUtils.isEmpty(jsonString)) {
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					String videoIp = jsonObject.optString("VideoIp");
					if (!TextUtils.isEmpty(videoIp)) {
						handler.obtainMessage(1535, videoIp).sendToTarget();
					}
				} catch (JSONException e) {
					LogUtil.printException(e);
				}
				// This returns 1 for any non-blank text, even when the JSON fails to parse or has
				// no VideoIp. Blank text returns 0.
				return 1;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int handleServerMessage(PacketBuffer buffer) {
		int ret = 0;
		FourIntRecord first = new FourIntRecord();
		first.parse(buffer.data, Header2.blockSize);
		// A first field of 0 means the packet has no text body. Only the second and third fields
		// go out, as message 1278.
		if (first.first == 0) {
			handler.obtainMessage(1278, first.second, first.third).sendToTarget();
			return ret;
		}
		int nMaxBufSize = first.fourth;
		if (!payloadFits(buffer, Header2.blockSize + FourIntRecord.blockSize, nMaxBufSize)) {
			return -1;
		}
		byte[] content = new byte[nMaxBufSize];
		System.arraycopy(buffer.data, Header2.blockSize + FourIntRecord.blockSize, content, 0, nMaxBufSize);
		String jsonString;
		try {
			jsonString = new String(content, "GB2312");
			jsonString = jsonString.trim();
			if (!TextUtils.isEmpty(jsonString)) {
				handler.obtainMessage(1279, first.second, first.third, jsonString).sendToTarget();
				// 1 means text was forwarded. 0 means the body decoded to blank text, and -1 means
				// the length did not fit the buffer.
				return 1;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public int handleBroadcastContent(PacketBuffer buffer) {//喇叭广播

		LogUtil.info("RoomSocket", "***进入_showBroadCastContent");
		LogUtil.info("RoomSocket", "***buffer.GetBufferLen():" + buffer.getCapacity());
		ByteBlobRecord broad = new ByteBlobRecord();
		broad.parse(buffer.data, Header2.blockSize, ByteBlobRecord.blockSize);
		int nMaxBufSize;
		byte[] content;

		nMaxBufSize = 100000;
		if (broad.value > nMaxBufSize || broad.value <= 0
				|| !payloadFits(buffer, Header2.blockSize + ByteBlobRecord.blockSize, broad.value)) {
			return -1;
		}

		content = new byte[broad.value + 1];
		System.arraycopy(buffer.data, Header2.blockSize + ByteBlobRecord.blockSize, content, 0, broad.value);


		String strName = new String(broad.name);
		LogUtil.info("RoomSocket", "***小喇叭类型：：" + broad.type);
		if (broad.type == 1) {
			content = new byte[broad.value + 1];
			System.arraycopy(buffer.data, Header2.blockSize + ByteBlobRecord.blockSize, content, 0, broad.value);

			String strContent = null;
			try {
				strContent = new String(content, "UTF-8");
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(strContent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				SessionState lconfig = new SessionState();
				// An empty Fr leaves description empty and marks the entry active. Any other
				// sender is Base64-decoded and marked inactive.
				if (TextUtils.isEmpty(jsonObject.optString("Fr"))) {
					lconfig.description = "";
					lconfig.active = true;
				} else {
					lconfig.description = new String(Base64.decode(jsonObject.optString("Fr"), Base64.NO_WRAP));
					lconfig.active = false;
				}
				lconfig.remaining = Integer.valueOf(jsonObject.optString("CF"));
				lconfig.errorMessage = jsonObject.optString("PW");
				lconfig.previewUrl = jsonObject.optString("Rd");
				lconfig.payload = new String(Base64.decode(jsonObject.optString("Tx"), Base64.NO_WRAP));
				lconfig.level = Integer.valueOf(jsonObject.optString("LJ"));
				lconfig.title = new String(Base64.decode(jsonObject.optString("NH"), Base64.NO_WRAP));
				// Type 1 broadcasts reach the handler only when Mo is "1" and LH gives the status.
				// Other type 1 packets are parsed and then dropped.
				if (jsonObject.optString("Mo") != null && jsonObject.optString("Mo").equals("1")) {
					if (jsonObject.optString("LH") != null) {
						lconfig.status = Integer.valueOf(jsonObject.optString("LH"));
						handler.obtainMessage(1167, 0, 0, lconfig).sendToTarget();
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (broad.type == 3) {
			// Failure types 3 and 4 are shown only to the user named in the packet. Type 5 goes to
			// everyone.
			if (strName.equals(userInfo.GetID())) {
				handler.obtainMessage(1167, 0, 3, "您的币不足,小喇叭发送失败,请充值!").sendToTarget();
			}
		} else if (broad.type == 4) {
			if (strName.equals(userInfo.GetID())) {
				handler.obtainMessage(1167, 0, 4, "您的小喇叭被禁言,请联系客服!").sendToTarget();
			}
		} else if (broad.type == 5) {
			handler.obtainMessage(1167, 0, 5, "小喇叭被暂时关闭").sendToTarget();
		}

		return 0;
	}

}
