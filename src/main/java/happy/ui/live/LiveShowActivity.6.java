package happy.ui.live;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zalveren.live.R;

import lib.image.loader.core.ImageLoader2;

import happy.application.ActivityStack;
import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.ColorEgg;
import happy.entity.GiftItemEntity;
import happy.entity.LiveInfoBean;
import happy.entity.RoomInfo;
import happy.entity.SimpleGiftInfo;
import happy.entity.UserInfo;
import happy.entity.UserInformation;
import happy.socket.GiftItem;
import happy.socket.RoomSocket;
import happy.socket.SessionState;
import happy.ui.base.BaseActivity;
import happy.ui.base.BasePlayerFragment;
import happy.ui.main.MainActivity;
import happy.util.ApiUrls;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.LogUtil;
import happy.util.PixValue;
import happy.util.ToastUtil;
import happy.view.AnchorListAdapter2;
import happy.view.NewLiveShowFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进入直播间
 */

@SuppressLint("HandlerLeak")
public class LiveShowActivity extends BaseActivity {


	static final HashMap<Character, Integer> numMap = new HashMap<Character, Integer>();

	public static boolean isAnchor = true;
	public RoomSocket m_Socket = null;
	public NewLiveShowFactory factory;

	private BasePlayerFragment mVideoFragment;
	private LivePkController pkWatcherHelper;

	int offsetY;
	private Animation animation;
	private AnimatorSet animSetTwo = new AnimatorSet();
	private AnimatorSet animSet = new AnimatorSet();
	private List<SessionState> animFont = Collections.synchronizedList(new ArrayList<SessionState>());
	private AnimatorSet animSetWorld = new AnimatorSet();
	private List<GiftItem> giftWorld = new ArrayList<GiftItem>();

	ImageLoader2 imageLoader = ImageLoader2.getInstance();
	private Drawable headImage = null;
	
	// 底部家族观众列表逻辑
	public boolean isShowHome = false;
	private int homeAnchorNum = 0;
	public AnchorListAdapter2 homeAchorAdapter = null;
	public List<UserInfo> homeAchorList = new ArrayList<UserInfo>();

	public UserInfo secretOne = new UserInfo();
	public UserInfo myInfo = new UserInfo();

	// 是否已经结束直播
	boolean IsEnding = false;
	boolean GiftAudioStatic = true;
	JSONObject itInfo = null;


	/**
	 * Fire and forget: the reply is only passed to the base handler and logged on finish.
	 */
	void addLookRecord() {
		RequestParams params = new RequestParams();
		String token = LiveSettings.getToken();
		String url = ApiUrls.getLookRecordUrl(AVConfig.peerid);
		HttpHelper.request(url, token, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
				super.onSuccess(arg0, arg1, arg2);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2, JSONObject arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2, JSONArray arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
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


	/**
	 * Your own id is answered from AVConfig without the socket. Users not in the room list, or no
	 * socket or room, give level 0.
	 */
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

	/**
	 * Ids below 10 are never treated as room users.
	 */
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


	private Handler workHandler;
	// 后台工作线程，消息交给 workThreadHandleMessage 处理
	private HandlerThread workThread;


	void init(Bundle savedInstanceState) {
		// A non-null state means the activity was recreated by the system. The room is not
		// rebuilt; the app's launch activity is started with CLEAR_TOP and this one finishes.
		if (savedInstanceState == null) {
			LogUtil.info("LiveShowActivity", "devroom savedInstanceState is null");
			getIntentData();
			AppStatus.inRoomIsLiving = true;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setContentView(R.layout.activity_liveshow);
			initview();
			AppStatus.roomApplication = this;
			ActivityStack.add(this);
			createAnimation();
			initMoveGift();
			GiftAudioStatic = LiveSettings.isGiftAudioOn();
			initUserInfo();
			addLookRecord();
			startPhoneListenerService();
			// isAnchor is static and is also read in onDestroy to unregister this receiver, so it
			// must hold the same value at both points.
			if (isAnchor) {
				registerReceiver(mHomeKeyEventReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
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
			animSet.a(fontListener);
			animSetTwo.a(fontListener);
			// 全站礼物动画结束后播放队列中的下一条
			animSetWorld.a(new Animator.AnimatorListener() {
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
			// start() must come before getLooper(), which returns null for a thread that is not
			// alive.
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
		ToastUtil.show(R.string.room_init_exception);
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(launchIntent);
		finish();
	}

	void initMoveGift() {
		// A quarter of the screen height, for example 1920 px gives 480.
		offsetY = getResources().getDisplayMetrics().heightPixels / 4;
	}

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


	/**
	 * The drawable is loaded once and reused. Each call places it over the single character "1" at
	 * 10 by 19 dip, aligned to the baseline.
	 */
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

	Drawable oneDrawable;

	/**
	 * When animSetWorld.b() is true the item is queued in giftWorld and replayed by the end
	 * listener set up in init, in arrival order. Otherwise it is shown now.
	 */
	public void animWorldBulletScreen(final GiftItem giftItem, boolean showNext) {
		if (!animSetWorld.b()) {
			final int gift_id = giftItem.giftId;
			int subUserId = giftItem.fromUserId;
			int targetUserId = giftItem.toUserId;
			// A sender id of 0 matches secretOne, whose id is set to "0" in initUserInfo.
			String subUserName = subUserId == 0 ? secretOne.m_sName : giftItem.fromUserName;
			String targetUserName = giftItem.toUserName;
			int amount = giftItem.giftNum;

			factory.worldGiftSenderName.setText(subUserName);
			String sIconUrl = null;
			String giftName = null;
			// Every sIndex must parse as an int, or Integer.valueOf throws NumberFormatException.
			for (GiftItemEntity info : AppStatus.allGiftList) {
				int index = Integer.valueOf(info.sIndex);
				if (index == giftItem.giftId) {
					sIconUrl = info.sPicname;
					giftName = info.sItemname;
					break;
				}
			}
			// Gifts whose icon is in phoneGiftURL get the sliding banner. Its x runs from one
			// screen width to minus one screen width, so it crosses the whole screen. Other gifts
			// become a chat line instead.
			if (AppStatus.phoneGiftURL.containsKey(sIconUrl)) {
				factory.worldGiftReceiverName.setText(targetUserName);
				imageLoader.displayImage(AppStatus.phoneGiftURL.get(sIconUrl), factory.worldGiftIcon, AppStatus.options);
				factory.worldGiftNum.setText(Html.fromHtml(getNumImage(String.valueOf(amount)), imageGetter, null));
				factory.worldGiftLayout.setVisibility(View.VISIBLE);

				ObjectAnimator anim = ObjectAnimator.ofFloat(factory.worldGiftLayout, "x", MainActivity.screenWidth, -MainActivity.screenWidth);
				animSetWorld.a(anim);
				animSetWorld.a(10 * 1000l);
				animSetWorld.c();
			} else {

				UserInfo subUser = subUserId == 0 ? secretOne : SearchUserInfo(giftItem.fromUserId);
				UserInfo targetUser = SearchUserInfo(giftItem.toUserId);
				// Ids 2001 and 2002 take their names from string resources, overriding any name
				// found in allGiftList.
				if (gift_id == 2001) {
					giftName = getString(R.string.room_gift_spaceship);
				} else if (gift_id == 2002) {
					giftName = getString(R.string.room_gift_cruise_missile);
				}
				String strContent = getString(R.string.room_gift_msg1, subUserName, targetUserName, amount, giftName);
				factory.addChatMessage(strContent, new UserInfo[]{subUser, targetUser}, 2, 0);
			}
		} else {
			giftWorld.add(giftItem);
		}
	}


	/**
	 * Does nothing unless the list is showing. Clears both homeAchorList and the adapter's own
	 * list, because they are held separately.
	 */
	public void foldHomeAchorList() {
		if (isShowHome) {
			isShowHome = false;
			factory.updateHomeAnchor(isShowHome, homeAnchorNum);
			homeAchorList.clear();
			if (homeAchorAdapter != null) {
				homeAchorAdapter.getDataList().clear();
				homeAchorAdapter.notifyDataSetChanged();
			}
			factory.homeAnchorLayout.setVisibility(View.GONE);
			if (factory != null) {
				factory.setRoomControlsVisible(true);
			}
		}
	}

	public void getAchorInfo(int anchorId, final boolean isChangeHome) {
		RequestParams params = new RequestParams();
		String token = LiveSettings.getToken();
		HttpHelper.request(ApiUrls.getAnchorInfoUrl(anchorId), token, params, new JsonHttpResponseHandler() {
			// Only this failure overload shows the change-room toast.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ToastUtil.show(R.string.change_room_fail);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Only code 1 counts as success. Other codes and parse errors end silently,
					// with no toast.
					if (response.getInt("code") == 1) {
						JSONObject data = response.getJSONObject("data");
						// liveRoomInfo arrives as a JSON string and is parsed again. The literal
						// text "null" and the empty string are both treated as no live room.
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

	/**
	 * Needs at least two anchors and the current bean in showList, else null. The position is
	 * recomputed from indexOf on every call and written back to AVConfig.liveSlidePos. Going
	 * forward wraps past the end (size 3, at index 2, next gives index 0), but going back stops at
	 * index 0 and returns null.
	 */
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


	/**
	 * itInfo is a field, so a second call before the IP lookup returns replaces it. Each callback
	 * sends whatever itInfo holds at that moment.
	 */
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
			// The report is sent on success and on both failure overloads, so it goes out whether
			// or not the lookup works. WanIpInfo is added only when the reply has code 0 and a
			// data object.
			HttpHelper.request(url, "", params, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
					super.onFailure(arg0, arg1, arg2, arg3);
					if (m_Socket != null)
						m_Socket.sendGbText(itInfo.toString(), subUserId, targetUserId, 1);
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
					super.onSuccess(arg0, arg1, arg2);
					LogUtil.debug("getIp", "response: " + arg2);
					if (null != arg2 && arg2.optInt("code") == 0) {
						JSONObject data = arg2.optJSONObject("data");
						if (null != data) {
							try {
								JSONObject wan = new JSONObject();
								wan.put("region", data.optString("region"));
								wan.put("isp", data.optString("isp"));
								wan.put("city", data.optString("city"));
								wan.put("ip", data.optString("ip"));
								itInfo.put("WanIpInfo", wan);
							} catch (JSONException e) {
								LogUtil.error(e);
							}
						}
					}
					if (m_Socket != null)
						m_Socket.sendGbText(itInfo.toString(), subUserId, targetUserId, 1);

				}

				@Override
				public void onFailure(int arg0, Header[] arg1, Throwable arg2, JSONObject arg3) {
					super.onFailure(arg0, arg1, arg2, arg3);
					if (m_Socket != null)
						m_Socket.sendGbText(itInfo.toString(), subUserId, targetUserId, 1);
				}
			});
		} catch (Exception e) {
			LogUtil.error(e);
		}

	}

	/**
	 * Builds one img tag for the 'x' key, then one per character of num: "25" gives three tags,
	 * for 'x', '2' and '5'. An empty or null num returns null rather than the lone 'x' tag.
	 */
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

	/**
	 * Your own egg shows the "you" string in place of the name. Gifts are joined with ", ", each
	 * as number, unit and name.
	 */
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
		LogUtil.info("LiveShowActivity", "onDestroy");
		// Cleared here so that nothing still reads AppStatus.roomApplication after this activity
		// is destroyed.
		AppStatus.roomApplication = null;
		ActivityStack.remove(this);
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
		if (null != headImage) {
			// Clearing the callback detaches the drawable from any view, so it no longer holds it.
			headImage.setCallback(null);
			headImage = null;
		}
		if (isAnchor) {
			unregisterReceiver(mHomeKeyEventReceiver);
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 reloads the socket user's personal data. GetID must hold a numeric id, or
		// parseInt throws.
		if (requestCode == 1) {
			if (null == m_Socket) {
				return;
			}
			requestPersonal(Integer.parseInt(m_Socket.userInfo.GetID()));
		} 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false here skips super, so the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!canBackFinish()) {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * An anchor still live gets the end-live dialog and cannot leave by back. Viewers, or an
	 * anchor whose show has ended, may leave.
	 */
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
		LivePermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

}
