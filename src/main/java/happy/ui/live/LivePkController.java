/*
 * Runs the PK (two-party battle) overlay of a live room. It receives room packets from the
 * EventBus on the main thread (init, invite, reply, status, cash, end) and turns them into a local
 * PK state. A one-second countdown runs from that state, and view changes go out through an
 * optional PkVideoStub callback. AVConfig.peerid is compared with each side's user id to decide
 * which side's name, cash and follow button face this screen. The constructor finds the views and
 * registers on the EventBus, so the activity layout must already exist. destroy stops the
 * countdown and unregisters.
 */
package happy.ui.live;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.Base64;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.dialog.BaseDialog;
import happy.entity.AVConfig;
import happy.entity.ChatContentReceived;
import happy.entity.PkInitInfo;
import happy.entity.PkReply;
import happy.entity.UserInformation;
import happy.event.ChatEvent;
import happy.event.ExtendedEvent;
import happy.event.PayloadEvent;
import happy.event.TargetEvent;
import happy.socket.ByteCodec;
import happy.socket.RoomBufferWorker;
import happy.ui.main.MainActivity;
import happy.util.ApiUrls;
import happy.util.CommonUtil;
import happy.util.DateUtil2;
import happy.util.EmptyUtils;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.LogUtil;
import happy.util.StringUtils2;
import happy.util.ToastUtil;
import happy.util.Utility;
import happy.view.PKProgressBar;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * clear only resets session fields and leaves any pending countdown tick in place; destroy also
 * drops the callback, the tick and the EventBus subscription.
 */
public class LivePkController implements ResourceHolder {

	private String logTag = LivePkController.class.getSimpleName();

	private View mainView;

	private ConstraintLayout rootLayout;
	private FrameLayout videoContainer;
	private PKProgressBar progressBar;
	ImageView attentionIcon;
	private Group timeGroup;
	private ImageView countdownIcon;
	private TextView countdownText;
	private TextView userInfoText;
	private View otherUserView;
	private View jumpView;

	private Activity activity;
	private ConstraintSet constraintSetShow;
	private ConstraintSet constraintSetHide;

	static int STATE_PK = 1;
	static int STATE_PUNISH = 2;
	/**
	 * Evaluates to 3, which matches the "3 ends" status value in packet 1627, so the idle state
	 * doubles as the ended state.
	 */
	static int STATE_IDLE = STATE_PK + STATE_PUNISH;

	private int pkState = STATE_IDLE;
	/**
	 * Milliseconds left in the current phase; setPkState sets it and countdownRunnable lowers it
	 * by 1000 per tick, so it can go to zero or below.
	 */
	private long countdownMillis = 0;

	private String opponentName = "";
	private int myUserId;

	private String fromUserName;
	private String toUserName;

	/**
	 * Created lazily on the first setPkState call, so it binds to the thread of that call, which
	 * is the main thread when state comes from onEvent.
	 */
	private Handler handler;

	/**
	 * isPushUrlEmpty reads only pushUrl for an anchor and only playUrl for a viewer.
	 */
	private String pushUrl;
	private String playUrl;

	/**
	 * True while the PK layout is applied; setPkMode ignores requests that match it.
	 */
	private boolean pkMode;

	private static long PK_DURATION_MS;
	private static long PUNISH_DURATION_MS;

	// PK 阶段 7 分钟，惩罚阶段 3 分钟，测试环境相同
	static {
		boolean isTest = AppStatus.isTEST;
		// Besides setting the PK countdown, this value splits elapsed seconds between the PK and
		// punish phases in setPkState.
		PK_DURATION_MS = 420000L;
		boolean isTestPunish = AppStatus.isTEST;
		PUNISH_DURATION_MS = 180000L;
	}

	/**
	 * Each tick is posted exactly one second apart and re-posts itself while time remains, so only
	 * one tick is ever pending after setPkState.
	 */
	private Runnable countdownRunnable = new Runnable(){
		@Override
		public void run(){
			// Subtracting before display means a phase set to 5000 shows 0:04 on its first tick,
			// one second after it starts.
			countdownMillis -= 1000;

			countdownText.setText(DateUtil2.formatDuration(countdownMillis));

			if (countdownMillis > 0){
				handler.postDelayed(this, 1000);
			} else{
				// At zero in the PK phase, setPkState(STATE_PUNISH, 0) loads the full 180000 ms
				// and posts the next tick itself, so no post is needed here.
				if (pkState == STATE_PK){
					setPkState(STATE_PUNISH, 0);
				} else{
					// At zero in the punish phase the tick is not re-posted and the callback is
					// told that PK mode is over.
					handler.removeCallbacks(this);
					if (pkCallback != null){
						LogUtil.debug(logTag, " pk 状态 结束");
						pkCallback.onSetPkButtonState(false);
						pkCallback.onSwitchViewToPkMode(false);
					}
				}
			}

			if (pkCallback != null && pkState == STATE_IDLE){
				pkCallback.onSetPkButtonState(false);
				pkCallback.onSwitchViewToPkMode(false);
			}
		}
	};

	@Override
	public void clear(){
		// Empty URLs from setPushUrls make isPushUrlEmpty true until new URLs arrive.
		pkMode = false;
		pkState = STATE_IDLE;
		countdownMillis = 0;

		myUserId = 0;

		opponentName = "";

		this.fromUserName = "";
		this.toUserName = "";

		setPushUrls("", "");

	}

	@Override
	public void destroy(){
		// clear runs first and the callback is nulled next, so nothing set during the reset
		// reaches the host view.
		clear();

		pkCallback = null;
		if (handler != null){
			handler.removeCallbacks(countdownRunnable);
		}
		// The isRegistered guard lets destroy run more than once without EventBus rejecting the
		// unregister.
		if (EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(final PayloadEvent event){
		if (event == null) return;
		// Each code carries its record in objArgs[0], cast to the type that code uses; an event
		// without arguments is dropped before the cast.
		switch (event.code){
			case 1631: //PK_ROOM_INIT_INFO PK初始化
				if (EmptyUtils.isEmpty(event.objArgs)) return;
				LogUtil.info(logTag, "PK_ROOM_INIT_INFO PK初始化");
				PkInitInfo init = (PkInitInfo)event.objArgs[0];
				// The init is accepted only with a positive opponent id, a non-negative elapsed
				// time and a status other than 3; anything else leaves PK view.
				if (init.dwTUseridx > 0 && init.nTime >= 0 && init.dwStats != STATE_IDLE){
					if (pkCallback != null){
						pkCallback.onSwitchViewToPkMode(true);
						pkCallback.onSetPkToUserId(init.dwFUseridx, init.dwTUseridx);
					}

					AVConfig.engineType = init.nsdk;
					setPushUrls(init.szPushURL, init.getFlv());
					if (pkCallback != null){
						// The animation id depends on whether this role's stream URL is empty:
						// 201200 when empty, 201300 otherwise.
						pkCallback.showCocosAnimation(isPushUrlEmpty() ? 201200 : 201300, init.szFHead, init.szTHead, init.szFUserName, init.szTUserName);
					}
					updatePkProgress(init.dwFCash, init.dwTCash, init.dwFUseridx, init.dwTUseridx);

					// nTime is passed as elapsed seconds, so a room joined mid-battle resumes the
					// countdown at the right point.
					setPkState(init.dwStats, init.nTime);

					requestPkPeer(init.dwFUseridx, init.dwTUseridx);

					updatePkUsers(init.szFUserName, init.szTUserName, init.dwFUseridx, init.dwTUseridx);
					// Only the side A user, and only in the punish phase, gets the PK button
					// enabled on init.
					if (RoomBufferWorker.getInstance().userInfo.getIntID() == init.dwFUseridx && init.dwStats == STATE_PUNISH && pkCallback != null){
						pkCallback.onSetPkButtonState(true);
					}

					if (pkCallback != null){
						pkCallback.onSetPkVideo(RoomBufferWorker.getInstance().userInfo.getIntID() == init.dwFUseridx, CommonUtil.cutAtNull(init.szPKIdx), init.dwFUseridx, init.dwTUseridx, getPushUrl(), getPlayUrl());
					}

				} else{
					if (pkCallback != null){
						pkCallback.onSwitchViewToPkMode(false);
						pkCallback.onSetPkButtonState(false);
					}
				}

				// The background is reset whether or not the init was accepted.
				mainView.setBackground(ContextCompat.getDrawable(activity, R.color.color_room_background));
				break;

			case 1624: // pk 邀请
				if (EmptyUtils.isEmpty(event.objArgs)) return;
				ByteCodec.LargeRecordExt fail = (ByteCodec.LargeRecordExt)event.objArgs[0];

				// The record's id holds the invite result: the listed negative codes only show a
				// toast, while 0 and any other value open the accept/refuse dialog.
				switch (fail.id){
					case -6: // 不支持
						ToastUtil.showResource(R.string.string_pk_not_support);
						break;
					case -5: // 满人
						ToastUtil.showResource(R.string.string_pk_invite_full);
						break;
					case -3: // 邀请过快
						ToastUtil.showResource(R.string.string_pk_invite_to_fast);
						break;
					case -2: // 版本不对等
						ToastUtil.showResource(R.string.string_pk_invite_version_to_low);
						break;
					case -1: // 忙
						ToastUtil.showResource(R.string.string_pk_invite_busy);
						break;
					case 0: // 提示是否同意
						showPkInviteDialog(fail);

						break;

					default:
						showPkInviteDialog(fail);
						break;
				}

				break;
			case 1625: //pk 邀请回复
				if (EmptyUtils.isEmpty(event.objArgs)) return;
				PkReply flagPkReply = (PkReply)event.objArgs[0];
				// Only nRet 1 starts a battle; values other than 0, -1 and 1 are ignored.
				if (flagPkReply.nRet == 0){ //拒绝
					ToastUtil.showResource(R.string.string_pk_invite_refuse);
				} else if (flagPkReply.nRet == -1){ //非法
					ToastUtil.showResource(R.string.string_pk_invite_error);
				} else if (flagPkReply.nRet == 1){ //接受  开始pk
					ToastUtil.showResource(R.string.string_pk_invite_accept);
					if (pkCallback != null){
						pkCallback.onSwitchViewToPkMode(true);
						pkCallback.onSetPkToUserId(flagPkReply.dwFUseridx, flagPkReply.dwTUseridx);
					}

					AVConfig.engineType = flagPkReply.nsdk;
					setPushUrls(flagPkReply.getPushUrl(), flagPkReply.getFlv());
					if (pkCallback != null){
						pkCallback.showCocosAnimation(isPushUrlEmpty() ? 201200 : 201300, CommonUtil.cutAtNull(flagPkReply.szFHead).trim(), flagPkReply.szTHead.trim(), flagPkReply.szFUserName, flagPkReply.szTUserName);
					}

					// A freshly accepted battle starts with both cash totals at zero and zero
					// elapsed seconds, so it gets the full 420000 ms.
					updatePkProgress(0, 0, flagPkReply.dwFUseridx, flagPkReply.dwTUseridx);
					setPkState(STATE_PK, 0);
					requestPkPeer(flagPkReply.dwFUseridx, flagPkReply.dwTUseridx);
					mainView.setBackground(ContextCompat.getDrawable(activity, R.color.color_room_background));
					updatePkUsers(flagPkReply.szFUserName, flagPkReply.szTUserName, flagPkReply.dwFUseridx, flagPkReply.dwTUseridx);

					if (pkCallback != null)
						pkCallback.onSetPkVideo(RoomBufferWorker.getInstance().userInfo.getIntID() == flagPkReply.dwFUseridx, flagPkReply.szPKIdx, flagPkReply.dwFUseridx, flagPkReply.dwTUseridx, getPushUrl(), getPlayUrl());
				}
				break;
			case 1627: //pk状态监听
				if (EmptyUtils.isEmpty(event.objArgs)) return;

				ByteCodec.LargeRecordBase pkStatusRecord = (ByteCodec.LargeRecordBase)event.objArgs[0];
				// 状态:1 pk阶段 2 惩罚阶段 3 结束
				if ((pkStatusRecord.flagX <= 0 || pkStatusRecord.level < 0 || pkStatusRecord.count == STATE_IDLE)){
					setPkState(STATE_IDLE, 0);
					if (pkCallback != null){
						pkCallback.onLeavePKVideo();
						pkCallback.onSetPkButtonState(false);
						pkCallback.onSwitchViewToPkMode(false);
					}
				} else{
					// A count other than 1 or 2 still reaches setPkState, whose final branch
					// treats it as ended.
					setPkState(pkStatusRecord.count, pkStatusRecord.level);
				}
				break;
			case 1628: //pk币改变
				if (EmptyUtils.isEmpty(event.objArgs)) return;
				final ByteCodec.IntLongIntLongRecord record = (ByteCodec.IntLongIntLongRecord)event.objArgs[0];
				LogUtil.debug(logTag, " pk币 PK_CASH_INFO");
				// timeA and timeB are the two cash totals, and count and code are the matching
				// user ids.
				updatePkProgress(record.timeA, record.timeB, record.count, record.code);

				break;

			case 1629:
				// The end packet is acted on only while PK is active, so a repeated end does
				// nothing.
				if (isPkActive()){
					setPkState(STATE_IDLE, 0);
					if (pkCallback != null){
						pkCallback.onLeavePKVideo();
						pkCallback.onSetPkButtonState(false);
						pkCallback.onSwitchViewToPkMode(false);
					}
				}

				break;
		}

	}

	/**
	 * Anchors the opponent label and the other-user view to the left or right edge of the video
	 * container (ConstraintSet side 1 is LEFT, 2 is RIGHT). It does nothing while this role has no
	 * stream URL.
	 */
	private void setPkUserInfoLayout(boolean isLeftSide){
		if (isPushUrlEmpty()) return;

		// Cloning the live layout first means only the anchors changed below differ from what is
		// on screen.
		constraintSetShow.clone(rootLayout);
		if (isLeftSide){
			// place left side, those on left side
			constraintSetShow.clear(R.id.tv_pker_userinfo, 2);
			constraintSetShow.connect(R.id.tv_pker_userinfo, 1, R.id.LiveShow_Video, 1);

			constraintSetShow.clear(R.id.ll_other_user, 2);
			constraintSetShow.connect(R.id.ll_other_user, 1, R.id.LiveShow_Video, 1);
		} else{
			// place right side, those on right side
			constraintSetShow.clear(R.id.tv_pker_userinfo, 1);
			constraintSetShow.connect(R.id.tv_pker_userinfo, 2, R.id.LiveShow_Video, 2);

			constraintSetShow.clear(R.id.ll_other_user, 1);
			constraintSetShow.connect(R.id.ll_other_user, 2, R.id.LiveShow_Video, 2);

		}

		constraintSetShow.applyTo(rootLayout);
	}

	/**
	 * constraintSetHide is cloned here, before any PK change, so it keeps the non-PK layout that
	 * setPkMode(false) restores.
	 */
	private void initViews() {

		mainView = activity.findViewById(R.id.liveshow_main);
		videoContainer = activity.findViewById(R.id.LiveShow_Video);
		progressBar = activity.findViewById(R.id.progress);
		rootLayout = activity.findViewById(butterknife.R.id.action_container);
		attentionIcon = activity.findViewById(R.id.iv_attention_pker);
		timeGroup = activity.findViewById(R.id.group_time);
		countdownIcon = activity.findViewById(R.id.iv_countdown);
		countdownText = activity.findViewById(R.id.tv_countdown_time);
		userInfoText = activity.findViewById(R.id.tv_pker_userinfo);
		otherUserView = activity.findViewById(R.id.ll_other_user);
		jumpView = activity.findViewById(R.id.tv_jump);

		constraintSetShow = new ConstraintSet();
		constraintSetHide = new ConstraintSet();
		constraintSetHide.clone(rootLayout);

		if (!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * myUserId comes from AppStatus here; clear sets it to 0, and updatePkUsers reads it again.
	 */
	LivePkController(Activity activity){
		this.activity = activity;
		myUserId = AppStatus.getUserInfo().getIntID();

		initViews();
	}

	boolean isPushUrlEmpty(){
		if (LiveShowActivity.isAnchor){
			return EmptyUtils.isEmpty(pushUrl);
		} else{
			return EmptyUtils.isEmpty(playUrl);
		}
	}

	boolean isPkActive(){
		return pkState != STATE_IDLE;
	}

	public boolean getPkMode(){
		return pkMode;
	}

	// 查询 PK 对方信息，根据是否已关注显示关注图标
	class PersonInfoCallback extends JsonHttpResponseHandler{
		int targetUserId;

		PersonInfoCallback(int targetUserId){
			this.targetUserId = targetUserId;
		}

		@Override
		public void onStart(){
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response){
			super.onSuccess(statusCode, headers, response);
			try{
				int code = response.getInt("code");
				if (code == 1){
					JSONObject data = response.getJSONObject("data");
					LogUtil.info("personInfo", "data == " + data);
					int rs = data.optInt("IsMyFriend");
					if (rs > 0){
						attentionIcon.animate().alpha(0).start();
						attentionIcon.setOnClickListener(null);
						Utility.setViewVisibleState(attentionIcon, false);
					} else{
						attentionIcon.animate().alpha(1).start();
						Utility.setViewVisibleState(attentionIcon, true);
						attentionIcon.setOnClickListener(new FollowClickListener(this));
					}
				}
			} catch (JSONException e){
				e.printStackTrace();
			}
		}

		/**
		 * Keeps the callback so the click follows the same user id that was looked up.
		 */
		class FollowClickListener implements View.OnClickListener{
			final PersonInfoCallback callback;

			FollowClickListener(PersonInfoCallback callback){
				this.callback = callback;
			}

			@Override
			public void onClick(View view){
				PersonInfoCallback cb = callback;
				LivePkController.this.followAnchor(cb.targetUserId);
			}
		}
	}

	// 关注 PK 对方
	private void followAnchor(int targetUserId){
		RequestParams params = new RequestParams();
		params.put("uid", targetUserId);
		String user = LiveSettings.getLiveKey();
		HttpHelper.httpGetWithParams(ApiUrls.getFollowOneUrl(targetUserId), user, params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
				super.onFailure(statusCode, headers, responseString, throwable);
				ToastUtil.showResource(R.string.other_person_attention_fail);
				Utility.setViewVisibleState(attentionIcon, true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, final JSONObject response){
				super.onSuccess(statusCode, headers, response);
				if (response.optInt("code") != 1) {
					ToastUtil.showResource(R.string.other_person_attention_fail);
					return;
				}
				ToastUtil.showResource(R.string.other_person_attention_success);
				// Bumps the locally cached follow count by one so it matches the server without a
				// reload.
				UserInformation.getInstance().setFollow(UserInformation.getInstance().getFollow() + 1);
				attentionIcon.animate().alpha(0).start();
				Utility.setViewVisibleState(attentionIcon, false);

				EventBus.getDefault().post(new TargetEvent(5));
				// Sends a room packet with this user's id and AVConfig.peerid.
				RoomBufferWorker.getInstance().buildIntPairPacket(RoomBufferWorker.getInstance().userInfo.getIntID(), AVConfig.peerid);

				// 关注成功，在聊天区显示提示
				ChatContentReceived data = new ChatContentReceived().setActionType(4630).setContent(AppStatus.mContext.getString(R.string.following_anchor, RoomBufferWorker.getInstance().userInfo.m_sName)).setUserInfo(RoomBufferWorker.getInstance().userInfo).build();
				EventBus.getDefault().post(new ChatEvent(data));

			}
		});
	}

	// 推流地址
	String getPushUrl(){
		return pushUrl;
	}

	String getPlayUrl(){
		return playUrl;
	}


	// 设置推拉流地址
	void setPushUrls(String pushUrl, String playUrl){
		this.pushUrl = pushUrl;
		this.playUrl = playUrl;
		LogUtil.info(logTag, playUrl);
	}

	/**
	 * May be null before setPkCallback or after destroy; every use in this class checks it first.
	 */
	private PkVideoStub pkCallback;
	void setPkCallback(PkVideoStub pkCallback){
		this.pkCallback = pkCallback;
	}

	//显示PK邀请弹窗
	private void showPkInviteDialog(final ByteCodec.LargeRecordExt inviteResponse){
		String name;
		// The inviter's name is taken from bytes, cut by CommonUtil.cutAtNull and then
		// Base64-decoded into a string.
		name = new String(Base64.decode(CommonUtil.cutAtNull(new String(inviteResponse.nameA)), Base64.DEFAULT));
		final BaseDialog dialog = new BaseDialog(activity, false){
			@Override
			public void leftButtonClick(BaseDialog dialog){

				dialog.dismiss();
				// The received record is reused as the reply, with its id set to 1 for accept or 0
				// for refuse, and posted for sending.
				inviteResponse.id = 1;//接受邀请

				EventBus.getDefault().post(new ExtendedEvent(100, 35754633, inviteResponse));

			}

			@Override
			public DialogInfo intiDialogInfo(){
				DialogInfo dialogInfo = new DialogInfo();
				// The dialog's cancel (left) text is the accept label and its ok (right) text is
				// the refuse label, which matches the left and right click handlers.
				dialogInfo.cancelText = activity.getString(R.string.string_pk_btn_invite_accept);
				dialogInfo.okText = activity.getString(R.string.string_pk_btn_invite_refuse);
				dialogInfo.contentText = activity.getString(R.string.string_pk_btn_invite_title, name);
				return dialogInfo;
			}

			@Override
			public void rightButtonClick(BaseDialog dialog){

				dialog.dismiss();
				inviteResponse.id = 0; //拒绝邀请
				EventBus.getDefault().post(new ExtendedEvent(100, 35754633, inviteResponse));

			}

		};

		if (!dialog.isShowing()){
			dialog.show();
		}

		// After 15000 ms a still-open dialog is dismissed without posting any reply.
		rootLayout.postDelayed(new Runnable(){
			@Override
			public void run(){
				if (dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			}
		}, 15000);

	}

	/**
	 * 设置PK状态
	 *
	 * @param pkState          PK状态
	 * @param leftRunningLevel PK 已进行的秒数
	 */
	void setPkState(int pkState, long leftRunningLevel){
		this.pkState = pkState;
		if (handler == null){
			handler = new Handler();
		}

		if (pkState == STATE_PK){
			// When s is 420 or more the max makes this exactly 0, so the first tick goes below
			// zero and moves on to the punish phase.
			countdownMillis = Math.max(PK_DURATION_MS, leftRunningLevel * 1000) - (leftRunningLevel * 1000);
			Utility.setViewVisibleState(timeGroup, true);
			countdownIcon.setImageResource(R.drawable.pic_pk_time);
		} else if (pkState == STATE_PUNISH){
			long expenseRunningLevel;
			expenseRunningLevel = leftRunningLevel - Math.min(leftRunningLevel, PK_DURATION_MS / 1000);

			countdownMillis = PUNISH_DURATION_MS - (expenseRunningLevel * 1000);
			Utility.setViewVisibleState(timeGroup, true);
			countdownIcon.setImageResource(R.drawable.pic_pk_end_time);

			if (pkCallback != null){
				// The win notice goes to chat only when opponentName is non-empty; the button is
				// enabled either way when a callback exists.
				if (!TextUtils.isEmpty(opponentName)){
					EventBus.getDefault().post(new ChatEvent(new ChatContentReceived().setActionType(4628).setContent(activity.getString(R.string.sysinfo_tip_pk_win, opponentName)).setGift(false).build()));
				}
				LogUtil.debug(logTag, " pk 状态 进入惩罚阶段");
				pkCallback.onSetPkButtonState(true);
			}

		} else{ //pk结束
			Utility.setViewVisibleState(timeGroup, false);
			countdownMillis = 0;
			handler.removeCallbacks(countdownRunnable);
			if (pkCallback != null){
				LogUtil.debug(logTag, " pk 状态 结束");
				pkCallback.onSetPkButtonState(false);
				pkCallback.onSwitchViewToPkMode(false);
			}
			// Returns before the scheduling below, so an ended state never restarts the tick.
			return;
		}

		// Removing before posting keeps a single pending tick, even when setPkState is called
		// repeatedly.
		handler.removeCallbacks(countdownRunnable);
		handler.postDelayed(countdownRunnable, 1000);
	}

	/**
	 * 请求 Pk 对方用户信息 如果已关注就不显示关注按钮
	 *
	 * @param fUserId pk方
	 * @param tUserId pk方
	 */
	void requestPkPeer(int fUserId, int tUserId){
		if (myUserId == fUserId || myUserId == tUserId){
			return;
		}

		if (AVConfig.peerid == fUserId){
			fUserId = tUserId;
		} else if (AVConfig.peerid == tUserId){ // 对方即 fUserId
		} else{
			fUserId = 0;
		}

		if (fUserId == 0) return;

		RequestParams params = new RequestParams();
		String user = LiveSettings.getLiveKey();
		HttpHelper.httpGetWithParams(ApiUrls.getUserDetailUrl(fUserId), user, params, new PersonInfoCallback(fUserId));
	}

	/**
	 * 设置 ChangeRoom 点击回调
	 *
	 * @param targetUserId 目标房间信息
	 */
	private void setOtherUserClickListener(final int targetUserId){

		otherUserView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// When this user is AVConfig.peerid, a toast replaces the room change, so the
				// broadcaster is never sent to the other room.
				if (myUserId == AVConfig.peerid){

					ToastUtil.showToast("当前正在开播");
				} else{
					if (pkCallback != null){
						pkCallback.onChangeRoom(targetUserId);
					}
				}
			}
		});
	}

	/**
	 * Gives the bar the peerid side first when this role has no stream URL; for example, with
	 * peerid on userIdB, (timeB, timeA) is passed. If neither side matches, nothing is drawn. With
	 * a URL, the order is kept and the flag says whether A is peerid.
	 */
	synchronized void updatePkProgress(long timeA, long timeB, int userIdA, int userIdB){
		if (progressBar == null)
			return;

		if (isPushUrlEmpty()){
			if (userIdA == AVConfig.peerid){
				progressBar.setAnimProgress(timeA, timeB, true);
			} else if (userIdB == AVConfig.peerid){
				progressBar.setAnimProgress(timeB, timeA, true);
			}
		} else{
			progressBar.setAnimProgress(timeA, timeB, AVConfig.peerid == userIdA);
		}
	}

	/**
	 * 设置 A B 观众信息
	 *
	 * @param userNameA encode and base64
	 * @param userNameB encode and base64
	 */
	public void updatePkUsers(byte[] userNameA, byte[] userNameB, int userIdA, int userIdB){
		// Read again on each call because clear sets myUserId to 0.
		myUserId = AppStatus.getUserInfo().getIntID();
		if (myUserId == AVConfig.peerid){
			otherUserView.setBackgroundResource(R.color.transparent);
			Utility.setViewVisibleState(jumpView, false);
		} else{
			otherUserView.setBackgroundResource(R.drawable.live_show_translucent_shape);
			Utility.setViewVisibleState(jumpView, true);
		}
		try{
			// If decoding fails, the exception is only logged and earlier names stay, or
			// fromUserName is updated and toUserName is not.
			fromUserName = new String(Base64.decode(CommonUtil.cutAtNull(new String(userNameA)), Base64.DEFAULT));
			toUserName = new String(Base64.decode(CommonUtil.cutAtNull(new String(userNameB)), Base64.DEFAULT));

		} catch (Exception e){
			LogUtil.debug(logTag + " PK UserName Exception", e.getMessage());
		}

		// The label shows the opposite side's name and id and sits on the opposite edge: when
		// peerid is A, B's details go on the right. A third party gets an empty label and no
		// room-change click.
		if (userIdA == AVConfig.peerid){

			setPkUserInfoLayout(false);
			userInfoText.setText(StringUtils2.emptyToBlank(toUserName) + " ID:" + userIdB);
			setOtherUserClickListener(userIdB);

		} else if (userIdB == AVConfig.peerid){

			setPkUserInfoLayout(true);
			userInfoText.setText(StringUtils2.emptyToBlank(fromUserName) + " ID:" + userIdA);
			setOtherUserClickListener(userIdA);

		} else{ // 第三方

			userInfoText.setText("");
			otherUserView.setOnClickListener(null);
		}
	}

	/**
	 * 设置 A B 观众信息
	 *
	 * @param userNameStringA String
	 * @param userNameStringB String
	 */
	public void updatePkUsers(String userNameStringA, String userNameStringB, int userIdA, int userIdB){
		myUserId = AppStatus.getUserInfo().getIntID();
		if (myUserId == AVConfig.peerid){
			otherUserView.setBackgroundResource(R.color.transparent);
			Utility.setViewVisibleState(jumpView, false);
		} else{
			otherUserView.setBackgroundResource(R.drawable.live_show_translucent_shape);
			Utility.setViewVisibleState(jumpView, true);
		}
		fromUserName = userNameStringA;
		toUserName = userNameStringB;

		if (userIdA == AVConfig.peerid){

			setPkUserInfoLayout(false);
			userInfoText.setText(StringUtils2.emptyToBlank(toUserName) + " ID:" + userIdB);
			setOtherUserClickListener(userIdB);

		} else if (userIdB == AVConfig.peerid){

			setPkUserInfoLayout(true);
			userInfoText.setText(StringUtils2.emptyToBlank(fromUserName) + " ID:" + userIdA);
			setOtherUserClickListener(userIdA);

		} else{ // 第三方

			userInfoText.setText("");
			otherUserView.setOnClickListener(null);
		}
	}

	void setPkMode(boolean pkMode){
		// Returning on an unchanged mode avoids starting a transition that would change nothing.
		if (this.pkMode == pkMode) return;

		ChangeBounds changeBounds = new ChangeBounds();
		changeBounds.setInterpolator(new AnticipateOvershootInterpolator(4f));
		changeBounds.setDuration(600);
		// The 600 ms overshoot transition animates the constraint changes that follow in this
		// call.
		TransitionManager.beginDelayedTransition(rootLayout, changeBounds);

		this.pkMode = pkMode;

		if ((pkMode)){

			constraintSetShow.clone(rootLayout);

			// The video height becomes 16/9 of half the screen width, so a 1080-pixel-wide screen
			// gives 540 * 16 / 9 = 960.
			constraintSetShow.constrainHeight(videoContainer.getId(), (int)(16f * (MainActivity.screenWidth / 2) / 9));

			constraintSetShow.clear(progressBar.getId(), 4);
			// Side 4 is BOTTOM and 3 is TOP, so the progress bar's bottom is attached to the
			// video's top edge.
			constraintSetShow.connect(progressBar.getId(), 4, videoContainer.getId(), 3);

			constraintSetShow.applyTo(rootLayout);
			// The timer and label appear after 600 ms, matching the transition length, so they are
			// not drawn mid-animation.
			progressBar.postDelayed(new Runnable(){
				@Override
				public void run(){
					Utility.setViewVisibleState(timeGroup, true);
					Utility.setViewVisibleState(userInfoText, true);
				}
			}, 600);

		} else{
			Utility.setViewVisibleState(timeGroup, false);
			Utility.setViewVisibleState(userInfoText, false);

			// Going back reapplies the layout saved in initViews, with the timer and label hidden
			// before it animates.
			constraintSetHide.applyTo(rootLayout);
		}

	}

    @Override
    public void reset() {
        RoomControlUtils.release(this);
    }
}
