package happy.ui.live;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.dialog.TipsDialog;
import happy.entity.AVConfig;
import happy.entity.BigGiftShowBean;
import happy.entity.ColorEgg;
import happy.entity.ForbiddenUser;
import happy.entity.GiftItemEntity;
import happy.entity.KickUser;
import happy.entity.RoomUserSimpleInfo;
import happy.entity.SpareBean;
import happy.entity.UserEffect;
import happy.entity.UserInfo;
import happy.entity.UserInformation;
import happy.socket.ByteCodec;
import happy.socket.GiftItem;
import happy.socket.RoomSocket;
import happy.socket.SessionState;
import happy.socket.SocketPacket;
import happy.socket.TempNotice;
import happy.ui.WebViewBannerActivity;
import happy.ui.base.BaseActivity;
import happy.ui.base.BasePlayerFragment;
import happy.util.ConfirmListener;
import happy.util.FaceEmojiParser;
import happy.util.LogUtil;
import happy.util.StrUtil;
import happy.util.ToastUtil;
import happy.view.FloatingView;
import happy.view.FrRankView;
import happy.view.NewLiveShowFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;

/**
 * The handler is a non-static inner class that refers to the activity's fields, which is what the
 * lint check flags.
 */
@SuppressLint("HandlerLeak")
public class LiveShowActivity extends BaseActivity {
	private Timer m_Timer;

	private TimerTask m_TimerTask = null;
	/**
	 * One-shot flag. Only the first qualifying 1127 message plays entry effects and replaces
	 * myInfo.
	 */
	boolean isfristInit = true;

	public NewLiveShowFactory factory;
	public RoomSocket m_Socket = null;
	private boolean isFirstInRoom = true;
	public boolean isShowHome = false;
	/**
	 * Static, so its value is shared by every instance of this activity.
	 */
	public static boolean isAnchor = true;

	private int homeAnchorNum = 0;
	public List<UserInfo> homeAchorList = new ArrayList<>();

	// 进入房间相关
	private boolean isLoginRoomSuccess = false;

	//主播下麦
	private int downMicAchorId = 0;
	/**
	 * Set by message 1306 and cleared when the current anchor re-enters (1130). While it is set,
	 * an anchor-leave message (1138) does not end the room.
	 */
	boolean EXCEPTION_LEAVE = false;

	//浮窗
	private FloatingView showFloatingView = null;
	public FrRankView roomFrRankView = null;
	public boolean isYinShen = false;
	public UserInfo secretOne = new UserInfo();
	public UserInfo myInfo = new UserInfo();

	/**
	 * video fragment
	 */
	private BasePlayerFragment mVideoFragment;

	private GiftItem jiehuItem;
	private PkWatcherHelper pkWatcherHelper;
	public RelativeLayout mainrRelativeLayout;

	/**
	 * Scratch values overwritten by each gift case. They only hold the result of the most recent
	 * gift.
	 */
	int EffectNum, Effectid;

	/**
	 * Delay in milliseconds before activeSplashTimer runs after a banner or splash is shown
	 * (1299).
	 */
	int DisplayTime = 2000;

	private String hot_json = null;

	long enterRoomTime = 0;

	public int AchorNum;


	boolean isConnectedServer=false;

	ActiveSplashTimer activeSplashTimer = new ActiveSplashTimer();

	// Dispatches room socket events (chat, gifts, PK, lottery, notices) to the live-show UI.
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any exception in a case, including JSON errors, failed casts and the checked UTF-8
			// decoding exceptions in the PK cases, ends only that message. It is logged at the
			// bottom and the handler keeps running.
			try {
				int what = msg.what;
				if (what == 1025) {
					LogUtil.d("LiveShowActivity", "无网络----取消重连线程");
					netNone(0);
					return;
				}
				if (what == 1026) {
					LogUtil.d("LiveShowActivity", "uiHandler 网络可用之后重连服务器.");
					linkServer();
					return;
				}
				switch (what) {
				case 1535: {
					String roomiud = (String) msg.obj;
					LogUtil.d("LiveShowActivity", "uiHandler 改视频ip " + roomiud);
				}
					break;
				case 1295:
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						SessionState vip = new SessionState();
						vip.errorMessage = jsonObject.getString("HeadUrl");
						vip.description = jsonObject.getString("UserName");
						// remaining and level are both parsed from touseridx. A non-numeric value
						// throws, and the inner catch drops the bullet.
						vip.remaining = Integer.parseInt(jsonObject.getString("touseridx"));
						vip.level = Integer.parseInt(jsonObject.getString("touseridx"));
						vip.title = getString(R.string.official_message);
						vip.status = 0;
						vip.payload = getString(R.string.charm_congratulations);
						animBulletScreen(vip);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1139: {
					LogUtil.i("LiveShowActivity", "uiHandler 幸运道具中奖信息 ");
					JSONObject result = (JSONObject) msg.obj;
					LogUtil.d("LiveShowActivity", "lucky json = " + result);
					boolean isMyself = (result.optInt("nFromUseridx") == AppStatus.MYID);
					long totalCash = result.optLong("nCash");
					String userName;
					// A hidden sender (nReserve4 "1") takes this branch even when nFromUseridx is
					// my own id, so the local balance update and gift-dialog dismissal below are
					// skipped for hidden self wins.
					if (result.optString("nReserve4").equals("1")) {
						userName = secretOne.m_sName;
					} else if (isMyself) {
						m_Socket.userInfo.m_nUserCash += result.optLong("nCash");
						factory.dismissGiftDialog();
						userName = getString(R.string.lucky_award_you);
					} else {
						userName = new String(Base64.decode(result.optString("username").getBytes(), Base64.DEFAULT)) + "(" + result.optInt("nFromUseridx") + ")";
					}

					GiftItemEntity gift = getGiftItem(result.optInt("nItemindex"));
					String giftName = gift.sItemname;
					if (TextUtils.isEmpty(giftName)) {
						giftName = getString(R.string.lucky_award_gift);
					}

					// Total multiplier across all odds tiers. For example, nOdds10=2 and nOdds50=1
					// gives 2*10 + 1*50 = 70.
					int beishuSum = result.optInt("nOdds10") * 10 + result.optInt("nOdds50") * 50
							+ result.optInt("nOdds100") * 100 + result.optInt("nOdds500") * 500;

					String beishu = "";
					long crash = 0;
					if (isMyself) {
						int[] nOddes = new int[]{result.optInt("nOdds10"), result.optInt("nOdds50"), result.optInt("nOdds100"), result.optInt("nOdds500")};
						String[] valueStr = new String[]{"10", "50", "100", "500"};
						StringBuilder builder = new StringBuilder();
						int n = 0;
						// Tiers with a zero count are skipped, and n makes sure only the second
						// and later entries get a ", " separator.
						for (int i = 0; i < nOddes.length; i++) {
							if (nOddes[i] <= 0) continue;
							if (n > 0) builder.append(", ");
							builder.append(valueStr[i]).append(getString(R.string.lucky_award_x))
									.append(getString(R.string.lucky_award_reward)).append(nOddes[i])
									.append(getString(R.string.lucky_award_times));
							n++;
						}

						// The total is always appended, even when every tier count is zero.
						builder.append(", ").append(getString(R.string.lucky_award_total))
								.append(beishuSum).append(getString(R.string.lucky_award_x))
								.append(getString(R.string.lucky_award_reward));
						beishu = builder.toString();
						LogUtil.d("中奖倍数=====>" + beishuSum);
						// A 500x or higher win on the same item as the current jiehuItem hides the
						// gift show layout.
						if (beishuSum >= 500 && jiehuItem != null && result.optInt("nItemindex") == jiehuItem.itemId) {
							LogUtil.d("房间内中了500倍 隐藏截胡");
							if (factory.giftShowLayout.getVisibility() == View.VISIBLE) {
								factory.giftShowLayout.setVisibility(View.GONE);
							}
						}
					} else {
						beishu = beishuSum + getString(R.string.lucky_award_x) + getString(R.string.lucky_award_reward);
						// Only computed for other users' wins; for my own win crash stays 0. For
						// example, a multiplier of 70 on an item valued at 100 gives 7000.
						// Long.valueOf throws if sItemvalue is not numeric.
						crash = beishuSum * Long.valueOf(gift.sItemvalue);
					}

					// Other users' wins are announced in chat only when their computed value
					// reaches AppStatus.showlotteryNB. My own wins are always announced.
					if (isMyself || crash >= AppStatus.showlotteryNB) {
						UserInfo userInfo = null;
						// A sender id of 0 or a hidden flag shows the secretOne user instead of
						// building a user from the packet.
						if (result.optInt("nFromUseridx") == 0 || result.optString("nReserve4").equals("1")) {
							userInfo = secretOne;
						} else {
							userInfo = new UserInfo();
							userInfo.SetID(result.optString("nFromUseridx"));
							userInfo.SetName(userName);
							userInfo.SetLevel(result.optInt("nLevel"));
							userInfo.setSependLevel(result.optInt("nMobLevel"));
						}
						LogUtil.d("LiveShowActivity", "lucky user level = " + userInfo.GetLevel() + ", " + userInfo.getSependLevel());
						String msgInfo = getString(R.string.lucky_award_tip1, userName, giftName, beishu);
						factory.sendUserMessage(msgInfo, userInfo, 2, 0);
					}

					// The gift multiple display is updated only for 50x and higher tiers; a win
					// made only of 10x hits does not update it.
					if (result.optInt("nOdds50") > 0 || result.optInt("nOdds100") > 0 || result.optInt("nOdds500") > 0) {
						factory.updateGiftMultiple(result);
					}

					LogUtil.i("LiveShowActivity", "totalCash = " + totalCash);
					LogUtil.i("LiveShowActivity", "beishuSum = " + beishuSum);
					LogUtil.i("LiveShowActivity", "crash = " + crash);

					if (isMyself) {
						// Prize icons by total cash. 100,000 up to 10,000,000 shows coins, then
						// 10M to 62.5M, 62.5M to 125M, 125M to 250M, and 250M and above. The
						// ranges do not overlap, and anything under 100,000 shows nothing.
						if (totalCash < 62500000L && totalCash >= 10 * 1000000) {
							factory.showPrize(new int[]{R.drawable.start, R.drawable.start_0});
						} else if (totalCash < 125 * 1000000 && totalCash >= 62500000L) {
							factory.showPrize(new int[]{R.drawable.icon_purple, R.drawable.icon_purple_0});
						} else if (totalCash < 250 * 1000000 && totalCash >= 125 * 1000000) {
							factory.showPrize(new int[]{R.drawable.icon_blue, R.drawable.icon_blue_0});
						} else if (totalCash >= 250 * 1000000) {
							factory.showPrize(new int[]{R.drawable.yuanbao, R.drawable.yuanbao2});
						} else if (totalCash >= 100000 && totalCash < 10000000) {
							factory.showPrize(new int[]{R.drawable.icon_coin1, R.drawable.icon_coin2});
						}
					}
				}
					break;
				case 1140: {
					LogUtil.d("LiveShowActivity", "！！！！！！！中奖广播------！" + msg.arg1);
					JSONObject json = (JSONObject) msg.obj;
					int itemIdx = json.optInt("itemidx");
					GiftItemEntity giftEntity = factory.getGiftEntity(itemIdx);
					if (giftEntity == null) {
						LogUtil.d("LiveShowActivity", "！！！！！！！中奖广播--------礼物居然找不到！！！！！！！！");
						break;
					}
					// The 500x tier is added separately. For example, nOdds10=1 and nOdds500=1
					// gives multiple = 510.
					int oddsSum = json.optInt("nOdds10") * 10 + json.optInt("nOdds50") * 50
							+ json.optInt("nOdds100") * 100;
					int multiple = json.optInt("nOdds500") * 500 + oddsSum;
					if (multiple >= 500 && jiehuItem != null && itemIdx == jiehuItem.itemId) {
						LogUtil.d("全区有人中了500倍 隐藏截胡");
						if (factory.giftShowLayout.getVisibility() == View.VISIBLE) {
							factory.giftShowLayout.setVisibility(View.GONE);
						}
					}
					String fromName;
					int fromId;
					String fromHeadUrl;
					String fromIdText;
					// A hidden winner gets id 0 and no head image, so the effect and the chat line
					// never show the real sender.
					if (json.optInt("nHide") == 0) {
						fromName = new String(Base64.decode(json.optString("FUserName").getBytes(), Base64.DEFAULT));
						fromId = json.optInt("nFIdx");
						fromHeadUrl = json.optString("szFHead");
						fromIdText = "" + fromId;
					} else {
						fromName = getString(R.string.secret_user);
						fromIdText = getString(R.string.secret_id);
						fromId = 0;
						fromHeadUrl = null;
					}
					if (msg.arg1 == 2) {
						BigGiftShowBean bean = new BigGiftShowBean();
						bean.setHeadImage(fromHeadUrl);
						bean.setMultiple(multiple);
						SpannableStringBuilder builder = new SpannableStringBuilder();
						builder.append(getString(R.string.winner_float_tip1, fromName, fromIdText, giftEntity.sItemname));
						bean.setGiftCnt(builder);
						showFloatingView.addBigGift(bean);
					} else if (msg.arg1 == 3) {
						if (AVConfig.peerid == json.optInt("zbIdx") && json.optInt("nFIdx") != AppStatus.MYID) {
							if (factory != null) {
								factory.showPrize(new int[]{R.drawable.yuanbao, R.drawable.yuanbao2});
							}
						} else {
							hasEffect(false, 201000, fromHeadUrl, json.optString("szTHead"), 0, fromName, fromId,
									new String(Base64.decode(json.optString("TUserName").getBytes(), Base64.DEFAULT)),
									json.optInt("nTIdx"), giftEntity.sItemname, giftEntity.sUnitname, 0, multiple, "", 0);
						}
					}
					String winTip = fromName + "送出的" + giftEntity.sItemname + "中" + multiple + "倍奖励";
					UserInfo fromUser = new UserInfo(fromId, fromName, json.optInt("nFUserLevel"), json.optInt("nFLevel"));
					factory.sendUserMessage(winTip, fromUser, 2, 0);
				}
					break;

				case 1176:
					if (m_Socket.roomInfo.m_sRoomName != null && !m_Socket.roomInfo.m_sRoomName.equals("")) {
						if (null != AppStatus.INTENT_ROOM)
							AppStatus.INTENT_ROOM.setTitle(m_Socket.roomInfo.m_sRoomName);
						factory.setOnlineCount(AVConfig.AchorNum);
					}
					break;
				case 1177: {
					LogUtil.d("LiveShowActivity", "自己被踢出房间.");
					KickUser kickUser = (KickUser) msg.obj;
					StringBuilder builder = new StringBuilder();
					// The reason text is left out when it is the same as the type, so it is not
					// shown twice.
					if (!kickUser.reason.equals(kickUser.type)) {
						builder.append(getString(R.string.be_kicked_tip1, kickUser.reason));
					}
					builder.append(getString(R.string.be_kicked_tip2, kickUser.type));
					if (kickUser.time > 0) {
						builder.append(getString(R.string.be_kicked_tip3, kickUser.time));
					}
					failtoEnterRoom(11, builder.toString());
				}
					break;
				case 1178:
					if (msg.obj == null) {
						return;
					}
					SocketPacket message = (SocketPacket) msg.obj;
					// Only packet types 510 and 550 are handled. 510 picks the wealth string and
					// 550 the fireworks string.
					if (message == null || (message.type != 510 && message.type != 550)) {
						return;
					}
					UserInfo userInfo = null;

					String from_Name = message.userName;
					if (message.isHidden) {
						from_Name = secretOne.m_sName;
					}

					String kind;
					// Role 0 is a user and 2 is a manager; every other role value is shown as an
					// anchor.
					if (message.role == 0) {
						kind = getString(R.string.dividend_user);
					} else if (message.role == 2) {
						kind = getString(R.string.dividend_manager);
					} else {
						kind = getString(R.string.dividend_anchor);
					}

					String message_tip = getString(message.type == 510 ? R.string.dividend_wealth : R.string.dividend_fireworks, from_Name, message.detail, kind, message.count);

					// Hidden senders get a plain broadcast with no linked user.
					if (message.isHidden) {
						factory.sendBroadcastMessage(message_tip, true);
						return;
					} else {
						userInfo = SearchUserInfo(message.userId);
						factory.sendUserMessage(message_tip, userInfo, 2, 0);
					}
					break;
				case 1167:
					// When arg2 is positive, obj is a toast string instead of a SessionState.
					if (msg.arg2 > 0) {
						ToastUtil.showToast((String) msg.obj);
						break;
					}
					SessionState session = (SessionState) msg.obj;
					animBulletScreen(session);
					break;
				case 1135: {
					failtoEnterRoom(msg.arg1, msg.obj.toString());
					break;
				}
				case 1125: {
					SessionState privateSession = (SessionState) msg.obj;
					if (privateSession.remaining != myInfo.getIntID() && privateSession.toUserId != myInfo.getIntID()) {
						break;
					}
					LogUtil.i("私聊下发包", privateSession.remaining + "--->" + privateSession.toUserId);
					if(TextUtils.isEmpty(privateSession.payload)){
						break;
					}
					UserInfo privateUser;

					// A sender is treated as hidden when errorMessage equals the literal
					// hidden-user name, or when the sender id is not positive.
					boolean isRegistedUser = TextUtils.isEmpty(privateSession.errorMessage) || !privateSession.errorMessage.equals("神秘人");
					if (privateSession.remaining > 0 && isRegistedUser) {
						privateUser = SearchUserInfo(privateSession.remaining);
					} else {
						privateUser = secretOne;
					}

					String privateChat = privateUser.GetName() + ":" + getString(R.string.live_sendmsgprivate) + "@" + privateSession.toUserName
							+ ", " + FaceEmojiParser.replaceFaceTags(privateSession.payload);
					factory.sendUserMessage(privateChat, privateUser, factory.chatMsgType, 2);

				}
					break;

				case 1126: {
					SessionState chatSession = (SessionState) msg.obj;

					if(TextUtils.isEmpty(chatSession.payload)){
						break;
					}

					if (chatSession.remaining != AppStatus.MYID && chatSession.toUserId != AppStatus.MYID && chatSession.remaining != AVConfig.peerid && chatSession.toUserId != AVConfig.peerid) {
						break;
					}
					UserInfo privateInfo;

					boolean isRegisteredUser = chatSession.remaining > 0 && !(!TextUtils.isEmpty(chatSession.errorMessage) && chatSession.errorMessage.equals("神秘人"));
					if (isRegisteredUser) {
						privateInfo = SearchUserInfo(chatSession.remaining);
					} else {
						privateInfo = secretOne;
					}

					// Messages addressed to a positive user id other than the anchor get an
					// "@name, " prefix and link both users.
					boolean isPublic = !(chatSession.toUserId == AVConfig.peerid || chatSession.toUserId <= 0);

					String privateMessage = privateInfo.GetName() + ":"
							+ (isPublic ? "@" + chatSession.toUserName + ", " : "")
							+ FaceEmojiParser.replaceFaceTags(chatSession.payload);

					if (isPublic) {
						UserInfo users[] = new UserInfo[]{privateInfo, SearchUserInfo(chatSession.toUserId)};

						factory.sendMultiUserMessage(privateMessage, users, factory.chatMsgType, 0);
					}
					else {
						factory.sendUserMessage(privateMessage, privateInfo, factory.chatMsgType, 0);
					}
				}
					break;
				
				case 1130: {
					LogUtil.e("LiveShowActivity", "用户进房间");
					UserInfo enterUser = (UserInfo) msg.obj;

					// The current anchor re-entering clears the exceptional-leave flag, so a later
					// 1138 can end the room again.
					if (enterUser.getIntID() == AVConfig.peerid) {
						EXCEPTION_LEAVE = false;
					}

					if (enterUser != null && enterUser.getHostidx() > 0 && enterUser.getHostidx() == AVConfig.peerid) {
						UserInfo instance = enterUser.clone();
						String name = instance.m_sName;
						String msgenter = getString(R.string.user_enter_tip, name);

						// Users below level 11 are flagged 1 as the last argument of the entry
						// message.
						int filterTalker = enterUser.GetLevel() < 11 ? 1 : 0;
						factory.sendUserMessage(msgenter, instance, 0, filterTalker);
					}
					// Users with their own effects only get them in this anchor's room. Everyone
					// else above AppStatus.showLevel gets the default effect 4 with value 100.
					if (enterUser.userEffectList.size() > 0 && enterUser.getHostidx() == AVConfig.peerid) {
						getUserEffect(enterUser, false);
					}  else {
						if (enterUser.getSependLevel() >= AppStatus.showLevel) {
							UserEffect effect = new UserEffect(4, 100);
							RoomUserSimpleInfo roomUserSimpleInfo = new RoomUserSimpleInfo(enterUser, effect);
							factory.showCuteEnter(roomUserSimpleInfo);
						}
					}
					factory.refreshGalleryList();
				}
					break;
				case 1131:
					factory.refreshGalleryList();
					break;
				case 1127: {
					factory.updateUserCount();
					factory.refreshGalleryList();
					UserInfo compereUser = (UserInfo) msg.obj;
					// Runs only once, for a user who is not the host, in this anchor's room.
					// myInfo is replaced after the effects are queued.
					if (isfristInit && compereUser.getHostidx() != compereUser.getIntID() && compereUser.getHostidx() == AVConfig.peerid) {
						isfristInit = false;
						if (compereUser.userEffectList.size() > 0) {
							getUserEffect(compereUser, false);
						} else if (compereUser.getSependLevel() >= AppStatus.showLevel) {
							UserEffect effect = new UserEffect(4, 100);
							RoomUserSimpleInfo roomUserSimpleInfo = new RoomUserSimpleInfo(compereUser, effect);
							factory.showCuteEnter(roomUserSimpleInfo);
						}


						if (m_Socket.compereInfo != null) {
							if (m_Socket.compereInfo != null && m_Socket.compereInfo.userEffectList.size() > 0) {
								getUserEffect(m_Socket.compereInfo, true);
							}
						}
						myInfo = compereUser;
					}

					if (isYinShen) {
						ToastUtil.showResource(R.string.secret_enter_tip);
					}

					showLotterCount();
		
				}
					break;
				case 1138: {
					LogUtil.d("LiveShowActivity", "主播下麦 WM_COMPERE_LEAVE msg.arg1: " + msg.arg1);
					if (!EXCEPTION_LEAVE) {
						downMicAchorId = msg.arg1;
						// Only viewers react, and only when the leaving id is the anchor currently
						// being watched. The end screen is shown before release().
						if (downMicAchorId == AVConfig.peerid && !isAnchor) {
							CloseAllDialog();
							jumpEndUi();
							AppStatus.inRoomIsLiving = false;
							release();
						}
					}
				}
					break;
				case 1531:
					// When PrivateType is 10 this returns, which skips nothing extra compared with
					// the break.
					if (AVConfig.PrivateType == 10) {
						return;
					}
					break;
				case 1532:
					LogUtil.d("LiveShowActivity", "uiHandler 推荐麦上麦");
					break;
				case 1533:
					LogUtil.d("LiveShowActivity", "uiHandler 推荐麦下麦");
					break;
				case 1534:
					LogUtil.i("LiveShowActivity", "uiHandler 彩蛋");
					colorEggInfoShow((ColorEgg) msg.obj);
					break;
				case 1286:
				{
					// Anchors ignore home-anchor counts (also 1151).
					if (isAnchor) {
						break;
					}
					homeAnchorNum = msg.arg1;
					factory.updateHomeAnchorText(isShowHome, homeAnchorNum);
					// 1281 is posted instead of called directly, so the reload runs after this
					// message finishes.
					if (isShowHome && !isAnchor) {
						homeAchorList.clear();
						uiHandler.obtainMessage(1281).sendToTarget();
					}
				} break;
				case 1281:
					initHomeAchorData(true);
					factory.updateHomeAnchorText(isShowHome, homeAnchorNum);
					break;
				case 1282:
					getAchorInfo(msg.arg1, false);
					break;
				case 1151:
				{
					LogUtil.d("LiveShowActivity", "WM_ACHOR_LIST_END");
					if (isAnchor) {
						break;
					}
					homeAnchorNum = msg.arg1;
					factory.updateHomeAnchorText(isShowHome, homeAnchorNum);
				} break;
				case 1128: {
					LogUtil.i("显示普通道具");
					GiftItem giftItem=(GiftItem)msg.obj;


					if(giftItem.fromUserId==AppStatus.MYID||giftItem.toUserId==AppStatus.MYID){
						factory.dismissGiftDialog();
					}

					if (giftItem.toUserId == AppStatus.MYID || giftItem.fromUserId == AppStatus.MYID
							|| giftItem.toUserId == AVConfig.peerid || giftItem.fromUserId == AVConfig.peerid) {
					GiftItemEntity giftEntity = factory.getGiftEntity(giftItem.itemId);
					if (giftEntity == null) {
						LogUtil.d( "LiveShowActivity", "显示普通道具 礼物不存在 id = " + giftItem.itemId);
						break;
					}
				
					LogUtil.d("普通道具EffectId"+giftEntity.EffectId);
					// A missing EffectId counts as 0, which falls through to the plain gift
					// animation.
					if(giftEntity.EffectId==null){
						Effectid = 0;
					}else{
						 Effectid = Integer.valueOf(giftEntity.EffectId);
					}
					EffectNum = factory.getGiftEffNum(giftEntity);
					if (Effectid > 0 && giftItem.count >= EffectNum) {
						// For an EffectNum of 0 or 1, the effect is played once per gift. For
						// example, a count of 3 queues 3 effects; larger thresholds play it once.
						if (EffectNum < 2) {
							for (int i = 0; i < giftItem.count; i++) {
								hasEffect(false, Effectid, null, null, giftItem.count, giftItem.fromUserName, giftItem.fromUserId, giftItem.toUserName,
										giftItem.toUserId, giftEntity.sItemname, giftEntity.sUnitname, 0,0,"",0);
							}
						} else {
							hasEffect(false, Effectid, null, null, giftItem.count, giftItem.fromUserName, giftItem.fromUserId, giftItem.toUserName,
									giftItem.toUserId, giftEntity.sItemname, giftEntity.sUnitname, 0,0,"",0);
						}
						addChatGift(giftItem);
					}else{
						LogUtil.d("showGiftItem==================>");
						showGiftItem(giftItem, !(giftItem.itemId == 202 || (giftItem.fromUserId == AppStatus.MYID && giftItem.toUserId == AppStatus.MYID)));
					}
				}
					showLotterCount();
				}
					break;
				case 1129: {
					LogUtil.i("显示大型道具");
					GiftItem giftItem=(GiftItem)msg.obj;
					GiftItemEntity giftEntity;
					if(giftItem.toUserId == AppStatus.MYID || giftItem.fromUserId == AppStatus.MYID
							|| giftItem.toUserId == AVConfig.peerid || giftItem.fromUserId == AVConfig.peerid ) {
						addChatGift(giftItem);
						giftEntity = factory.getGiftEntity(giftItem.itemId);
						if (giftEntity == null) {
							LogUtil.d("LiveShowActivity", "显示普通道具 礼物不存在 id = " + giftItem.itemId);
							break;
						}
					// Unlike the normal-gift case, EffectId is not null-checked here. A null or
					// non-numeric value throws, and the outer catch then skips the dialog
					// dismissal and lottery count below.
					Effectid = Integer.valueOf(giftEntity.EffectId);
					EffectNum = factory.getGiftEffNum(giftEntity);
					if (Effectid > 0 && giftItem.count >= EffectNum) {
						if (giftItem.isHidden) {
							giftItem.fromUserId = 0;
						}
						hasEffect(false, Effectid, null, null, giftItem.count, giftItem.fromUserName, giftItem.fromUserId, giftItem.toUserName,
								giftItem.toUserId, giftEntity.sItemname, giftEntity.sUnitname, 0, 0,"",0);
					}
					}
				
					if (giftItem.fromUserId == AppStatus.MYID || giftItem.toUserId == AppStatus.MYID) {
						factory.dismissGiftDialog();
					}

					showLotterCount();
					
				}
					break;
				case 1330: //截胡数据包
				{
					if (isAnchor){
						LogUtil.d("收到截胡包 主播不显示");
						break;
					}
					LogUtil.d("handler收到截胡包");
					// This local variable shadows the jiehuItem field; this case does not assign
					// the field.
					GiftItem jiehuItem = (GiftItem)msg.obj;
					showjiehu(jiehuItem);
				}
					break;
				case 1211: {
					ByteCodec.CoinRecord coinRecord = (ByteCodec.CoinRecord) msg.obj;
					factory.goldNumText.setText("" + coinRecord.coin);
				}
					break;
				case 1134:// 登录房间成功
					LogUtil.i("LiveShowActivity", "WM_ENTER_ROOM_SUCCESS 登录房间成功");
					factory.sendBroadcastMessage("系统消息:房间登录成功!", false);
					// Starting the live view comes before the enter-room success handling.
					startLive();
					enterRoomSuccess();
					break;
				case 1301: {
					factory.showSystemBroadcast(R.string.secret_enter_tip2, false);
				}
					break;
				case 1204: {
					LogUtil.d("LiveShowActivity", "来电话了或者打电话，关闭视频");
					if (mVideoFragment != null) {
						mVideoFragment.pause();
					}
				} break;
				case 1205: {
					LogUtil.d("LiveShowActivity", "挂电话时------打开视频");
					if (mVideoFragment != null) {
						mVideoFragment.resume();
					}
				} break;

				case 1542:
				{
					// Connection timeout check. If still not connected, enterRoomTime is reset,
					// 1132 with arg1 3 posts the failure as a chat line, and a reconnect starts.
					if(!isConnectedServer){
						enterRoomTime = 0;
						uiHandler.obtainMessage(1132, 3, 0, getString(R.string.room_server_connect_fail)).sendToTarget();
						linkServer();
					}
					break;
				}
				case 1136: // 登录房间成功
				{
					downMicAchorId = 0;
					isLoginRoomSuccess = true;
					AppStatus.inRoomIsLiving = true;

					if (isFirstInRoom) {
						isFirstInRoom = false;
					}
				}
					break;
				case 1284: {
					LogUtil.i("LiveShowActivity", "uiHandler 大礼物  " + msg.obj);
					try {
						JSONObject json = new JSONObject(msg.obj.toString());
									 int hiden = json.optInt("nHide");
									 String fromName = null;
									 if(json.has("FUserName")){
									 String fUserName = json.get("FUserName").toString().trim();
									 fromName = new String(Base64.decode(fUserName, Base64.DEFAULT));
							    	 }
									 // A positive nHide replaces the sender name and id with
									 // secretOne's.
									 if(hiden > 0){
									 fromName = secretOne.m_sName;
									 }
							    	 String toName = null;
							    	 if(json.has("TUserName")){
							    	 String tUserName = json.get("TUserName").toString().trim();
							    	 toName = new String(Base64.decode(tUserName, Base64.DEFAULT));
							    	 }
							    	 String fromID = null;
							    	 if(json.has("nFIdx")){
							    	 fromID = json.get("nFIdx").toString();
							    	 // An empty nFIdx or nTIdx becomes "0". A missing nTIdx leaves
							    	 // toID null, and Integer.valueOf then throws into the inner
							    	 // catch, so no chat line is posted.
							    	 if(TextUtils.isEmpty(fromID)){
							    	 fromID = "0";
							    	 }
							    	 }
							    	 if(hiden > 0){
							    	 fromID = secretOne.GetID();
							    	 }
							    	 String toID = null;
							    	 if(json.has("nTIdx")){
							    	 toID = json.get("nTIdx").toString();
							    	 if(TextUtils.isEmpty(toID)){
							    	 toID = "0";
							    	 }
							    	 }
							    	 String roomName = null;
							    	 if(json.has("roomName")){
							    	 String oName = json.get("roomName").toString().trim();
							    	 roomName = new String(Base64.decode(oName, Base64.DEFAULT));
							    	 }
							    	 int giftNum = 1;
							    	 if(json.has("itemnum")){
							    	 String numStr = json.getString("itemnum");
							    	 giftNum = Integer.parseInt(numStr);
							    	 }
                      if(json.has("itemidx")){
                    	  String itemidx = json.getString("itemidx");
                    	  int ItemIdx = Integer.parseInt(itemidx);
                    	  String fromHeadUrl = null;
                    	  if(json.has("szFHead")){
                    	  fromHeadUrl = json.get("szFHead").toString();
                    	  }
                    	  String toHeadUrl = null;
                    	  if(json.has("szTHead")){
                    	  toHeadUrl = json.get("szTHead").toString();
                    	  }
                    	  GiftItemEntity giftEntity = factory.getGiftEntity(ItemIdx);
      					  if (giftEntity == null) {
      						LogUtil.d( "LiveShowActivity", "显示大道具 礼物不存在 id = " + ItemIdx);
      						break;
      					  }
      					Effectid = Integer.valueOf(giftEntity.EffectId);
      					EffectNum = factory.getGiftEffNum(giftEntity);
      					// Hidden senders are passed to the effect with id 0.
      					if (Effectid > 0 && giftNum >= EffectNum) {
      							LogUtil.d("LiveShowActivity", "hiden = " + hiden);
      							if(hiden == 0){
      							hasEffect(false, Effectid, fromHeadUrl, toHeadUrl, giftNum, fromName, Integer.valueOf(fromID),
      						              toName, Integer.valueOf(toID), giftEntity.sItemname, giftEntity.sUnitname, 0,0,"",0);
      							}else{
      							hasEffect(false, Effectid, fromHeadUrl, toHeadUrl, giftNum, fromName, 0,
       						              toName, Integer.valueOf(toID), giftEntity.sItemname, giftEntity.sUnitname, 0,0,"",0);
      							}
      					}
                      }
						StringBuffer buffer = new StringBuffer();
						UserInfo touserInfo = SearchUserInfo(Integer.valueOf(toID));
                      // A gift to the current anchor posts a two-user line and ends the case. The
                      // sender is cloned from the room list only when not hidden and the id is
                      // positive.
                      if(Integer.valueOf(toID) == AVConfig.peerid){//赠送给房间内
                    	  UserInfo Funinfo = null;
                    	  if(hiden == 0&&Integer.valueOf(fromID) > 0){
                    	  Funinfo = SearchUserInfo(Integer.valueOf(fromID)).clone();
                    	  }else{
                    	  Funinfo = secretOne;
                    	  }
                    	  buffer.append(fromName).append(getString(R.string.big_gift_take)).append(toName);
                    	  buffer.append(getString(R.string.big_gift_hot1));
                    	  factory.sendMultiUserMessage(buffer.toString(),new UserInfo[]{Funinfo,touserInfo},0,0);
                    	  return;  
                      }

					  if(TextUtils.isEmpty(roomName)){
						    buffer.append(toName).append(getString(R.string.big_gift_hot1));
						    factory.sendUserMessage(buffer.toString(), touserInfo,0,0);
						    break;
					  }else{
						  // The room name is shown through a user with id -1 so it can sit in the
						  // second slot of the multi-user line.
						  UserInfo roomInfo = new UserInfo(-1,roomName,0,0);
						  buffer.append(toName).append(getString(R.string.big_gift_in));
						  buffer.append(roomName).append(getString(R.string.big_gift_hot2));
						  factory.sendMultiUserMessage(buffer.toString(), new UserInfo[]{touserInfo,roomInfo}, 0,0);
					  }
					} catch (Exception e) {
						LogUtil.e(e);
					}
				}
					break;
				// 连线信息
				case 1312:
				{
					HashMap<String, Object> map = (HashMap<String, Object>)msg.obj;
							// Missing map entries fail on unboxing, and the outer catch drops the
							// request.
							final int fromUserID = (Integer)map.get("nFromUserID");
							final int toUserId = (Integer)map.get("nToUserID");
							int type = (Integer)map.get("type");
							LogUtil.d("lark", "被连麦的人处理连麦的类型："+type);
							m_Socket.sendLinkMic(fromUserID, toUserId, msg.arg1, msg.arg2, type);
				}
					break;

				case 1313: {
					int other_userId = msg.arg1;
					int pk_type = msg.arg2;
					int other_anchorId = ((Integer) msg.obj).intValue();
					m_Socket.sendPkRequest(other_anchorId, pk_type, other_userId, 0);
				} break;

				case 1299: {
					// arg1 1 shows the splash with arg2; any other value shows the banner. Both
					// queue activeSplashTimer.
					if (msg.arg1 != 1) {
						factory.showActiveBanner();
					} else {
						factory.showActiveSplash(msg.arg2);
					}
					if (uiHandler != null) {
						uiHandler.postDelayed(activeSplashTimer, DisplayTime);
					}
				}
				break;
				case 1209: {
					ByteCodec.RedBagRecord bagRecord = (ByteCodec.RedBagRecord) msg.obj;
					if (bagRecord.anchorId == AVConfig.peerid) {
						LogUtil.i("LiveShowActivity", "heron uiHandler 手机大额礼物跑道");
						roomFrRankView.showRankInfo(bagRecord);
					}
				}
				break;
				case 1296: {
					if (msg.arg1 == AppStatus.MYID && msg.arg2 > 0) {
						factory.sendBroadcastMessage(getString(R.string.comsuption_up, msg.arg2), false);
					}
				}break;
				case 1297: {
					ByteCodec.IntHeaderRecord strHeaderRecord = ( ByteCodec.IntHeaderRecord)msg.obj;
					// The online count adds AchorNum to the user count from the packet.
					factory.setOnlineCount(strHeaderRecord.userCount + AchorNum);
				}
				break;
				case 1298: {
					ByteCodec.ThreeLongRecord strHeaderRecord = ( ByteCodec.ThreeLongRecord)msg.obj;
					// Charm is updated only when the second value is positive.
					if(strHeaderRecord.second > 0&&factory!=null){
						factory.updateCharm(-1, strHeaderRecord.second, strHeaderRecord.third);
					}

				} break;
				case 34669207 :{
					if(factory!=null) {
						factory.playDrawingGift((GiftItemEntity)msg.obj);
					}
				}break;
				case 1285: {
					hot_json = msg.obj.toString();
					updateHotFlag(hot_json);
				} break;
				case 1124:
					ToastUtil.showToast(msg.obj.toString());
					break;
				case 1132:
					// arg1 1 shows only the recharge tip and arg1 3 only a chat line. arg1 2
					// resets gift sending and still toasts, and any other value only toasts.
					if (msg.arg1 == 1) {
						factory.showRechargeTip();
						LogUtil.d("LiveShowActivity", "heron at 币值不足");
						break;
					}
					if (msg.arg1 == 2) {
						factory.resetGiftSend();
					} else if (msg.arg1 == 3) {
						factory.sendBroadcastMessage(msg.obj.toString(), false);
						break;
					}
					ToastUtil.showToast(msg.obj.toString());
					break;
				case 1133:
					LogUtil.d("LiveShowActivity", "与服务器断开连接...");
					linkServer();
					break;
				case 1267:
					LogUtil.d("wren---断线重连成功后...停止并重置线程");
					// After reconnecting, the retry task and timer are both dropped. A cancelled
					// java.util.Timer cannot schedule again, so nulling them lets the next
					// reconnect create new ones.
					if (m_TimerTask != null) {
						m_TimerTask.cancel();
						m_TimerTask = null;
					}
					if (m_Timer != null) {
						m_Timer.cancel();
						m_Timer = null;
					}
					break;
				case 1274: {
					SpareBean spareBean = (SpareBean) msg.obj;
					// The charm update applies only when both the room id and the anchor id match
					// the room being watched.
					if (TextUtils.equals(spareBean.getData2().toString(), String.valueOf(AVConfig.m_nRoomID))
							&& TextUtils.equals(spareBean.getData3().toString(), String.valueOf(AVConfig.peerid))) {
						Long charm = Long.valueOf(spareBean.getData4().toString());
						factory.updateCharm(charm.longValue(), -1L, -1L);
					}
				}
					break;
				case 1290:
					showGameMsg(msg.obj.toString());
					break;
				case 1294: {
					ByteCodec.BoxAwardRecord award = (ByteCodec.BoxAwardRecord) msg.obj;
					// Result 1 updates the count only for my own award, 0 and -100 show their
					// failure tips, and any other result is ignored.
					if (award.result == 1) {
						if (award.userId == AppStatus.MYID) {
							showAwardMsg(award);
							factory.awardCountText.setText(" " + award.remainCount);
						}
						break;
					}
					if (award.result == 0) {
						ToastUtil.showResource(R.string.box_open_fail_tip1);
						break;
					}
					if (award.result == -100) {
						ToastUtil.showResource(R.string.box_open_fail_tip2);
					}
				}
					break;
				case 1302:
					LogUtil.i("LiveShowActivity", "------开播返回包: " + msg.arg1);
					// A positive arg1 means success and shows nothing; any other value shows the
					// exception tip both as a toast and in chat.
					if (msg.arg1 > 0) {
						break;
					}
					ToastUtil.showResource(R.string.anchor_exception4);
					factory.sendBroadcastMessage(getString(R.string.anchor_exception4), false);
					break;
				case 1306:
					EXCEPTION_LEAVE = true;
					break;
				case 1314:
					showZYGift((String) msg.obj);
					break;
				case 1316:
					ToastUtil.showToast((String) msg.obj);
					break;
				case 1328:
					factory.noticeView.showNotice(msg.obj.toString());
					break;
				case 1528:
					ToastUtil.showResource(R.string.kick_one_fail);
					break;
				case 1529: {
					KickUser kickUser = (KickUser) msg.obj;
					// Anchors see the operator's name and id, while viewers see a generic manager
					// label (also 1288).
					String operator = isAnchor ? kickUser.fromUserName + "(" + kickUser.fromUserId + ")"
							: getString(R.string.authority_manager);
					String kickTip = getString(R.string.be_kicked_msg1, kickUser.toUserName, operator, kickUser.type);
					// The duration suffix is added for any non-zero time.
					if (kickUser.time != 0) {
						kickTip = kickTip + getString(R.string.be_kicked_msg2, kickUser.time);
					}
					factory.sendBroadcastMessage(kickTip, false);
				}
					break;
				case 1530:
					factory.sendBroadcastMessage(getString(R.string.sysinfo_tip, msg.obj), false);
					break;
				case 1624: {
					ByteCodec.PkInviteRecord invite = (ByteCodec.PkInviteRecord) msg.obj;
					// Only the listed negative results show toasts; every other value, including
					// 0, opens the invite dialog.
					switch (invite.result) {
					case -6:
						ToastUtil.showResource(R.string.string_pk_not_support);
						break;
					case -5:
						ToastUtil.showResource(R.string.string_pk_invite_full);
						break;
					case -3:
						ToastUtil.showResource(R.string.string_pk_invite_to_fast);
						break;
					case -2:
						ToastUtil.showResource(R.string.string_pk_invite_version_to_low);
						break;
					case -1:
						ToastUtil.showResource(R.string.string_pk_invite_busy);
						break;
					default:
						showPkInviteDialog(invite);
						break;
					}
				}
					break;
				case 1625: {
					ByteCodec.PkInviteRecord invite = (ByteCodec.PkInviteRecord) msg.obj;
					if (invite.result == -1) {
						ToastUtil.showResource(R.string.string_pk_invite_error);
						break;
					}
					if (invite.result == 0) {
						ToastUtil.showResource(R.string.string_pk_invite_refuse);
						break;
					}
					// Only result 1 starts PK mode; other unlisted values are ignored.
					if (invite.result != 1) {
						break;
					}
					ToastUtil.showResource(R.string.string_pk_invite_accept);
					// PK mode is switched on before streams, cash, state and video are set. Cash
					// starts at 0/0 in the initial state.
					switchViewToPkMode(true);
					pkWatcherHelper.setPkStreams(StrUtil.clean(new String(invite.fromPullUrl, "UTF-8")),
							StrUtil.clean(new String(invite.toPullUrl, "UTF-8")));
					factory.setPkAnchors(invite.fromAnchorId, invite.toAnchorId);
					// Effect 201200 is used when this side is on the left, otherwise 201300.
					hasEffect(pkWatcherHelper.isLeftSide() ? 201200 : 201300,
							StrUtil.clean(invite.fromHeadUrl).trim(), StrUtil.clean(invite.toHeadUrl).trim(),
							new String(Base64.decode(StrUtil.clean(invite.fromName), Base64.DEFAULT)),
							new String(Base64.decode(StrUtil.clean(invite.toName), Base64.DEFAULT)));
					pkWatcherHelper.updatePkCash(0L, 0L, invite.fromAnchorId, invite.toAnchorId);
					pkWatcherHelper.setPkState(PkWatcherHelper.PK_STATE_INIT, 0L);
					pkWatcherHelper.setPkAnchors(invite.fromAnchorId, invite.toAnchorId);
					mainrRelativeLayout.setBackground(ContextCompat.getDrawable(LiveShowActivity.this,
							R.color.color_room_background));
					pkWatcherHelper.setPkNames(invite.fromName, invite.toName, invite.fromAnchorId, invite.toAnchorId);
					setPKVideo(myInfo.getIntID() == invite.fromAnchorId,
							StrUtil.clean(new String(invite.playUrl, "UTF-8")), invite.fromAnchorId, invite.toAnchorId,
							pkWatcherHelper.getLeftVideoView(), pkWatcherHelper.getRightVideoView());
				}
					break;
				case 1627: {
					ByteCodec.PkStateRecord pkState = (ByteCodec.PkStateRecord) msg.obj;
					// PK continues only with a positive opponent id, a non-negative remaining time
					// and a state other than END. Anything else tears down the PK view and video.
					if (pkState.otherAnchorId > 0 && pkState.remainTime >= 0 && pkState.state != PkWatcherHelper.PK_STATE_END) {
						pkWatcherHelper.setPkState(pkState.state, (long) pkState.remainTime);
						break;
					}
					switchViewToPkMode(false);
					factory.setPkActionVisible(false);
					leavePKVideo();
				}
					break;
				case 1628: {
					ByteCodec.PkCashRecord pkCash = (ByteCodec.PkCashRecord) msg.obj;
					if (pkWatcherHelper != null) {
						LogUtil.d("LiveShowActivity", " pk币 PK_CASH_INFO");
						pkWatcherHelper.updatePkCash(pkCash.fromCash, pkCash.toCash, pkCash.fromAnchorId, pkCash.toAnchorId);
					}
				}
					break;
				case 1629:
					factory.setPkActionVisible(false);
					switchViewToPkMode(false);
					leavePKVideo();
					break;
				case 1630: {
					long bonus = (Long) msg.obj;
					m_Socket.userInfo.SetUserCash(m_Socket.userInfo.m_nUserCash + bonus);
					// The bonus is added to the balance whatever its sign; the broadcast and
					// dialog dismissal happen only when it is positive.
					if (factory != null && bonus > 0L) {
						factory.sendBroadcastMessage(getString(R.string.sysinfo_tip_pk_first_win, bonus), false);
						factory.dismissGiftDialog();
					}
				}
					break;
				case 1631: {
					LogUtil.i("LiveShowActivity", "PK_ROOM_INIT_INFO PK初始化");
					// The background is set even when no PK is running.
					mainrRelativeLayout.setBackground(ContextCompat.getDrawable(LiveShowActivity.this,
							R.color.color_room_background));
					ByteCodec.PkInitRecord pkInit = (ByteCodec.PkInitRecord) msg.obj;
					if (pkInit.toAnchorId > 0 && pkInit.remainTime >= 0 && pkInit.state != PkWatcherHelper.PK_STATE_END) {
						switchViewToPkMode(true);
						pkWatcherHelper.setPkStreams(StrUtil.clean(new String(pkInit.fromPullUrl, "UTF-8")),
								StrUtil.clean(new String(pkInit.toPullUrl, "UTF-8")));
						hasEffect(pkWatcherHelper.isLeftSide() ? 201200 : 201300,
								StrUtil.clean(pkInit.fromHeadUrl).trim(), StrUtil.clean(pkInit.toHeadUrl).trim(),
								new String(Base64.decode(StrUtil.clean(pkInit.fromName), Base64.DEFAULT)),
								new String(Base64.decode(StrUtil.clean(pkInit.toName), Base64.DEFAULT)));
						pkWatcherHelper.updatePkCash(pkInit.fromCash, pkInit.toCash, pkInit.fromAnchorId, pkInit.toAnchorId);
						pkWatcherHelper.setPkState(pkInit.state, (long) pkInit.remainTime);
						pkWatcherHelper.setPkAnchors(pkInit.fromAnchorId, pkInit.toAnchorId);
						pkWatcherHelper.setPkNames(pkInit.fromName, pkInit.toName, pkInit.fromAnchorId, pkInit.toAnchorId);
						factory.setPkAnchors(pkInit.fromAnchorId, pkInit.toAnchorId);
						// The PK action control is shown only to the initiating anchor, and only
						// while the PK is running.
						if (myInfo.getIntID() == pkInit.fromAnchorId && pkInit.state == PkWatcherHelper.PK_STATE_RUNNING) {
							factory.setPkActionVisible(true);
						}
						setPKVideo(myInfo.getIntID() == pkInit.fromAnchorId,
								StrUtil.clean(new String(pkInit.playUrl, "UTF-8")), pkInit.fromAnchorId, pkInit.toAnchorId,
								pkWatcherHelper.getLeftVideoView(), pkWatcherHelper.getRightVideoView());
						break;
					}
					switchViewToPkMode(false);
					factory.setPkActionVisible(false);
				}
					break;
				case 1150: {
					LogUtil.i("LiveShowActivity", "uiHandler 显示临时公告信息.");
					TempNotice notice = (TempNotice) msg.obj;
					factory.sendBroadcastMessage(getString(R.string.sysinfo_tip, notice.content), false);
				}
					break;
				case 1210: {
					final ByteCodec.ServerTipRecord serverTips = (ByteCodec.ServerTipRecord) msg.obj;
					if (serverTips == null) {
						break;
					}
					// roomid is added with "&" if the URL already has a query and "?" otherwise.
					// For example, "a?x=1" becomes "a?x=1&roomid=…" and "a" becomes "a?roomid=…".
					if (!TextUtils.isEmpty(serverTips.url)) {
						serverTips.url = serverTips.url.trim() + (serverTips.url.contains("?") ? "&" : "?")
								+ "roomid=" + AVConfig.m_nRoomID;
					}
					if (serverTips.showType == 1) {
						String cancelText = "";
						TipsDialog tipsDialog;
						// A cancel button is shown only when hasCancel is 1. Confirming opens the
						// web page only when a URL exists.
						if (serverTips.hasCancel == 1) {
							cancelText = getString(R.string.cancel);
							tipsDialog = new TipsDialog(LiveShowActivity.this, true);
						} else {
							tipsDialog = new TipsDialog(LiveShowActivity.this, false);
						}
						tipsDialog.setTopIcon(R.drawable.tips_top_icon);
						tipsDialog.setContent(getString(R.string.tips), serverTips.content, cancelText, serverTips.confirmText);
						tipsDialog.setListener(new ConfirmListener() {
							@Override
							public void AgreeClick() {
								if (TextUtils.isEmpty(serverTips.url)) {
									return;
								}
								Intent intent = new Intent(LiveShowActivity.this, WebViewBannerActivity.class);
								intent.putExtra("weburl", serverTips.url);
								LiveShowActivity.this.startActivity(intent);
							}

							@Override
							public void CancelClick() {}
						});
						tipsDialog.show();
						break;
					}
					// Any showType other than 1 is posted as a chat link instead of a dialog.
					factory.sendLinkMessage(serverTips.content, serverTips.url);
				}
					break;
				case 1276:
					// The follow notice appears only for the anchor in their own room, and only
					// when the follower is in the room user list, which is keyed by the id as a
					// string.
					if (isAnchor && msg.arg2 == AVConfig.peerid
							&& m_Socket.roomInfo.m_mapUserList.containsKey("" + msg.arg1)) {
						UserInfo follower = m_Socket.roomInfo.m_mapUserList.get("" + msg.arg1);
						LogUtil.i("LiveShowActivity", "username = " + follower.GetName());
						String followTip = getString(R.string.following_anchor, follower.GetName());
						factory.sendUserMessage(followTip, follower, 0, 0);
					}
					break;
				case 1277:
					ToastUtil.showToast((String) msg.obj);
					break;
				case 1278:
					getItInfo(msg.arg1, msg.arg2);
					break;
				case 1279: {
					JSONObject object = new JSONObject((String) msg.obj);
					if (msg.arg1 == UserInformation.getInstance().getUserId() && factory != null
							&& factory.userCardDialog != null) {
						factory.userCardDialog.updateUserInfo(object, msg.arg2);
					}
				}
					break;
				case 1280: {
					Long charm = Long.valueOf(msg.obj.toString());
					factory.updateCharm(charm.longValue(), -1L, -1L);
				}
					break;
				case 1287:
					showSendMobMsg(msg.obj.toString());
					break;
				case 1288: {
					ForbiddenUser forbidden = (ForbiddenUser) msg.obj;
					if (forbidden.result == 1) {
						if (forbidden.fromUserId == AVConfig.m_nUserID && factory.userCardDialog != null) {
							factory.userCardDialog.updateForbidden(forbidden.toUserId, forbidden.isForbidden);
						}
						String operator = isAnchor ? forbidden.fromUserName + "(" + forbidden.fromUserId + ")"
								: getString(R.string.authority_manager);
						String forbiddenTip = getString(forbidden.isForbidden ? R.string.authority_forbidden
								: R.string.authority_forbidden_resume, forbidden.toUserName, operator);
						factory.sendBroadcastMessage(forbiddenTip, false);
						break;
					}
					ToastUtil.showToast(getString(forbidden.isForbidden ? R.string.authority_forbidden_fail
							: R.string.authority_forbidden_resume_fail));
				}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}

		}
	};
}
