package happy.socket;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import happy.application.AppStatus;
import happy.entity.RoomInfo;
import happy.entity.UserInfo;
import happy.util.Base642;
import happy.util.ConfigReader;
import happy.util.LogUtil;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handlers for room server packets. Each one checks the size, parses Header2 and a record, updates
 * the user or room state, and posts the result to the UI Handler under a what-code. A handler
 * returns -1 for a rejected packet and 0 otherwise.
 */
public class RoomSocket {

	public int handleConferItemMultiLuxurious(PacketBuffer inBuffer) {
		LogUtil.info("RoomSocket", "进入_doConferItemMultiLuxurious");

		// The packet must be exactly Header2 plus RoomSettingRecord. Any shorter or longer packet
		// is rejected before a field is read.
		if (inBuffer.getCapacity() != ByteCodec.Header2.blockSize
				+ ByteCodec.RoomSettingRecord.blockSize) {
			return -1;
		}

		ByteCodec.Header2 ptr = new ByteCodec.Header2();
		ptr.parse(inBuffer.data);

		ByteCodec.RoomSettingRecord pMsg = new ByteCodec.RoomSettingRecord();
		pMsg.parse(inBuffer.data, ByteCodec.Header2.blockSize,
				ByteCodec.RoomSettingRecord.blockSize);

		// The record's field names do not match their meaning here: nUserIdx is the result code,
		// nRet the item index, nType the sender and nCash the receiver.
		int MultiRoomID = ptr.serialNumber;

		int nItemIndex = pMsg.nRet;
		int nItemNum = pMsg.nAdminIdx;
		int nRetVal = pMsg.nUserIdx;
		int nSrcID = pMsg.nType;
		int nDstID = pMsg.nCash;
		int CurrentMoney = pMsg.nCount;
		int lItemIndex = pMsg.nSerial;
		int setIndex = pMsg.nExtraA;

		byte giftId = pMsg.nFlagByte;

		LogUtil.info("RoomSocket", "nMultiRoomID,nItemIndex==" + MultiRoomID + "; "
				+ nItemIndex);

		// When params[3] holds the local user's ID, it replaces the sender ID. The sender-side
		// cash and treasure-box updates below then apply to this user.
		if (pMsg.params[3] == Integer.valueOf(userInfo.GetID())) {
			pMsg.nType = pMsg.params[3];
			nSrcID = pMsg.nType;
		}
		
		byte[] src = null;
		byte[] dst = null;

		String src1= null;
		String dst1= null;
		
		String content = "";
		// Both names are Base64 of UTF-8 text, and the title is raw UTF-8. trim() drops NUL
		// padding from the fixed-size field. If decoding fails, the remaining values stay as they
		// were, and content stays empty.
		try {
			src = Base642.decode(pMsg.szName);
			src1 = new String(src, "UTF-8");
			
			dst = Base642.decode(pMsg.szReserve);
			dst1 = new String(dst, "UTF-8");
			
			content = new String(pMsg.szTitle, "UTF-8");
			content = content.trim();

			LogUtil.info("RoomSocket", "赠言内容=="+content);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Result 1 means success. If the local user is the sender or the receiver, the balance is
		// set to the count sent in the packet.
		if (nRetVal == 1) {
			if (nSrcID == Integer.valueOf(userInfo.GetID())) {
				userInfo.SetUserCash(CurrentMoney);

				String free = String.valueOf(nItemIndex);

				// Only a positive params[0] is added to the treasure-box count.
				if (pMsg.params[0] > 0) {
					AppStatus.m_UserInfo.m_nUserTreasureBox += pMsg.params[0];
				}

			}
			if (nDstID == Integer.valueOf(userInfo.GetID())) {
				userInfo.SetUserCash(CurrentMoney);
			}

			GiftItem giftItem = new GiftItem();
			giftItem.itemIndex = nItemIndex;
			giftItem.sendNum = 1;
			giftItem.fromUserId = nSrcID;
			giftItem.toUserId = nDstID;
			giftItem.serialNum = lItemIndex;
			giftItem.itemNum = nItemNum;
			giftItem.fromUserName = src1.trim();
			giftItem.toUserName = dst1.trim();
			giftItem.toPlatformId = setIndex;
			// The flag byte widens with its sign, so values of 0x80 and above become negative.
			giftItem.fromPlatId = giftId;

			giftItem.memo = content;
			
			// A params[4] value of exactly 1 hides the gift, and any other value shows it.
			if (pMsg.params[4] == 1) {
				giftItem.hidden = true;
			} else {
				giftItem.hidden = false;
				
			}
			
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(
						1129, 1, 0,
						giftItem));
			}
			
		} else if (nRetVal == -1) {
			// On -1, the balance is first refreshed from the packet, then the insufficient-funds
			// toast is posted with arg1 = 1.
			userInfo.SetUserCash(pMsg.nCount);
			handler.sendMessage(handler.obtainMessage(
					1132, 1, 0,
					"您的币不足，请充值!"));
			return 0;
		} else {
			// Only codes -2, -3, -4, -6 and -7 produce a toast, with arg1 set to 0. Any other
			// code, -5 included, returns without posting anything.
			String noticeInfo = null;
			if (nRetVal == -2) {
				noticeInfo = "赠送道具失败!";
			} else if (nRetVal == -3) {
				noticeInfo = "赠送失败，你的赠与对象离开了聊天室!";
			} else if (nRetVal == -4) {
				noticeInfo = "不能赠送道具给游客!";
			} else if (nRetVal == -6) {
				noticeInfo = "赠送道具达到上限!";
			} else if (nRetVal == -7) {
				noticeInfo = "礼物已下架!";
			} else {
				return 0;
			}

			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(
						1132, 0, 0, noticeInfo));
			}
			return 0;
		}
		return 0;
	}

	/**
	 * 房间消息
	 */
	public int handleRoomNotify(PacketBuffer inBuffer) {
		// The two ints go out as arg1 and arg2 of message 1162, and obj is a boxed 0.
		if(inBuffer.getSize() != ByteCodec.Header2.blockSize
				+ ByteCodec.TwoIntRecord2.blockSize)
			return -1;

		ByteCodec.TwoIntRecord2 pMsg = new ByteCodec.TwoIntRecord2();
		pMsg.parse(inBuffer.data, ByteCodec.Header2.blockSize,
				ByteCodec.TwoIntRecord2.blockSize);

		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(
					1162, pMsg.first, pMsg.second, 0));
		}
		return 0;
	}

	public int handleLeaderReset(PacketBuffer inBuffer) {
		LogUtil.info("RoomSocket", "buffer.GetBufferLen():" + inBuffer.getCapacity());
		if (inBuffer.getCapacity() != ByteCodec.Header2.blockSize
				+ ByteCodec.SingleIntPadRecord.blockSize)
			return -1;

		ByteCodec.SingleIntPadRecord pMsg = new ByteCodec.SingleIntPadRecord();
		pMsg.parse(inBuffer.data, ByteCodec.Header2.blockSize,
				ByteCodec.SingleIntPadRecord.blockSize);
		int LeaderUserID = pMsg.value;

		// The map entry and the local user are cleared separately. A leader who is missing from
		// the map can still match the local user.
		UserInfo Leader = roomInfo.m_mapUserList.get(LeaderUserID);

		if (userInfo.GetID().equals(LeaderUserID)) {
			userInfo.SetLeader(0);
		}
		if (Leader != null) {
			Leader.SetLeader(0);

		}
		return 0;
	}

	/*
	 * 语音聊天状态
	 */
	public int handleVoiceState(PacketBuffer inBuffer) {
		if (inBuffer.getCapacity() != ByteCodec.Header2.blockSize
				+ ByteCodec.LargeAudioBlock.blockSize)
			return -1;
		ByteCodec.LargeAudioBlock pMsg = new ByteCodec.LargeAudioBlock();
		pMsg.parse(inBuffer.data, ByteCodec.Header2.blockSize,
				ByteCodec.ByteBlobRecord.blockSize);

		// The sub-type is in x. Types 1, 2, 4, 6, 7 and 8 are rejected with -1. Type 13 stores y
		// as the voice state and posts 1231. Any other type is ignored and returns 0.
		switch (pMsg.x) {
		case 1:
		case 2:
			return -1;
		case 4:
			return -1;
		case 6:
		case 7:
			return -1;
		case 8:
			LogUtil.info("RoomSocket", "***小喇叭发来的系统广播~~~");
			return -1;
		case 13:
			roomInfo.m_RoomVoice.setState(pMsg.y);
			
			if (handler != null) {
	
				handler.sendMessage(handler.obtainMessage(1231));
			}
			
			break;
		default:
			break;
		}
		return 0;
	}

	/*
	 * 系统广播
	 */
	public int handleMultiRoomSysMsg(PacketBuffer inBuffer) {
		LogUtil.info("RoomSocket", "***进入_doMultiRoomSysmsgAll");
		LogUtil.info("RoomSocket", "***buffer.GetBufferLen():" + inBuffer.getCapacity());
		if (inBuffer.getCapacity() != ByteCodec.Header2.blockSize
				+ ByteCodec.ByteBlobRecord.blockSize)
			return -1;

		ByteCodec.ByteBlobRecord pMsg = new ByteCodec.ByteBlobRecord();
		pMsg.parse(inBuffer.data, ByteCodec.Header2.blockSize,
				ByteCodec.ByteBlobRecord.blockSize);

		String name = new String(pMsg.name);
		byte type = pMsg.type;
		byte[] jsons;
		String xmlContent = null;
		JSONObject obj = null;
		SessionState sessionState;

		// Type 1 carries a JSON body after the record. Types 3 and 4 are shown only when name
		// matches the local user. Type 5 goes to everyone.
		switch (type) {
		case 1:

			int length = pMsg.value;
			// The length in value may not exceed the bytes left after the header and record
			// blocks, so arraycopy stays inside data. For example, with a 1024-byte buffer and 100
			// bytes of fixed blocks, length may be at most 924. A length of zero is accepted and
			// gives an empty body.
			if (length < 0 || length > inBuffer.data.length
					- ByteCodec.Header2.blockSize - ByteCodec.ByteBlobRecord.blockSize) {
				return -1;
			}
			// The extra byte stays zero, so the decoded string ends in a U+0000 character.
			jsons = new byte[length + 1];
			System.arraycopy(inBuffer.data, ByteCodec.Header2.blockSize + ByteCodec.ByteBlobRecord.blockSize, jsons, 0, length);
			
			try {
				xmlContent = new String(jsons, "UTF-8");
				
				obj = null;
				try {
					obj = new JSONObject(xmlContent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				sessionState = new SessionState();
				// Fr and Tx are Base64 without line wraps and are decoded with the platform
				// default charset. CF is parsed as an integer.
				sessionState.description = new String(Base64.decode(
						obj.optString("Fr"), Base64.NO_WRAP));
				sessionState.remaining = Integer.valueOf(obj.optString("CF"));
				sessionState.payload = new String(Base64.decode(
						obj.optString("Tx"), Base64.NO_WRAP));
				
				handler.sendMessage(handler.obtainMessage(
						1167, 1, 0, sessionState));
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return 0;

		case 3:
			if (name.equals(userInfo.GetID())) {
				handler.obtainMessage(1167, 0, 3,
						"您的币不足,大喇叭发送失败,请充值!").sendToTarget();
			}
			break;

		case 4:
			if (name.equals(userInfo.GetID())) {
				handler.obtainMessage(1167, 0, 4,
						"您的大喇叭被禁言,请联系客服!").sendToTarget();
			}
			break;

		case 5:
			handler.obtainMessage(1167, 0, 5,
					"大喇叭被暂时关闭").sendToTarget();
			break;
		}
		return 0;
	}

	public int handleCashUpdate(PacketBuffer buffer) {
		LogUtil.info("RoomSocket", "buffer.GetBufferLen():" + buffer.getCapacity());
		if (buffer.getCapacity() != ByteCodec.Header2.blockSize
				+ ByteCodec.LargeBlobRecord.blockSize)
			return -1;

		ByteCodec.Header2 ptr = new ByteCodec.Header2();
		ptr.parse(buffer.data);

		ByteCodec.LargeBlobRecord pMsg = new ByteCodec.LargeBlobRecord();
		pMsg.parse(buffer.data, ByteCodec.Header2.blockSize,
				ByteCodec.LargeBlobRecord.blockSize);
		int nRetVal = pMsg.first;
		LogUtil.info("RoomSocket", "nRetVal:" + nRetVal);
		int nItemIndex = pMsg.second;
		LogUtil.info("RoomSocket", "nItemIndex:" + nItemIndex);
		if (nRetVal == 1) {
			int nFromeUserID = pMsg.third;
			LogUtil.info("RoomSocket", "nFromeUserID:" + nFromeUserID);

			int multiRoomId = ptr.serialNumber;

			// On success, room serial 10 is ignored without touching the balance.
			if (multiRoomId == 10) {
				return 0;
			}
			
			int nCash = pMsg.fourth;
			LogUtil.info("RoomSocket", "我的币值:" + userInfo.m_nUserCash);
			LogUtil.info("RoomSocket", "nCash:" + nCash);

			// Only the sender's own balance is updated, and the new value is posted as the obj of
			// message 1179.
			if (nFromeUserID == Integer.valueOf(userInfo.GetID())) {
				userInfo.SetUserCash(nCash);
				LogUtil.info("RoomSocket", "更新后的币值:" + userInfo.m_nUserCash);
				if (handler != null) {
					
					handler.sendMessage(handler.obtainMessage(
							1179, 0, 0,
							userInfo.m_nUserCash));
				}
			}

		} else if (nRetVal == -1) {
			handler.sendMessage(handler.obtainMessage(
					1132, 1, 0,
					"您的币不足，请充值!"));
			return 0;
		} else {
			String strToastMsg = null;

			if (nRetVal != 1) {
				strToastMsg = "发送失败!";
			}
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(
						1132, 0, 0, strToastMsg));
			}
		}

		return 0;
	}

	public int handleConferItemMultiNew(PacketBuffer inBuffer) {
		LogUtil.info("RoomSocket", "进入_doConferItemMultiNew");

		if (inBuffer.getCapacity() != ByteCodec.Header2.blockSize
				+ ByteCodec.ConfigRecord.blockSize) {
			return -1;
		}

		ByteCodec.ConfigRecord pMsg = new ByteCodec.ConfigRecord();
		pMsg.parse(inBuffer.data, ByteCodec.Header2.blockSize,
				ByteCodec.ConfigRecord.blockSize);

		// cmd is the result code here, not an item index.
		int nItemIndex = pMsg.cmd;
		LogUtil.info("RoomSocket", "nRetVal==" + pMsg.cmd);

		if (nItemIndex == 1) {
			
			// The treasure box is credited only when flags equals the local ID and ext5 is
			// positive.
			if (pMsg.flags == userInfo.getIntID() && pMsg.ext5 > 0) {
				
				LogUtil.notice("dev", "普通道具新增----宝箱数量 =>" + pMsg.ext5);
				AppStatus.m_UserInfo.m_nUserTreasureBox += pMsg.ext5;
				
			}

		} else if (nItemIndex == -1) {
			handler.sendMessage(handler.obtainMessage(
					1132, 1, 0,
					"您的币不足，请充值!"));
			return 0;
		} else {
			// Code 10000 keeps this default text and still posts it. Unlisted codes return
			// silently. These toasts use arg1 = 2, unlike the other handlers.
			String strToastMsg = "关闭了礼物显示";

			if (nItemIndex == -2) {
				strToastMsg = "赠送道具失败!";
			} else if (nItemIndex == -3) {
				strToastMsg = "赠送失败，你的赠与对象离开了聊天室!";
			} else if (nItemIndex == -4) {
				strToastMsg = "不能赠送道具给游客!";
			} else if (nItemIndex == -6) {
				strToastMsg = "赠送道具达到上限!";
			} else if (nItemIndex == -7) {
				strToastMsg = "礼物已下架!";
			} else if (nItemIndex == 10000) {
				LogUtil.notice("RoomSocket", "关闭了礼物显示");
			} else {
				return 0;
			}
			
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(
						1132, 2, 0, strToastMsg));
			}
		}
		return 0;
	}

	/**
	 * 处理临时公告
	 */
	public int handleTempNotice(PacketBuffer inBuffer) {
		// The payload is XML. The TempLog node's Tx value is Base64 of GB2312 text. An empty Tx
		// returns -1 without posting. If no node is found, message 1150 is still posted with null
		// content.
		if (inBuffer.getCapacity() != ByteCodec.Header2.blockSize
				+ ByteCodec.BlobRecord.blockSize) {
			return -1;
		}
		ByteCodec.BlobRecord pMsg = new ByteCodec.BlobRecord();
		pMsg.parse(inBuffer.data, ByteCodec.Header2.blockSize,
				ByteCodec.BlobRecord.blockSize);

		int nFromeUserID = pMsg.id;
		LogUtil.info("RoomSocket", "FromeUserID:" + nFromeUserID);

		String nTempNoticeContent = null;

		String szContent = pMsg.payload;
		LogUtil.info("RoomSocket", "szContent:" + szContent);

		ConfigReader g_CRead1 = new ConfigReader();
		if (!g_CRead1.load(szContent)) {
			return -1;
		}

		if (!g_CRead1.selectNodes("//TempLog")) {
			return -1;
		}

		try {
			if (g_CRead1.getNode(false) != null) {
				// 解码失败时保留原始的 Tx 内容
				nTempNoticeContent = g_CRead1.getValue("Tx");
				if (!TextUtils.isEmpty(nTempNoticeContent)) {
					try {
						byte[] b = Base642.decode(nTempNoticeContent);
						nTempNoticeContent = new String(b, "GB2312");
						LogUtil.info("RoomSocket", "临时公告内容:" + nTempNoticeContent);
					} catch (Exception e) {

						e.printStackTrace();
					}

				} else {
					return -1;
				}
			}
		} catch (Exception Ex) {
			Ex.printStackTrace();
			LogUtil.info("RoomSocket", "解析临时公告XML异常");
		}

		SocketInfo socketInfo = new SocketInfo();
		socketInfo.content = nTempNoticeContent;

		if (handler != null) {

			handler.sendMessage(handler.obtainMessage(
					1150, 0, 0, socketInfo));
		}

		return 0;
	}

	public int handleJsonMessage3(PacketBuffer inBuffer) {

		ByteCodec.ArrayPayload pMsg = new ByteCodec.ArrayPayload();
		pMsg.parse(inBuffer.data, ByteCodec.Header2.blockSize,
				ByteCodec.ArrayPayload.blockSize);

		int msgLen = pMsg.count;

		// The length must be between 1 and 100000 and also fit in the bytes remaining after the
		// fixed blocks. If the text is not valid JSON, obj stays null and is still posted as 1139.
		if (msgLen > 100000 || msgLen <= 0)
			return -1;

		if (msgLen > inBuffer.data.length - ByteCodec.Header2.blockSize
				- ByteCodec.ArrayPayload.blockSize)
			return -1;

		byte[] jsons = new byte[msgLen + 1];
		System.arraycopy(inBuffer.data, ByteCodec.Header2.blockSize
				+ ByteCodec.ArrayPayload.blockSize, jsons, 0, msgLen);

		String xmlContent = null;
		JSONObject obj = null;

		try {
			xmlContent = new String(jsons, "UTF-8");

			obj = new JSONObject(xmlContent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (handler != null) {

			handler.sendMessage(handler.obtainMessage(
					1139, 0, 0, obj));

		}
		return 0;
	}

	private String serverHost = null;
	private Socket socket = null;
	private OutputStream outputStream;
	public UserInfo userInfo = new UserInfo();
	public RoomInfo roomInfo = new RoomInfo();
	public Object lock = new Object();
	private int anchorId;
	private Context context;
	private Handler handler;

	private int state = 0;

	public int handleStreamInfo(PacketBuffer inBuffer) {
		ByteCodec.Header2 pReq = new ByteCodec.Header2();
		pReq.parse(inBuffer.data);

		ByteCodec.ThreeIntRecord pMsg = new ByteCodec.ThreeIntRecord();
		pMsg.parse(inBuffer.data, ByteCodec.Header2.blockSize,
				ByteCodec.ThreeIntRecord.blockSize);

		int msgLen = pMsg.second;
		if (msgLen <= 0 || msgLen > inBuffer.data.length
				- ByteCodec.Header2.blockSize - ByteCodec.ThreeIntRecord.blockSize) {
			return -1;
		}

		try {
			byte[] jsons = new byte[msgLen + 1];
			System.arraycopy(inBuffer.data, ByteCodec.Header2.blockSize
					+ ByteCodec.ThreeIntRecord.blockSize, jsons, 0, msgLen);

			// The copy buffer has one extra zero byte. trim() removes characters up to U+0020,
			// which strips that NUL and any padding before the text is wrapped.
			String recv = new String(jsons, "GBK").trim();

			ConfigReader g_CRead1 = new ConfigReader();
			// The GBK fragment has no single root, so it is wrapped in a Log element with an XML
			// declaration to make it one document that the reader can load.
			recv = "<?xml version=\"1.0\" encoding=\"GB2312\"?><Log>"
					+ recv + "</Log>";

			LogUtil.d("RoomSocket", "s-->" + recv);
			if (!g_CRead1.load(recv.getBytes()))
				return -1;

			// first chooses which video and audio pair is filled: 1 room, 2 big, 3 live, 4
			// private. Other values are parsed and then ignored.
			if (pMsg.first == 1) {
				// 房间流
				g_CRead1.selectNodes("//Log");
				
				// Integer.valueOf throws on a missing or non-numeric key, and the outer catch
				// handles it. Fields assigned before the failing key keep their new values, while
				// later ones keep their old values, so one info object can end up half updated.
				if (g_CRead1.getNode(false) != null) {
					roomInfo.m_videoInfo.nCodecType = Integer.valueOf(g_CRead1.getValue("vt")); // 编码方式
					roomInfo.m_videoInfo.nCapWidth = Integer.valueOf(g_CRead1.getValue("vw")); // 捕捉宽度
					roomInfo.m_videoInfo.nCapHeight = Integer.valueOf(g_CRead1.getValue("vh")); // 捕捉高度
					roomInfo.m_videoInfo.nCapFrame = Integer.valueOf(g_CRead1.getValue("vf")); // 捕捉帧率
					roomInfo.m_videoInfo.nBitRate = Integer.valueOf(g_CRead1.getValue("vr")); // 比特率

					roomInfo.m_audioInfo.nCodecType = Integer.valueOf(g_CRead1.getValue("at")); // 编码方式
					roomInfo.m_audioInfo.nSample = Integer.valueOf(g_CRead1.getValue("as")); // 采样率
					roomInfo.m_audioInfo.nChannels = Integer.valueOf(g_CRead1.getValue("ac")); // 声道
					roomInfo.m_audioInfo.nBitSample = Integer.valueOf(g_CRead1.getValue("abs")); // 比特深度
					roomInfo.m_audioInfo.nBitRate = Integer.valueOf(g_CRead1.getValue("ar")); // 比特率
					roomInfo.m_audioInfo.bOpenAudio = Integer.valueOf(g_CRead1.getValue("ab")); // 开启音频
					roomInfo.m_audioInfo.nSetBufferTime = Integer.valueOf(g_CRead1.getValue("abt")); // 缓冲时间
				}

			} else if (pMsg.first == 2) {
				// 大流
				g_CRead1.selectNodes("//Log");
				
				if (g_CRead1.getNode(false) != null) {
					roomInfo.m_big_videoInfo.nCodecType = Integer.valueOf(g_CRead1.getValue("vt")); // 编码方式
					roomInfo.m_big_videoInfo.nCapWidth = Integer.valueOf(g_CRead1.getValue("vw")); // 捕捉宽度
					roomInfo.m_big_videoInfo.nCapHeight = Integer.valueOf(g_CRead1.getValue("vh")); // 捕捉高度
					roomInfo.m_big_videoInfo.nCapFrame = Integer.valueOf(g_CRead1.getValue("vf")); // 捕捉帧率
					roomInfo.m_big_videoInfo.nBitRate = Integer.valueOf(g_CRead1.getValue("vr")); // 比特率

					roomInfo.m_big_audioInfo.nCodecType = Integer.valueOf(g_CRead1.getValue("at")); // 编码方式
					roomInfo.m_big_audioInfo.nSample = Integer.valueOf(g_CRead1.getValue("as")); // 采样率
					roomInfo.m_big_audioInfo.nChannels = Integer.valueOf(g_CRead1.getValue("ac")); // 声道
					roomInfo.m_big_audioInfo.nBitSample = Integer.valueOf(g_CRead1.getValue("abs")); // 比特深度
					roomInfo.m_big_audioInfo.nBitRate = Integer.valueOf(g_CRead1.getValue("ar")); // 比特率
					roomInfo.m_big_audioInfo.bOpenAudio = Integer.valueOf(g_CRead1.getValue("ab")); // 开启音频
					roomInfo.m_big_audioInfo.nSetBufferTime = Integer.valueOf(g_CRead1.getValue("abt")); // 缓冲时间
				}

			} else if (pMsg.first == 3) {
				// 直播流
				g_CRead1.selectNodes("//Log");
				
				if (g_CRead1.getNode(false) != null) {
					roomInfo.m_live_videoInfo.nCodecType = Integer.valueOf(g_CRead1.getValue("vt")); // 编码方式
					roomInfo.m_live_videoInfo.nCapWidth = Integer.valueOf(g_CRead1.getValue("vw")); // 捕捉宽度
					roomInfo.m_live_videoInfo.nCapHeight = Integer.valueOf(g_CRead1.getValue("vh")); // 捕捉高度
					roomInfo.m_live_videoInfo.nCapFrame = Integer.valueOf(g_CRead1.getValue("vf")); // 捕捉帧率
					roomInfo.m_live_videoInfo.nBitRate = Integer.valueOf(g_CRead1.getValue("vr")); // 比特率

					roomInfo.m_live_audioInfo.nCodecType = Integer.valueOf(g_CRead1.getValue("at")); // 编码方式
					roomInfo.m_live_audioInfo.nSample = Integer.valueOf(g_CRead1.getValue("as")); // 采样率
					roomInfo.m_live_audioInfo.nChannels = Integer.valueOf(g_CRead1.getValue("ac")); // 声道
					roomInfo.m_live_audioInfo.nBitSample = Integer.valueOf(g_CRead1.getValue("abs")); // 比特深度
					roomInfo.m_live_audioInfo.nBitRate = Integer.valueOf(g_CRead1.getValue("ar")); // 比特率
					roomInfo.m_live_audioInfo.bOpenAudio = Integer.valueOf(g_CRead1.getValue("ab")); // 开启音频
					roomInfo.m_live_audioInfo.nSetBufferTime = Integer.valueOf(g_CRead1.getValue("abt")); // 缓冲时间
				}

			} else if (pMsg.first == 4) {
				// 私密流
				g_CRead1.selectNodes("//Log");
				
				if (g_CRead1.getNode(false) != null) {
					roomInfo.m_private_videoInfo.nCodecType = Integer.valueOf(g_CRead1.getValue("vt")); // 编码方式
					roomInfo.m_private_videoInfo.nCapWidth = Integer.valueOf(g_CRead1.getValue("vw")); // 捕捉宽度
					roomInfo.m_private_videoInfo.nCapHeight = Integer.valueOf(g_CRead1.getValue("vh")); // 捕捉高度
					roomInfo.m_private_videoInfo.nCapFrame = Integer.valueOf(g_CRead1.getValue("vf")); // 捕捉帧率
					roomInfo.m_private_videoInfo.nBitRate = Integer.valueOf(g_CRead1.getValue("vr")); // 比特率

					roomInfo.m_private_audioInfo.nCodecType = Integer.valueOf(g_CRead1.getValue("at")); // 编码方式
					roomInfo.m_private_audioInfo.nSample = Integer.valueOf(g_CRead1.getValue("as")); // 采样率
					roomInfo.m_private_audioInfo.nChannels = Integer.valueOf(g_CRead1.getValue("ac")); // 声道
					roomInfo.m_private_audioInfo.nBitSample = Integer.valueOf(g_CRead1.getValue("abs")); // 比特深度
					roomInfo.m_private_audioInfo.nBitRate = Integer.valueOf(g_CRead1.getValue("ar")); // 比特率
					roomInfo.m_private_audioInfo.bOpenAudio = Integer.valueOf(g_CRead1.getValue("ab")); // 开启音频
					roomInfo.m_private_audioInfo.nSetBufferTime = Integer.valueOf(g_CRead1.getValue("abt")); // 缓冲时间
				}

			}
		} catch (Exception Ex) {
			Ex.printStackTrace();
			LogUtil.info("RoomSocket", Ex.toString());
		}

		return 0;
	}

}
