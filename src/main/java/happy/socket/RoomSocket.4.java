package happy.socket;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import happy.entity.RoomInfo;
import happy.entity.UserInfo;
import happy.util.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

// Room connection: dispatches incoming room packets by command id and handles
// mic, admin and system message packets.
public class RoomSocket {
	private final static String TAG = "RoomSocket";
	private OutputStream outputStream;
	private InputStream inputStream;
	private Packet packet;
	private String serverHost = null;
	private Socket socket = null;
	private volatile boolean running = true;
	public UserInfo userInfo = new UserInfo();
	public RoomInfo roomInfo = new RoomInfo();
	public Object lock = new Object();
	private int state = 0;
	private int anchorId;
	boolean anchorListEnabled;
	private Context context;
	private Handler handler;//个人信息   房间信息
	
	/**
	 * Routes one room packet by the command id in its Header2 and returns the handler's result.
	 * Ids with no handler, or cases that only log, return -1. The PK invite, status and init cases
	 * return their own command id instead of a handler result.
	 */
	public int dispatch(Packet p2) {

		int nResult = -1;
		int nCmd;
		int nSN;
		Protocol.Header2 h = null;
		Packet p =  new Packet(p2);
		h = new Protocol.Header2();
		h.parse(p.data);
		
		nCmd = h.commandId;
		nSN = h.serialNumber;
		// Ids above Integer.MAX_VALUE on the wire arrive as negative ints, which is why the first
		// cases are negative literals. Keep every case label as the signed value.
		switch (nCmd) {
		case -2147483104:
			LogUtil.info(TAG, "登录房间结果返回包");
			nResult =     this.handleLoginResult(p);
			break;
		case -2147483019:
			LogUtil.info(TAG, "***踢出房间");
			nResult = this.handleKickResult(p, 0);
			break;
		case -2147475152:
			LogUtil.info(TAG, "用户成功上公麦");
			nResult =     this.getState(p);
			break;
		case -2147475136:
			LogUtil.info(TAG, "主持人下麦");
			break;
		case -2147475072:
			LogUtil.info(TAG, "加管理员");
			nResult =    this.handleAddAdmin(p);
			break;
		case -2147475069:
			LogUtil.info(TAG, "加临临时管理员");
			nResult =    this.handleAddTempAdmin(p);
			break;
		case -1861119406:
			LogUtil.debug(TAG, "包裹礼物赠送下发包");
			nResult = this.handleGiftBagPackage(p);
			break;
		case 576:
			nResult = this.handleUserEnterRoom(p);
			break;
		case 581:
			nResult = this.handleUserLeave(p);
			break;
		case 641:
			LogUtil.info(TAG, "------work收到用户列表压缩包，啦啦啦~~~~");
			nResult = this.handlePackedUserList(p);
			break;
		case 768:
			LogUtil.info(TAG, "系统消息包");
			break;
		case 1573:// 0x625
			LogUtil.info(TAG, "禁言用户");
			nResult = this.handleForbidden(p, true);
			break;
		case 1574:// 0x626
			LogUtil.info(TAG, "取消禁言");
			nResult = this.handleForbidden(p, false);
			break;
		case 4160:
			LogUtil.info(TAG, "踢出整个客户端");
			nResult = this.handleKickUser(p, 2);
			break;
		case 4665:
			LogUtil.debug(TAG, "收到聊天消息 json");
			nResult = this.handleChatContent(p);
			break;
		case 8465:
			LogUtil.info(TAG, "用户加入排麦麦序");
			nResult = this.handleWaitMicUser(p);
			break;
		case 8468:
			LogUtil.info(TAG, "用户从麦序中删除");
			nResult =    this.handleRemoveWaitMicUser(p);
			break;
		case 8513:
			LogUtil.info(TAG, "初始化私麦完成");
			// The flag is set before the anchor lookup, so it is true even when the current anchor
			// is not in the room's anchor list.
			anchorListEnabled = true;
			// If the anchor is present, the handler gets the anchor count; if not, it gets the
			// missing anchor id.
			if(roomInfo.hasAnchor(anchorId)){
				handler.obtainMessage(1151, roomInfo.m_nAnchorNum, 0).sendToTarget();
			}else{
				handler.obtainMessage(1138, anchorId, 0,null).sendToTarget();
			}
			break;
		case 8592:
			LogUtil.info(TAG, "取消管理员");
			nResult =   this.handleLeaderReset(p);
			break;
		case 8600:
			LogUtil.info(TAG, "推荐麦修改");
			nResult = this.handleRecommendAnchor(p);
			break;
		case 9217:
			LogUtil.info(TAG, "收礼物(大型)");
			nResult =    this.handleConferItemMultiLuxurious(p);
			break;
		case 12800:
			LogUtil.info(TAG, "连麦者违规");
			break;
		case 86278:
			LogUtil.info(TAG, "临时公告");
			nResult =     this.handleTempNotice(p);
			break;
		case 102663:
			nResult = this.handleVoiceState(p);
			break;
		case 102980:
			LogUtil.info(TAG, "主播麦克风开关");
			nResult =  this.handleRoomNotify(p);
			break;
		case 104467:
			LogUtil.info(TAG, "收到烟花财神返回包");
			nResult =  this.handleCashUpdate(p);
			break;
		case 131073:
			LogUtil.debug(TAG, "AVModule开播返回包");
			this.handleAvModuleReply(p);
			break;
		case 131081:
			LogUtil.info(TAG, "私麦返回包");
			nResult = this.handlePrivateMicReply(p);
			break;
		case 131094:
			LogUtil.debug(TAG, "RTMP开播返回包");
			this.handleRtmpStartReply(p);
			break;
		case 131095:
			LogUtil.info(TAG, "rtmp私麦下麦");
			this.handleRtmpStopReply(p);
			break;
		case 131096:
			LogUtil.info(TAG, "rtmp私麦列表");
			nResult =  this.parseAnchorList(p);
			break;
		case 168198:
			LogUtil.info(TAG, "***小喇叭（本平台所有房间）");
			nResult =    this.handleBroadcastContent(p);
			break;
		case 1049217:
			LogUtil.info(TAG, "房间信息包");
			this.initRoomInfo(p);
			break;
		case 1057113:
			LogUtil.info(TAG, "房间自己的个人信息包");
			break;
		case 1057120:
			this.handleTreasureBoxUpdate(p);
			break;
		case 1057367:
			LogUtil.info(TAG, "幸运道具中奖消息");
			nResult =  this.handleJsonMessage3(p);
			break;
		case 1057537:
			LogUtil.info(TAG, "收礼物(普通)");
			nResult =      this.handleConferItemMultiNew(p);
			break;
		case 1057545:
			LogUtil.info(TAG, "大型道具收发(原子弹，卫星，泰坦尼克号)");
			nResult =     this.handleGiftBagResult(p);
			break;
		case 1057568:
			LogUtil.info(TAG, "大型道具收发推送信息");
			nResult =   this.handleNoticeText(p);
			break;
		case 1061924:
			LogUtil.info(TAG, "彩蛋信息接收");
			nResult =    this.handleColorEgg(p);
			break;
		case 1061925:
			LogUtil.info(TAG, "系统消息来了");
			nResult =  this.handleSystemAnnouncement(p);
			break;
		case 1127449:
			LogUtil.info(TAG, "亲密度破5000W或1亿时出现喇叭飘屏");
			nResult =   this.handleSystemNotice(p);
			break;
		case 1324064:
			LogUtil.info(TAG, "游戏信息");
			nResult =   this.handleGameDownlink(p);
			break;
		case 1651746:
			LogUtil.info(TAG, "手机赠言礼物接收");
			nResult =   this.handleGiftSendResult(p);
			break;
		case 2110499:
			LogUtil.info(TAG, "手机赠言礼物显示");
			nResult =    this.handleJsonNotice(p);
			break;
		case 2228244:
			LogUtil.info(TAG, "新的刷花utf8");
			// If the text cannot be decoded, only the stack trace is printed and the result stays
			// -1.
			try {
				nResult = this.handleConferItemMultiRes(p);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 2228760:
			LogUtil.info(TAG, "烟花财神的喇叭，分币");
			nResult = this.getLevel(p);
			break;
		case 2229015:
			LogUtil.info(TAG, "收到开宝箱的包");
			nResult =  this.handleGiftNotice(p);
			break;
		case 5256225:
			LogUtil.info(TAG, "xpdev 大额礼物跑道");
			nResult =  this.handleJsonMessage2(p);
			break;
		case 16879879:
			LogUtil.info(TAG, "***大喇叭(发到所有平台)");
			nResult =  this.handleMultiRoomSysMsg(p);
			break;
		case 17891908:
			LogUtil.info(TAG, "消费等级升级");
			nResult = this.handleConsumptionLevel(p);
			break;
		case 17895697:
			LogUtil.info(TAG, "心跳包，防止被踢");
			nResult = this.sendHeartbeat(p);
			break;
		case 17928772:
			LogUtil.info(TAG, "刷新币");
			nResult = this.handleCashRefresh(p);
			break;
		case 17928785:
			LogUtil.info(TAG, "中转信息---视频初始化所需要");
			nResult = this.handleStreamInfo(p);
			break;
		case 17928786:
			LogUtil.info(TAG, "中转信息---视频初始化所需要,这个是新增的针对丢包率自动更换视频IP");
			nResult = this.handleServerAddress(p);
			break;
		case 18977619:
			LogUtil.info(TAG, "接收主播的亲密度");
			this.handleSpareBean(p);
			break;
		case 18977635:
			LogUtil.info(TAG, "日魅力值更新s");
			nResult = this.handlePeerInfo(p);
			break;
		case 20026176:
			LogUtil.info(TAG, "押注返回的包");
			this.handleResultNotify(p);
			break;
		case 20026177:
			LogUtil.info(TAG, "抬杠押注，刷新双方票数");
			this.handleScoreNotify(p);
			break;
		case 20026178:
			LogUtil.info(TAG, "告知用户开始最终投票");
			this.handleEmptyNotify(p);
			break;
		case 20026180:
			LogUtil.info(TAG, "抬杠最终投票的结果");
			this.handleVoteResult(p);
			break;
		case 20026181:
			LogUtil.info(TAG, "得到发起关注返回包");
			nResult =     this.handleFollowResult(p);
			break;
		case 20026182:
			LogUtil.info(TAG, "得到与某个用户关系");
			nResult =   this.handleUserRelation(p);
			break;
		case 20026183:
			LogUtil.info(TAG, "参与抬杠，获得随机幸运奖励");
			nResult =    this.handleRelationResult(p);
			break;
		case 20026184:
			nResult =      this.handleCoinPurchaseResult(p);
			break;
		case 20026196:
			LogUtil.info(TAG, "刷新用户粉丝数");
			nResult = this.handleRelationChange(p);
			break;
		case 20026197:
			LogUtil.info(TAG, "得到用户粉丝数");
			nResult = this.handleRelationChange(p);
			break;
		case 34669158:
			LogUtil.info(TAG, "主播接到电话，暂时离开提醒");
			nResult =  this.handleHostStatus(p);
			break;
		case 34669159:
			LogUtil.info(TAG, "收到关注主播并转发主播的提醒");
			nResult =  this.handleRedirect(p);
			break;
		case 34669160:
			LogUtil.info(TAG, "查看网络信息接收");
			nResult = this.handleServerMessage(p);
			break;
		case 34669168:
			LogUtil.info(TAG, "接收主播的亲密度");
			this.handleUserIdNotice(p);
			break;
		case 34669169:
			LogUtil.info(TAG, "主播发送连麦请求后，服务器将请求返回给被连麦人");
			nResult = this.handleMultiLineInfo(p);
			break;
		case 34669170:
			LogUtil.info(TAG, "连麦请求返回");
			nResult = this.handleReservedLineInfo(p);
			break;
		case 34669171:
			LogUtil.info(TAG, "连麦结束");
			nResult = this.handleLineInfo(p);
			break;
		case 34669172:
			nResult = this.handleItemNotice(p);
			break;
		case 34669175:
			// 系统弹窗提示
			LogUtil.info(TAG, "xpdev 系统弹窗提示");
			// Nothing is posted for a null or empty text. The result becomes 0 only when a dialog
			// message was actually sent.
			String content = this.parseString(p);
			if (!TextUtils.isEmpty(content)) {
				Protocol.ArrayPayload arrayPayload = new Protocol.ArrayPayload();
				Protocol.PopupDialogInfo popupDialogInfo = new Protocol.PopupDialogInfo(content);
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(1210,
							arrayPayload.words[0], 0, popupDialogInfo));
					nResult = 0;
				}
			}
			break;
		case 34669176:
			LogUtil.debug(TAG, "截胡信息");
			// This is the only case that leaves dispatch early. A cancelled check returns -1 no
			// matter what ran before it.
			boolean isCancel = this.handleSnatchCheck(p);
			if(isCancel){
				return -1;
			}
			break;
		case 34669207:
			LogUtil.info(TAG, "收到手绘礼物");
			this.handleGiftBroadcast(p);
			break;
		case 34669414:
			LogUtil.debug(TAG, "主播异常退出");
			nResult = this.handleHostLeaving(p);
			break;
		case 34706021:
			LogUtil.info(TAG, "切换视频ip");
			nResult = this.handleVideoIpChange(p);
			break;
		case 34706035:
			LogUtil.info(TAG, "连麦返回包");
			break;
		case 35652160:
			LogUtil.info(TAG, "用户隐身进入房间");
			nResult = this.handleOnlineState(p, nSN);
			break;
		case 35754617:
			LogUtil.info("RoomSocket PK", "收到PK邀请");
			// The result is set to the command id before the handler runs, so callers see that id
			// even if handling fails.
			nResult = 35754617;
			this.handlePkInvite(p, 35754617);
			break;
		case 35754633:
			LogUtil.info("RoomSocket PK", "收到PK邀请处理结果");
			nResult = 35754633;
			this.handlePkInvite(p, 35754633);
			break;
		case 35754752:
			LogUtil.info("RoomSocket PK", "房间初始化");
			break;
		case 35754753:
			LogUtil.info("RoomSocket PK", "刷新比分");
			nResult = handlePkScoreUpdate(p);
			break;
		case 35754754:
			LogUtil.info("RoomSocket PK", "房间PK状态更新");
			nResult = 35754754;
			this.handlePkMessage(p, 35754754);
			break;
		case 35754755:
			LogUtil.info("RoomSocket PK", "首胜加币");
			nResult = handlePkFirstWinReward(p);
			break;
		case 35754756:
			LogUtil.info("RoomSocket PK", "pk 关闭");
			nResult = this.handlePkClose(p);
			break;
		case 35754770:
			LogUtil.info("RoomSocket PK", "215房间初始化");
			nResult = 35754770;
			this.handlePkInit(p, 35754770);
			break;
		case 51483252:
			LogUtil.info(TAG, "发送手机进房间官方消息");
			nResult = this.handleBulletin(p);
			break;
		case 135274837:
			LogUtil.info(TAG, "踢出房间并拉入房间黑名单");
			nResult = this.handleKickResult(p, 1);
			break;
		case 269492568:
			LogUtil.info(TAG, "xpdev 中奖广播");
			nResult = this.handleJsonMessage(p);
			break;
		case 269492569:
			LogUtil.info(TAG, "房间自己的个人信息包");
			this.parseUserAssets(p);
			break;
		case 1879048960:
			LogUtil.info(TAG, "UTF系统消息包");
			nResult = this.handleSystemMessage(p);
			break;
		default:
			break;
		}

		return nResult;

	}

	/**
	 * Removes a user from the wait-mic queue. The packet must be exactly a Header2 plus one
	 * IntArrayBlobRecord; any other length returns -1 and changes nothing.
	 */
	public int handleRemoveWaitMicUser(Packet p) {

		if (p.getCapacity() != Protocol.Header2.blockSize + Protocol.IntArrayBlobRecord.blockSize) {
			return -1;
		}

		Protocol.IntArrayBlobRecord r = new Protocol.IntArrayBlobRecord();
		r.parse(p.data, Protocol.Header2.blockSize, Protocol.IntArrayBlobRecord.blockSize);

		int flag = r.id;
		// trim() also strips NUL padding from the fixed-size name field, because NUL is below a
		// space. Without it the id would not match keys in the user list.
		String leader_id = new String(r.nameA).trim();
		
		UserInfo user = roomInfo.getUser(leader_id);
		
		// If the user is not in the room list, nothing is removed, but a flag of 1 still notifies
		// the handler below.
		if(user!=null){
			roomInfo.deleteWaitMicUser(user);
		}

		// The notice is sent only when flag is 1. Removal from the queue does not depend on the
		// flag.
		if (flag == 1) {
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(1166, 0, 0, leader_id));
			}
		}

		return 0;

	}
	
	/**
	 * Unlike the handlers that demand an exact size, this one only requires at least a header plus
	 * one SixBlobRecord, so longer packets are accepted. It returns 0 even when the blob is null
	 * and nothing is posted.
	 */
	public int handleSystemMessage(Packet p) {

		if (p.getCapacity() < Protocol.Header2.blockSize + Protocol.SixBlobRecord.blockSize) {
			return -1;
		}
		Protocol.SixBlobRecord r = new Protocol.SixBlobRecord();
		r.parse(p.data, Protocol.Header2.blockSize);
		byte[] data = r.blob216;
		if (data != null) {
			// The blob is decoded as UTF-8, matching the "UTF系统消息包" command that routes here.
			String text = bytesToString(data, "UTF-8");
			LogUtil.debug(TAG + " 系统消息", text);
			handler.sendMessage(handler.obtainMessage(1530, text));
		}

		return 0;

	}

	/**
	 * Grants admin rank 50. The packet must be exactly a header plus one IntArrayBlobRecord,
	 * otherwise -1 is returned.
	 */
	public int handleAddAdmin(Packet p) {

		if (p.getCapacity() != Protocol.Header2.blockSize + Protocol.IntArrayBlobRecord.blockSize) {
			return -1;
		}

		Protocol.IntArrayBlobRecord r = new Protocol.IntArrayBlobRecord();
		r.parse(p.data, Protocol.Header2.blockSize, Protocol.IntArrayBlobRecord.blockSize);

		int flag = r.id;
		String leader_id = new String(r.nameA).trim();

		// Only a flag of 0 applies the grant; any other flag is ignored but still returns 0.
		if (flag == 0) {
			// The local user and the room-list copy are updated separately, so both stay in step
			// when the grant is for this user.
			if (userInfo.GetID().equals(leader_id)) {
				userInfo.SetLeader(50); // 设置为管理员
			}

			UserInfo leaderInList = roomInfo.m_mapUserList.get(leader_id);
			if (leaderInList != null) {
				leaderInList.SetLeader(50);
			}
		}
		return 0;
	}

	/**
	 * Same layout and flag rule as handleAddAdmin, but sets rank 40 for a temporary admin.
	 */
	public int handleAddTempAdmin(Packet p) {

		if (p.getCapacity() != Protocol.Header2.blockSize + Protocol.IntArrayBlobRecord.blockSize) {
			return -1;
		}

		Protocol.IntArrayBlobRecord r = new Protocol.IntArrayBlobRecord();
		r.parse(p.data, Protocol.Header2.blockSize, Protocol.IntArrayBlobRecord.blockSize);

		int flag = r.id;
		String leader_id = new String(r.nameA).trim();

		// Any flag other than 0 leaves both the local user and the list entry unchanged.
		if (flag == 0) {
			if (userInfo.GetID().equals(leader_id)) {
				userInfo.SetLeader(40); // 判断是否是自己添加为临时管理员
			}
			UserInfo leaderInList = roomInfo.m_mapUserList.get(leader_id);
			if (leaderInList != null) {
				leaderInList.SetLeader(40); // 其他人是临时管理员
			}
		}
		return 0;
	}
}
