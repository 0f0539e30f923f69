/*
 * Runs the live room screen for both the broadcasting anchor and viewers. init builds the views
 * through NewLiveShowFactory, picks a push or player video fragment, and posts message 1141 to a
 * background HandlerThread, whose enterRoom opens a RoomSocket wired to uiHandler. The socket's
 * events arrive on uiHandler as numbered messages, and its switch turns them into chat lines,
 * bullet screens, gift effects queued in BigGiftlist, PK mode changes and server dialogs. A lost
 * link goes through linkServer, which drops the socket and video and schedules a Timer that calls
 * reConnect every ten seconds until message 1134 runs enterRoomSuccess. Viewers' vertical swipes
 * pick a neighbour from AVConfig.showList and switch rooms through updateAnchorInfo and
 * changeRoom; much room state lives in the static AVConfig and AppStatus fields. release tears
 * down the factory, handlers, socket, video, timer and animation queues and nulls them, so
 * anything running afterwards must cope with those fields being null.
 */
package happy.ui.live;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import com.RenteTix.JniImage;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.zalveren.live.R;

import happy.application.ActivityStack;
import happy.application.AppStatus;
import happy.dialog.BaseDialog;
import happy.dialog.LineSelectDialog;
import happy.dialog.GiftMessageDialog;
import happy.dialog.InputDialog;
import happy.dialog.TipsDialog;
import happy.dialog.beauty.BeautyDialogFragment;
import happy.entity.AVConfig;
import happy.entity.ActiveEntity;
import happy.entity.BigGiftShowBean;
import happy.entity.ColorEgg;
import happy.entity.ForbiddenUser;
import happy.entity.GiftItemEntity;
import happy.entity.KickUser;
import happy.entity.LiveInfoBean;
import happy.entity.RoomInfo;
import happy.entity.RoomUserSimpleInfo;
import happy.entity.SimpleGiftInfo;
import happy.entity.SpareBean;
import happy.entity.UserEffect;
import happy.entity.UserInfo;
import happy.entity.UserInformation;
import happy.socket.ByteCodec;
import happy.socket.SessionState;
import happy.socket.GiftItem;
import happy.socket.RoomSocket;
import happy.socket.SocketPacket;
import happy.socket.SocketInfo;
import happy.ui.NewLogin;
import happy.ui.WebViewBannerActivity;
import happy.ui.base.BaseActivity;
import happy.ui.base.BaseBeautyFragment;
import happy.ui.base.BasePlayerFragment;
import happy.ui.main.MainActivity;
import happy.util.ApiUrls;
import happy.util.CommonUtil;
import happy.util.ConfirmListener;
import happy.util.EmptyUtils;
import happy.util.FaceEmojiParser;
import happy.util.HttpHelper;
import happy.util.ImageUtil;
import happy.util.LiveSettings;
import happy.util.LogUtil;
import happy.util.ObjectStore;
import happy.util.PCallController;
import happy.util.PictureDownloader;
import happy.util.PixValue;
import happy.util.ShareHelper.LoadingDialog;
import happy.util.StringUtils2;
import happy.util.ToastUtil;
import happy.util.Utility;
import happy.view.AnchorListAdapter2;
import happy.view.CircularImage;
import happy.view.FloatingView;
import happy.view.FrRankView;
import happy.view.LiveMorePopup;
import happy.view.NewLiveShowFactory;
import happy.util.DeviceInfo;
import happy.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进入直播间
 *
 * The handler is a non-static inner class that refers to the activity's fields, which is what the
 * lint check flags.
 */
@SuppressLint({ "HandlerLeak" })
public class LiveShowActivity extends BaseActivity {
	// These values match the literals that moveDirection takes in onTouchEvent: 2 for a downward
	// drag, 1 upward, -2 to the right and -1 to the left, with 0 meaning no direction has been
	// chosen yet.
	static final int MOVE_DIRECTION_DOWN = 2;
	static final int MOVE_DIRECTION_LEFT = -1;
	static final int MOVE_DIRECTION_RIGHT = -2;
	static final int MOVE_DIRECTION_UP = 1;
	private static final String TAG = "LiveShowActivity";
	// Maps each digit character, plus the 'x' prefix, to a drawable resource id. It is filled once
	// in the static block, and getNumImage turns each character of a count into an img tag whose
	// source is the id from this map.
	static final HashMap<Character, Integer> numMap = new HashMap<Character, Integer>();
	/**
	 * video fragment
	 */
	// 视频Fragment
	private BasePlayerFragment mVideoFragment;
	// Video container, looked up lazily in initVideoData. During PK switches its background is set
	// to headImage so the blurred anchor image shows while fragments are swapped.
	private View mVideoLayout;
	// 计时器
	private Timer m_Timer;
	// Reconnect task created by linkServer. Every path that stops reconnecting (enterRoomSuccess,
	// netNone, message 1267, reConnect when this screen is not on top, release) cancels this task
	// and m_Timer together and nulls both.
	private TimerTask m_TimerTask = null;
	// Set true when a connection attempt or room login succeeds. reConnect returns at once while
	// it is true, and onResume only relinks when it is false and isfristInit has already been
	// cleared.
	private boolean m_bLinked = false;
	// Counts reconnect ticks of the timer task. After ten failed attempts the task posts a 1132
	// error and resets it to 0, so the cycle starts over; enterRoomSuccess also resets it.
	private int reconnectCount = 0;
	/**
	 * One-shot flag. Only the first qualifying 1127 message plays entry effects and replaces
	 * myInfo.
	 */
	// 是否第一次初始化
	boolean isfristInit = true;
	//送礼提示信息
	TextView vMoveUsername;
	// Text views of the gift popup; they are bound together with vMoveUsername the first time
	// showPopWindows inflates the popup and reused afterwards.
	TextView vMoveContent;
	ImageLoader imageLoader = ImageLoader.getInstance();
	// 直播通讯
	//房间前台socket链接
	public happy.socket.RoomSocket m_Socket = null;
	// Second bullet-screen lane. animBulletScreen uses animSet first and falls back to this one;
	// when both are running the message waits in animFont until an end listener replays it.
	private AnimatorSet animSetTwo = new AnimatorSet();
	// 动画排队
	private AnimatorSet animSet = new AnimatorSet();
	// The synchronized wrapper guards single calls only; iterating this list still needs a manual
	// lock on it.
	// 弹幕资源
	// 弹幕数据
	private List<SessionState> animFont = Collections
			.synchronizedList(new ArrayList<SessionState>());

	// Transparent full-size overlay added on top of mainrRelativeLayout in initview. The factory
	// builds the room UI inside it, and horizontal swipes slide it off or back to clear or restore
	// the screen.
	public RelativeLayout mainLayout;
	// Root layout from activity_liveshow. Vertical swipes move it with setY during room switching,
	// and PK messages give it the room background colour.
	public RelativeLayout mainrRelativeLayout;
	// 全局效果,动画集合
	private AnimatorSet animSetWorld = new AnimatorSet();
	// Queue for server-wide gift banners that arrive while animSetWorld is running; the end
	// listener added in init removes the head and shows it.
	private List<GiftItem> giftWorld = new ArrayList<GiftItem>();
	// Last item received in message 1330. Lucky-win messages that reach 500 times on the same item
	// index hide giftShowLayout, and sendJiehu sends this item's index.
	private GiftItem jiehuItem;
	TextView kingname;
	// Neighbouring room chosen during a vertical drag. ACTION_DOWN clears it, the first vertical
	// move fills it from getNextAnchor, and the swipe-release animation commits it through
	// updateAnchorInfo.
	LiveInfoBean nextLiveInfo;
	Drawable oneDrawable;
	Drawable firstDrawable;
	happy.view.LiveMorePopup moreFactory;
	private View moblineView;
	View loadingView;
	// 礼物窗口
	PopupWindow giftwindows;
	// 动画窗口
	PopupWindow kingwindows;
	private boolean isFirstInRoom = true;
	// 是否隐身
	// 房间隐身状态
	public boolean isYinShen = false;
	// Scratch values shared by the gift cases of uiHandler: the gift's effect id and the count
	// needed to trigger it, read back right after they are set.
	int Effectid;
	int EffectNum;
	// Added to the server count in message 1297 before the online count is displayed.
	public int AchorNum;

	// Scaled and cropped head image of the next anchor, produced by updateNextImage.
	// updateAnchorInfo with loadHeadImage false uses it as the new background instead of
	// downloading again.
	Bitmap loadedNextImage;

	// Bean whose image is currently loaded into nextAnchorImage. updateNextImage skips the
	// download when given the same bean; ACTION_DOWN clears it so each new drag reloads.
	LiveInfoBean nextImageBean;
	private ImageView nextAnchorImage;

	File cocosdir;
	// Delay in milliseconds between active-banner pages. getActiveList sets it from the kept
	// entities' displayTime in seconds times 1000, or to 2000 when that value is 0.
	int DisplayTime = 2000;
	String VideoIP;
	private Animation animation;
	private LayoutAnimationController controller;
	MediaPlayer mediaPlayer;
	public boolean isMusicOpen;
	// A quarter of the screen height, set by initMoveGift; hasEffect scales it into vertical
	// offsets for effect positions.
	int offsetY;
	// Scratch distance in onTouchEvent: the next-image height while dragging and the 80dp commit
	// threshold on release.
	int tempDistance;
	// Holds the ACTION_DOWN timestamp and, on ACTION_UP, is overwritten with the drag duration
	// that must exceed 100 ms to switch rooms.
	long touchTime;
	LineSelectDialog lineDialog;
	/** 输入用户名搜索用户 **/
	SearchUserDialog searchUserDialog;
	GiftMessageDialog zyDialog;
	// 新版更换的类 处理界面管理和相关功能
	//直播展示的创建工厂
	public NewLiveShowFactory factory;
	private Handler workHandler;
	// 后台工作线程，消息交给 workThreadHandleMessage 处理
	private HandlerThread workThread;

	// 底部家族观众列表逻辑
	public boolean isShowHome = false;
	// Number of anchors on mic shown on the home button; set from messages 1286 and 1151 and from
	// the rebuilt list size in initHomeAchorData.
	private int homeAnchorNum = 0;
	// 在麦用户列表
	public happy.view.AnchorListAdapter2 homeAchorAdapter = null;
	// Rebuilt by initHomeAchorData from the room's anchor ids; keyed by the string user id, with
	// homeAchorList holding the same users in anchor order.
	public Map<String, UserInfo> homeAchorMap = new HashMap<String, UserInfo>();
	public List<UserInfo> homeAchorList = new ArrayList<UserInfo>();
	// Static copy of AVConfig.isLive set in getIntentData. Being static, it is shared by every
	// instance of this screen and not reset when one is destroyed.
	public static boolean isAnchor = true;
	/** 登陆房间成功 **/
	// 进入房间相关
	// 当前用户是否已经进入房间
	private boolean isLoginRoomSuccess = false;

	/** 下麦的主播ID */
	//主播下麦
	// 下麦主播ID
	private int downMicAchorId = 0;

	// Set by message 1306. While true, a compere-leave message (1138) does not end the viewer's
	// session; the anchor re-entering the room (1130) clears it.
	boolean EXCEPTION_LEAVE = false;
	// Blurred anchor image returned by freshBackImg. It serves as the video placeholder and
	// background during PK switches, and onDestroy detaches its callback.
	private Drawable headImage = null;
	public List<ActiveEntity> activeList = new ArrayList<ActiveEntity>();
	//浮窗
	private FloatingView showFloatingView = null;
	// 房间贡献值控件
	public FrRankView roomFrRankView = null;
	// 隐身状态下使用的用户信息
	public UserInfo secretOne = new UserInfo();
	// Starts as the local user from UserInformation in initUserInfo; the first qualifying 1127
	// message replaces it with the server's record, and PK code compares its id with the
	// initiating side.
	public UserInfo myInfo = new UserInfo();

	// Created on demand by switchViewToPkMode through initPkFunction. Leaving PK mode, changing
	// rooms and onDestroy destroy it and set it to null, so each use checks for null.
	private LivePkController pkWatcherHelper;

	// 主播是否上下台或者暂时离开
	private boolean isAnchorLeave = false;

	// True only after init registered mHomeKeyEventReceiver, which happens for anchors only;
	// onDestroy unregisters only when it is set.
	private boolean isHomeReceiverRegistered = false;

	/** Sends the leave tip when the user leaves via home, recent apps, lock or assist. */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		private String LOG_TAG = "HomeReceiver";
		private String SYSTEM_DIALOG_REASON_KEY = "reason";
		private String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		private String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		private String SYSTEM_DIALOG_REASON_LOCK = "lock";
		private String SYSTEM_DIALOG_REASON_ASSIST = "assist";

		// Runs for CLOSE_SYSTEM_DIALOGS broadcasts; the reason extra tells which system action
		// closed the dialogs.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				LogUtil.debug(LOG_TAG, "reason: " + reason);
				// Any other reason, or a missing reason, is ignored; the four matching reasons
				// send user state 0, the same call onStop makes.
				if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)
						|| SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)
						|| SYSTEM_DIALOG_REASON_LOCK.equals(reason)
						|| SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {

					LiveShowActivity.this.sendHostLeaveOrBackTip(0);

				}
			}
		}
	};

	// Last raw payload of message 1285; changeRoom replays it into updateHotFlag so the flag is
	// reapplied after a room switch.
	private String hot_json = null;

	// Start time of the current enterRoom attempt; reset to 0 when a connect-failure message is
	// posted.
	long enterRoomTime = 0;


	// Cleared at the start of enterRoom and set only when connect succeeds. The 1542 watchdog
	// posted ten seconds later relinks only while this is still false.
	boolean isConnectedServer=false;

	// Self-reposting banner pager; each run posts 1299 and the 1299 case schedules it again after
	// DisplayTime.
	ActiveSplashTimer activeSplashTimer = new ActiveSplashTimer();

	// Dispatches room socket events (chat, gifts, PK, lottery, notices) to the live-show UI.
	public Handler uiHandler = new Handler() {
		// Runs on the main thread. Codes 1025 and 1026 are network-state signals handled before
		// the switch; every other code is a room or socket event, and any exception thrown inside
		// a case is logged by the outer catch and the message dropped.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				int what = msg.what;
				if (what == 1025) {
					LogUtil.debug("LiveShowActivity", "无网络----取消重连线程");
					netNone(0);
					return;
				}
				if (what == 1026) {
					LogUtil.debug("LiveShowActivity", "uiHandler 网络可用之后重连服务器.");
					linkServer();
					return;
				}
				switch (what) {
				// Only logs the new video address; nothing else changes.
				case 1535: {
					String roomiud = (String) msg.obj;
					LogUtil.debug("LiveShowActivity", "uiHandler 改视频ip " + roomiud);
				}
					break;
				// Builds a bullet-screen entry from JSON: HeadUrl becomes the photo, UserName the
				// display name, and touseridx fills both remaining and level. level ends up as the
				// lane tag that the click listeners in initview read as a user id, and status 0
				// makes the lane clickable.
				case 1295:
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						SessionState vip = new SessionState();
						vip.errorMessage = jsonObject.getString("HeadUrl");
						vip.description = jsonObject.getString("UserName");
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
				// Lucky-item win. nReserve4 "1" hides the winner behind secretOne's name; a win of
				// our own adds nCash to the local balance and closes the gift dialog; any other
				// winner is shown as the Base64-decoded username followed by the id in brackets.
				case 1139: {
					LogUtil.info("LiveShowActivity", "uiHandler 幸运道具中奖信息 ");
					JSONObject result = (JSONObject) msg.obj;
					LogUtil.debug("LiveShowActivity", "lucky json = " + result);
					boolean isMyself = (result.optInt("nFromUseridx") == AppStatus.MYID);
					long totalCash = result.optLong("nCash");
					String userName;
					if (result.optString("nReserve4").equals("1")) {
						userName = secretOne.m_sName;
					} else if (isMyself) {
						m_Socket.userInfo.m_nUserCash += result.optLong("nCash");
						factory.closeGiftDialog();
						userName = getString(R.string.lucky_award_you);
					} else {
						userName = new String(Base64.decode(result.optString("username").getBytes(), Base64.DEFAULT)) + "(" + result.optInt("nFromUseridx") + ")";
					}

					// Looks the item up in AppStatus.phoneGiftList by index; the fallback title is
					// used when the entry's name is empty.
					GiftItemEntity gift = getGiftItem(result.optInt("nItemindex"));
					String giftName = gift.sItemname;
					if (TextUtils.isEmpty(giftName)) {
						giftName = getString(R.string.lucky_award_gift);
					}

					// Total multiplier over all odds buckets. For example nOdds10=2 and nOdds50=1
					// give 2×10 + 1×50 = 70.
					int beishuSum = result.optInt("nOdds10") * 10 + result.optInt("nOdds50") * 50
							+ result.optInt("nOdds100") * 100 + result.optInt("nOdds500") * 500;

					String beishu = "";
					long crash = 0;
					if (isMyself) {
						// For our own win, one segment is written per bucket with a positive
						// count, comma-separated, then the total. With counts {2, 1, 0, 0} that is
						// a segment for 10 with 2 times, one for 50 with 1 time, and a total of
						// 70.
						int[] nOddes = new int[]{result.optInt("nOdds10"), result.optInt("nOdds50"), result.optInt("nOdds100"), result.optInt("nOdds500")};
						String[] valueStr = new String[]{"10", "50", "100", "500"};
						StringBuilder builder = new StringBuilder();
						int n = 0;
						for (int i = 0; i < nOddes.length; i++) {
							if (nOddes[i] <= 0) continue;
							if (n > 0) builder.append(", ");
							builder.append(valueStr[i]).append(getString(R.string.lucky_award_x))
									.append(getString(R.string.lucky_award_reward)).append(nOddes[i])
									.append(getString(R.string.lucky_award_times));
							n++;
						}

						builder.append(", ").append(getString(R.string.lucky_award_total))
								.append(beishuSum).append(getString(R.string.lucky_award_x))
								.append(getString(R.string.lucky_award_reward));
						beishu = builder.toString();
						LogUtil.debug("中奖倍数=====>" + beishuSum);
						// A win of 500 times or more on the item currently offered through
						// jiehuItem hides giftShowLayout.
						if (beishuSum >= 500 && jiehuItem != null && result.optInt("nItemindex") == jiehuItem.itemIndex) {
							LogUtil.debug("房间内中了500倍 隐藏截胡");
							if (factory.giftShowLayout.getVisibility() == View.VISIBLE) {
								factory.giftShowLayout.setVisibility(View.GONE);
							}
						}
					} else {
						// For other users, crash is the multiplier times the item value; for
						// example 70 × 100 = 7000, which decides below whether the win is shown.
						beishu = beishuSum + getString(R.string.lucky_award_x) + getString(R.string.lucky_award_reward);
						crash = beishuSum * Long.valueOf(gift.sItemvalue);
					}

					// Our own wins are always written to chat; other users' wins only when crash
					// reaches AppStatus.showlotteryNB.
					if (isMyself || crash >= AppStatus.showlotteryNB) {
						UserInfo userInfo = null;
						// Sender id 0 or the hidden flag uses secretOne; otherwise a fresh
						// UserInfo is built from the message's id, name and levels.
						if (result.optInt("nFromUseridx") == 0 || result.optString("nReserve4").equals("1")) {
							userInfo = secretOne;
						} else {
							userInfo = new UserInfo();
							userInfo.SetID(result.optString("nFromUseridx"));
							userInfo.SetName(userName);
							userInfo.SetLevel(result.optInt("nLevel"));
							userInfo.setSependLevel(result.optInt("nMobLevel"));
						}
						LogUtil.debug("LiveShowActivity", "lucky user level = " + userInfo.GetLevel() + ", " + userInfo.getSependLevel());
						String msgInfo = getString(R.string.lucky_award_tip1, userName, giftName, beishu);
						factory.addUserMessage(msgInfo, userInfo, 2, 0);
					}

					// The multiplier animation plays only when a 50, 100 or 500 bucket is present;
					// wins made of 10-times buckets alone skip it.
					if (result.optInt("nOdds50") > 0 || result.optInt("nOdds100") > 0 || result.optInt("nOdds500") > 0) {
						factory.showGiftMultiple(result);
					}

					LogUtil.info("LiveShowActivity", "totalCash = " + totalCash);
					LogUtil.info("LiveShowActivity", "beishuSum = " + beishuSum);
					LogUtil.info("LiveShowActivity", "crash = " + crash);

					// Prize animation tier for our own win by nCash: 100,000 up to 10,000,000 uses
					// the coin pair; 10,000,000 up to 62,500,000 the first pair; then up to
					// 125,000,000, up to 250,000,000, and 250,000,000 or more each have their own
					// pair. For example 80,000,000 gives the purple pair; below 100,000 nothing
					// plays.
					if (isMyself) {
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
				// Server-wide win broadcast. The gift must be known to the factory, otherwise the
				// message is dropped after logging.
				case 1140: {
					LogUtil.debug("LiveShowActivity", "！！！！！！！中奖广播------！" + msg.arg1);
					JSONObject json = (JSONObject) msg.obj;
					int itemIdx = json.optInt("itemidx");
					GiftItemEntity giftEntity = factory.findGift(itemIdx);
					if (giftEntity == null) {
						LogUtil.debug("LiveShowActivity", "！！！！！！！中奖广播--------礼物居然找不到！！！！！！！！");
						break;
					}
					// Combined multiplier; for example nOdds10=1 and nOdds500=1 give 10 + 500 =
					// 510.
					int oddsSum = json.optInt("nOdds10") * 10 + json.optInt("nOdds50") * 50
							+ json.optInt("nOdds100") * 100;
					int multiple = json.optInt("nOdds500") * 500 + oddsSum;
					if (multiple >= 500 && jiehuItem != null && itemIdx == jiehuItem.itemIndex) {
						LogUtil.debug("全区有人中了500倍 隐藏截胡");
						if (factory.giftShowLayout.getVisibility() == View.VISIBLE) {
							factory.giftShowLayout.setVisibility(View.GONE);
						}
					}
					String fromName;
					int fromId;
					String fromHeadUrl;
					String fromIdText;
					// nHide 0 shows the decoded sender name, id and head; any other value shows
					// the secret name and id with no head image.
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
					// arg1 2 queues a floating banner. arg1 3 plays the prize pair when the win is
					// in this anchor's room and not ours; otherwise it queues the full-screen
					// effect 201000. The chat line below is added for every arg1.
					if (msg.arg1 == 2) {
						BigGiftShowBean bean = new BigGiftShowBean();
						bean.setHeadImage(fromHeadUrl);
						bean.setMultiple(multiple);
						SpannableStringBuilder builder = new SpannableStringBuilder();
						builder.append(getString(R.string.winner_float_tip1, fromName, fromIdText, giftEntity.sItemname));
						bean.setGiftCnt(builder);
						showFloatingView.enqueue(bean);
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
					factory.addUserMessage(winTip, fromUser, 2, 0);
				}
					break;

				// Refreshes the room title and online count only when the socket has a non-empty
				// room name.
				case 1176:
					if (m_Socket.roomInfo.m_sRoomName != null && !m_Socket.roomInfo.m_sRoomName.equals("")) {
						if (null != AppStatus.INTENT_ROOM)
							AppStatus.INTENT_ROOM.setTitle(m_Socket.roomInfo.m_sRoomName);
						factory.setOnlineCount(AVConfig.AchorNum);
					}
					break;
				// We were kicked. The reason tip is added only when it differs from the kick type,
				// and the duration tip only for a positive time. failtoEnterRoom then closes the
				// session and finishes the screen.
				case 1177: {
					LogUtil.debug("LiveShowActivity", "自己被踢出房间.");
					KickUser kickUser = (KickUser) msg.obj;
					StringBuilder builder = new StringBuilder();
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
				// Dividend notice; only packet types 510 and 550 are handled. Type 510 uses the
				// wealth text and 550 the fireworks text, and role 0, 2 and any other value choose
				// user, manager or anchor wording.
				case 1178:
					if (msg.obj == null) {
						return;
					}
					SocketPacket message = (SocketPacket) msg.obj;
					if (message == null || (message.type != 510 && message.type != 550)) {
						return;
					}
					UserInfo userInfo = null;

					String from_Name = message.userName;
					if (message.isHidden) {
						from_Name = secretOne.m_sName;
					}

					String kind;
					if (message.role == 0) {
						kind = getString(R.string.dividend_user);
					} else if (message.role == 2) {
						kind = getString(R.string.dividend_manager);
					} else {
						kind = getString(R.string.dividend_anchor);
					}

					String message_tip = getString(message.type == 510 ? R.string.dividend_wealth : R.string.dividend_fireworks, from_Name, message.detail, kind, message.count);

					// A hidden sender becomes a plain system line with no user link; otherwise the
					// sender is looked up in the room user list.
					if (message.isHidden) {
						factory.addSystemMessage(message_tip, true);
						return;
					} else {
						userInfo = SearchUserInfo(message.userId);
						factory.addUserMessage(message_tip, userInfo, 2, 0);
					}
					break;
				// arg2 greater than 0 means obj is a String shown as a toast; otherwise obj is a
				// SessionState shown as a bullet screen.
				case 1167:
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
				// Private chat. It is shown only when we are the sender (remaining) or the target
				// (delay), and entries with an empty payload are dropped.
				case 1125: {
					SessionState privateSession = (SessionState) msg.obj;
					if (privateSession.remaining != myInfo.getIntID() && privateSession.delay != myInfo.getIntID()) {
						break;
					}
					LogUtil.info("私聊下发包", privateSession.remaining + "--->" + privateSession.delay);
					if(TextUtils.isEmpty(privateSession.payload)){
						break;
					}
					UserInfo privateUser;

					// The sender counts as registered when errorMessage is empty or differs from
					// the fixed hidden-user name; a registered sender with a positive id is looked
					// up, anyone else appears as secretOne.
					boolean isRegistedUser = TextUtils.isEmpty(privateSession.errorMessage) || !privateSession.errorMessage.equals("神秘人");
					if (privateSession.remaining > 0 && isRegistedUser) {
						privateUser = SearchUserInfo(privateSession.remaining);
					} else {
						privateUser = secretOne;
					}

					String privateChat = privateUser.GetName() + ":" + getString(R.string.live_sendmsgprivate) + "@" + privateSession.caption
							+ ", " + FaceEmojiParser.replaceFaceTags(privateSession.payload);
					factory.addUserMessage(privateChat, privateUser, RoomChatAdapter.CONTENT_TYPE_CHAT, 2);

				}
					break;

				// Room chat. It is shown only when either end is us or the current anchor; an
				// empty payload is dropped.
				case 1126: {
					SessionState chatSession = (SessionState) msg.obj;

					if(TextUtils.isEmpty(chatSession.payload)){
						break;
					}

					if (chatSession.remaining != AppStatus.MYID && chatSession.delay != AppStatus.MYID && chatSession.remaining != AVConfig.peerid && chatSession.delay != AVConfig.peerid) {
						break;
					}
					UserInfo privateInfo;

					boolean isRegisteredUser = chatSession.remaining > 0 && !(!TextUtils.isEmpty(chatSession.errorMessage) && chatSession.errorMessage.equals("神秘人"));
					if (isRegisteredUser) {
						privateInfo = SearchUserInfo(chatSession.remaining);
					} else {
						privateInfo = secretOne;
					}

					// True only when the message targets a specific user other than the anchor.
					// Then the text gets "@caption, " and both users are linked; otherwise only
					// the sender is linked.
					boolean isPublic = !(chatSession.delay == AVConfig.peerid || chatSession.delay <= 0);

					String privateMessage = privateInfo.GetName() + ":"
							+ (isPublic ? "@" + chatSession.caption + ", " : "")
							+ FaceEmojiParser.replaceFaceTags(chatSession.payload);

					if (isPublic) {
						UserInfo users[] = new UserInfo[]{privateInfo, SearchUserInfo(chatSession.delay)};

						factory.addUsersMessage(privateMessage, users, RoomChatAdapter.CONTENT_TYPE_CHAT, 0);
					}
					else {
						factory.addUserMessage(privateMessage, privateInfo, RoomChatAdapter.CONTENT_TYPE_CHAT, 0);
					}
				}
					break;
				
				// A user entered the room. The enter tip is shown for users whose host id is the
				// current anchor, with users below level 11 marked for filtering.
				case 1130: {
					LogUtil.error("LiveShowActivity", "用户进房间");
					UserInfo enterUser = (UserInfo) msg.obj;

					// The anchor coming back clears the temporary-leave flag, so a later 1138 can
					// end the session again.
					if (enterUser.getIntID() == AVConfig.peerid) {
						EXCEPTION_LEAVE = false;
					}

					if (enterUser != null && enterUser.getHostidx() > 0 && enterUser.getHostidx() == AVConfig.peerid) {
						UserInfo instance = enterUser.clone();
						String name = instance.m_sName;
						String msgenter = getString(R.string.user_enter_tip, name);

						int filterTalker = enterUser.GetLevel() < 11 ? 1 : 0;
						factory.addUserMessage(msgenter, instance, 0, filterTalker);
					}
					// Users with effects and this anchor as host play them; any other user with a
					// spend level at or above AppStatus.showLevel gets the default cute entry
					// built from UserEffect(4, 100).
					if (enterUser.userEffectList.size() > 0 && enterUser.getHostidx() == AVConfig.peerid) {
						getUserEffect(enterUser, false);
					}  else {
						if (enterUser.getSependLevel() >= AppStatus.showLevel) {
							UserEffect effect = new UserEffect(4, 100);
							RoomUserSimpleInfo roomUserSimpleInfo = new RoomUserSimpleInfo(enterUser, effect);
							factory.showCuteEnter(roomUserSimpleInfo);
						}
					}
					factory.refreshUserGallery();
				}
					break;
				case 1131:
					factory.refreshUserGallery();
					break;
				// Own arrival record. Only the first one, from a non-host user whose host is this
				// anchor, plays our entry effects, plays the anchor's welcome bullets and replaces
				// myInfo; isfristInit blocks repeats until changeRoom(true) resets it.
				case 1127: {
					factory.initBoxUrl();
					factory.refreshUserGallery();
					UserInfo compereUser = (UserInfo) msg.obj;
					if (isfristInit && compereUser.getHostidx() != compereUser.getIntID() && compereUser.getHostidx() == AVConfig.peerid) {
						isfristInit = false;
						if (compereUser.userEffectList.size() > 0) {
							getUserEffect(compereUser, false);
						} else if (compereUser.getSependLevel() >= AppStatus.showLevel) {
							UserEffect effect = new UserEffect(4, 100);
							RoomUserSimpleInfo roomUserSimpleInfo = new RoomUserSimpleInfo(compereUser, effect);
							factory.showCuteEnter(roomUserSimpleInfo);
						}


						// With iswelcome true, getUserEffect turns the anchor's types 1 to 3 into
						// welcome bullet screens instead of entry effects.
						if (m_Socket.anchorUser != null) {
							if (m_Socket.anchorUser != null && m_Socket.anchorUser.userEffectList.size() > 0) {
								getUserEffect(m_Socket.anchorUser, true);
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
				// An anchor left the mic; arg1 is that anchor's id. It is stored so
				// initHomeAchorData and changeRoom can drop that anchor from the list, and for a
				// viewer whose current anchor left it closes dialogs, shows the end screen and
				// releases everything.
				case 1138: {
					LogUtil.debug("LiveShowActivity", "主播下麦 WM_COMPERE_LEAVE msg.arg1: " + msg.arg1);
					if (!EXCEPTION_LEAVE) {
						downMicAchorId = msg.arg1;
						if (downMicAchorId == AVConfig.peerid && !isAnchor) {
							CloseAllDialog();
							jumpEndUi();
							AppStatus.inRoomIsLiving = false;
							release();
						}
					}
				}
					break;
				// Private rooms of type 10 return here; for other types this message has no
				// effect.
				case 1531:
					if (AVConfig.PrivateType == 10) {
						return;
					}
					break;
				case 1532:
					LogUtil.debug("LiveShowActivity", "uiHandler 推荐麦上麦");
					break;
				case 1533:
					LogUtil.debug("LiveShowActivity", "uiHandler 推荐麦下麦");
					break;
				case 1534:
					LogUtil.info("LiveShowActivity", "uiHandler 彩蛋");
					colorEggInfoShow((ColorEgg) msg.obj);
					break;
				// On-mic count for viewers only. When the list is open it is cleared and rebuilt
				// through 1281.
				case 1286:
				{
					if (isAnchor) {
						break;
					}
					homeAnchorNum = msg.arg1;
					factory.updateHomeAnchorText(isShowHome, homeAnchorNum);
					if (isShowHome && !isAnchor) {
						homeAchorList.clear();
						uiHandler.obtainMessage(1281).sendToTarget();
					}
				} break;
				// Rebuilds the on-mic list from the socket's room info and shows it.
				case 1281:
					initHomeAchorData(true);
					factory.updateHomeAnchorText(isShowHome, homeAnchorNum);
					break;
				// arg1 is a user id from the list adapter; getAchorInfo with false ends in
				// changeRoom(false), which points the existing socket at that anchor instead of
				// reconnecting.
				case 1282:
					getAchorInfo(msg.arg1, false);
					break;
				case 1151:
				{
					LogUtil.debug("LiveShowActivity", "WM_ACHOR_LIST_END");
					if (isAnchor) {
						break;
					}
					homeAnchorNum = msg.arg1;
					factory.updateHomeAnchorText(isShowHome, homeAnchorNum);
				} break;
				// Normal gift. The gift dialog closes when we sent or received it; the rest runs
				// only when we or the current anchor are involved.
				case 1128: {
					LogUtil.info("显示普通道具");
					GiftItem giftItem=(GiftItem)msg.obj;


					if(giftItem.fromUserId==AppStatus.MYID||giftItem.toUserId==AppStatus.MYID){
						factory.closeGiftDialog();
					}

					if (giftItem.toUserId == AppStatus.MYID || giftItem.fromUserId == AppStatus.MYID
							|| giftItem.toUserId == AVConfig.peerid || giftItem.fromUserId == AVConfig.peerid) {
					GiftItemEntity giftEntity = factory.findGift(giftItem.itemIndex);
					if (giftEntity == null) {
						LogUtil.debug( "LiveShowActivity", "显示普通道具 礼物不存在 id = " + giftItem.itemIndex);
						break;
					}
				
					LogUtil.debug("普通道具EffectId"+giftEntity.EffectId);
					// A gift entry without an effect id is treated as effect 0, so it takes the
					// showGiftItem path below.
					if(giftEntity.EffectId==null){
						Effectid = 0;
					}else{
						 Effectid = Integer.valueOf(giftEntity.EffectId);
					}
					EffectNum = factory.getEffectNum(giftEntity);
					// An effect plays when the item has one and the count reaches EffectNum. With
					// EffectNum below 2, one effect is queued per unit sent, so sendNum 3 queues
					// three; otherwise a single effect is queued.
					if (Effectid > 0 && giftItem.sendNum >= EffectNum) {
						if (EffectNum < 2) {
							for (int i = 0; i < giftItem.sendNum; i++) {
								hasEffect(false, Effectid, null, null, giftItem.sendNum, giftItem.fromUserName, giftItem.fromUserId, giftItem.toUserName,
										giftItem.toUserId, giftEntity.sItemname, giftEntity.sUnitname, 0,0,"",0);
							}
						} else {
							hasEffect(false, Effectid, null, null, giftItem.sendNum, giftItem.fromUserName, giftItem.fromUserId, giftItem.toUserName,
									giftItem.toUserId, giftEntity.sItemname, giftEntity.sUnitname, 0,0,"",0);
						}
						addChatGift(giftItem);
					}else{
						LogUtil.debug("showGiftItem==================>");
						// No effect: the gift goes to the gift list, and its chat broadcast is
						// suppressed for item 202 or a gift we sent to ourselves.
						showGiftItem(giftItem, !(giftItem.itemIndex == 202 || (giftItem.fromUserId == AppStatus.MYID && giftItem.toUserId == AppStatus.MYID)));
					}
				}
					// Refreshes the treasure-box count for every gift in this case, except when
					// the gift lookup failed and the break left the switch earlier.
					showLotterCount();
				}
					break;
				// Large gift. The chat line is added before the gift lookup, so it appears even
				// for unknown items; a hidden sender's id is set to 0 so hasEffect shows the
				// secret name.
				case 1129: {
					LogUtil.info("显示大型道具");
					GiftItem giftItem=(GiftItem)msg.obj;
					GiftItemEntity giftEntity;
					if(giftItem.toUserId == AppStatus.MYID || giftItem.fromUserId == AppStatus.MYID
							|| giftItem.toUserId == AVConfig.peerid || giftItem.fromUserId == AVConfig.peerid ) {
						addChatGift(giftItem);
						giftEntity = factory.findGift(giftItem.itemIndex);
						if (giftEntity == null) {
							LogUtil.debug("LiveShowActivity", "显示普通道具 礼物不存在 id = " + giftItem.itemIndex);
							break;
						}
					Effectid = Integer.valueOf(giftEntity.EffectId);
					EffectNum = factory.getEffectNum(giftEntity);
					if (Effectid > 0 && giftItem.sendNum >= EffectNum) {
						if (giftItem.hidden) {
							giftItem.fromUserId = 0;
						}
						hasEffect(false, Effectid, null, null, giftItem.sendNum, giftItem.fromUserName, giftItem.fromUserId, giftItem.toUserName,
								giftItem.toUserId, giftEntity.sItemname, giftEntity.sUnitname, 0, 0,"",0);
					}
					}
				
					if (giftItem.fromUserId == AppStatus.MYID || giftItem.toUserId == AppStatus.MYID) {
						factory.closeGiftDialog();
					}

					showLotterCount();
					
				}
					break;
				// Gift offered through jiehuItem; anchors ignore it and viewers get the countdown
				// panel from showjiehu.
				case 1330: //截胡数据包
				{
					if (isAnchor){
						LogUtil.debug("收到截胡包 主播不显示");
						break;
					}
					LogUtil.debug("handler收到截胡包");
					GiftItem jiehuItem = (GiftItem)msg.obj;
					showjiehu(jiehuItem);
				}
					break;
				case 1211: {
					ByteCodec.IntFromBytes coinRecord = (ByteCodec.IntFromBytes) msg.obj;
					factory.goldNumText.setText("" + coinRecord.value);
				}
					break;
				// startLive runs before enterRoomSuccess so the anchor's push and start request go
				// out while the reconnect timer is being stopped.
				case 1134:// 登录房间成功
					LogUtil.info("LiveShowActivity", "WM_ENTER_ROOM_SUCCESS 登录房间成功");
					factory.addSystemMessage("系统消息:房间登录成功!", false);
					startLive();
					enterRoomSuccess();
					break;
				case 1301: {
					factory.addSystemMessageRes(R.string.secret_enter_tip2, false);
				}
					break;
				// Posted by PCallController during a phone call; 1204 pauses the video fragment
				// and 1205 resumes it.
				case 1204: {
					LogUtil.debug("LiveShowActivity", "来电话了或者打电话，关闭视频");
					if (mVideoFragment != null) {
						mVideoFragment.pause();
					}
				} break;
				case 1205: {
					LogUtil.debug("LiveShowActivity", "挂电话时------打开视频");
					if (mVideoFragment != null) {
						mVideoFragment.resume();
					}
				} break;

				// Watchdog posted ten seconds after enterRoom started. If connect never succeeded,
				// it clears the start time, shows the failure as a system line and starts the
				// reconnect cycle.
				case 1542:
				{
					if(!isConnectedServer){
						enterRoomTime = 0;
						uiHandler.obtainMessage(1132, 3, 0, getString(R.string.room_server_connect_fail)).sendToTarget();
						linkServer();
					}
					break;
				}
				// Room login confirmed: clears the pending down-mic id and marks the room as live
				// for gift sending and touch handling.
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
				// Big-gift broadcast. Missing fields stay null, empty ids become "0", and nHide
				// above 0 replaces the sender's name and id with secretOne's.
				case 1284: {
					LogUtil.info("LiveShowActivity", "uiHandler 大礼物  " + msg.obj);
					try {
						JSONObject json = new JSONObject(msg.obj.toString());
									 int hiden = json.optInt("nHide");
									 String fromName = null;
									 if(json.has("FUserName")){
									 String fUserName = json.get("FUserName").toString().trim();
									 fromName = new String(Base64.decode(fUserName, Base64.DEFAULT));
							    	 }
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
                      // The full-screen effect is queued only when the item index is present, the
                      // gift is known and the count reaches its trigger; a hidden sender is passed
                      // as id 0.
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
                    	  GiftItemEntity giftEntity = factory.findGift(ItemIdx);
      					  if (giftEntity == null) {
      						LogUtil.debug( "LiveShowActivity", "显示大道具 礼物不存在 id = " + ItemIdx);
      						break;
      					  }
      					Effectid = Integer.valueOf(giftEntity.EffectId);
      					EffectNum = factory.getEffectNum(giftEntity);
      					if (Effectid > 0 && giftNum >= EffectNum) {
      							LogUtil.debug("LiveShowActivity", "hiden = " + hiden);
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
                      // A gift to the current anchor becomes a two-user chat line and returns.
                      // Otherwise an empty roomName gives a one-user line, and a known room adds a
                      // second entry with id -1 that carries the room name.
                      if(Integer.valueOf(toID) == AVConfig.peerid){//赠送给房间内
                    	  UserInfo Funinfo = null;
                    	  if(hiden == 0&&Integer.valueOf(fromID) > 0){
                    	  Funinfo = SearchUserInfo(Integer.valueOf(fromID)).clone();
                    	  }else{
                    	  Funinfo = secretOne;
                    	  }
                    	  buffer.append(fromName).append(getString(R.string.big_gift_take)).append(toName);
                    	  buffer.append(getString(R.string.big_gift_hot1));
                    	  factory.addUsersMessage(buffer.toString(),new UserInfo[]{Funinfo,touserInfo},0,0);
                    	  return;  
                      }

					  if(TextUtils.isEmpty(roomName)){
						    buffer.append(toName).append(getString(R.string.big_gift_hot1));
						    factory.addUserMessage(buffer.toString(), touserInfo,0,0);
						    break;
					  }else{
						  UserInfo roomInfo = new UserInfo(-1,roomName,0,0);
						  buffer.append(toName).append(getString(R.string.big_gift_in));
						  buffer.append(roomName).append(getString(R.string.big_gift_hot2));
						  factory.addUsersMessage(buffer.toString(), new UserInfo[]{touserInfo,roomInfo}, 0,0);
					  }
					} catch (Exception e) {
						LogUtil.logException(e);
					}
				}
					break;
				// 连线信息
				case 1312:
				{
					// Link-mic request. obj carries sender, target and type, while arg1 and arg2
					// are forwarded unchanged to the socket.
					HashMap<String, Object> map = (HashMap<String, Object>)msg.obj;
							final int fromUserID = (Integer)map.get("nFromUserID");
							final int toUserId = (Integer)map.get("nToUserID");
							int type = (Integer)map.get("type");
							LogUtil.debug("lark", "被连麦的人处理连麦的类型："+type);
							m_Socket.sendLinkMic(fromUserID, toUserId, msg.arg1, msg.arg2, type);
				}
					break;

				// PK request: arg1 is the other user, arg2 the PK type and obj the other anchor's
				// id.
				case 1313: {
					int other_userId = msg.arg1;
					int pk_type = msg.arg2;
					int other_anchorId = ((Integer) msg.obj).intValue();
					m_Socket.sendPkRequest(other_anchorId, pk_type, other_userId, 0);
				} break;

				case 1299: {
					// arg1 1 turns the banner to page arg2; any other value shows the banner. Both
					// queue activeSplashTimer.
					if (msg.arg1 != 1) {
						factory.showActiveBanner();
					} else {
						factory.setActivePage(msg.arg2);
					}
					// activeSplashTimer posts 1299 again, so the banner keeps turning until
					// release removes uiHandler's callbacks.
					if (uiHandler != null) {
						uiHandler.postDelayed(activeSplashTimer, DisplayTime);
					}
				}
				break;
				// The gift rank view is shown only for gifts to the current anchor.
				case 1209: {
					ByteCodec.RedBagRecord bagRecord = (ByteCodec.RedBagRecord) msg.obj;
					if (bagRecord.nTIdx == AVConfig.peerid) {
						LogUtil.info("LiveShowActivity", "heron uiHandler 手机大额礼物跑道");
						roomFrRankView.showRankInfo(bagRecord);
					}
				}
				break;
				// Shown only when the level-up is ours and the new level is positive.
				case 1296: {
					if (msg.arg1 == AppStatus.MYID && msg.arg2 > 0) {
						factory.addSystemMessage(getString(R.string.comsuption_up, msg.arg2), false);
					}
				}break;
				// The displayed online count is the server value plus AchorNum.
				case 1297: {
					ByteCodec.IntHeaderRecord strHeaderRecord = ( ByteCodec.IntHeaderRecord)msg.obj;
					factory.setOnlineCount(strHeaderRecord.value + AchorNum);
				}
				break;
				case 1298: {
					ByteCodec.ThreeLongRecord strHeaderRecord = ( ByteCodec.ThreeLongRecord)msg.obj;
					// Charm parts arrive here only as the second and third values, with -1 in the
					// first slot, while 1274 and 1280 pass -1 in the last two.
					if(strHeaderRecord.start > 0&&factory!=null){
						factory.updateCharm(-1, strHeaderRecord.start, strHeaderRecord.end);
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
				// General error channel. arg1 1 opens the balance dialog; 2 resets the gift
				// progress and then toasts; 3 writes a system line; any other value just toasts
				// obj.
				case 1132:
					if (msg.arg1 == 1) {
						factory.showBalanceDialog();
						LogUtil.debug("LiveShowActivity", "heron at 币值不足");
						break;
					}
					if (msg.arg1 == 2) {
						factory.resetGiftProgress();
					} else if (msg.arg1 == 3) {
						factory.addSystemMessage(msg.obj.toString(), false);
						break;
					}
					ToastUtil.showToast(msg.obj.toString());
					break;
				// Posted by the work thread when enterRoom fails while a network type is known;
				// restarts the reconnect cycle.
				case 1133:
					LogUtil.debug("LiveShowActivity", "与服务器断开连接...");
					linkServer();
					break;
				// Posted by reConnect after a successful enterRoom; stops the timer so no more
				// attempts run.
				case 1267:
					LogUtil.debug("wren---断线重连成功后...停止并重置线程");
					if (m_TimerTask != null) {
						m_TimerTask.cancel();
						m_TimerTask = null;
					}
					if (m_Timer != null) {
						m_Timer.cancel();
						m_Timer = null;
					}
					break;
				// The charm update applies only when the message's room and anchor match the
				// current ones.
				case 1274: {
					SpareBean spareBean = (SpareBean) msg.obj;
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
				// Treasure box result: id 1 is a success and only updates our own box; 0 and -100
				// show failure toasts; other ids are ignored.
				case 1294: {
					ByteCodec.ThreeBlobRecord award = (ByteCodec.ThreeBlobRecord) msg.obj;
					if (award.id == 1) {
						if (award.nameIdx == AppStatus.MYID) {
							showAwardMsg(award);
							factory.tv_box.setText(" " + award.valueA);
						}
						break;
					}
					if (award.id == 0) {
						ToastUtil.showResource(R.string.box_open_fail_tip1);
						break;
					}
					if (award.id == -100) {
						ToastUtil.showResource(R.string.box_open_fail_tip2);
					}
				}
					break;
				// Start-live reply. A positive arg1 means success; otherwise the failure is shown
				// as a toast and a system line.
				case 1302:
					LogUtil.info("LiveShowActivity", "------开播返回包: " + msg.arg1);
					if (msg.arg1 > 0) {
						break;
					}
					ToastUtil.showResource(R.string.anchor_exception4);
					factory.addSystemMessage(getString(R.string.anchor_exception4), false);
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
					factory.giftDialog.sendWebResult(msg.obj.toString());
					break;
				case 1528:
					ToastUtil.showResource(R.string.kick_one_fail);
					break;
				// Anchors see who kicked the user; viewers see a generic manager label. A non-zero
				// time appends the duration.
				case 1529: {
					KickUser kickUser = (KickUser) msg.obj;
					String operator = isAnchor ? kickUser.fromUserName + "(" + kickUser.fromUserId + ")"
							: getString(R.string.authority_manager);
					String kickTip = getString(R.string.be_kicked_msg1, kickUser.toUserName, operator, kickUser.type);
					if (kickUser.time != 0) {
						kickTip = kickTip + getString(R.string.be_kicked_msg2, kickUser.time);
					}
					factory.addSystemMessage(kickTip, false);
				}
					break;
				case 1530:
					factory.addSystemMessage(getString(R.string.sysinfo_tip, msg.obj), false);
					break;
				// PK invite. Negative ids are failure codes mapped to toasts; any other id opens
				// the invite dialog.
				case 1624: {
					ByteCodec.LargeRecordExt invite = (ByteCodec.LargeRecordExt) msg.obj;
					switch (invite.id) {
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
				// Reply to our PK invite: -1 error, 0 refused, 1 accepted, and any other id is
				// ignored.
				case 1625: {
					ByteCodec.LargeRecordExt invite = (ByteCodec.LargeRecordExt) msg.obj;
					if (invite.id == -1) {
						ToastUtil.showResource(R.string.string_pk_invite_error);
						break;
					}
					if (invite.id == 0) {
						ToastUtil.showResource(R.string.string_pk_invite_refuse);
						break;
					}
					if (invite.id != 1) {
						break;
					}
					ToastUtil.showResource(R.string.string_pk_invite_accept);
					switchViewToPkMode(true);
					// The fixed-size byte fields are decoded as UTF-8 and passed through cutAtNull
					// before being stored as push and play URLs.
					pkWatcherHelper.setPushUrls(CommonUtil.cutAtNull(new String(invite.blob200, "UTF-8")),
							CommonUtil.cutAtNull(new String(invite.blob200b, "UTF-8")));
					factory.setPkUsers(invite.kind, invite.mode);
					// Effect 201200 is used while this role has no stream URL, otherwise 201300.
					hasEffect(pkWatcherHelper.isPushUrlEmpty() ? 201200 : 201300,
							CommonUtil.cutAtNull(new String(invite.nameB)).trim(), CommonUtil.cutAtNull(new String(invite.extra)).trim(),
							new String(Base64.decode(CommonUtil.cutAtNull(new String(invite.nameA)), Base64.DEFAULT)),
							new String(Base64.decode(CommonUtil.cutAtNull(new String(invite.tag)), Base64.DEFAULT)));
					pkWatcherHelper.updatePkProgress(0L, 0L, invite.kind, invite.mode);
					pkWatcherHelper.setPkState(LivePkController.STATE_PK, 0L);
					pkWatcherHelper.requestPkPeer(invite.kind, invite.mode);
					mainrRelativeLayout.setBackground(ContextCompat.getDrawable(LiveShowActivity.this,
							R.color.color_room_background));
					pkWatcherHelper.updatePkUsers(invite.nameA, invite.tag, invite.kind, invite.mode);
					// isPKFrom is true when our own id is the initiating side; anchors then switch
					// to the PK video fragment and viewers restart playback.
					setPKVideo(myInfo.getIntID() == invite.kind,
							CommonUtil.cutAtNull(new String(invite.text1, "UTF-8")), invite.kind, invite.mode,
							pkWatcherHelper.getPushUrl(), pkWatcherHelper.getPlayUrl());
				}
					break;
				// PK state update. A valid state only updates the controller; any other state
				// leaves PK views and restarts normal video.
				case 1627: {
					ByteCodec.LargeRecordBase pkState = (ByteCodec.LargeRecordBase) msg.obj;
					if (pkState.flagX > 0 && pkState.level >= 0 && pkState.count != LivePkController.STATE_IDLE) {
						pkWatcherHelper.setPkState(pkState.count, (long) pkState.level);
						break;
					}
					switchViewToPkMode(false);
					factory.setPkState(false);
					leavePKVideo();
				}
					break;
				case 1628: {
					ByteCodec.IntLongIntLongRecord pkCash = (ByteCodec.IntLongIntLongRecord) msg.obj;
					if (pkWatcherHelper != null) {
						LogUtil.debug("LiveShowActivity", " pk币 PK_CASH_INFO");
						pkWatcherHelper.updatePkProgress(pkCash.timeA, pkCash.timeB, pkCash.count, pkCash.code);
					}
				}
					break;
				case 1629:
					factory.setPkState(false);
					switchViewToPkMode(false);
					leavePKVideo();
					break;
				// The bonus is added to the local balance even when zero; the message and dialog
				// close happen only for a positive bonus.
				case 1630: {
					long bonus = (Long) msg.obj;
					m_Socket.userInfo.SetUserCash(m_Socket.userInfo.m_nUserCash + bonus);
					if (factory != null && bonus > 0L) {
						factory.addSystemMessage(getString(R.string.sysinfo_tip_pk_first_win, bonus), false);
						factory.closeGiftDialog();
					}
				}
					break;
				// PK already running when we joined the room. A valid state replays the same setup
				// as an accepted invite, using the server's time values.
				case 1631: {
					LogUtil.info("LiveShowActivity", "PK_ROOM_INIT_INFO PK初始化");
					mainrRelativeLayout.setBackground(ContextCompat.getDrawable(LiveShowActivity.this,
							R.color.color_room_background));
					ByteCodec.LargeRecordWithParams pkInit = (ByteCodec.LargeRecordWithParams) msg.obj;
					if (pkInit.flagX > 0 && pkInit.level >= 0 && pkInit.count != LivePkController.STATE_IDLE) {
						switchViewToPkMode(true);
						pkWatcherHelper.setPushUrls(CommonUtil.cutAtNull(new String(pkInit.blobA, "UTF-8")),
								CommonUtil.cutAtNull(new String(pkInit.blobB, "UTF-8")));
						hasEffect(pkWatcherHelper.isPushUrlEmpty() ? 201200 : 201300,
								CommonUtil.cutAtNull(new String(pkInit.ownerInfo)).trim(), CommonUtil.cutAtNull(new String(pkInit.body)).trim(),
								new String(Base64.decode(CommonUtil.cutAtNull(new String(pkInit.ownerName)), Base64.DEFAULT)),
								new String(Base64.decode(CommonUtil.cutAtNull(new String(pkInit.title)), Base64.DEFAULT)));
						pkWatcherHelper.updatePkProgress(pkInit.timeStamp, pkInit.expireTime, pkInit.kind, pkInit.flagX);
						pkWatcherHelper.setPkState(pkInit.count, (long) pkInit.level);
						pkWatcherHelper.requestPkPeer(pkInit.kind, pkInit.flagX);
						pkWatcherHelper.updatePkUsers(pkInit.ownerName, pkInit.title, pkInit.kind, pkInit.flagX);
						factory.setPkUsers(pkInit.kind, pkInit.flagX);
						// The PK action control is shown only to the initiating anchor, and only
						// in the punish phase.
						if (myInfo.getIntID() == pkInit.kind && pkInit.count == LivePkController.STATE_PUNISH) {
							// Only the initiating anchor, and only in the punish phase, gets the
							// PK action control.
							factory.setPkState(true);
						}
						setPKVideo(myInfo.getIntID() == pkInit.kind,
								CommonUtil.cutAtNull(new String(pkInit.payload, "UTF-8")), pkInit.kind, pkInit.flagX,
								pkWatcherHelper.getPushUrl(), pkWatcherHelper.getPlayUrl());
						break;
					}
					// Not in a valid PK state: restore the normal layout.
					switchViewToPkMode(false);
					factory.setPkState(false);
				}
					break;
				case 1150: {
					LogUtil.info("LiveShowActivity", "uiHandler 显示临时公告信息.");
					SocketInfo notice = (SocketInfo) msg.obj;
					factory.addSystemMessage(getString(R.string.sysinfo_tip, notice.content), false);
				}
					break;
				// Server-pushed tip. A URL gets roomid appended with "&" when it already has a
				// query and "?" otherwise, so "x?a=1" becomes "x?a=1&roomid=7" in room 7.
				case 1210: {
					final ByteCodec.PopupDialogInfo serverTips = (ByteCodec.PopupDialogInfo) msg.obj;
					if (serverTips == null) {
						break;
					}
					if (!TextUtils.isEmpty(serverTips.url)) {
						serverTips.url = serverTips.url.trim() + (serverTips.url.contains("?") ? "&" : "?")
								+ "roomid=" + AVConfig.m_nRoomID;
					}
					// Type 1 opens a dialog, with a cancel button only when cancel is 1; the
					// confirm button opens the URL in the web view when one was sent. Other types
					// become a link line in chat.
					if (serverTips.type == 1) {
						String cancelText = "";
						TipsDialog tipsDialog;
						if (serverTips.cancel == 1) {
							cancelText = getString(R.string.cancel);
							tipsDialog = new TipsDialog(LiveShowActivity.this, true);
						} else {
							tipsDialog = new TipsDialog(LiveShowActivity.this, false);
						}
						tipsDialog.setIconRes(R.drawable.tips_top_icon);
						tipsDialog.setData(getString(R.string.tips), serverTips.content, cancelText, serverTips.btnText);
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
					factory.addLinkMessage(serverTips.content, serverTips.url);
				}
					break;
				// Follow notice, shown to anchors only, when the follower targeted the current
				// anchor and is in the room user map.
				case 1276:
					if (isAnchor && msg.arg2 == AVConfig.peerid
							&& m_Socket.roomInfo.m_mapUserList.containsKey("" + msg.arg1)) {
						UserInfo follower = m_Socket.roomInfo.m_mapUserList.get("" + msg.arg1);
						LogUtil.info("LiveShowActivity", "username = " + follower.GetName());
						String followTip = getString(R.string.following_anchor, follower.GetName());
						factory.addUserMessage(followTip, follower, 0, 0);
					}
					break;
				case 1277:
					ToastUtil.showToast((String) msg.obj);
					break;
				// Diagnostic request from another user; getItInfo replies over the socket.
				case 1278:
					getItInfo(msg.arg1, msg.arg2);
					break;
				// Shown only when the message is for us and our user-info dialog exists.
				case 1279: {
					JSONObject object = new JSONObject((String) msg.obj);
					if (msg.arg1 == UserInformation.getInstance().getUserId() && factory != null
							&& factory.userInfoDialog != null) {
						factory.userInfoDialog.showSuperManager(object, msg.arg2);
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
				// Mute result. On success we update the info dialog if we were the operator and
				// add a system line; on failure we toast.
				case 1288: {
					ForbiddenUser forbidden = (ForbiddenUser) msg.obj;
					if (forbidden.result == 1) {
						if (forbidden.fromUserId == AVConfig.m_nUserID && factory.userInfoDialog != null) {
							factory.userInfoDialog.setMuted(forbidden.toUserId, forbidden.isForbidden);
						}
						String operator = isAnchor ? forbidden.fromUserName + "(" + forbidden.fromUserId + ")"
								: getString(R.string.authority_manager);
						String forbiddenTip = getString(forbidden.isForbidden ? R.string.authority_forbidden
								: R.string.authority_forbidden_resume, forbidden.toUserName, operator);
						factory.addSystemMessage(forbiddenTip, false);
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
				// Any exception in a case stops only that message; the handler keeps running.
				LogUtil.logException(e);
			}

		}
	};

    /**
     * 处理启动主页活动的定时器
     */
    class ActiveSplashTimer implements Runnable {

        /**
         * Advances the page and posts 1299 with arg1 1; with MaxSize 3 the pages go 1, 2, 0, 1,
         * and so on.
         */
        @Override
        public void run() {
            pager++;
            // 使用UI线程处理
            uiHandler.obtainMessage(1299, 1, pager % MaxSize).sendToTarget();
        }

    }

    // Touch tracking for onTouchEvent; the ACTION_DOWN point is kept and dx, dy are offsets from
    // it, all reset on ACTION_UP.
    float lastX = 0;
    float lastY = 0;
    float dx = 0;
    float dy = 0;

    // True after a horizontal swipe slid mainLayout off screen; popups are then not shown.
    boolean isClearShow = false; // 隐藏显示部分

    // Swipe threshold: 5dp in pixels, set on ACTION_DOWN and reset to 0 on ACTION_UP.
    int startMove = 0; // 开始移动的坐标位置
    // 2向下滑动 1向上滑动 -2向右 -1向左
    int moveDirection = 0; //移动方向 0 禁止移动 1正方向移动 2负方向移动


    // 按资源ID加载Html中的图片
    public Html.ImageGetter imageGetter = new Html.ImageGetter() {
        // The source is the decimal resource id that getNumImage writes into each img tag; the
        // drawable is drawn at its own size.
        @Override
        public Drawable getDrawable(String source) {
            int id = Integer.parseInt(source);
            Drawable d = getResources().getDrawable(id);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    };
    private PCallController pCallController = null;
    // 大礼物播放队列
    List<BigGiftShowBean> BigGiftlist = new ArrayList<BigGiftShowBean>();

    // Takes the head of BigGiftlist. Types up to 10 go to the gift popup, 11 to 15 to the king
    // popup, 99 plays music and then shows as type 5, and 98 goes to the big-gift view with a
    // sound when gift audio is on. While the screen is cleared the item is removed but not shown.
    Runnable giftPlayStartRunnable = new Runnable() {

        public void run() {
            LogUtil.debug("LiveShowActivity", "giftPlayStartRunnable: " + BigGiftlist.size());
            if (BigGiftlist != null && BigGiftlist.size() > 0) {
                final BigGiftShowBean gb = BigGiftlist.remove(0);
                LogUtil.debug("LiveShowActivity", "giftPlayStartRunnable  bean: " + gb);
                if (gb.getTpye() <= 10) {
                    if (!isClearShow)
                        showPopWindows(gb);
                } else if (gb.getTpye() <= 15) {//升级

                    if (!isClearShow)
                        showKingWindows(gb);

                } else if (gb.getTpye() == 99) {
                    playMusic(R.raw.titanic);
                    gb.setTpye(5);

                    if (!isClearShow)
                        showPopWindows(gb);

                } else if (gb.getTpye() == 98) {
                    showceishenDanmu(gb);
                    if (GiftAudioStatic)
                        playMusic(R.raw.caishen);
                }

            }
        }

    };
    // Stops and releases the current music player and closes both popups; exceptions from the
    // player are ignored.
    Runnable giftPlayEndRunnable = new Runnable() {
        public void run() {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
            } catch (Exception e) {

            }
            if (giftwindows != null)
                giftwindows.dismiss();
            if (kingwindows != null)
                kingwindows.dismiss();
        }
    };
    // 是否已经结束直播
    boolean IsEnding = false; // 是否退出直播
    boolean IsFlashOpen = false; // 闪光灯是否打开
    boolean IsFilterOpen = true; // 是否打开滤镜
    boolean isMirroron = false; // 镜像是否开启
    boolean isCameraFront = true; // 是否开启前置摄像头
    int lineType = 0;//分线类型

    // Loaded from LiveSettings in init and toggled by setGiftAudio; controls the sound for type 98
    // effects.
    boolean GiftAudioStatic = true;
    JSONObject itInfo = null;

    // pager counts banner turns and MaxSize is the active-entry count; MaxSize starts at 1 so
    // pager % MaxSize stays 0 until getActiveList sets it.
    int pager = 0; //分页
    int MaxSize = 1;//分页

    static {
        // Filled once when the class loads; getNumImage relies on every digit and 'x' being
        // present.
        numMap.put('x', R.drawable.num);
        numMap.put('0', R.drawable.num_0);
        numMap.put('1', R.drawable.num_1);
        numMap.put('2', R.drawable.num_2);
        numMap.put('3', R.drawable.num_3);
        numMap.put('4', R.drawable.num_4);
        numMap.put('5', R.drawable.num_5);
        numMap.put('6', R.drawable.num_6);
        numMap.put('7', R.drawable.num_7);
        numMap.put('8', R.drawable.num_8);
        numMap.put('9', R.drawable.num_9);
    }

    //拷贝int 写到字节指定位置
    static boolean CopyByteFromInt(int val, byte[] dst, int offset) {

        // Writes four bytes little-endian; 0x11223344 puts 0x44 at offset and 0x11 at offset + 3.
        // With an 8-byte array, offset 4 fits and offset 5 returns false without writing.
        int len = offset + 4 - 1;
        if (len >= dst.length)
            return false;

        dst[offset + 3] = (byte) ((val >> 24) & 0xff);
        dst[offset + 2] = (byte) ((val >> 16) & 0xff);
        dst[offset + 1] = (byte) ((val >> 8) & 0xff);
        dst[offset + 0] = (byte) (val & 0xff);

        return true;
    }

    //读取int 从字节指定位置
    static int CopyIntFromByte(byte[] src, int offset, boolean isBigEndian) {
        // Out of range returns 0, which callers cannot tell from a real zero. Bytes 01 02 03 04
        // read as 0x01020304 big-endian and 0x04030201 otherwise.
        int len = offset + 4 - 1;

        if (len >= src.length)
            return 0;

        if (isBigEndian)
            return ((src[offset + 0] & 0xff) << 24) | ((src[offset + 1] & 0xff) << 16)
                    | ((src[offset + 2] & 0xff) << 8) | (src[offset + 3] & 0xff);
        else
            return ((src[offset + 3] & 0xff) << 24) | ((src[offset + 2] & 0xff) << 16)
                    | ((src[offset + 1] & 0xff) << 8) | (src[offset + 0] & 0xff);
    }


    // Types 0 to 3 choose the message, any other type the default one; the confirm button opens
    // NewLogin with com_from 4 and cancel does nothing.
    private void Login(int type) { // 登录

        int stringId = R.string.login_please2;

        switch (type) {
            case 1:
                stringId = R.string.login_please4;
                break;
            case 2:
                stringId = R.string.login_please5;
                break;
            case 3:
                stringId = R.string.login_please6;
                break;
            case 0:
                stringId = R.string.login_please3;
                break;

        }

        new AlertDialog.Builder(this).setTitle(R.string.login_please).setMessage(
                stringId).setPositiveButton(R.string.ok,

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent();
                        intent.setClass(LiveShowActivity.this, NewLogin.class);
                        intent.putExtra("com_from", 4);
                        LiveShowActivity.this.startActivity(intent);
                    }
                }).setNeutralButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).create().show();
    }


    // 添加礼物到聊天列表
    private void addChatGift(GiftItem m) {
        // Hidden senders use the shared secretOne; visible senders are cloned before renaming, so
        // the "name(id)" label does not change the room list entry.
        UserInfo u;
        UserInfo u2 = null;
        String nickname = "";

        if (m.hidden) {
            u = secretOne;
        } else {
            u = SearchUserInfo(m.fromUserId);
        }

        // The gift line is dropped when the sender, or a non-anchor recipient, is not in the room
        // user list.
        if (u == null)
            return;

        if (!m.hidden) {
            u = u.clone();
            u.SetName(m.fromUserName + "(" + m.fromUserId + ")");
        }

        if (m.toUserId == AVConfig.peerid) {
            nickname = getString(R.string.anchor);
        } else {
            u2 = SearchUserInfo(m.toUserId);
            if (u2 == null)
                return;
            nickname = u2.GetName();
        }

        int g_id2 = m.itemIndex;
        String name = factory.getGiftName(g_id2);
        String msg = getString(R.string.room_gift_msg1, u.GetName(), nickname, m.sendNum, name);
        // The sender's memo, when present, is appended to the gift line.
        if (!TextUtils.isEmpty(m.memo)) {
            msg += getString(R.string.gift_gives_add, m.memo);
        }

        // Gifts to the anchor link only the sender; gifts to another user link both.
        if (u2 == null)
            factory.addUserMessage(msg, u, 2, 0);
        else
            factory.addUsersMessage(msg, new UserInfo[]{u, u2}, 2, 0);
    }

    private void animBulletScreen(SessionState m) {

        String displayName = m.description;
        long id = m.remaining;
        String photo = m.errorMessage;
        if (photo != null && !photo.startsWith("http"))
            photo = "http://" + photo;
        if (m.active)
            id = 0;

        // Lane one is free. Its welcome view (for priority -100) and normal view are both hidden
        // first so only the chosen one shows.
        if (!animSet.isRunning()) { // 第一条弹幕通道空闲

            factory.bulletScreenRelative.setVisibility(View.GONE);
            factory.bulletScreenRelative3.setVisibility(View.GONE);

            // Welcome entries (priority -100) from active users are dropped rather than queued.
            if (m.priority == -100) {

                if (m.active)
                    return;

                factory.bulletScreenRelative3.setVisibility(View.VISIBLE);
                imageLoader.displayImage(photo, factory.sendUserHead3, AppStatus.options);
                factory.roomName3.setText(m.title);
                factory.sendUserName3.setText(displayName);

                String bulletscreenText = FaceEmojiParser.replaceFaceTags(m.payload);
                factory.bulletScreenText3.setText(bulletscreenText);
                final ObjectAnimator anim = ObjectAnimator.ofFloat(factory.bulletScreenRelative3, "x", MainActivity.screenWidth, -MainActivity.screenWidth);
                animSet.play(anim); // 开始显示动画

                animSet.setDuration(10000L);
                animSet.start();
            } else {


                // A real head is shown when the entry is not active and either has the fixed
                // official title or a non-empty name; otherwise the default head is shown, clicks
                // are disabled and the name becomes the hidden label.
                if (!m.active && ("官方消息".equals(m.title) || !TextUtils.isEmpty(m.description))) {
                    imageLoader.displayImage(photo, factory.sendUserHead, AppStatus.options);
                    factory.sendUserHead.setClickable(true);
                } else {
                    factory.sendUserHead.setImageResource(R.drawable.defaulthead);
                    factory.sendUserHead.setClickable(false);
                    // For our own hidden entry the label is our id plus the hidden suffix; for
                    // anyone else it is secretOne's name plus the suffix.
                    if (m.remaining == AppStatus.MYID) {
                        displayName = m.remaining + getString(R.string.room_user_hiden);
                    } else {
                        displayName = secretOne.m_sName + getString(R.string.room_user_hiden);
                    }
                }
                factory.bulletScreenRelative.setVisibility(View.VISIBLE);
                // The head is tagged with the id and the lane with level; the lane's click
                // listener in initview reads that tag as the user id to open.
                factory.sendUserHead.setTag(id);
                factory.bulletScreenRelative.setTag(m.level);

                // Status 0 marks a non-guest: the room name shows, and after one second, once it
                // has been laid out, the user name is shifted right by the room name's width.
                if (m.status == 0) {
                    factory.bulletScreenRelative.setClickable(true); // 非游客
                    factory.roomName.setVisibility(View.VISIBLE);
                    factory.roomName.setText(m.title);
                    // 延迟更新用户名位置
                    factory.roomName.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) factory.sendUserName.getLayoutParams();
                            params.setMargins(factory.roomName.getWidth(), 0, 0, 2);
                            factory.sendUserName.setLayoutParams(params);
                        }
                    }, 1000);


                } else {
                    // Guests cannot open a profile, so the lane is not clickable and the name
                    // starts at the left edge.
                    factory.bulletScreenRelative.setClickable(false);// 游客不允许跳转个人资料
                    factory.roomName.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) factory.sendUserName.getLayoutParams();
                    params.setMargins(0, 0, 0, 2);
                    factory.sendUserName.setLayoutParams(params);
                }

                factory.sendUserName.setText(displayName);

                String bulletscreenText = FaceEmojiParser.replaceFaceTags(m.payload);
                factory.bulletScreenText.setText(bulletscreenText);

                // The lane scrolls from the right edge to one screen width past the left edge over
                // 10 seconds.
                final ObjectAnimator anim = ObjectAnimator.ofFloat(factory.bulletScreenRelative, "x", MainActivity.screenWidth, -MainActivity.screenWidth);

                animSet.play(anim); // 开始显示动画
                animSet.setDuration(10000L);
                animSet.start();
            }
        } else if (!animSetTwo.isRunning()) {

            // Lane two mirrors lane one with its own views and animSetTwo.
            factory.bulletScreenRelative2.setVisibility(View.GONE);
            factory.bulletScreenRelative4.setVisibility(View.GONE);

            if (m.priority == -100) {

                if (m.active)
                    return;

                factory.bulletScreenRelative4.setVisibility(View.VISIBLE);

                imageLoader.displayImage(photo, factory.sendUserHead4, AppStatus.options);

                factory.roomName4.setText(m.title);

                factory.sendUserName4.setText(displayName);

                String bulletscreenText = FaceEmojiParser.replaceFaceTags(m.payload);
                factory.bulletScreenText4.setText(bulletscreenText);

                final ObjectAnimator anim = ObjectAnimator.ofFloat(factory.bulletScreenRelative4, "x", MainActivity.screenWidth, -MainActivity.screenWidth);

                animSetTwo.play(anim); // 开始显示动画
                animSetTwo.setDuration(10000L);
                animSetTwo.start();

            } else {

                if (!m.active && ("官方消息".equals(m.title) || !TextUtils.isEmpty(m.description))) {
                    imageLoader.displayImage(photo, factory.sendUserHead2, AppStatus.options);
                    factory.sendUserHead2.setClickable(true);
                } else {
                    factory.sendUserHead2.setImageResource(R.drawable.defaulthead);
                    factory.sendUserHead2.setClickable(false);
                    if (m.remaining == AppStatus.MYID) {
                        displayName = m.remaining + getString(R.string.room_user_hiden);
                    } else {
                        displayName = secretOne.m_sName + getString(R.string.room_user_hiden);
                    }
                }

                factory.bulletScreenRelative2.setVisibility(View.VISIBLE);
                factory.sendUserHead2.setTag(id);
                factory.bulletScreenRelative2.setTag(m.level);

                if (factory.sendUserHead2.isClickable())
                    imageLoader.displayImage(photo, factory.sendUserHead2, AppStatus.options);

                if (m.status == 0) {
                    factory.bulletScreenRelative2.setClickable(true); // 非游客
                    factory.roomName2.setVisibility(View.VISIBLE);
                    factory.roomName2.setText(m.title);
                    // 延迟更新用户名位置
                    factory.roomName2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) factory.sendUserName2.getLayoutParams();
                            params.setMargins(factory.roomName2.getWidth(), 0, 0, 2);
                            factory.sendUserName2.setLayoutParams(params);
                        }
                    }, 1000);

                } else {
                    factory.bulletScreenRelative2.setClickable(false);// 游客不允许跳转个人资料
                    factory.roomName2.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) factory.sendUserName2.getLayoutParams();
                    params.setMargins(0, 0, 0, 2);
                    factory.sendUserName2.setLayoutParams(params);
                }

                factory.sendUserName2.setText(displayName);

                String bulletscreenText = FaceEmojiParser.replaceFaceTags(m.payload);
                factory.bulletScreenText2.setText(bulletscreenText);

                final ObjectAnimator anim = ObjectAnimator.ofFloat(factory.bulletScreenRelative2, "x", MainActivity.screenWidth, -MainActivity.screenWidth);

                animSetTwo.play(anim); // 开始显示动画
                animSetTwo.setDuration(10000L);
                animSetTwo.start();

            }
        } else {
            // Both lanes are busy: the entry waits in animFont, and the end listener added in init
            // removes and shows the head when a lane finishes.
            animFont.add(m);

        }
    }

    /**
     * 把byte转化为二进制字符串输出
     */
    public static String byte2bits(byte b) { // 查看字节二进制位
        // OR-ing 256 forces a ninth bit so the binary string always has at least nine digits, and
        // the last eight are kept. b = 5 gives "100000101" and returns "00000101"; b = -1 returns
        // "11111111".
        int z = b;
        z |= 256;
        String str = Integer.toBinaryString(z);
        int len = str.length();
        return str.substring(len - 8, len);
    }

    // Signum 1 reads the bytes as an unsigned magnitude; {0x01, 0x00} in radix 16 gives "100".
    public static String binary(byte[] bytes, int radix) {

        // 这里的1代表正数
        return new BigInteger(1, bytes).toString(radix);

    }

    // Resets the screen for the anchor now in AVConfig. isChangeRoom true drops the socket and
    // video silently and reconnects through 1141 on the work thread at the end; false keeps the
    // socket and only retargets it to the new peer id.
    private void changeRoom(boolean isChangeRoom) {

        if (headImage == null) {
            initBackImg();
        }


        // Status 1 keeps netNone from adding the no-network message.
        if (isChangeRoom) {
            netNone(1);
        }

        // Chat, gift list, bullet screens and queued bullets from the previous room are cleared
        // before the new room's state is loaded.
        factory.clearChat();
        factory.clearGifts();
        factory.hideBulletScreens();

        if (animFont != null && animFont.size() > 0) {
            animFont.clear();
        }

        // 关闭消费等级弹窗
        if (factory.balanceDialog != null) {
            factory.balanceDialog.dismiss();
        }

        // 关闭房间贡献值
        if (roomFrRankView != null) {
            roomFrRankView.reset();
        }


        factory.resetLayout();

        closeAnimation();

        if (BigGiftlist != null)
            BigGiftlist.clear();
        // closeAnimation and createAnimation bracket the BigGiftlist clear so queued effects from
        // the old room are dropped.
        createAnimation();

        // 收起右侧列表
        foldHomeAchorList();

        // 设置活动Layout隐藏
        factory.setActiveVisible(false);

        //刷新主播信息
        factory.updatePeerInfo();

        // 关注状态
        factory.checkFriendStatus(AVConfig.peerid);

        // 改变房间人数
        factory.updateCharm(AVConfig.onlineCount, 0L, -1L);

        // 重新加载房间顶部贡献信息
        factory.refreshSuperAnchor();
        // 停止动画
        factory.stopPrizeAnim();

        // 重置房间礼物动画
        factory.updateGiftReceiver();

        // 一些socket初始化内容
        if (!isChangeRoom) {
            // Same socket: routes its events to uiHandler, retargets it, and marks the new peer as
            // the main video in the adapter.
            m_Socket.setHandler(uiHandler);
            m_Socket.sendTarget(AVConfig.peerid);
            homeAchorAdapter.setMyUserId(AVConfig.peerid); // 设置主视频用户ID

            // An anchor that left the mic earlier is removed from the adapter's users before the
            // list is refreshed.
            if (downMicAchorId != 0) { // 从列表中移除已下麦的主播
                List<UserInfo> list = homeAchorAdapter.getUsers();
                Iterator<UserInfo> it = list.iterator();
                while (it.hasNext()) {
                    UserInfo info = it.next();
                    if (info.GetID().equals("" + downMicAchorId)) {
                        it.remove();
                        downMicAchorId = 0;
                    }
                }
            }

            homeAchorAdapter.notifyDataSetChanged();
            m_Socket.setMode(AVConfig.peerid); // 设置主视频
            AppStatus.inRoomIsLiving = true; // 房间状态为在播
            isLoginRoomSuccess = true;
        } else {// 换房间时重置首次初始化标记
            // A new connection will deliver a fresh 1127, and this reset lets it play entry
            // effects and replace myInfo again.
            isfristInit = true;
        }

        updateHotFlag(hot_json);

        if (!isChangeRoom) {
            factory.addSystemMessage(getString(R.string.init_step1), false);
        } else {
            factory.addSystemMessage(getString(R.string.change_room_ing), false);
        }

        // The video fragment is rebuilt for the new peer; a viewer starts playing AVConfig.PlayUrl
        // when no PK play URL is set.
        initVideoData();

        addLookRecord();

        // 退出PK状态观察
        if (pkWatcherHelper != null) {
            // PK mode is switched off and the top views shown again before destroy. The field is
            // then nulled so a later change does not reuse it.
            pkWatcherHelper.setPkMode(false);
            // PK mode is switched off and the top views shown again before destroy, then the field
            // is nulled so a later PK message creates a fresh controller.
            factory.setTopViewsHidden(false);
            pkWatcherHelper.destroy();
            pkWatcherHelper = null;
        }

        if (isChangeRoom) {
            // arg1 1 marks this 1141 as a reconnect after a room change; enterRoom drops any
            // existing socket before connecting.
            workHandler.obtainMessage(1141, 1, 0).sendToTarget();
        }


    }

    /**
     * 关闭视频
     */
    private void closeVideo() {
        // Closing before removal stops the stream first; commitAllowingStateLoss lets this run
        // even after the state was saved, and the field is nulled so callers check before use.
        LogUtil.info("LiveShowActivity", "closeVideo");
        try {
            if (mVideoFragment != null) {
                mVideoFragment.close();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(mVideoFragment);
                ft.commitAllowingStateLoss();
                mVideoFragment = null;
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * 按新分辨率缩放并居中裁剪主播图片
     */
    private Bitmap cutAnchorBitmap(Bitmap bitmap) {

        // Scales to cover the target size and crops the centre. A 360×360 bitmap for 720×1280
        // takes the larger scale 1280/360 ≈ 3.56, becomes 1280×1280, and is cropped from x = 280
        // to 720×1280.
        Matrix matrix = new Matrix();
        float scale;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float heightScale = (float) AVConfig.m_nHeight / (float) height;
        float widthScale = (float) AVConfig.m_nWidth / (float) width;
        if (heightScale > widthScale)
            scale = heightScale;
        else
            scale = widthScale;

        matrix.postScale(scale, scale);
        Bitmap tempbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                true);

        tempbmp = Bitmap.createBitmap(tempbmp, (tempbmp.getWidth() - AVConfig.m_nWidth) / 2, (tempbmp.getHeight() - AVConfig.m_nHeight) / 2, AVConfig.m_nWidth, AVConfig.m_nHeight);

        return tempbmp;
    }

    // Adding 0.5 rounds to the nearest pixel; 10dp at density 2.75 is 27.5 + 0.5 = 28.
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // 进入房间
    private boolean enterRoom() {
        // Runs off the main thread, from the work thread's 1141 and from the reconnect Timer. It
        // replaces any old socket, sets the local user, hidden flag and room credentials, then
        // connects.
        try {
            if (m_Socket != null) {
                m_Socket.setMessageHandler(null);
                m_Socket.disconnect();
                m_Socket = null;
            }
            LogUtil.info("LiveShowActivity", "房间socket连接");
            // 进入房间后创建socket连接
            m_Socket = new RoomSocket(this, uiHandler);
            m_Socket.setLocalUser(AppStatus.m_UserInfo, AVConfig.peerid, isYinShen);
            m_Socket.setCredentials(AVConfig.m_sIP, AVConfig.m_nPort, String.valueOf(AVConfig.m_nRoomID), AVConfig.userInputPassword);
            //进入房间记录开始连接时间
            enterRoomTime = System.currentTimeMillis();
            isConnectedServer = false;
            // Arms the 1542 watchdog before connecting; it checks isConnectedServer when it fires.
            uiHandler.sendEmptyMessageDelayed(1542, 10000);
            // On failure the error is uploaded and false is returned, so the caller decides
            // whether to retry.
            if (!m_Socket.connect(AVConfig.m_sIP, AVConfig.m_nPort)) {
                LogUtil.error("LiveShowActivity", "房间socket连接失败 -- " + AVConfig.m_sIP + ":" + AVConfig.m_nPort);
                // 服务器连接错误上传
                upErrorInfo(AVConfig.m_sIP, AVConfig.m_nPort, getString(R.string.enter_room_fail), 4, String.valueOf(AppStatus.MYID));

                if (System.currentTimeMillis() - enterRoomTime > 1000 * 30) {
                    enterRoomTime = 0;
                    uiHandler.obtainMessage(1132, 3, 0, "服务器连接失败，请重新进入房间").sendToTarget();
                }
                return false;
            }
            isConnectedServer = true;
            LogUtil.info("LiveShowActivity", "socket可以连接.");
            return true;
        } catch (Exception e) {
            LogUtil.error("LiveShowActivity", "enterRoom Failed.");
            return false;
        }
    }

	// The flags come from the static AVConfig, which the launching screen is expected to fill; the
	// intent itself is not read.
	private void getIntentData() {
		getIntent();
		isAnchor = AVConfig.isLive;
		isYinShen = AVConfig.isSecret;
	}

	// Builds the transparent overlay, creates the factory inside it and wires clicks;
	// NewLiveShowFactory needs isYinShen at construction.
	private void initview() {
		mainrRelativeLayout = (RelativeLayout) this.findViewById(R.id.liveshow_main);
		mainLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mainLayout.setBackgroundColor(Color.TRANSPARENT);
		mainrRelativeLayout.addView(mainLayout, layoutParams);

        findViewById(R.id.room_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anchors get the end-live confirmation first; canBackFinish returns false while
                // it is pending.
                if (canBackFinish()) {
                    finish();
                }
            }
        });
		factory = new NewLiveShowFactory(this, mainLayout, isYinShen);
		// The home button works only for viewers after room login; it toggles the on-mic list,
		// hiding top views while the list is open.
		factory.homeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLoginRoomSuccess && !isAnchor) {
					if (!isShowHome) {
						isShowHome = true;
						if (factory != null) {
							factory.setTopViewsHidden(true);
						}
						uiHandler.obtainMessage(1281).sendToTarget();
					} else {
						isShowHome = false;
						homeAchorList.clear();
						if (null != homeAchorAdapter) {
							homeAchorAdapter.getUsers().clear();
							homeAchorAdapter.notifyDataSetChanged();
						}
						factory.familyList.setVisibility(View.GONE);
						if (factory != null) {
							factory.setTopViewsHidden(false);
							factory.updateHomeAnchorText(isShowHome, homeAnchorNum);
						}
					}
				}
			}
		});
		// Tapping lane one opens the profile whose id is in the lane's tag; the current anchor's
		// own lane shows a toast instead, and anchors always get a toast.
		factory.bulletScreenRelative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAnchor) {
					ToastUtil.showResource(R.string.anchor_exception3);
				} else {
					int userId = (Integer) factory.bulletScreenRelative.getTag();
					if (userId != AVConfig.peerid)
						getAchorInfo(userId, true);
					else
						ToastUtil.showResource(R.string.user_exception1);
				}
			}
		});
		// Same as lane one for lane two, except anchors get no toast.
		factory.bulletScreenRelative2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAnchor) {
					return;
				}
				int userId = (Integer) factory.bulletScreenRelative2.getTag();
				if (userId != AVConfig.peerid)
					getAchorInfo(userId, true);
				else
					ToastUtil.showResource(R.string.user_exception1);
			}
		});
		showFloatingView = new FloatingView(this);
		roomFrRankView = new FrRankView(this);
		nextAnchorImage = (ImageView) findViewById(R.id.next_anchor_image);
	}

	// Called on room login: stops the reconnect timer, resets the attempt count and lets the
	// factory prepare its session.
	private void enterRoomSuccess() {
		LogUtil.debug("LiveShowActivity", "enterRoomSuccess");
		if (m_TimerTask != null) {
			m_TimerTask.cancel();
			m_TimerTask = null;

			m_Timer.cancel();
			m_Timer = null;
		}
		reconnectCount = 0;
		m_bLinked = true;
		if (null != factory)
			factory.prepareSession();
	}

	// Reason 2 shows a fixed text; any other reason shows the server's description and hides the
	// keyboard.
	private void failtoEnterRoom(int reason, String description) {
		// Reason 2 shows a fixed text. Any other reason shows the server's description and hides
		// the soft keyboard.
		if (reason == 2) {
			ToastUtil.showToast("登录房间失败");
		} else {
			ToastUtil.showToast(description);
			factory.toggleKeyboard(LiveShowActivity.this, false);
		}
		// Anchors release everything; viewers only drop the socket before the screen finishes.
		if (isAnchor) {
			release();
		} else {
			if (m_Socket != null) {
				m_Socket.disconnect();
				m_Socket.setMessageHandler(null);
				m_Socket = null;
			}
		}
		finish();
	}

	private void jumpEndUi() {
		LogUtil.info("LiveShowActivity", "当前主播下麦，跳出结束界面");
		factory.showEndLive();
		switchViewToPkMode(false);
		closeAnimation();
	}

	// Loads room events; Status 0 replaces activeList.
	private void getActiveList() {
		RequestParams params = new RequestParams();
		params.put("Channel", AppStatus.ChannelCode);
		String key = LiveSettings.getLiveKey();
		HttpHelper.httpGetWithParams(ApiUrls.getRoomEventUrl(), key, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int code, Header[] headers, JSONObject object) {
				super.onSuccess(code, headers, object);
				int status = object.optInt("Status");
				if (status == 0) {
					if (activeList != null && activeList.size() > 0) {
						activeList.clear();
					}
					JSONArray jsonArray = object.optJSONArray("Info");
					if (jsonArray != null && jsonArray.length() > 0) {
						long time = System.currentTimeMillis();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject info = jsonArray.optJSONObject(i);
							ActiveEntity entity = new ActiveEntity(info);
							// Kept entries are for every room (roomId 0) or this room, and started
							// and not yet ended by the local clock.
							if (entity.roomId == 0 || entity.roomId == AVConfig.m_nRoomID) {
								if (entity.startTime > 0 && time > entity.startTime) {
									if (entity.endTime > 0 && time < entity.endTime) {
										DisplayTime = entity.displayTime;
										activeList.add(entity);
									}
								}
							}
						}

						// DisplayTime holds the last kept entry's seconds; 0 becomes 2000 ms, and
						// a value such as 5 becomes 5000 ms.
						if (DisplayTime == 0) {
							DisplayTime = 2 * 1000;
						} else if (activeList.size() > 0) {
							DisplayTime = DisplayTime * 1000;
						}

						// With entries, MaxSize sets the page cycle and 1299 starts the banner.
						if (activeList.size() > 0) {
							MaxSize = activeList.size();
							if (uiHandler != null)
								uiHandler.sendEmptyMessage(1299);
						}
					}
				}
			}
		});
	}

	// Drops the socket and video, then starts reconnecting unless no network is available; in that
	// case nothing is scheduled and message 1026 later calls this again.
	private void linkServer() {
		LogUtil.info("LiveShowActivity", "linkServer");

		m_bLinked = false;

		if (m_Socket != null) {
			m_Socket.disconnect();
			m_Socket.setMessageHandler(null);
			m_Socket = null;
		}

		closeVideo();

		if (!NetworkUtils.isNetworkAvailable(this)) {
			return;
		}

		// Any earlier timer is stopped first so only one reconnect cycle runs.
		if (m_TimerTask != null) {
			m_TimerTask.cancel();
			m_TimerTask = null;
		}

		if (m_Timer != null) {
			m_Timer.cancel();
			m_Timer = null;
		}

		// 每10秒重连一次，超过10次则通知连接失败并重新计数
		m_TimerTask = new TimerTask() {
			// Runs on the Timer thread. The first ten ticks each call reConnect; the eleventh
			// posts the reconnect error and resets the counter, so the cycle repeats.
			@Override
			public void run() {
				LogUtil.debug("LiveShowActivity", "m_TimerTask count:" + reconnectCount);
				if (reconnectCount++ < 10)
					reConnect();
				else {
					uiHandler.obtainMessage(1132, 3, 0, getString(R.string.reconnect_server)).sendToTarget();
					reconnectCount = 0;
				}
			}
		};

		// Daemon timer, first tick after 2 seconds and then every 10 seconds.
		m_Timer = new Timer(true);
		m_Timer.schedule(m_TimerTask, 2000, 10000);

	}

	// Stops reconnecting, drops the socket and video and marks the room as not logged in. Status 0
	// also writes the no-network message; changeRoom passes 1.
	private void netNone(int status) {
		m_bLinked = false;
		if (m_Timer != null) {
			m_Timer.cancel();
			m_Timer = null;
		}

		if (m_TimerTask != null) {
			m_TimerTask.cancel();
			m_TimerTask = null;
		}

		if (m_Socket != null) {
			m_Socket.disconnect();
			m_Socket.setMessageHandler(null);
			m_Socket = null;
		}

		closeVideo();
		isLoginRoomSuccess = false;

		if (0 == status) {
			factory.addSystemMessage(getString(R.string.official_tip, getString(R.string.no_net)), false);
		}
	}

	/**
	 * 初始化房间内的主播列表
	 */
	private void initHomeAchorData(boolean showList) {
		// Rebuilds the on-mic list from the socket's anchor ids, keeping only ids present in the
		// user map and skipping duplicates.
		if (m_Socket == null) {
			return;
		}
		if (!homeAchorList.isEmpty()) {
			homeAchorList.clear();
		}

		if (!homeAchorMap.isEmpty()) {
			homeAchorMap.clear();
		}

		for (int i = 0; i < m_Socket.roomInfo.anchorIDList.size(); i++) {
			String userID = String.valueOf(m_Socket.roomInfo.anchorIDList.get(i).intValue());
			if (m_Socket.roomInfo.m_mapUserList.containsKey(userID)) {
				UserInfo userInfo = m_Socket.roomInfo.m_mapUserList.get(userID);
				if (!homeAchorMap.containsKey(userID))
					homeAchorMap.put(userID, userInfo);
				if (!homeAchorList.contains(userInfo)) {
					homeAchorList.add(userInfo);
				}
			}
		}
		// Removes the anchor that left the mic, once, and clears the pending id.
		for (Iterator<UserInfo> it = homeAchorList.iterator(); it.hasNext();) {
			UserInfo userInfo = it.next();
			if (userInfo.getIntID() == downMicAchorId) {
				it.remove();
				downMicAchorId = 0;
				homeAchorMap.remove(userInfo.GetID());
				break;
			}
		}
		// The adapter and its layout animation are created only the first time; later calls update
		// the existing adapter.
		if (null == homeAchorAdapter) {
			homeAchorAdapter = new AnchorListAdapter2(this, uiHandler, homeAchorList, AVConfig.peerid);
			factory.familyList.setAdapter(homeAchorAdapter);
			animation = AnimationUtils.loadAnimation(this, R.anim.list_anim);
			controller = new LayoutAnimationController(animation, 1);
			controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
			controller.setDelay(0.3f);
		} else {
			homeAchorAdapter.setMyUserId(AVConfig.peerid);
			homeAchorAdapter.setUsers(homeAchorList);
			homeAchorAdapter.notifyDataSetChanged();
		}

		homeAnchorNum = homeAchorList.size();
		if (showList) {
			factory.familyList.setVisibility(View.VISIBLE);
			factory.familyList.setLayoutAnimation(controller);
		} else {
			factory.familyList.setVisibility(View.GONE);
		}

	}

	// Short form with bigGift false. Because the sender id passed is 0, the full form labels the
	// sender as secretOne and replaces head with the upload root; price becomes THead, priceName
	// FUserName and activityName TUserName.
	private void hasEffect(int index, String head, String price, String priceName, String activityName) {
		hasEffect(false, index, head, price, 0, priceName, 0, activityName, 0, "", "", 0, 0, "", 0);
	}

	// The anchor's name comes from AVConfig, other users from the room map, and an unknown user
	// gets secretOne's name; with no socket the result is empty.
	private String getUserName(int peerId) {
		if (peerId == AVConfig.peerid) {
			return AVConfig.NikeName;
		} else if (null == m_Socket)
			return "";
		else if (m_Socket.roomInfo != null && !m_Socket.roomInfo.m_mapUserList.isEmpty() && null != m_Socket.roomInfo.m_mapUserList.get(String.valueOf(peerId))) {
			return m_Socket.roomInfo.m_mapUserList.get(String.valueOf(peerId)).m_sName;
		} else {
			return secretOne.m_sName;
		}
	}

	// Blurs the bitmap into mainrRelativeLayout's background; the returned drawable is kept as
	// headImage.
	private void freshBackImg(Bitmap bitmap) {
		headImage = JniImage.blurBitmapToView(bitmap, mainrRelativeLayout, LiveShowActivity.this);
	}

	private void initBackImg() {
		freshBackImg(initAnchorImage(AVConfig.peerHeadImg));
	}

	// Loads the anchor head synchronously; on failure it decodes the bundled background at a
	// quarter of its width and height, then crops to the video size.
	private Bitmap initAnchorImage(String peerHeadImg) {
		String imgUrl = peerHeadImg;

		if (peerHeadImg != null && !peerHeadImg.startsWith("http")) {
			imgUrl = "http://" + peerHeadImg;
		}
		Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imgUrl);
		BitmapFactory.Options bo;
		if (bitmap == null) {
			InputStream is = getResources().openRawResource(R.drawable.bg);
			bo = new BitmapFactory.Options();
			bo.inJustDecodeBounds = false;
			bo.inSampleSize = 4; // 图片宽高都缩小为原来的四分之一
			bitmap = BitmapFactory.decodeStream(is, null, bo);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		bitmap = cutAnchorBitmap(bitmap);
		return bitmap;
	}

	private GiftItemEntity getGiftItem(GiftItem gift) {
		if (gift == null)
			return null;
		for (GiftItemEntity item : AppStatus.phoneGiftList) {
			if (TextUtils.equals(item.sIndex, String.valueOf(gift.itemIndex)))
				return item;
		}
		return null;
	}

	// Two modes. Without iswelcome, types 4 and 5 play entry effects: type 4 with idx 1 to 5 or
	// 100 uses the cute entry and all others queue effect 100000 + index. With iswelcome, types 1
	// to 3 become welcome bullet screens.
	private void getUserEffect(UserInfo userInfo, Boolean iswelcome) {
		List<UserEffect> effects = userInfo.getUserEffectList();
		int len = effects.size();
		if (len <= 0) {
			return;
		}

		for (int i = 0; i < len; i++) {
			UserEffect effect = effects.get(i);
			LogUtil.debug("LiveShowActivity", "getUserEffect -- type: " + effect.itemType);
			LogUtil.debug("LiveShowActivity", "getUserEffect -- username: " + userInfo.GetName());
			if (!iswelcome && (effect.itemType == 4 || effect.itemType == 5)) {
				RoomUserSimpleInfo rom = new RoomUserSimpleInfo(userInfo, effect);
				if (effect.itemType == 4 && effect.itemIdX > 0 && (effect.itemIdX < 6 || effect.itemIdX == 100)) {
					factory.showCuteEnter(rom);
				} else {
					hasEffect(true, 100000 + effect.index, rom.headurl, "", 0, rom.nickname, rom.uid, "", 0, "", "", 0, 0, "", 0);
				}
				continue;
			}

			if (iswelcome && (effect.itemType == 1 || effect.itemType == 2 || effect.itemType == 3)) {
				SessionState message = new SessionState();
				message.errorMessage = userInfo.getM_sUserPhoto();
				message.description = userInfo.GetName();
				message.remaining = userInfo.getIntID();
				message.level = userInfo.getIntID();
				message.title = effect.itemName;
				// The welcome text differs when the user is the anchor; priority -100 sends it to
				// the welcome view of a lane.
				if (message.remaining == AVConfig.peerid)
					message.payload = getString(R.string.welcome_anchor);
				else
					message.payload = getString(R.string.welcome_user);
				message.priority = -100;
				animBulletScreen(message);
			}
		}
	}

	// Releases any earlier player before creating a new one, so only one sound plays at a time.
	private void playMusic(int id) {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = MediaPlayer.create(this, id);
		mediaPlayer.start();
	}

	// Rebuilds the video fragment. Anchors get a push fragment that startLive or leavePKVideo
	// starts later; viewers get a player that starts at once.
	private void initVideoData() {
		LogUtil.info("LiveShowActivity", "initVideoData");

		closeVideo();

		if (headImage == null)
			initBackImg();

		if (mVideoLayout == null) {
			mVideoLayout = findViewById(R.id.LiveShow_Video);
		}

		if (isAnchor) {
			mVideoFragment = new LivePushFragment();
		} else {
			mVideoFragment = LivePlayerFragment.newInstance(0, AVConfig.peerid);
			mVideoFragment.setImage(headImage);
		}

		androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.LiveShow_Video, mVideoFragment, "video");
		transaction.commitAllowingStateLoss();

		if (!isAnchor) {
			// Viewers play the PK stream when the PK controller has a play URL, otherwise the
			// room's normal URL.
			mVideoFragment.start(EmptyUtils.isNotEmpty(pkWatcherHelper) && EmptyUtils.isNotEmpty(pkWatcherHelper.getPlayUrl()) ? pkWatcherHelper.getPlayUrl() : AVConfig.PlayUrl);
		}
	}

	// Only onChangeRoom acts; it switches to the given room by fetching the anchor's details.
	private void initPkFunction() {
		if (pkWatcherHelper != null)
			return;
		pkWatcherHelper  = new LivePkController(this );
		pkWatcherHelper.setPkCallback(new PkVideoStub() {
            // pk 切换房间
            @Override
            public void onChangeRoom(int roomId) {
                getAchorInfo(roomId, true);
            }

            @Override
            public void onSetPkVideo(boolean enum_signal, String back_Url, int tempId, int toUserId, String pkToUserName, String pkToUserPhoto) {
            }

            @Override
            public void onLeavePKVideo() {
            }

            @Override
            public void onSetPkButtonState(boolean enable) {
            }

            @Override
            public void onSwitchViewToPkMode(boolean isFull) {
            }

            @Override
            public void onSetPkToUserId(int currentUserId, int toUserId) {
            }

            @Override
            public void showCocosAnimation(int type, String levelMedalUrl, String giftMedalUrl, String pkResultUrl, String backImgUrl) {
            }
        });
	}

	// Closes the PK video, shows the blurred image, and rebuilds normal video after 1 second for
	// anchors or 2 seconds for viewers.
	private void leavePKVideo() {
		if (mVideoFragment == null)
			return;

		closeVideo();

		Drawable bitmapDrawable = headImage;
		if (bitmapDrawable != null) {
			mVideoLayout.setBackground(bitmapDrawable);
		}
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initVideoData();
				if (isAnchor) {
						// initVideoData does not start an anchor's push fragment, so it is started
						// here with the normal push URL.
						mVideoFragment.start(AVConfig.PushFlowUrl);
				}
			}
		}, isAnchor ? 1000 : 2000);
	}

	// During active PK with a non-empty PK push URL that URL is used; otherwise the room's own
	// push URL.
	private String getVideoPushUrl() {
		// pk状态，分享流地址
		if (pkWatcherHelper != null && pkWatcherHelper.isPkActive() && EmptyUtils.isNotEmpty(pkWatcherHelper.getPushUrl())) {
			return pkWatcherHelper.getPushUrl();
		}
		return AVConfig.PushFlowUrl;
	}

	// IsEnding stays true while the dialog is open so canBackFinish does not reopen it;
	// leftButtonClick ends the live and rightButtonClick clears the flag.
	public void ShowEndLiveDialog() {
		IsEnding = true;
		BaseDialog dialog = new BaseDialog(this,false) {
			@Override
			public DialogInfo intiDialogInfo() {
				DialogInfo info = new DialogInfo();
				info.cancelText = LiveShowActivity.this.getString(R.string.cancel);
				info.okText = LiveShowActivity.this.getString(R.string.living_exit2);
				info.contentText = LiveShowActivity.this.getString(R.string.living_end_sure_msg);
				return info;
			}

			@Override
			public void leftButtonClick(BaseDialog dialog) {
				dialog.dismiss();
				if (m_Socket != null) {
					m_Socket.sendPeerQuery();
					m_Socket.sendPeerId();
				}
				if (factory != null) {
					factory.showEndLive();
				}
				closeVideo();
			}

			@Override
			public void rightButtonClick(BaseDialog dialog) {
				dialog.dismiss();
				LiveShowActivity.this.IsEnding = false;
			}
		};
		dialog.show();
	}

	public void ShowMoreWindows() {
		moreFactory = new LiveMorePopup(this, isAnchor);
	}

	/**
	 * 隐藏所有的展示 对话框。
	 */
	protected void CloseAllDialog() {
		if (zyDialog != null && zyDialog.isShowing()) {
			zyDialog.dismiss();
		}
		if (lineDialog != null && lineDialog.isShowing()) {
			lineDialog.dismiss();
		}
		if (moreFactory != null) {
			moreFactory.dismissPopup();
		}


	}

	// Linear scan of the socket's user list; returns null when there is no socket or the id is
	// absent.
	public UserInfo SearchUserInfo(int userId) {
		if (m_Socket != null) {
			RoomInfo roomInfo = m_Socket.roomInfo;
			if (roomInfo != null && !roomInfo.m_userList.isEmpty()) {
				for (UserInfo info : m_Socket.roomInfo.m_userList) {
					if (info != null && userId == info.getIntID()) {
						return info;
					}
				}
			}
		}
		return null;
	}
	

	// Runs on the Timer thread. It attempts a connection only while this screen is on top of
	// ActivityStack; otherwise it stops the timer.
	private void reConnect() {
		LogUtil.debug("LiveShowActivity", "m_bLinked -- " + m_bLinked);
		if(m_bLinked){
			return;
		}

		int nNetType = Utility.networkType;
		if ((ActivityStack.getTop() == this)) {

			// Network types 11 and 22 count as usable, the same test onResume applies; any other
			// type posts the no-network message and leaves the timer running.
			if (nNetType == 11 || nNetType == 22) {
				boolean bLink = enterRoom();
				if (bLink) {
					m_bLinked = true;
					uiHandler.sendMessage(uiHandler.obtainMessage(1267));
				} else {
					m_bLinked = false;
				}
				return;
			}
			String strNeterr = getString(R.string.no_net);
			uiHandler.sendMessage(uiHandler.obtainMessage(1132,	strNeterr));

		} else {
			// 不是正在运行
			if (m_TimerTask != null) {
				m_TimerTask.cancel();
				m_TimerTask = null;
			}
			if (m_Timer != null) {
				m_Timer.cancel();
				m_Timer = null;
			}
		}

	}

	// Sets the effect type, queues the animation with names and picture path, and plays it.
	private void setGiftParams(BigGiftShowBean bigGiftShowBean, int nCount, int nGoodIndex, String sName, String sPicPath) {
		bigGiftShowBean.setTpye(nCount);
		addAnimationOrder(nGoodIndex, "", "", sName, sPicPath);
		playAnimation();
	}

	private void showGiftMsg(GiftItem giftItem) {
		String full_str = getString(R.string.room_gift_msg2, giftItem.fromUserName, giftItem.toUserName,giftItem.sendNum,factory.getGiftName(giftItem.itemIndex));
		factory.addSystemMessage(full_str, true);
	}
	// Shows the box count kept in AppStatus.m_UserInfo.
	private void showLotterCount(){
		long dwTreasureBox=AppStatus.m_UserInfo.m_nUserTreasureBox;
		factory.tv_box.setText(" "+dwTreasureBox);
	}
	
	private void showSendMobMsg(String msg) {
		try {
			JSONObject jsonobject = new JSONObject(msg);
			String msgss = jsonobject.getString("sinfo");
			factory.addSystemMessage(getString(R.string.official_tip, msgss),
                    false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Remembers the item, shows the panel with its picture, stores the gift name in reserved and
	// restarts the factory's countdown.
	private void showjiehu(GiftItem jiehuItem) {
		this.jiehuItem = jiehuItem;
		LogUtil.info("LiveShowActivity", "showjiehu");
		factory.giftShowLayout.setVisibility(View.VISIBLE);
		String picName = null;
		for (GiftItemEntity entity : AppStatus.allGiftList) {
			if (Integer.valueOf(entity.sIndex).intValue() == jiehuItem.itemIndex) {
				picName = entity.sPicname;
				this.jiehuItem.reserved = entity.sItemname;
				break;
			}
		}
		imageLoader.displayImage(AppStatus.phoneGiftURL.get(picName), factory.giftIcon, AppStatus.options);
		CountDownTimer timer = factory.countdownTimer;
		if (timer != null) {
			timer.start();
		}
	}
	
	private void setBaseGiftParams(BigGiftShowBean bigGiftShowBean, int nCount, int nGoodIndex) {
		bigGiftShowBean.setTpye(nCount);
		addAnimationOrder(nGoodIndex, "", "");
		playAnimation();
	}

	private void setLargeGiftParams(BigGiftShowBean bigGiftShowBean, int nCount, int nSendId, int nReceiveId, int nGoodIndex) {
		bigGiftShowBean.setTpye(nCount);
		bigGiftShowBean.setPosition(nSendId, nReceiveId);
		addAnimationOrder(nGoodIndex, "", "");
		playAnimation();
	}


	// The head image is downloaded before the effect is queued; an empty URL or a failed download
	// uses the bundled default head instead.
	private void setLargeGiftParamsWithHeadphoto(BigGiftShowBean bigGiftShowBean, int nCount, int nUserLevel, int userIDX, int nGoodIndex, String headphoto) {
		bigGiftShowBean.setTpye(nCount);
		bigGiftShowBean.setPosition(nUserLevel, userIDX);
		if(TextUtils.isEmpty(headphoto)){
			addAnimationOrder(nGoodIndex, "assets/animation/defaulthead.png" , "");
			playAnimation();
		}else {
			final List<String> urlList = new ArrayList<String>();
			final List<String> fileNames = new ArrayList<String>();
			urlList.add(headphoto);
			fileNames.add(ImageUtil.getFileName(headphoto));
			final PictureDownloader loadPictureUtil = new PictureDownloader(urlList, fileNames);
			loadPictureUtil.startDownload();
			loadPictureUtil.setListener(new PictureDownloader.DownloadListener2() {
				@Override
				public void OnCompleted() {
					addAnimationOrder(nGoodIndex, loadPictureUtil.getImagePath(fileNames.get(0)), "");
					playAnimation();
				}

				@Override
				public void onFailure() {
					addAnimationOrder(nGoodIndex, "assets/animation/defaulthead.png" , "");
					playAnimation();
				}
			});
		}

	}

	// Viewers restart the player, which picks the PK play URL. Anchors close their video and, 200
	// ms later, add a PK fragment that pushes to the PK URL or, when that is empty, to the normal
	// push URL.
	private void setPKVideo(final boolean isPKFrom, final String channel, final int fromId, final int toId, final String videoServer, final String videoPort){
		LogUtil.debug("LiveShowActivity", "setPKVideo isAnchor = " + isAnchor);
		if (!isAnchor) {
			mVideoLayout.setBackground(headImage);
			initVideoData();
			return;
		}
		if (headImage != null) {
            mVideoLayout.setBackground(headImage);
        }
		LogUtil.debug("LiveShowActivity", "setPKVideo isPKFrom = " + isPKFrom + ", "
				+ "channel: " + channel + ", fromUserId: " + fromId + ", toUserId: " + toId);
		closeVideo();
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LogUtil.debug("LiveShowActivity", "setPKVideo pk");
				mVideoFragment = PkVideoFragment.newInstance(isPKFrom, EmptyUtils.isEmpty(videoServer),
								channel, myInfo.getIntID(), fromId, toId, videoServer);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.add(R.id.LiveShow_Video, mVideoFragment, "pk");
				transaction.commitAllowingStateLoss();
				mVideoFragment.start(EmptyUtils.isEmpty(videoServer) ? AVConfig.PushFlowUrl : videoServer);
			}
		}, 200L);
	}

	/**
	 * 是否进入PK模式开看。
	 */
	private void switchViewToPkMode(boolean bPK){
        // Creates the PK controller when missing; leaving PK mode destroys and nulls it, so the
        // next entry builds a new one.
        if (pkWatcherHelper == null) {
            initPkFunction();
        }
        if (pkWatcherHelper == null || factory == null) {
            return;
        }
		pkWatcherHelper.setPkMode(bPK);
		if (bPK) {
			factory.releasePkDialog();
			factory.setTopViewsHidden(true);
		} else {
			factory.setTopViewsHidden(false);
			pkWatcherHelper.destroy();
			pkWatcherHelper = null;
		}

	}


	// Only game id "1" is shown. The banner starts just past the right edge (a negative right
	// margin of its width) and slides left by screen width plus its width.
	private void setGameView(String strGameId, final int connUserID,
			String userNameGame, String strGameHeadImg, String strGameContext, final String gamePath, final String gameTitle) {

		LogUtil.debug("LiveShowActivity", "setGameView gameID: " + strGameId);
		if (TextUtils.isEmpty(strGameId) || !TextUtils.equals(strGameId, "1")) {
			return;
		}
		final View gameView = getLayoutInflater().inflate(R.layout.liveshow_game_show_msg, null);
		TextView userNameGames = (TextView) gameView.findViewById(R.id.game_show_go);
		TextView txtGouserNameGame = (TextView) gameView.findViewById(R.id.game_show_name);
		TextView txtGameContext = (TextView) gameView.findViewById(R.id.game_show_content);
		CircularImage txtGoHeadGame = (CircularImage) gameView.findViewById(R.id.game_show_icon);
		imageLoader.displayImage(strGameHeadImg, txtGoHeadGame, AppStatus.options);
		txtGouserNameGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				factory.showUserInfoDialog(connUserID);
			}
		});
		txtGouserNameGame.setText(userNameGame);
		txtGameContext.setText(strGameContext);

		userNameGames.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LiveShowActivity.this,
						WebViewBannerActivity.class);
				intent.putExtra("webtitle", gameTitle);
				intent.putExtra("weburl", gamePath);
				startActivity(intent);

			}
		});
		gameView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int measuredWidth= gameView.getMeasuredWidth();
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.leftMargin = -1;
		params.rightMargin = -measuredWidth;
		final RelativeLayout rlv= (RelativeLayout) factory.getContentView();
		rlv.addView(gameView,params);

		// 从右向左滑过整个屏幕，结束后移除
		final ObjectAnimator animator= ObjectAnimator.ofFloat(gameView,"translationX",-MainActivity.screenWidth-measuredWidth);
		// 5 ms per pixel travelled; a 300-pixel banner on a 1080-pixel screen takes (1080 + 300) ×
		// 5 = 6900 ms, and the view is removed when the fraction reaches 1.
		animator.setDuration((MainActivity.screenWidth+measuredWidth)*5);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (animation.getAnimatedFraction()>=1.0f){
					rlv.removeView(gameView);}
			}
		});
		animator.start();
	}

	private void showGameMsg(String gameTxt) {
		if (gameTxt != null && !TextUtils.isEmpty(gameTxt)) {
			try {
				JSONObject jsonObject = new JSONObject(gameTxt);
				String strGameHeadImg = "";
				int userID = -1;
				String userNameGame = "";
				String strGameId = "0";
				String strGameContext = "";
				String gamePath = "";
				if (jsonObject.has("HeadUrl")) {
					strGameHeadImg = jsonObject.getString("HeadUrl");
					if (!strGameHeadImg.startsWith("http")) {
						strGameHeadImg = "http://" + strGameHeadImg;
					}
				}
				if (jsonObject.has("touseridx")) {
					String strUserID = jsonObject.getString("touseridx");
					userID = Integer.parseInt(strUserID);
				}
				if (jsonObject.has("UserName")) {
					userNameGame = jsonObject.getString("UserName");
				}
				if (jsonObject.has("GameID")) {
					strGameId = jsonObject.getString("GameID");
				}
				if (jsonObject.has("GameContent")) {
					strGameContext = jsonObject.getString("GameContent");
				}
				if (jsonObject.has("GamePath")) {
					gamePath = jsonObject.getString("GamePath");
					if (!gamePath.startsWith("http")) {
						gamePath = "http://" + gamePath;
					}
				}
				String gameTitle = jsonObject.optString("GameTitle");
				setGameView(strGameId, userID, userNameGame, strGameHeadImg, strGameContext,gamePath,gameTitle);
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.info("json解析异常");
			}catch (Exception e) {
				e.printStackTrace();
				LogUtil.info("游戏信息下发异常");
			}
		}

	}

	protected void addAnimationOrder(int nGoodIndex, String sHeadUrl, String sTextHead) {
		addAnimationOrder(nGoodIndex, sHeadUrl, sTextHead,"","");
	}

	// A one-character span replaced by the hot icon drawn at 27×15dp; the drawable is loaded once
	// and reused.
	SpannableString addFirstDrawable(){
		SpannableString ss = new SpannableString("1"); 
		if(firstDrawable==null){
			firstDrawable = getResources().getDrawable(R.drawable.icon_cocos_hot);
		}
		firstDrawable.setBounds(0, 0, PixValue.dip.valueOf(27.0F),PixValue.dip.valueOf(15.0F));  
		ImageSpan imageSpan = new ImageSpan(firstDrawable,ImageSpan.ALIGN_BASELINE);  
		ss.setSpan(imageSpan, 0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		return ss;
	}

	// Copies the bean into AVConfig, marking this session as viewing, then sets the background and
	// calls changeRoom.
	private void updateAnchorInfo(LiveInfoBean bean, boolean loadHeadImage, final boolean isChangeHome) {
		if (bean == null) {
			return;
		}
		AVConfig.isLive = false;
		AVConfig.m_nRoomID = bean.roomID;
		// 根据当前线路选择服务器地址
		int yyShopCurrent = AppStatus.yyShopCurrent;
		// Server choice by line type: 1 and any unknown value use RsIP with RsPort, 2 uses WtRsIP
		// with WtRsPort, and 3 and 4 use their own addresses with RsPort; showLineDialog applies
		// the same mapping.
		if (yyShopCurrent == 1) {
			AVConfig.m_sIP = bean.RsIP;
			AVConfig.m_nPort = bean.RsPort;
		} else if (yyShopCurrent == 2) {
			AVConfig.m_sIP = bean.WtRsIP;
			AVConfig.m_nPort = bean.WtRsPort;
		} else if (yyShopCurrent == 3) {
			AVConfig.m_sIP = bean.YdIp;
			AVConfig.m_nPort = bean.RsPort;
		} else if (yyShopCurrent == 4) {
			AVConfig.m_sIP = bean.BgpIp;
			AVConfig.m_nPort = bean.RsPort;
		} else {
			AVConfig.m_sIP = bean.RsIP;
			AVConfig.m_nPort = bean.RsPort;
		}
		AVConfig.peerid = bean.userID;
		AVConfig.peerHeadImg = bean.imgHeadUrl;
		AVConfig.peerLevel = bean.baseLevel;
		AVConfig.NikeName = bean.nick;
		AVConfig.onlineCount = Long.parseLong(StringUtils2.emptyToDefault(bean.onlineCount, "0"));
		AVConfig.Domain = bean.Domain;
		AVConfig.SvIP = bean.SvIP;
		AVConfig.Videoport = bean.Videoport;
		AVConfig.VideoType = bean.VideoType;
		AVConfig.baseLevel = bean.baseLevel;
		AVConfig.livehome = bean.roomName;
		AVConfig.Npos = bean.Npos;
		AVConfig.PrivateType = bean.PrivateType;
		AVConfig.PlayUrl = bean.PlayUrl;
		if (!AVConfig.peerHeadImg.startsWith("http")) {
			AVConfig.peerHeadImg = "http://" + AVConfig.peerHeadImg;
		}
		// true downloads the head before changeRoom, using the default image on failure; false
		// reuses loadedNextImage from the swipe.
		if (loadHeadImage) {
			imageLoader.loadImage(AVConfig.peerHeadImg, AppStatus.options, new ImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					freshBackImg(bitmap);
					changeRoom(isChangeHome);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason reason) {
					initBackImg();
					changeRoom(isChangeHome);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {}

				@Override
				public void onLoadingStarted(String imageUri, View view) {}
			});
		} else {
			freshBackImg(loadedNextImage);
			changeRoom(isChangeHome);
		}
	}

	// Reloads only when the bean changed; on success or failure the image is cropped like the
	// background and shown in nextAnchorImage.
	@SuppressLint("ResourceType")
	private void updateNextImage(LiveInfoBean nextImageBean) {
		if (this.nextImageBean != nextImageBean) {
			this.nextImageBean = nextImageBean;
			if (this.nextImageBean == null) {
				return;
			}
			String imgHeadUrl = this.nextImageBean.imgHeadUrl;
			String headUrl = !imgHeadUrl.startsWith("http") ? "http://" + imgHeadUrl : imgHeadUrl;
			imageLoader.loadImage(headUrl, AppStatus.options, new ImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					loadedNextImage = cutAnchorBitmap(bitmap);
					nextAnchorImage.setImageBitmap(loadedNextImage);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason reason) {
					// 加载失败时使用默认背景
					InputStream stream = getResources().openRawResource(R.drawable.bg);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = 4;
					Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					loadedNextImage = cutAnchorBitmap(bitmap);
					nextAnchorImage.setImageBitmap(loadedNextImage);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {}

				@Override
				public void onLoadingStarted(String imageUri, View view) {}
			});
		}
	}

    // During active PK the PK fragment already streams, so nothing starts here. Anchors start
    // pushing and send the same push URL to the server.
    private void startLive() {
	    //PK模式，开播不需要启动自己的。
        if (pkWatcherHelper != null && pkWatcherHelper.isPkActive()) {
            return;
        }

        if(mVideoFragment==null){
            initVideoData();
        }

        if (isAnchor) {
            mVideoFragment.start(getVideoPushUrl());
            if (m_Socket != null) {
                LogUtil.info("LiveShowActivity", "发送开播请求socket");
                // 发送开播给服务器
                m_Socket.sendLivingUrl(getVideoPushUrl());
            }
        }
    }

	// Creates the call listener once, bound to uiHandler, which receives 1204 and 1205.
	private void startPhoneListenerService() {
        if (pCallController == null){
            pCallController = new PCallController(this, uiHandler);
        }
        if (pCallController != null) {
			pCallController.start();
		}
	}

	private void stopPhoneListenerService() {
        if (pCallController != null) {
			pCallController.stop();
		}
	}


	// Records a view of the current anchor; responses are not used.
	void addLookRecord() {
		RequestParams params = new RequestParams();
		String token = LiveSettings.getLiveKey();
		String url = ApiUrls.getAddLookUrl(AVConfig.peerid);
		HttpHelper.httpGetWithParams(url, token, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				LogUtil.debug("devlog", "onFinish");
			}
		});

	}


	// The anchor's level comes from AVConfig; other users from the room map; unknown users get 0.
	protected int getLev(int nID) {
		if (nID == AVConfig.peerid) {
			return AVConfig.baseLevel;
		}
		if (null != m_Socket) {
			RoomInfo roomInfo = null;
			roomInfo = m_Socket.roomInfo;
			if (null != roomInfo) {
				if (!roomInfo.m_mapUserList.isEmpty()) {
					UserInfo userInfo = m_Socket.roomInfo.m_mapUserList.get(String.valueOf(nID));
					if (null != userInfo) {
						return userInfo.m_nLevel;
					}
				}
			}
		}
		return 0;
	}

	// Ids below 10 and unknown users return false.
	public boolean hasUser(int ID) {
		if (ID < 10) {
			return false;
		}
		if (null == m_Socket) {
			return false;
		}
		RoomInfo roomInfo = null;
		roomInfo = m_Socket.roomInfo;
		if (null != roomInfo) {
			if (!roomInfo.m_mapUserList.isEmpty()) {
				UserInfo userInfo = m_Socket.roomInfo.m_mapUserList.get(String.valueOf(ID));
				if (null != userInfo) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(savedInstanceState);
	}


	// A fresh start builds the screen in this order: flags, layout, views, stack entry, settings,
	// user info, receiver, background, video, animation listeners and the work thread, which then
	// logs in through 1141.
	void init(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			LogUtil.info("LiveShowActivity", "devroom savedInstanceState is null");
			getIntentData();
			AppStatus.inRoomIsLiving = true;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setContentView(R.layout.activity_liveshow);
			initview();
			AppStatus.roomApplication = this;
			ActivityStack.push(this);
			createAnimation();
			initMoveGift();
			GiftAudioStatic = LiveSettings.isGiftAudioOn();
			initUserInfo();
			addLookRecord();
			startPhoneListenerService();
			// onDestroy unregisters this receiver only when it was registered here.
			if (isAnchor) {
				registerReceiver(mHomeKeyEventReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
				isHomeReceiverRegistered = true;
			}
			initBackImg();
			initVideoData();
			// 弹幕动画结束后播放队列中的下一条
			Animator.AnimatorListener fontListener = new Animator.AnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animator) {
					if (animFont != null && animFont.size() > 0) {
						SessionState state = animFont.remove(0);
						animBulletScreen(state);
					}
				}

				@Override
				public void onAnimationCancel(Animator animator) {}

				@Override
				public void onAnimationRepeat(Animator animator) {}

				@Override
				public void onAnimationStart(Animator animator) {}
			};
			animSet.addListener(fontListener);
			animSetTwo.addListener(fontListener);
			// 全站礼物动画结束后播放队列中的下一条
			animSetWorld.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animator) {
					if (giftWorld != null && giftWorld.size() > 0) {
						animWorldBulletScreen(giftWorld.remove(0), true);
					}
				}

				@Override
				public void onAnimationCancel(Animator animator) {}

				@Override
				public void onAnimationRepeat(Animator animator) {}

				@Override
				public void onAnimationStart(Animator animator) {}
			});
			workThread = new HandlerThread("work_thread");
			workThread.start();
			workHandler = new Handler(workThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					workThreadHandleMessage(msg);
				}
			};
			workHandler.sendMessage(workHandler.obtainMessage(1141));
			return;
		}
		// 被系统回收后恢复时，重新启动应用
		LogUtil.info("LiveShowActivity", "devroom savedInstanceState is not null");
		ToastUtil.showResource(R.string.room_init_exception);
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(launchIntent);
		finish();
	}

	void initMoveGift() {
		// A quarter of the screen height, later scaled for effect offsets.
		offsetY = getResources().getDisplayMetrics().heightPixels / 4;
	}

	// secretOne is the placeholder for hidden users, with id "0" and level 0; myInfo starts from
	// the stored profile.
	void initUserInfo() {
		secretOne.SetID("0");
		secretOne.SetName(getString(R.string.secret_user));
		secretOne.SetLevel(0);
		secretOne.setSependLevel(0);
		UserInformation instance = UserInformation.getInstance();
		myInfo.SetID("" + instance.getUserId());
		myInfo.SetName(instance.getNickName());
		myInfo.SetLevel(instance.getBaseLevel());
		myInfo.setSependLevel(instance.getConsumptionLevel());
		myInfo.setM_sUserPhoto(instance.getHeadImage());
	}


	// A one-character span replaced by the number-one icon drawn at 10×19dp.
	SpannableString addOneDrawable() {
		SpannableString str = new SpannableString("1");
		if (null == oneDrawable) {
			oneDrawable = getResources().getDrawable(R.drawable.icon_cocos_num1);
		}
		oneDrawable.setBounds(0, 0, PixValue.dip.valueOf(10), PixValue.dip.valueOf(19));
		ImageSpan imgspan = new ImageSpan(oneDrawable, ImageSpan.ALIGN_BASELINE);
		str.setSpan(imgspan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return str;
	}

	/**
	 * When animSetWorld.isRunning() is true the item is queued in giftWorld and replayed by the end
	 * listener set up in init, in arrival order. Otherwise it is shown now.
	 */
	public void animWorldBulletScreen(final GiftItem giftItem, boolean showNext) {
		if (!animSetWorld.isRunning()) {
			final int gift_id = giftItem.itemIndex;
			int subUserId = giftItem.fromUserId;
			int targetUserId = giftItem.toUserId;
			String subUserName = subUserId == 0 ? secretOne.m_sName : giftItem.fromUserName;
			String targetUserName = giftItem.toUserName;
			int amount = giftItem.sendNum;

			factory.sendWorldUserName.setText(subUserName);
			String sIconUrl = null;
			String giftName = null;
			for (GiftItemEntity info : AppStatus.allGiftList) {
				int index = Integer.valueOf(info.sIndex);
				if (index == giftItem.itemIndex) {
					sIconUrl = info.sPicname;
					giftName = info.sItemname;
					break;
				}
			}
			// The banner needs a known picture URL; otherwise the gift becomes a chat line, with
			// fixed names for items 2001 and 2002.
			if (AppStatus.phoneGiftURL.containsKey(sIconUrl)) {
				factory.receiveWorldUserName.setText(targetUserName);
				imageLoader.displayImage(AppStatus.phoneGiftURL.get(sIconUrl), factory.worldImage, AppStatus.options);
				factory.showGiftNumText.setText(Html.fromHtml(getNumImage(String.valueOf(amount)), imageGetter, null));
				factory.worldBulletLayout.setVisibility(View.VISIBLE);

				ObjectAnimator anim = ObjectAnimator.ofFloat(factory.worldBulletLayout, "x", MainActivity.screenWidth, -MainActivity.screenWidth);
				animSetWorld.play(anim);
				animSetWorld.setDuration(10 * 1000l);
				animSetWorld.start();
			} else {

				UserInfo subUser = subUserId == 0 ? secretOne : SearchUserInfo(giftItem.fromUserId);
				UserInfo targetUser = SearchUserInfo(giftItem.toUserId);
				if (gift_id == 2001) {
					giftName = getString(R.string.room_gift_spaceship);
				} else if (gift_id == 2002) {
					giftName = getString(R.string.room_gift_cruise_missile);
				}
				String strContent = getString(R.string.room_gift_msg1, subUserName, targetUserName, amount, giftName);
				factory.addUsersMessage(strContent, new UserInfo[]{subUser, targetUser}, 2, 0);
			}
		} else {
			giftWorld.add(giftItem);
		}
	}


	// Closes the on-mic list if open, clearing the list, resetting the count text and showing the
	// top views.
	public void foldHomeAchorList() {
		if (isShowHome) {
			isShowHome = false;
			factory.updateHomeAnchorText(isShowHome, homeAnchorNum);
			homeAchorList.clear();
			if (homeAchorAdapter != null) {
				homeAchorAdapter.getUsers().clear();
				homeAchorAdapter.notifyDataSetChanged();
			}
			factory.familyList.setVisibility(View.GONE);
			if (factory != null) {
				factory.setTopViewsHidden(false);
			}
		}
	}

	// Fetches the user's details; only code 1 with a liveRoomInfo that is neither empty nor the
	// text "null" leads to a room switch.
	public void getAchorInfo(int anchorId, final boolean isChangeHome) {
		RequestParams params = new RequestParams();
		String token = LiveSettings.getLiveKey();
		HttpHelper.httpGetWithParams(ApiUrls.getUserDetailUrl(anchorId), token, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ToastUtil.showResource(R.string.change_room_fail);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 1) {
						JSONObject data = response.getJSONObject("data");
						if (!data.getString("liveRoomInfo").equals("null")
								&& !TextUtils.isEmpty(data.getString("liveRoomInfo"))) {
							JSONObject roomInfo = new JSONObject(data.getString("liveRoomInfo"));
							LiveInfoBean bean = new LiveInfoBean(roomInfo);
							LogUtil.debug("LiveShowActivity", "主播信息获取成功开始进房间");
							updateAnchorInfo(bean, true, isChangeHome);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {}
		});
	}

	// Needs at least two entries and the current bean in the list. Going back from index 0 gives
	// null; going forward from the last entry wraps to 0, so with three entries index 2 moves to
	// 0. AVConfig.bean is updated only when the swipe commits.
	LiveInfoBean getNextAnchor(boolean previous) {
		if (AVConfig.showList != null && AVConfig.bean != null && AVConfig.showList.size() >= 2) {
			AVConfig.liveSlidePos = AVConfig.showList.indexOf(AVConfig.bean);
			int liveSlidePos = AVConfig.liveSlidePos;
			if (liveSlidePos < 0) {
				return null;
			}
			if (previous) {
				if (liveSlidePos == 0) {
					return null;
				}
				liveSlidePos--;
				AVConfig.liveSlidePos = liveSlidePos;
				return AVConfig.showList.get(AVConfig.liveSlidePos);
			}
			if (liveSlidePos >= AVConfig.showList.size() - 1) {
				AVConfig.liveSlidePos = 0;
				return AVConfig.showList.get(0);
			}
			AVConfig.liveSlidePos++;
			return AVConfig.showList.get(AVConfig.liveSlidePos);
		}
		return null;
	}


	// Builds a diagnostic JSON of addresses, room and app info and sends it over the socket on
	// every outcome; WAN details are added only when the IP service answers code 0.
	void getItInfo(final int subUserId, final int targetUserId) {
		itInfo = new JSONObject();
		try {
			itInfo.put("mainIp", AppStatus.mainIp);
			itInfo.put("firstVideoIp", AppStatus.firstVideoIp);
			itInfo.put("curVideoIp", AppStatus.curVideoIp);
			itInfo.put("rate", 0);
			itInfo.put("roomID", AVConfig.m_nRoomID + "");
			itInfo.put("roomIp", AVConfig.m_sIP + ":" + AVConfig.m_nPort);
			itInfo.put("VideoPort", AVConfig.Videoport);
			itInfo.put("resolution", "540*960");

			if (m_Socket != null && !m_Socket.serverIps.isEmpty()) {
				JSONArray iplist = new JSONArray();
				for (int i = 0; i < m_Socket.serverIps.size(); i++){
					iplist.put(m_Socket.serverIps.get(i));
				}

				itInfo.put("iplist",iplist);
			}

			JSONObject app = new JSONObject();
			PackageManager manager = getPackageManager();
			ApplicationInfo info = manager.getApplicationInfo(getPackageName(), 0);
			String appName = (String) manager.getApplicationLabel(info);
			app.put("appName", appName);
			app.put("appBuildVersion", AppStatus.versionName);
			app.put("appVersion", AppStatus.versionName);
			app.put("pVer", Build.VERSION.RELEASE);
			app.put("pModel", Build.MODEL);
			app.put("pName", Build.BRAND);
			app.put("ptype", "Android");
			itInfo.put("appInfo", app);
			RequestParams params = new RequestParams();
			String url = ApiUrls.getIpInfoUrl() + "myip";
			HttpHelper.httpGetWithParams(url, "", params, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					if (m_Socket != null)
						m_Socket.sendGbText(itInfo.toString(), subUserId, targetUserId, 1);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					LogUtil.debug("getIp", "response: " + response);
					if (null != response && response.optInt("code") == 0) {
						JSONObject data = response.optJSONObject("data");
						if (null != data) {
							try {
								JSONObject wan = new JSONObject();
								wan.put("region", data.optString("region"));
								wan.put("isp", data.optString("isp"));
								wan.put("city", data.optString("city"));
								wan.put("ip", data.optString("ip"));
								itInfo.put("WanIpInfo", wan);
							} catch (JSONException e) {
								LogUtil.logException(e);
							}
						}
					}
					if (m_Socket != null)
						m_Socket.sendGbText(itInfo.toString(), subUserId, targetUserId, 1);

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					if (m_Socket != null)
						m_Socket.sendGbText(itInfo.toString(), subUserId, targetUserId, 1);
				}
			});
		} catch (Exception e) {
			LogUtil.logException(e);
		}

	}

	// Builds HTML with the 'x' image followed by one image per character; "12" gives x, 1 and 2.
	// An empty string returns null.
	public String getNumImage(String num) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<img src='");
		buffer.append(numMap.get(Character.valueOf('x')));
		buffer.append("'/>");
		if (!TextUtils.isEmpty(num)) {
			for (char c : num.toCharArray()) {
				buffer.append("<img src='");
				buffer.append(numMap.get(Character.valueOf(c)));
				buffer.append("'/>");
			}
			return buffer.toString();
		}
		return null;
	}

	// Our own egg shows the "you" text; gifts are listed as count, unit and name joined by commas.
	void colorEggInfoShow(ColorEgg info){
		LogUtil.debug("LiveShowActivity", "colorEggInfoShow " + info);
		String name = info.userId == UserInformation.getInstance().getUserId() ?
			  getString(R.string.lucky_award_you):
			  info.userName;
		StringBuffer buffer = new StringBuffer();
		for(int i=0; i<info.gifts.size(); i++){
			if (i > 0) buffer.append(", ");
			SimpleGiftInfo giftInfo = info.gifts.get(i);
			buffer.append(giftInfo.numer + giftInfo.unit);
			buffer.append(giftInfo.name);
		}
		String content = getString(R.string.color_egg_send_msg, name, info.eggName, buffer.toString());
		if(factory != null){
			factory.addSystemMessage(content, true);
		}
	}


	@Override
	protected void onPause() {
		LogUtil.info("LiveShowActivity", "onPause " + (null != mVideoFragment));
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Tears down video, PK controller and the rest through release, stops the floating view
		// and unregisters the receiver if it was registered.
		LogUtil.info("LiveShowActivity", "onDestroy");
		AppStatus.roomApplication = null;
		ActivityStack.finishActivity(this);
		if (null != mVideoFragment) {
			mVideoFragment.close();
		}
		if(pkWatcherHelper != null){
			pkWatcherHelper.destroy();
			pkWatcherHelper = null;
		}
		if (null != factory) {
			release();
		}
		if (null != showFloatingView) {
			showFloatingView.stopThread();
		}
		if (null != headImage) {
			headImage.setCallback(null);
			headImage = null;
		}
		if (isHomeReceiverRegistered) {
			unregisterReceiver(mHomeKeyEventReceiver);
			isHomeReceiverRegistered = false;
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 refreshes our balance and level from the server.
		if (requestCode == 1) {
			if (null == m_Socket) {
				return;
			}
			requestPersonal(Integer.parseInt(m_Socket.userInfo.GetID()));
		} 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press of an anchor opens the end-live confirmation instead of leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!canBackFinish()) {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	boolean canBackFinish() {
		if (isAnchor && !IsEnding) {
			ShowEndLiveDialog();
			return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		LiveSendContentDialog.onPermissionResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// sendHostLeaveOrBackTip sets isAnchorLeave, so it is cleared after sending the back
		// state.
		if (isAnchor && isAnchorLeave) {
			sendHostLeaveOrBackTip(1);
			if (mVideoFragment != null) {
				mVideoFragment.resume();
				LogUtil.debug("LiveShowActivity", "onResume " + (mVideoFragment != null));
			}
			isAnchorLeave = false;
		}

		if (null != factory) {
			LoadingDialog loadingDialog = factory.shareHelper.loadingDialog;
			if (null != loadingDialog) {
				loadingDialog.dismiss();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		}

		// After the first room login, a lost link is retried on resume when the network is usable.
		if (!isfristInit && !m_bLinked) {
			int networkType = Utility.networkType;
			if (networkType == 11 || networkType == 22) { // 处于网络可用状态
				LogUtil.debug("LiveShowActivity", "网络恢复后重连服务器");
				linkServer();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(android.os.Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtil.debug("LiveShowActivity", "devone on onSaveInstanceState 1");
		// Stores the room parameters; init relaunches the app on any restore.
		outState.putBoolean("isAnchor", isAnchor);
		outState.putInt("Npos", AVConfig.Npos);
		outState.putString("Domain", AVConfig.Domain);
		outState.putString("SvIP", AVConfig.SvIP);
		outState.putInt("m_nRoomID", AVConfig.m_nRoomID);
		outState.putString("m_sIP", AVConfig.m_sIP);
		outState.putInt("peerid", AVConfig.peerid);
		outState.putInt("VideoType", AVConfig.VideoType);
		outState.putInt("Videoport", AVConfig.Videoport);
		outState.putString("userInputPassword", AVConfig.userInputPassword);
		outState.putString("peerHeadImg", AVConfig.peerHeadImg);
		outState.putString("NikeName", AVConfig.NikeName);
		outState.putLong("onlineCount", AVConfig.onlineCount);
		outState.putInt("baseLevel", AVConfig.baseLevel);
		outState.putString("livehome", AVConfig.livehome);
		outState.putLong("intimacyDay", AVConfig.intimacyDay);
	};

	@Override protected void onStart() {
		// Viewers refresh whether they follow the anchor each time the screen becomes visible.
		if (factory != null && !isAnchor) {// 非主播调用
			factory.checkFriendStatus(AVConfig.peerid);
		}
		super.onStart();
	}

	@Override protected void onStop() {
		LogUtil.debug("LiveShowActivity", "onStop " + (mVideoFragment != null));
		// Sends the leave state for anyone with a socket; the call also marks isAnchorLeave, and
		// onResume sends the back state only for anchors.
		sendHostLeaveOrBackTip(0);
		super.onStop();
	}

	@Override public boolean onTouchEvent(MotionEvent event) {
		// Ignored until room login. On down the on-mic list folds and tracking resets.
		if (!isLoginRoomSuccess) return false;
		switch ((event.getAction() & MotionEvent.ACTION_MASK)) {
		case MotionEvent.ACTION_DOWN:
			LogUtil.debug("onTouchEvent", "ACTION_DOWN");
			foldHomeAchorList();
			lastX = event.getX();
			lastY = event.getY();
			startMove = DeviceInfo.dpToPx(5);
			moveDirection = 0;
			nextLiveInfo = null;
			nextImageBean = null;
			touchTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_MOVE:
			dx = event.getX() - lastX;
			dy = event.getY() - lastY;
			// Viewers' vertical drags beyond the threshold pick a neighbour once per drag:
			// dragging down uses the previous anchor with the image entering from the top,
			// dragging up the next one from the bottom.
			if (!isAnchor && Math.abs(dy) >= startMove && moveDirection >= 0) {// 只有观众才有上下滑动
				tempDistance = nextAnchorImage.getHeight();
				if (dy >= startMove) {
					if (nextLiveInfo == null) {
						// 向下滑动
						nextLiveInfo = getNextAnchor(true);
						// No previous anchor: the drag is passed on with no movement.
						if (nextLiveInfo == null) return super.onTouchEvent(event);
					}
					moveDirection = 2;
					if (nextAnchorImage.getVisibility() == View.GONE) {
						nextAnchorImage.setY(-tempDistance);
						nextAnchorImage.setBackgroundResource(R.drawable.defaulthead);
						nextAnchorImage.setVisibility(View.VISIBLE);
					}
					updateNextImage(nextLiveInfo);
					nextAnchorImage.setY(-tempDistance + dy);
					mainrRelativeLayout.setY(dy);
				} else {
					if (nextLiveInfo == null) {
						// 向上滑动
						nextLiveInfo = getNextAnchor(false);
						// No next anchor: a toast says there is no more data.
						if (nextLiveInfo == null) {
							ToastUtil.showResource(R.string.refresh_nomoredata);
							return super.onTouchEvent(event);
						}
					}
					moveDirection = 1;
					if (nextAnchorImage.getVisibility() == View.GONE) {
						nextAnchorImage.setY(tempDistance);
						nextAnchorImage.setBackgroundResource(R.drawable.defaulthead);
						nextAnchorImage.setVisibility(View.VISIBLE);
					}
					updateNextImage(nextLiveInfo);
					nextAnchorImage.setY(tempDistance + dy);
					mainrRelativeLayout.setY(dy);
				}
			} else {
				// Horizontal drags: right slides the UI away when shown, left brings it back when
				// cleared.
				if (Math.abs(dx) >= startMove && moveDirection <= 0) {
					if (dx >= startMove && !isClearShow) {
						moveDirection = -2;
						mainLayout.setX(dx);
					} else if (dx <= -startMove && isClearShow) {
						moveDirection = -1;
						mainLayout.setX(mainLayout.getWidth() + dx);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Anchors, horizontal drags and drags without a neighbour go to the horizontal
			// handling.
			if (isAnchor || moveDirection <= 0 || nextLiveInfo == null) {// 向左右滑动
				if (moveDirection < 0) {
					dx = event.getX() - lastX;
					tempDistance = DeviceInfo.dpToPx(80);
					// Beyond 80dp the swipe toggles clear mode with a 500 ms slide; shorter drags
					// spring back over 200 ms to the current state.
					if (isClearShow && dx < -tempDistance) {
						ObjectAnimator animator = ObjectAnimator.ofFloat(mainLayout, "translationX", new float[] {
								mainLayout.getX(), 0
						});
						animator.setDuration(500);
						animator.start();
						isClearShow = false;
					} else if (!isClearShow && dx > tempDistance) {
						ObjectAnimator animator = ObjectAnimator.ofFloat(mainLayout, "translationX", new float[] {
								mainLayout.getX(), mainLayout.getWidth()
						});
						animator.setDuration(500);
						animator.start();
						isClearShow = true;
						if (giftwindows != null) giftwindows.dismiss();
						if (kingwindows != null) kingwindows.dismiss();
					} else {
						if (!isClearShow) {
							ObjectAnimator animator = ObjectAnimator.ofFloat(mainLayout, "translationX", new float[] {
									mainLayout.getX(), 0
							});
							animator.setDuration(200);
							animator.start();
						} else {
							ObjectAnimator animator = ObjectAnimator.ofFloat(mainLayout, "translationX", new float[] {
									mainLayout.getX(), mainLayout.getWidth()
							});
							animator.setDuration(200);
							animator.start();
						}
					}
				}
			} else {// 上下滑动
				dy = mainrRelativeLayout.getY();
				tempDistance = DeviceInfo.dpToPx(80);
				touchTime = System.currentTimeMillis() - touchTime;
				// A downward drag past 80dp held over 100 ms slides both views and, at the end,
				// switches to the neighbour using loadedNextImage.
				if (dy > tempDistance && touchTime > 100 && moveDirection == 2) {
					AnimatorSet animatorSet = new AnimatorSet();
					animatorSet.addListener(new AnimatorListenerAdapter() {

						@Override public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							mainrRelativeLayout.setY(0);
							updateAnchorInfo(AVConfig.bean = nextLiveInfo, false, true);
						}
					});
					ObjectAnimator animator = ObjectAnimator.ofFloat(nextAnchorImage, "translationY", new float[] {
							nextAnchorImage.getY(), 0
					});
					ObjectAnimator animatorMain = ObjectAnimator.ofFloat(mainrRelativeLayout, "translationY", new float[] {
							dy, MainActivity.screenHeight
					});
					animatorSet.play(animator).with(animatorMain);
					animatorSet.setDuration(200);
					animatorSet.start();
				} else if (dy < -tempDistance && touchTime > 100 && moveDirection == 1) {
					AnimatorSet animatorSet = new AnimatorSet();
					animatorSet.addListener(new AnimatorListenerAdapter() {

						@Override public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							mainrRelativeLayout.setY(0);
							updateAnchorInfo(AVConfig.bean = nextLiveInfo, false, true);
						}
					});

					ObjectAnimator animator = ObjectAnimator.ofFloat(nextAnchorImage, "translationY", new float[] {
							nextAnchorImage.getY(), 0
					});
					ObjectAnimator animatorMain = ObjectAnimator.ofFloat(mainrRelativeLayout, "translationY", new float[] {
							mainrRelativeLayout.getY(), -MainActivity.screenHeight
					});
					animatorSet.play(animator).with(animatorMain);
					animatorSet.setDuration(200);
					animatorSet.start();
				} else {
					ObjectAnimator animator = ObjectAnimator.ofFloat(mainrRelativeLayout, "translationY", new float[] {
							mainrRelativeLayout.getY(), 0
					});
					animator.setDuration(200);
					animator.start();

					float imageY = nextAnchorImage.getY();
					float imageHeight = nextAnchorImage.getHeight();
					float scrollTo = dy > 0 ? -nextAnchorImage.getHeight() : (imageHeight);
					ObjectAnimator animatorImage = ObjectAnimator.ofFloat(nextAnchorImage, "translationY", new float[] {
							imageY, scrollTo
					});
					animatorImage.setDuration(200);
					animatorImage.addListener(new AnimatorListenerAdapter() {

						@Override public void onAnimationEnd(Animator animation) {
							nextAnchorImage.setImageResource(android.R.color.transparent);
							nextAnchorImage.setVisibility(View.GONE);
							super.onAnimationEnd(animation);
						};
					});
					animatorImage.start();
				}
			}
			// Clears all drag state so the next gesture starts fresh.
			lastX = 0f;
			lastY = 0f;
			dx = 0f;
			dy = 0f;
			startMove = 0;
			moveDirection = 0;
			tempDistance = 0;
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	// Tears everything down and nulls handlers, socket, timer, queues and animation sets; later
	// code must check them for null.
	void release() {
		factory.destroy();
		factory.stopPrizeAnim();

		if (workHandler != null) {
			workHandler.removeCallbacksAndMessages(null);
			workHandler = null;
		}
		if (workThread != null) {
			workThread.quit();
			workThread = null;
		}
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler = null;
		}

		// 断开房间服务器
		if (m_Socket != null) {
			m_Socket.disconnect();
			m_Socket.setMessageHandler(null);
			m_Socket = null;
		}

		// 关闭视频
		try {
			closeVideo();
			stopPhoneListenerService();

		} catch (Exception e) {}

		if (m_TimerTask != null) {
			m_TimerTask.cancel();
			m_TimerTask = null;
		}
		if (m_Timer != null) {
			m_Timer.cancel();
			m_Timer = null;
		}

		// 释放动画
		closeAnimation();
		if (null != animSet) {
			animSet.cancel();
			animSet = null;
		}

		if (null != animFont) {
			animFont.clear();
			animFont = null;
		}

		if (null != animSetWorld) {
			animSetWorld.cancel();
			animSetWorld = null;

		}

		if (null != giftWorld) {
			giftWorld.clear();
			giftWorld = null;
		}

	}

	public void setCamera() {
		isCameraFront = !isCameraFront;
		if (mVideoFragment != null) {
			mVideoFragment.switchCamera(isCameraFront);
		}
	}

	// Flash works only with the rear camera; the front camera shows a toast and the state is kept.
	public void setFlash() {
		if (isCameraFront) {
			ToastUtil.showResource(R.string.camera_open_flash_fail);
		} else {
			IsFlashOpen = !IsFlashOpen;
			if (mVideoFragment != null) {
				mVideoFragment.switchFlash(IsFlashOpen);
			}
		}
	}

	public void setJingXiang() {
		isMirroron = !isMirroron;
	}

	public void setFilter() {
		IsFilterOpen = !IsFilterOpen;
	}

	// Code 1 updates the socket's user balance from Crystal and the level from BaseLevel.
	public void requestPersonal(int peerId) {
		RequestParams params = new RequestParams();
		String key = LiveSettings.getLiveKey();
		HttpHelper.httpGetWithParams(ApiUrls.getUserDetailUrl(peerId), key, params, new JsonHttpResponseHandler() {

			@Override public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ToastUtil.showResource(R.string.no_net);
			}

			@Override public void onFinish() {
				Log.i("devtwo", "onFinish");
			}

			@Override public void onStart() {
				super.onStart();
			}

			@Override public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int code = response.getInt("code");
					if (code == 1) {
						JSONObject object = response.getJSONObject("data");
						m_Socket.userInfo.SetUserCash(object.getLong("Crystal"));
						m_Socket.userInfo.SetLevel(object.getInt("BaseLevel"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void sendCloseLineMic(int otherRoomID, int talkID, int userID, int otherUserID) {
		if (null != m_Socket) {
			m_Socket.sendPkRequest(otherRoomID, talkID, userID, 0);
		}
	}

	/**
	 * 发送礼物
	 */
	public boolean sendItem(int userid, GiftItemEntity item, int count) {
		// Gifts to the anchor need a live room, id 0 is rejected, and a socket is required;
		// logged-out users get the login dialog.
		if (userid == AVConfig.peerid && !AppStatus.inRoomIsLiving) {
			ToastUtil.showResource(R.string.anchor_leave);
			return false;
		}

		if (userid == 0) {
			ToastUtil.showResource(R.string.anchor_id_fail);
			return false;
		}

		if (m_Socket == null) {
			ToastUtil.showResource(R.string.no_net);
			return false;
		}

		if (AppStatus.isLogined) {
			try {
				int type = Integer.parseInt(item.TypeDB);

				// Routing by TypeDB: 200 and 300 luxury; 400 and 410 only to the anchor or on-mic
				// anchors; 100 sends the drawing data; all others confer with the show_present
				// preference, true by default.
				if (type == 200 || type == 300) {
					m_Socket.sendLuxuryItem(Integer.valueOf(item.sIndex), userid, count, 0);
				} else if (type == 400 || type == 410) {
					if (userid != AVConfig.peerid && !m_Socket.roomInfo.anchorIDList.contains(userid)) {
						ToastUtil.showResource(R.string.anchor_not_live_no_send);
					} else {
						m_Socket.sendGift(Integer.valueOf(item.sIndex), userid, count, 0);
					}
				} else if (type == 100) {// 涂鸦礼物
					m_Socket.sendCompressedData(Integer.valueOf(item.sIndex), userid, count, item.getDrawGift().getBytes());
				} else {
					boolean isClear = getSharedPreferences("happy88Properties", MODE_PRIVATE).getBoolean("show_present", true);
					m_Socket.sendConferItem(Integer.valueOf(item.sIndex), userid, count, isClear);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			try {
				//发送礼物友盟统计
				HashMap<String, String> map = new HashMap<String, String>();
				// Analytics event with the name and count; its failures do not affect the result.
				map.put("name", "" + item.sItemname);
				map.put("quantity", "" + count);
				MobclickAgent.onEvent(this, "item_send", map);
			} catch (Exception e) {}
			return true;
		} else {
			Login(1);
		}
		return false;
	}

	// Same checks as sendItem, always sending the current jiehuItem through the confer path.
	public boolean sendJiehu(int userid, int count) {
		if (userid == AVConfig.peerid && !AppStatus.inRoomIsLiving) {
			ToastUtil.showResource(R.string.anchor_leave);
			return false;
		}

		if (userid == 0) {
			ToastUtil.showResource(R.string.anchor_id_fail);
			return false;
		}

		if (m_Socket == null) {
			ToastUtil.showResource(R.string.no_net);
			return false;
		}

		if (AppStatus.isLogined) {
			try {
				boolean isClear = getSharedPreferences("happy88Properties", MODE_PRIVATE).getBoolean("show_present", true);
				m_Socket.sendConferItem(Integer.valueOf(jiehuItem.itemIndex), userid, count, isClear);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			try {
				//发送礼物友盟统计
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", "" + jiehuItem.data);
				map.put("quantity", "" + count);
				MobclickAgent.onEvent(this, "item_send", map);
			} catch (Exception e) {}
			return true;
		} else {
			Login(1);
		}
		return false;
	}

	/**
	 * 连麦
	 */
	public void sendLineMic(int roomid, int userID, int touserID, int islive) {
		if (m_Socket != null) {
			m_Socket.sendConnectType(touserID, roomid, userID, 1, islive);
		}

	}

	// Only with a socket: sends the state and marks isAnchorLeave for onResume.
	public void sendHostLeaveOrBackTip(int type) {
		if (m_Socket != null) {
			m_Socket.sendUserState(type);
			isAnchorLeave = true;
		}
	}

	public void setGiftAudio() {
		GiftAudioStatic = !GiftAudioStatic;
		LiveSettings.setGiftAudioOn(GiftAudioStatic);
		if (GiftAudioStatic) factory.addSystemMessage(getString(R.string.room_awards_audio_open), false);
		else factory.addSystemMessage(getString(R.string.room_awards_audio_closed), false);
	}
    // Stores the new box count and adds the cash reward locally; valueC 1 also plays effect
    // 201100.
    protected void showAwardMsg(ByteCodec.ThreeBlobRecord box) {
        AppStatus.m_UserInfo.m_nUserTreasureBox = box.valueA;
        if (null != m_Socket && null != m_Socket.userInfo) {
            m_Socket.userInfo.m_nUserCash += box.valueB;
        }
        String txt;
        try {
            if(box.nameIdx != UserInformation.getInstance().getUserId()) {
                txt = getString(R.string.award_message, new String(box.nameA, "UTF-8"),  box.nameIdx, box.valueC, box.valueB);
            } else {
                txt = getString(R.string.award_message1, box.valueC, box.valueB);
            }
        } catch (UnsupportedEncodingException e) {
            txt = "";
            e.printStackTrace();
        }

        if(box.valueC == 1) {
            hasEffect(201100);
        }

        factory.addSystemMessage(txt, true);
    }

    public void showBeauty(){
        new BeautyDialogFragment().showDialog(getSupportFragmentManager(),(BaseBeautyFragment)mVideoFragment);
    }

    // The gift always enters the list when known. Its chat line appears when broadcast is allowed
    // and value × count exceeds AppStatus.showgiftNB, such as 100 × 10 = 1000 over a 500
    // threshold; unknown gifts get the line whenever broadcast is allowed.
    protected void showGiftItem(GiftItem welcome, boolean showInBroadCast) {
        GiftItemEntity gi = getGiftItem(welcome);
        if (gi != null) {
            welcome.itemValue = Integer.valueOf(gi.sItemvalue);
            factory.addGift(welcome);
            long nbValue = (long) welcome.itemValue * welcome.sendNum;
            LogUtil.debug("LiveShowActivity", "showGiftItem value = " + nbValue);
            //送礼价值超过阈值，飘屏
            if (showInBroadCast && nbValue > AppStatus.showgiftNB) {
                addChatGift(welcome);
            }
        } else {
            if (showInBroadCast) {
                addChatGift(welcome);
            }
        }
    }

    // The popup is inflated once and reused; each call updates the text and position.
    void showKingWindows(BigGiftShowBean kin) {
        if (null == kingwindows) {
            View popView = getLayoutInflater().inflate(R.layout.kingam, null);
            kingname = (TextView) popView.findViewById(R.id.giftcontent);
            kingwindows = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, PixValue.dip.valueOf(29));
            kingwindows.setFocusable(false);
            ColorDrawable bd = new ColorDrawable(Color.TRANSPARENT);
            kingwindows.setBackgroundDrawable(bd);
            kingwindows.setAnimationStyle(R.style.movegift_popwindow_anim_style);
        }
        kingname.setText(kin.getUserNameCnt());
        kingwindows.showAtLocation(mainLayout, Gravity.CENTER,
                kin.offsetX, kin.offsetY);
    }


    // The dialog is created once with the line type at that moment. Confirming sets the address
    // like updateAnchorInfo and reconnects through 1141 on the work thread.
    public void showLineDialog() {
        if (lineDialog == null) {
            lineDialog = new LineSelectDialog(LiveShowActivity.this, lineType) {
                @Override
                public void clickSure(int type) {
                    LiveShowActivity.this.lineType = type;
                    LiveInfoBean lib = AVConfig.bean;
                    if (lib == null) {
                        this.dismiss();
                        return;
                    }
                    if (type == 1) {
                        AVConfig.m_sIP = lib.RsIP;
                        AVConfig.m_nPort = AVConfig.bean.RsPort;
                    } else if (type == 2) {
                        AVConfig.m_sIP = lib.WtRsIP;
                        AVConfig.m_nPort = AVConfig.bean.WtRsPort;
                    }else if (type == 3) {
                        AVConfig.m_sIP = lib.YdIp;
                        AVConfig.m_nPort = AVConfig.bean.RsPort;
                    }else if (type == 4) {
                        AVConfig.m_sIP = lib.BgpIp;
                        AVConfig.m_nPort = AVConfig.bean.RsPort;
                    } else {
                        AVConfig.m_sIP = lib.RsIP;
                        AVConfig.m_nPort = AVConfig.bean.RsPort;
                    }

                    this.dismiss();
                    workHandler.obtainMessage(1141, 1, 0).sendToTarget();
                }
            };
            lineDialog.show();
        } else {
            lineDialog.show();
        }
    }


    /**
     * 接收PK邀请-15S超时
     */
    public void showPkInviteDialog(final ByteCodec.LargeRecordExt data) {
        // Left button sends id 1 and right sends id 0; after 15 seconds the dialog closes without
        // sending a reply.
        final String userName = new String(Base64.decode(CommonUtil.bytesToString(data.nameA), Base64.DEFAULT));
        final Dialog invitePkDialog = new BaseDialog(LiveShowActivity.this, false) {
            @Override
            public void leftButtonClick(BaseDialog dialog) {
                dialog.dismiss();
                if (null != m_Socket) {
                    data.id = 1;
                    m_Socket.replyPkInvite(data);
                }
            }

            @Override
            public DialogInfo intiDialogInfo() {
                final DialogInfo info = new DialogInfo();
                info.cancelText = getString(R.string.string_pk_btn_invite_accept);
                info.okText = getString(R.string.string_pk_btn_invite_refuse);
                info.contentText = getString(R.string.string_pk_btn_invite_title, userName);
                return info;
            }

            @Override
            public void rightButtonClick(BaseDialog dialog) {
                dialog.dismiss();
                if (null != m_Socket && null != data) {
                    data.id = 0;
                    m_Socket.replyPkInvite(data);
                }
            }
        };
        if (!invitePkDialog.isShowing()) {
            invitePkDialog.show();
        }
        mainLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (invitePkDialog != null && invitePkDialog.isShowing()) {
                    invitePkDialog.dismiss();
                }
            }
        }, 15 * 1000);

    }


    //显示送礼浮动横幅
    void showPopWindows(BigGiftShowBean gi) {
        // Popup inflated once; each call rebinds content, colour, background and sender before
        // showing it at the bean's offset.
        if (null == giftwindows) {
            View popView = getLayoutInflater().inflate(R.layout.giftam, null);
            vMoveContent = (TextView) popView.findViewById(R.id.giftcontent);
            vMoveUsername = (TextView) popView.findViewById(R.id.giftsender);
            giftwindows = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, PixValue.dip.valueOf(42));
            giftwindows.setFocusable(false);
            ColorDrawable bd = new ColorDrawable(Color.TRANSPARENT);
            giftwindows.setBackgroundDrawable(bd);
            giftwindows.setAnimationStyle(R.style.movegift_popwindow_anim_style);
        }
        vMoveContent.setText(gi.getGiftCnt());
        vMoveContent.setTextColor(gi.getContentColor());
        vMoveContent.setBackgroundResource(gi.getBGimg());
        vMoveUsername.setText("");
        vMoveUsername.append(gi.getUserNameCnt());

        giftwindows.showAtLocation(mainLayout, Gravity.CENTER, gi.offsetX, gi.offsetY);
    }



    public void showSearchUserDialog() {
        if (searchUserDialog == null) {
            searchUserDialog = new SearchUserDialog(this);
        }
        searchUserDialog.show();
    }


    // The dialog is created once with the first target and gift; later calls reopen it.
    public void showZYDialog(final int nToUserID, final int giftid) {
        if (zyDialog == null) {
            zyDialog = new GiftMessageDialog(this) {
                @Override
                public void clickSure(String message) {
                    if (null != m_Socket) {
                        m_Socket.sendBase64Data(AVConfig.m_nUserID, nToUserID, 1, message, giftid);
                    }
                }
            };
            zyDialog.show();
        } else {
            zyDialog.show();
        }
    }

    // Plays effect 600 with sender, target, count, message and room from the JSON.
    protected void showZYGift(String body) {
        try {
            JSONObject p = new JSONObject(body);
            hasEffect(false, 600, p.optString("szFHead"), p.optString("szTHead"), p.optInt("itemnum"), p.optString("FUserName"), p.optInt("nFIdx"), p.optString("TUserName"), p.optInt("nTIdx"), p.optString("Adv"), "", p.optInt("roomidx"), 0, "", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void showceishenDanmu(BigGiftShowBean curog){
        factory.bigGiftView.show(curog);
    }


    public void playAnimation() {
    }

    protected void closeAnimation() {
    }

    public void createAnimation() {
    }

    public void addAnimationOrder(int itemIndex, String fromHeadUrl, String toHeadUrl, String fromName, String toName) {

    }

    private void updateHotFlag(String value) {

    }


    @Override
    public void upErrorInfo(String url, int statusCode, String bodyStr, int type, String targetId) {
        JSONObject object = new JSONObject();
        String base64 = "";
        try {
            object.put("url", url);
            object.put("port", statusCode);
            object.put("error", bodyStr);
            object.put("ver", AppStatus.versionCode);
            object.put("requestType", "android");
            object.put("roomip", AVConfig.bean.RsIP + "," + AVConfig.bean.WtRsIP + "," + AVConfig.bean.YdIp + "," + AVConfig.bean.BgpIp);

            object.put("network", AppStatus.yyShopCurrent);
            object.put("tesp", AppStatus.mainIp);
            base64 = Base64.encodeToString(object.toString().getBytes("UTF-8"), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("id", targetId);
        params.put("info", base64);
        HttpHelper.httpGetWithParams(ApiUrls.getAddExceptionUrl(), params, new JsonHttpResponseHandler() {


        });
    }


    // Runs on the work thread. 1141 logs in; failure while a network type is known asks the UI
    // thread to relink through 1133, success loads activities, and the face config is loaded once
    // when empty.
    protected void workThreadHandleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 1031:
                    break;
                case 1141: {   //登陆房间
                    if (!enterRoom()) {
                        LogUtil.error("LiveShowActivity", "登录房间失败");
                        if (Utility.networkType > 0) {
                            uiHandler.sendMessage(uiHandler.obtainMessage(1133));
                        }
                    } else {
                        getActiveList();
                    }

                    if (FaceEmojiParser.faceMap.isEmpty()) {
                        factory.loadFaceConfig();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void hasEffect(int itemIndex) {
        hasEffect(itemIndex, "", "", "", "");
    }

    // Ids of zero or less return null without searching.
    public GiftItemEntity getGiftItem(int szIndex) {
        if (szIndex <= 0) {
            return null;
        }
        List<GiftItemEntity> list = AppStatus.phoneGiftList;
        for (GiftItemEntity gi : list) {
            if (TextUtils.equals(gi.sIndex, String.valueOf(szIndex))) {
                return gi;
            }
        }
        return null;
    }

    // Builds a BigGiftShowBean for an effect and appends it to BigGiftlist. Items without a cocos
    // id are dropped. Relative heads get the upload root, and sender id 0 is shown as secretOne.
    public void hasEffect(boolean bigGift, int itemIndex, String FHead, String THead, int itemnum, String FUserName, int nFIdx, String TUserName, int nTIdx, String Adv, String uFlag, int rIdx,
                          int multiple, String rName, int iAdv) {

        LogUtil.debug("LiveShowActivity", "hasEffect m_nItemIndex --- " + itemIndex);
        int cocosId = ObjectStore.getCocosId(itemIndex);
        LogUtil.debug("LiveShowActivity", "hasEffect cocosId --- " + cocosId);
        if (cocosId <= 0) {
            LogUtil.error("LiveShowActivity", "hasEffect cocosId 不对");
            return;
        }
        BigGiftShowBean bgsb = new BigGiftShowBean();
        if (!TextUtils.isEmpty(FHead) && !FHead.startsWith("http")) {
            FHead = ApiUrls.getUploadRoot() + FHead;
        }

        if (!TextUtils.isEmpty(THead) && !THead.startsWith("http")) {
            THead = ApiUrls.getUploadRoot() + THead;
        }
        String toUserIdx;
        if (nFIdx == 0) {
            bgsb.setUserNameCnt(secretOne.m_sName);
            FHead = ApiUrls.getUploadRoot();
        } else {
            bgsb.setUserNameCnt(FUserName + "[" + nFIdx + "]");
        }
        bgsb.setHeadImage(FHead);

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // Long recipient names are cut: "abcdefgh" with id 7 becomes "abcde...[7]".
        if (TUserName.length() > 6) {
            toUserIdx = TUserName.substring(0, 5) + "..." + "[" + nTIdx + "]";
        } else {
            toUserIdx = TUserName + "[" + nTIdx + "]";
        }
        ssb.append(getString(R.string.room_effect_fragment1, toUserIdx));

        ssb.append(addOneDrawable());

        if (Utility.isChineseLocale()) {
            ssb.append(uFlag);
        } else {
            ssb.append(" ");
        }

        ssb.append(Adv);
        // Big gifts drop the text. Cocos 220 sits higher: with offsetY 480 it uses -288, others
        // -160.
        if (bigGift) {
            ssb.clear();
            bgsb.setUserNameCnt(FUserName + "(" + nFIdx + ")");
            if (cocosId == 220) {
                setLargeGiftParamsWithHeadphoto(bgsb, 13,
                        0, (-offsetY) * 3 / 5, cocosId, FHead);
            } else {
                setLargeGiftParamsWithHeadphoto(bgsb, 11,
                        0, (-offsetY) / 3, cocosId, FHead);
            }
        } else {
            // Each item picks an effect type and a position from offsetY; unknown items use type
            // 40 at the default position.
            switch (itemIndex) {
                case 201:
                    setLargeGiftParams(bgsb, 2,
                            0, offsetY / 3, cocosId);
                    break;
                case 203:
                case 208:
                case 210:
                case 211:
                case 212:
                case 501:
                case 503:
                    setLargeGiftParams(bgsb, 1,
                            0, -offsetY, cocosId);
                    break;
                case 204:
                case 502:
                case 504:
                    setLargeGiftParams(bgsb, 4,
                            0, -offsetY, cocosId);
                    break;
                case 207:
                case 303:
                case 20210:
                    setLargeGiftParams(bgsb, 0,
                            0, -offsetY, cocosId);
                    break;
                case 209:
                case 20213:
                    setLargeGiftParams(bgsb, 5,
                            0, -offsetY, cocosId);
                    break;
                case 600: {
                    bgsb.setTpye(20);
                    ssb.clear();
                    String hkdocString = iAdv == 1 ? secretOne.m_sName : FUserName + "(" + nFIdx + ")";
                    String gotoUsername = TUserName + "(" + nTIdx + ")";
                    String htx = getString(R.string.decree_from, hkdocString) + Adv;
                    setGiftParams(bgsb, 2, cocosId,
                            getString(R.string.decree_to,
                                    gotoUsername), htx);
                    break;
                }
                // Lucky-win float: type 98, which giftPlayStartRunnable sends to the big-gift
                // view; hidden winners show the secret id.
                case 201000:
                    bgsb.setTpye(98);
                    bgsb.setUserNameCnt(FUserName + "(" + nFIdx + ")");
                    ssb.clear();
                    bgsb.setMultiple(multiple);
                    if (nFIdx == 0) {
                        rName = getString(R.string.secret_id);
                    } else {
                        rName = "" + nFIdx;
                    }

                    if (Utility.isChineseLocale() &&
                            FUserName != null && FUserName.length() > 6) {
                        TUserName = FUserName.substring(0, 5)
                                + "...";
                    } else {
                        TUserName = FUserName;
                    }

                    ssb.append(getString(R.string.winner_float_tip1, TUserName, rName, Adv));
                    setBaseGiftParams(bgsb, 98,
                            cocosId);
                    break;
                case 201100:
                    bgsb.setTpye(20);
                    setBaseGiftParams(bgsb, 20, cocosId);
                    break;
                case 201200:
                case 201300:
                    LogUtil.debug("LiveShowActivity", "hasEffect PK特效");
                    bgsb.setTpye(30);
                    setLargeGiftParamsWithHeadphoto(bgsb, 30, 0, -offsetY, cocosId, FHead, THead);
                    break;
                case 40005:
                    int calibrator = PixValue.dip.valueOf(50);
                    ssb.clear();
                    ssb.append(getString(R.string.room_effect_fragment2, toUserIdx));

                    ssb.append(addFirstDrawable());

                    ssb.append(getString(R.string.room_effect_fragment3));
                    setLargeGiftParamsWithHeadphoto(bgsb, 5,
                            calibrator, 0, cocosId, FHead, THead);

                    break;
                case 40006:
                    setLargeGiftParamsWithHeadphoto(bgsb, 3,
                            0, -offsetY, cocosId, FHead, THead);
                    break;
                case 40007:
                    setLargeGiftParams(bgsb, 3,
                            0, -offsetY / 2, cocosId);
                    break;
                case 40008:
                    setLargeGiftParams(bgsb, 5,
                            0, -offsetY / 2, cocosId);
                    break;
                case 40009:
                    setLargeGiftParamsWithHeadphoto(bgsb, 99,
                            0, -offsetY, cocosId, FHead, THead);
                    break;
                default:
                    bgsb.setTpye(40);
                    setBaseGiftParams(bgsb, 40,
                            cocosId);
                    break;
            }
        }

        bgsb.setGiftCnt(ssb);

        BigGiftlist.add(bgsb);
    }


    // Downloads both heads only when both URLs are set; otherwise, or on failure, both use the
    // default head.
    private void setLargeGiftParamsWithHeadphoto(final BigGiftShowBean gb, int gpt, int px, int py,
                                                 final int giftId, final String FHead, final String THead) {
        gb.setTpye(gpt);
        gb.setPosition(px, py);
        if (!TextUtils.isEmpty(FHead) && !TextUtils.isEmpty(THead)) {
            final List<String> downLoadUrls = new ArrayList<>();
            final List<String> loadedNameList = new ArrayList<>();
            downLoadUrls.add(FHead);
            downLoadUrls.add(THead);
            loadedNameList.add(ImageUtil.getFileName(FHead));
            loadedNameList.add(ImageUtil.getFileName(THead));
            final PictureDownloader loadPictureUtil = new PictureDownloader(downLoadUrls, loadedNameList);
            loadPictureUtil.startDownload();
            loadPictureUtil.setListener(new PictureDownloader.DownloadListener2() {
                @Override
                public void OnCompleted() {
                    LogUtil.debug("LiveShowActivity", "OnCompleted");
                    addAnimationOrder(giftId,
                            loadPictureUtil.getImagePath(loadedNameList.get(0)),
                            loadPictureUtil.getImagePath(loadedNameList.get(1)));
                    playAnimation();
                }

                @Override
                public void onFailure() {
                    LogUtil.debug("LiveShowActivity", "OnCompleted");
                    addAnimationOrder(giftId, "assets/animation/defaulthead.png",
                            "assets/animation/defaulthead.png");
                    playAnimation();
                }
            });
        } else {
            addAnimationOrder(giftId, "assets/animation/defaulthead.png",
                    "assets/animation/defaulthead.png");
            playAnimation();
        }

    }

    class SearchUserDialog extends InputDialog {


        public SearchUserDialog(Context context) {
            super(context);
        }

        /**
         * Only digit strings are searched; overflow or an unknown id shows the not-in-room toast.
         */
        @Override
        public void clickSure(CharSequence inputString) {
            if (!TextUtils.isEmpty(inputString)) {
                String userIdxString = null;
                userIdxString = inputString.toString().trim();
                if (TextUtils.isDigitsOnly(userIdxString)) {
                    int userIdx;
                    try {
                        userIdx = Integer.parseInt(userIdxString);
                    } catch (NumberFormatException e) {
                        ToastUtil.showResource(R.string.user_not_in);
                        return;
                    }
                    UserInfo userInfo = SearchUserInfo(userIdx);
                    if (userInfo != null) {
                        factory.showUserInfoDialog(userIdx);
                    } else {
                        ToastUtil.showResource(R.string.user_not_in);
                    }
                }
            }
        }

        @Override
        public DialogInfo setDialogInfo() {
            final DialogInfo dialogInfo = this.dialogInfo == null ? new DialogInfo() : this.dialogInfo;
            dialogInfo.title = getString(R.string.user_search_title);
            dialogInfo.content = getString(R.string.user_search_content);
            dialogInfo.hint = "";
            return dialogInfo;
        }

    }

}
