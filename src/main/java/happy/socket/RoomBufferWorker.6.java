package happy.socket;

import com.google.gson.Gson;
import com.zalveren.live.R;
import happy.entity.AVConfig;
import happy.entity.ChatContentReceived;
import happy.entity.GuardBeanSocket;
import happy.entity.GuardSuccessInfo;
import happy.entity.MicUserInfo;
import happy.entity.RoomInfo;
import happy.entity.UserInfo;
import happy.event.ArgsEvent;
import happy.event.SimpleEvent2;
import happy.socket.Packets.DataPacket;
import happy.socket.Packets.GiftBody;
import happy.socket.Packets.IntBody;
import happy.socket.Packets.LuxuryGiftBody;
import happy.socket.Packets.MicReplyBody;
import happy.socket.Packets.PacketHeader;
import happy.util.Base642;
import happy.util.CommonUtil;
import happy.util.LogUtil;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class RoomBufferWorker {
	
	static private final String TAG = RoomBufferWorker.class.getSimpleName();
	public UserInfo userInfo = new UserInfo();
	public RoomInfo roomInfo = new RoomInfo();
	private int packetSequence = 0;
	public final Object lock = new Object();
	private boolean isReconnected = true;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Single calls are synchronized, but iterating this list still needs an explicit lock on the
	 * list itself.
	 */
	public List<MicUserInfo> micUserList = Collections.synchronizedList(new ArrayList<MicUserInfo>());

	/**
	 * Routes one received packet by its header command id. Ids with the high bit set appear as
	 * negative ints. Unknown ids fall through to default and are dropped.
	 */
	protected void dispatchEvent(PacketHeader header, Packet packet) {
		int key = header.commandId;
		LogUtil.debug(TAG, "receive event.result = " + Integer.toHexString(key));
		switch (key) {
			// Both enter-room ids share one handler, which receives the id to tell them apart.
			case -2147483104:
			case 536871495:
				LogUtil.debug(TAG, "登录房间结果返回包");
				handleEnterRoomResponse(packet, key);
				break;
			case -2147483019:
				LogUtil.debug(TAG, "踢出房间");
				// The second argument separates a plain kick (0) from a kick plus room blacklist
				// (1).
				receiveKickUser(packet, 0);
				break;
			case -2147409536:
				handleAdminReply(packet);
				LogUtil.info(TAG, "加管理员utf8");
				break;
			case -2147409533:
				handleTempAdminReply(packet);
				LogUtil.info(TAG, "加临时管理员utf8");
				break;
			case -1861119406:
				LogUtil.debug(TAG, "收到背包礼物");
				handleBackpackGift(packet);
				break;
			case 576:
				LogUtil.debug(TAG, "用户进入房间");
				handleUserEnter(packet);
				break;
			case 581:
				LogUtil.debug(TAG, "用户离开房间");
				handleUserLeave(packet);
				break;
			case 641:
				LogUtil.debug(TAG, "用户列表压缩包");
				handleCompressedPacket(packet);
				break;
			case 4160:
				LogUtil.debug(TAG, "踢出并封号");
				handleKickAndBan(packet);
				break;
			case 4665:
				LogUtil.debug(TAG, "收到聊天消息");
				handleChatContent(packet);
				break;
			// Some ids are only logged and carry no further handling.
			case 8513:
				LogUtil.debug(TAG, "初始化私麦完成");
				break;
			case 9217:
				LogUtil.debug(TAG, "大型礼物");
				handleGiftBigItem(packet);
				break;
			case 86278:
				LogUtil.debug(TAG, "临时公告");
				handleTempNotice(packet);
				break;
			case 102663:
				LogUtil.debug(TAG, "小喇叭发来的系统消息");
				handleBannerType(packet);
				break;
			case 104467:
				LogUtil.debug(TAG, "收到烟花财神返回包");
				handleFireworksResult(packet);
				break;
			case 131081:
				LogUtil.debug(TAG, "私麦返回包");
				break;
			case 131095:
				LogUtil.info(TAG, "RTMP私麦下麦");
				handleRtmpAnchorDown(packet);
				break;
			case 131096:
				LogUtil.info(TAG, "RTMP私麦列表");
				handleAnchorList(packet);
				break;
			case 131097:
				LogUtil.debug(TAG, "RTMP开播返回包");
				handleRtmpMicOn(packet);
				break;
			case 168198:
				LogUtil.debug(TAG, "小喇叭（本平台所有房间）");
				handleSmallBugle(packet);
				break;
			case 1049217:
				LogUtil.debug(TAG, "房间信息包");
				handleRoomInfo(packet);
				break;
			case 1057120:
				LogUtil.debug(TAG, "更新宝箱币值");
				handleBoxCoinUpdate(packet);
				break;
			case 1057367:
				LogUtil.debug(TAG, "幸运道具中奖消息");
				handleLuckyItemPrize(packet);
				break;
			case 1057537:
				LogUtil.debug(TAG, "收到普通礼物");
				handleNormalGift(packet);
				break;
			case 1057545:
				LogUtil.debug(TAG, "收到大型（上热一）礼物");
				handleHotBigGift(packet);
				break;
			case 1057568:
				LogUtil.debug(TAG, "大型道具收发推送信息 上热门");
				handleBigItemPush(packet);
				break;
			case 1061924:
				LogUtil.debug(TAG, "彩蛋信息接收");
				handleColorEgg(packet);
				break;
			case 1061925:
				LogUtil.debug(TAG, "系统消息");
				handleTextNotice(packet);
				break;
			case 1127449:
				LogUtil.debug(TAG, "亲密度破5000W或1亿时出现喇叭飘屏");
				handleOfficialTip(packet);
				break;
			case 1179671:
				LogUtil.info(TAG, "pk 礼物贴纸处理");
				handlePkStickerClear(packet);
				break;
			case 1651746:
				LogUtil.debug(TAG, "手机赠言礼物接收");
				handleMobileMessageGift(packet);
				break;
			case 2110499:
				LogUtil.debug(TAG, "手机赠言礼物显示");
				handleSpecialGiftJson(packet);
				break;
			case 2228244:
				LogUtil.debug(TAG, "新的刷花utf8");
				handleFlowerUtf8(packet);
				break;
			case 2229015:
				LogUtil.debug(TAG, "收到开宝箱的包");
				handleOpenBox(packet);
				break;
			case 5256225:
				LogUtil.debug(TAG, "大额礼物跑道");
				handleLargeGiftRun(packet);
				break;
			case 16879879:
				LogUtil.debug(TAG, "大喇叭(发到所有平台)");
				handleChatMessage(packet);
				break;
			case 17891908:
				LogUtil.debug(TAG, "消费等级升级");
				handleSpendLevelUpdate(packet);
				break;
			case 17895697:
				LogUtil.debug(TAG, "心跳包，防止被踢");
				handleSimpleNotice(packet);
				break;
			case 17928772:
				LogUtil.debug(TAG, "刷新币");
				handleCashRefresh(packet);
				break;
			case 18977619:
				LogUtil.debug(TAG, "接收主播的亲密度");
				handleSpareData(packet);
				break;
			case 18977635:
				LogUtil.debug(TAG, "日魅力值更新");
				handleDailyCharmUpdate(packet);
				break;
			case 34669158:
				LogUtil.info(TAG, "主播暂时离开提醒");
				onPeerEvent(packet);
				break;
			case 34669160:
				LogUtil.debug(TAG, "收到巡管工具箱包");
				handleJsonMessage(packet);
				break;
			case 34669168:
				LogUtil.info(TAG, "主动触发接收主播的亲密度");
				handleLoveNotice(packet);
				break;
			case 34669172:
				handlePeerMessage(packet);
				break;
			case 34669175:
				LogUtil.debug(TAG, "系统弹窗提示");
				handleLinkMessage(packet);
				break;
			case 34669176:
				LogUtil.debug(TAG, "截胡信息");
				handleGiftSendNum(packet);
				break;
			case 34669184:
				LogUtil.debug(TAG, "新的礼物跑道");
				handleLuckyBean(packet);
				break;
			case 34669185:
				LogUtil.error(TAG, "连麦初始化 用户信息");
				handleLinkMicPacket(packet);
				break;
			case 34669186:
				LogUtil.error(TAG, "new 连麦回复");
				onConnectReply(packet);
				break;
			case 34669187:
				LogUtil.info(TAG, "new 关闭连麦");
				handleCloseMic(packet);
				break;
			case 34669200:
				LogUtil.info(TAG, "发送红包结果ret返回");
				handleSendRedPacketResult(packet);
				break;
			case 34669201:
				LogUtil.info(TAG, "红包喇叭");
				receiveRedBagBulletin(packet);
				break;
			case 34669203:
				LogUtil.info(TAG, "下发红包信息");
				receiveRedBagInfo(packet);
				break;
			case 34669204:
				LogUtil.info(TAG, "红包结果ret返回");
				handleGrabRedPacketResult(packet);
				break;
			case 34669205:
				LogUtil.info(TAG, "红包结果");
				onRedBagResults(packet);
				break;
			case 34669207:
				LogUtil.info(TAG, "收到手绘礼物");
				handleDrawnGift(packet);
				break;
			case 34669313:
				LogUtil.info(TAG, "收到购买守护错误值");
				handleGuardBuyResult(packet);
				break;
			case 34669314:
				LogUtil.info(TAG, "收到购买守护成功");
				onGuardBought(packet);
				break;
			case 34669315:
				LogUtil.info(TAG, "收到主播的所有守护者");
				handleGuardList(packet);
				break;
			case 34669316:
				LogUtil.info(TAG, "收到头条信息");
				handleHeadlineInfo(packet);
				break;
			case 34669320:
				LogUtil.info(TAG, "发送红包成功的反馈");
				handleRedPacketSend(packet);
				break;
			case 34669321:
				LogUtil.info(TAG, "发送失败的反馈");
				// Success and failure feedback for sending a red packet both go to the same
				// handler.
				handleRedPacketSend(packet);
				break;
			case 34669328:
				handleRedPacketGrab(packet);
				break;
			case 34669329:
				LogUtil.info(TAG, "红包 收到抢红包初始化");
				handleRedPacketInit(packet);
				break;
			case 34669330:
				LogUtil.info(TAG, "收到主播动态贴纸");
				handleVideoSticker(packet);
				break;
			case 34669331:
				handleRedPacketDetail(packet);
				break;
			case 34669332:
				LogUtil.info(TAG, "红包 收到 红包到期");
				onRedPacketRemoved(packet);
				break;
			case 34669334:
				LogUtil.info(TAG, "任务 完成");
				handleTaskComplete(packet);
				break;
			case 34669414:
				LogUtil.info(TAG, "主播异常退出");
				handleAnchorLeave(packet);
				break;
			case 35652160:
				LogUtil.debug(TAG, "用户隐身进入房间");
				// The hidden-entry tip is shown only when the header's serial number matches the
				// current peer id. Otherwise the packet is consumed silently.
				if (header.serialNumber == AVConfig.peerid) {
					postChatContent(new ChatContentReceived().setActionType(4627).setStringId(R.string.secret_enter_tip2).setGift(false).build());
				}
				break;
			case 35754617:
				LogUtil.debug(TAG + " PK", "收到PK邀请");
				receiveRoomStatus(packet, 35754617);
				break;
			case 35754633:
				LogUtil.debug(TAG + " PK", "收到PK邀请处理结果");
				break;
			case 35754753:
				LogUtil.debug(TAG + " PK", "刷新比分");
				handlePkScoreRefresh(packet);
				break;
			case 35754754:
				LogUtil.debug(TAG + " PK", "房间PK状态更新");
				dispatchPeerEvent(packet, 35754754);
				break;
			case 35754755:
				LogUtil.debug(TAG + " PK", "首胜加币");
				handlePkFirstWinCoins(packet);
				break;
			case 35754756:
				LogUtil.debug(TAG + " PK", "pk 关闭");
				handlePkClose(packet);
				break;
			case 35754769:
				LogUtil.info(TAG, "pk 贴纸添加");
				handlePkGiftAdd(packet);
				break;
			case 35754770:
				LogUtil.debug(TAG + " PK", "215房间初始化");
				break;
			case 35754777:
				LogUtil.debug(TAG + " PK", "收到PK邀请处理结果 json");
				handlePkInviteResult(packet);
				break;
			case 35754784:
				LogUtil.debug(TAG + " PK", "房间初始化json");
				handlePkRoomInit(packet);
				break;
			case 51483252:
				LogUtil.debug(TAG, "发送手机进房间官方消息");
				handleMobileEnterOfficialMessage(packet);
				break;
			case 135274837:
				LogUtil.debug(TAG, "踢出房间并拉入房间黑名单");
				receiveKickUser(packet, 1);
				break;
			case 268444048:
				handleCancelAdminResult(packet);
				LogUtil.info(TAG, "取消管理员utf8");
				break;
			case 269492568:
				LogUtil.debug(TAG, "中奖广播");
				handleEventJson(packet);
				break;
			case 269492569:
				LogUtil.debug(TAG, "房间自己的个人信息包");
				handleUserAssets(packet);
				break;
			case 536872485:
				LogUtil.debug(TAG, "收到禁言用户 utf8");
				handleForbiddenResult(packet, true);
				break;
			case 536872486:
				LogUtil.debug(TAG, "取消禁言 utf8");
				handleForbiddenResult(packet, false);
				break;
			case 536880129:
				LogUtil.debug(TAG, "大型礼物");
				handleGiftBigItemUtf(packet);
				break;
			case 571540071:
				LogUtil.debug(TAG, "收到关注主播并转发主播的提醒");
				handleFollowNotice(packet);
				break;
			case 1879048960:
				LogUtil.debug(TAG, "UTF系统消息包");
				handleSystemMessage(packet);
				break;
			default:
				break;
		}
	}

	/**
	 * Builds a header plus IntBody packet carrying typeFlag and the current peer id. The returned
	 * array is exactly header size plus body size.
	 */
	public byte[] buildHostAwayPacket(int typeFlag) {
		Calendar ca = Calendar.getInstance();
		PacketHeader p = new PacketHeader();
		IntBody b = new IntBody();
		byte[] data = new byte[PacketHeader.blockSize + IntBody.blockSize];

		p.messageLength = PacketHeader.blockSize + IntBody.blockSize;
		// This is the same command id that dispatchEvent handles as an incoming away notice.
		p.commandId = 34669158;
		// Time is sent as whole seconds since the epoch, narrowed to int.
		p.time = (int) (ca.getTimeInMillis() / 1000);
		// The serial number is fixed at 1 here, so this packet never advances packetSequence.
		p.serialNumber = 1;

		b.id = typeFlag;
		b.kind = AVConfig.peerid;

		System.arraycopy(p.serialize(), 0, data, 0, PacketHeader.blockSize);
		System.arraycopy(b.serialize(), 0, data, PacketHeader.blockSize, IntBody.blockSize);
		return data;
	}

	//收到购买的守护
	private void onGuardBought(Packet packet) {
		DataPacket p = decodePacket(packet);
		LogUtil.error(TAG, "守护购买成功" + p.pack[0] + "nRet " + p.pack2 + " json ");
		GuardSuccessInfo guardSuccessInfo = new Gson().fromJson(p.pack2, GuardSuccessInfo.class);
		// The guard list changes only when the purchase targets this room's peer. Event 8193 is
		// posted either way.
		if (guardSuccessInfo.nTidx == AVConfig.peerid) {
			// Append only when updateGuardLevel returned false, so an existing guard is never
			// added twice.
			if (!updateGuardLevel(guardSuccessInfo)) {
				// 列表里没有此守护时加到最后
				GuardBeanSocket guardBean = new GuardBeanSocket();
				guardBean.nGuardType = guardSuccessInfo.shLevel;
				guardBean.nIdx = guardSuccessInfo.nFidx;
				roomInfo.guardList.add(guardBean);
			}
		}

		EventBus.getDefault().post(new SimpleEvent2(8193, guardSuccessInfo));
	}



	private byte[] buildGiftPacket2(int giftLevel, int giftItem, int itemCount, int type) {
		// Voice rooms build the packet natively, so none of the header, sequence or user checks
		// below apply to them.
		if (AVConfig.isVoiceRoom) {
			return NativeBridge.getInstance().buildGiftPacket(1, 0, giftItem, giftLevel, itemCount);
		} else {
			Calendar ca = Calendar.getInstance();
			int packetLength = PacketHeader.blockSize + GiftBody.blockSize;
			PacketHeader p = new PacketHeader();
			p.commandId = 1057545;
			p.time = (int) (ca.getTimeInMillis() / 1000);
			p.messageLength = packetLength;
			// The post-increment means the first packet goes out with 0.
			p.serialNumber = packetSequence++;

			// The recipient must be in the room's user list. Otherwise a failure message is shown
			// and null is returned, so callers must handle null.
			UserInfo user = this.roomInfo.getUser(String.valueOf(giftItem));
			if (user == null) {
				// 礼物消息发送错误
				showMessageRes(R.string.room_msg_sendgift_fail);
				return null;
			}
			GiftBody gift = new GiftBody();
			gift.second = giftLevel;
			gift.fifth = giftItem;
			// The own ID must be numeric, or parseInt throws.
			gift.fourth = Integer.parseInt(userInfo.GetID());
			gift.third = itemCount;

			byte[] data = new byte[packetLength];
			System.arraycopy(p.serialize(), 0, data, 0, PacketHeader.blockSize);
			System.arraycopy(gift.serialize(), 0, data, PacketHeader.blockSize, GiftBody.blockSize);
			return data;
		}
	}

	public void onConnectReply(Packet packet) {
		// Only a packet whose size is exactly header plus MicReplyBody is parsed. Any other size
		// is dropped without a log entry.
		if (packet.getCapacity() != (PacketHeader.blockSize + MicReplyBody.blockSize)) {
			return;
		}

		MicReplyBody replyBody = new MicReplyBody();
		try {
			replyBody.parse(packet.data, PacketHeader.blockSize);
			LogUtil.print("连麦回复包用户===>" + replyBody.count);
			LogUtil.print("连麦回复包主播===>" + replyBody.userIdx);
			LogUtil.print("连麦回复包主播===>" + replyBody.type);
			// Replies for any peer other than AVConfig.peerid are ignored.
			if (replyBody.userIdx != AVConfig.peerid) {
				return;
			}

			MicUserInfo user = new MicUserInfo();
			// The tip text is cut at its first null character before use.
			user.userHead = (CommonUtil.cutAtNull(replyBody.tip));

			user.userId = String.valueOf(replyBody.count);
			LogUtil.info(TAG, "receivReplyMicRtmp: " + user.userId);

			LogUtil.info(TAG, "receivReplyMicRtmp: " + replyBody.params[2]);
			// Type 0 overwrites the global AVConfig.engineType with params[2] before posting event
			// 771. Other types post 768 only when this user is one of the two parties.
			if (replyBody.type == 0) {
				AVConfig.engineType = replyBody.params[2];
				user.nsdk = replyBody.params[2];
				EventBus.getDefault().post(new ArgsEvent(771, -1, user));
			} else {
				if (replyBody.userIdx == userInfo.getIntID() || replyBody.count == userInfo.getIntID()) {
					EventBus.getDefault().post(new ArgsEvent(768, replyBody.type, Integer.parseInt(user.userId)));
				}
			}
		} catch (Exception e) {
			LogUtil.print("返回包解包错误===>" + e.getMessage());
		}
	}
	/**
	 * 初始化豪华礼物数据包
	 *
	 * @param giftLevel
	 *            礼物等级
	 * @param giftItem
	 *            获得此礼物的用户id
	 * @param itemCount
	 *            获取礼物的个数
	 */
	private byte[] buildLuxuryGiftPacket(int giftLevel, int giftItem, int itemCount, int type) {
		LogUtil.info(TAG, "进入_conferItemLuxurious");
		if (AVConfig.isVoiceRoom) {
			return NativeBridge.getInstance().buildGiftPacket(1, 0, giftItem, giftLevel, itemCount);
		} else {
			Calendar ca = Calendar.getInstance();
			int packetLength = PacketHeader.blockSize + LuxuryGiftBody.blockSize;
			PacketHeader p = new PacketHeader();
			p.commandId = 9217;
			p.time = (int) (ca.getTimeInMillis() / 1000); // 时间设置为普通UTC时间(秒)
			p.messageLength = packetLength;
			// The sequence number is taken before the user lookup and the name-length check, so a
			// call that returns null still uses up a number.
			p.serialNumber = packetSequence++;

			UserInfo user = this.roomInfo.getUser(String.valueOf(giftItem));
			if (user == null) {
				// 礼物消息发送错误
				showMessageRes(R.string.room_msg_sendgift_fail);
				return null;
			}
			// Month, day, hour and minute are each zero-padded to two digits.
			final String TMP_DATE_FORMAT = "%02d.%02d %02d:%02d"; // 日期格式
			byte[] mByte = null;
			String mTxt = null;
			String strTMP = "";
			String myname = userInfo.GetName();
			String peername = user.GetName();
			// Both names are cut to 20 chars before encoding, so the length check below sees the
			// shortened text.
			if (myname.length() > 20) {
				myname = myname.substring(0, 20);
			}
			if (peername.length() > 20) {
				peername = peername.substring(0, 20);
			}
			mByte = myname.getBytes(StandardCharsets.UTF_8);
			mTxt = new String(Base642.encode(mByte));
			myname = mTxt;
			mByte = peername.getBytes(StandardCharsets.UTF_8);
			mTxt = new String(Base642.encode(mByte));
			peername = mTxt;
			// The limit applies to the Base64 text, not the raw names, so a name that fits the
			// 20-character cut can still be rejected once encoded. Multi-byte UTF-8 characters
			// enlarge it most, and the send is then dropped with null and no message shown.
			if (myname.length() > 49 || peername.length() > 49) {
				return null;
			}
			// Calendar.MONTH counts from zero, hence the +1. For example, 5 March at 09:07 local
			// time gives "03.05 09:07".
			strTMP = String.format(TMP_DATE_FORMAT, ca.get(Calendar.MONTH) + 1, ca.get(Calendar.DATE),
					ca.get(Calendar.HOUR_OF_DAY), ca.get(Calendar.MINUTE));
			LogUtil.info(TAG, "strTMP==" + strTMP);

			LuxuryGiftBody gift = new LuxuryGiftBody();
			gift.nRet = giftLevel;
			gift.nCash = giftItem;
			gift.nType = Integer.parseInt(userInfo.GetID());
			gift.szName = myname.getBytes();
			gift.szReserve = peername.getBytes();
			gift.szAdmin = strTMP.getBytes();
			gift.nFlag = 1;
			gift.nSerial = 0;

			byte[] data = new byte[packetLength];
			System.arraycopy(p.serialize(), 0, data, 0, PacketHeader.blockSize);
			System.arraycopy(gift.serialize(), 0, data, PacketHeader.blockSize, LuxuryGiftBody.blockSize);
			return data;
		}
	}

}
