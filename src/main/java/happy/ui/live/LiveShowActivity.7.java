package happy.ui.live;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zalveren.live.R;
import com.umeng.analytics.MobclickAgent;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.GiftItemEntity;
import happy.entity.LiveInfoBean;
import happy.socket.FontAnimItem;
import happy.socket.GiftItem;
import happy.socket.RoomSocket;
import happy.ui.base.BaseActivity;
import happy.ui.base.BasePlayerFragment;
import happy.ui.main.MainActivity;
import happy.util.ApiUrls;
import happy.util.DensityUtil;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.LogUtil;
import happy.util.ToastUtil;
import happy.util.Utility;
import happy.util.LoadingDialog;
import happy.view.NewLiveShowFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("HandlerLeak") public class LiveShowActivity extends BaseActivity {

	public static boolean isAnchor = true;
	private Handler workHandler;
	public RoomSocket m_Socket = null;

	private BasePlayerFragment mVideoFragment;
	private Timer m_Timer;// 计时器

	private AnimatorSet animSet = new AnimatorSet();// 动画排队
	private List<FontAnimItem> animFont = Collections.synchronizedList(new ArrayList<FontAnimItem>());
	private AnimatorSet animSetWorld = new AnimatorSet();
	private List<GiftItem> giftWorld = new ArrayList<GiftItem>();

	private boolean m_bLinked = false;
	private TimerTask m_TimerTask = null;
	public RelativeLayout mainLayout;

	boolean isfristInit = true;

	public NewLiveShowFactory factory;
	private boolean isLoginRoomSuccess = false;
	private boolean isAnchorLeave = false; // 主播是否上下台或者暂时离开

	PopupWindow giftwindows;
	PopupWindow kingwindows;

	@Override
	protected void onResume() {
		super.onResume();
		// The back tip goes out only for anchors. onStop sets isAnchorLeave through
		// sendHostLeaveOrBackTip(0), and the flag must be cleared after this call because the call
		// sets it to true again.
		if (isAnchor && isAnchorLeave) {
			sendHostLeaveOrBackTip(1);
			if (mVideoFragment != null) {
				mVideoFragment.resume();
				LogUtil.log("LiveShowActivity", "onResume " + (mVideoFragment != null));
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

		// Reconnecting happens only after the first init, while unlinked, and only for network
		// types 11 or 22.
		if (!isfristInit && !m_bLinked) {
			int networkType = Utility.networkType;
			if (networkType == 11 || networkType == 22) { // 处于网络可用状态
				LogUtil.log("LiveShowActivity", "网络恢复后重连服务器");
				linkServer();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(android.os.Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtil.log("LiveShowActivity", "devone on onSaveInstanceState 1");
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
		if (factory != null && !isAnchor) {// 非主播调用
			factory.loadFriendState(AVConfig.peerid);
		}
		super.onStart();
	}

	@Override protected void onStop() {
		LogUtil.log("LiveShowActivity", "onStop " + (mVideoFragment != null));
		// Sent for viewers too, whenever a socket exists.
		sendHostLeaveOrBackTip(0);
		super.onStop();
	}

	float lastX = 0f;
	float lastY = 0f;
	float dx = 0;
	float dy = 0;
	boolean isClearShow = false;
	int startMove = 0;
	int moveDirection = 0;// 2向下滑动 1向上滑动 -2向右 -1向左
	int tempDistance;
	long touchTime;
	LiveInfoBean nextLiveInfo;
	LiveInfoBean nextImageBean;

	/**
	 * Touches are ignored until the room login succeeds. moveDirection locks the gesture to one
	 * axis: positive values are vertical and negative ones horizontal, so once a drag picks an
	 * axis the other branch's checks reject it until ACTION_DOWN resets it to 0.
	 */
	@Override public boolean onTouchEvent(MotionEvent event) {
		if (!isLoginRoomSuccess) return false;
		switch ((event.getAction() & MotionEvent.ACTION_MASK)) {
		case MotionEvent.ACTION_DOWN:
			LogUtil.log("onTouchEvent", "ACTION_DOWN");
			foldHomeAchorList();
			lastX = event.getX();
			lastY = event.getY();
			// A drag only counts after moving 5dp from the down point, so taps and jitter do not
			// start a swipe.
			startMove = DensityUtil.dpToPx(this, 5);
			moveDirection = 0;
			nextLiveInfo = null;
			nextImageBean = null;
			touchTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_MOVE:
			dx = event.getX() - lastX;
			dy = event.getY() - lastY;
			// Only viewers can swipe vertically. An anchor's drags, and any drag already locked
			// horizontal, fall to the left/right branch.
			if (!isAnchor && Math.abs(dy) >= startMove && moveDirection >= 0) {// 只有观众才有上下滑动
				tempDistance = nextAnchorImage.getHeight();
				if (dy >= startMove) {
					if (nextLiveInfo == null) {
						// 向下滑动
						nextLiveInfo = getNextAnchor(true);
						if (nextLiveInfo == null) return super.onTouchEvent(event);
					}
					moveDirection = 2;
					if (nextAnchorImage.getVisibility() == View.GONE) {
						// The preview starts one full image height above the screen and then
						// follows the finger. For example, with a height of 1000 and dy of 300, it
						// sits at -700.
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
				// Dragging right hides the overlay only when it is shown. Dragging left brings it
				// back only when hidden, starting from its off-screen position (width + dx).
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
			// This branch also handles a vertical drag that found no next anchor, so such a
			// gesture ends here without switching rooms.
			if (isAnchor || moveDirection <= 0 || nextLiveInfo == null) {// 向左右滑动
				if (moveDirection < 0) {
					dx = event.getX() - lastX;
					tempDistance = DensityUtil.dpToPx(this, 80);
					// A horizontal swipe commits only past 80dp. Shorter drags snap back to the
					// current state in 200ms instead of 500ms.
					if (isClearShow && dx < -tempDistance) {
						ObjectAnimator animator = ObjectAnimator.ofFloat(mainLayout, "translationX", new float[] {
								mainLayout.getX(), 0
						});
						animator.a_6(500);
						animator.c();
						isClearShow = false;
					} else if (!isClearShow && dx > tempDistance) {
						ObjectAnimator animator = ObjectAnimator.ofFloat(mainLayout, "translationX", new float[] {
								mainLayout.getX(), mainLayout.getWidth()
						});
						animator.a_6(500);
						animator.c();
						isClearShow = true;
						// The gift and king popups are dismissed because the overlay they belong
						// to slides off screen.
						if (giftwindows != null) giftwindows.dismiss();
						if (kingwindows != null) kingwindows.dismiss();
					} else {
						if (!isClearShow) {
							ObjectAnimator animator = ObjectAnimator.ofFloat(mainLayout, "translationX", new float[] {
									mainLayout.getX(), 0
							});
							animator.a_6(200);
							animator.c();
						} else {
							ObjectAnimator animator = ObjectAnimator.ofFloat(mainLayout, "translationX", new float[] {
									mainLayout.getX(), mainLayout.getWidth()
							});
							animator.a_6(200);
							animator.c();
						}
					}
				}
			} else {// 上下滑动
				dy = mainrRelativeLayout.getY();
				tempDistance = DensityUtil.dpToPx(this, 80);
				// touchTime is reused here: it now holds the gesture's duration, and flicks of
				// 100ms or less never switch rooms.
				touchTime = System.currentTimeMillis() - touchTime;
				// Switching needs all three conditions: the layout dragged past 80dp, the duration
				// check, and a direction that matches the side the preview came from.
				if (dy > tempDistance && touchTime > 100 && moveDirection == 2) {
					AnimatorSet animatorSet = new AnimatorSet();
					animatorSet.addListener(new AnimatorListenerAdapter() {

						@Override public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							mainrRelativeLayout.setY(0);
							// The new anchor is stored in AVConfig.bean and loaded only after the
							// slide finishes, once the layout is back at Y 0.
							updateAnchorInfo(AVConfig.bean = nextLiveInfo, false, true);
						}
					});
					ObjectAnimator animator = ObjectAnimator.ofFloat(nextAnchorImage, "translationY", new float[] {
							nextAnchorImage.getY(), 0
					});
					ObjectAnimator animatorMain = ObjectAnimator.ofFloat(mainrRelativeLayout, "translationY", new float[] {
							dy, MainActivity.screenHeight
					});
					animatorSet.play(animator).a(animatorMain);
					animatorSet.a(200);
					animatorSet.c();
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
					animatorSet.play(animator).a(animatorMain);
					animatorSet.a(200);
					animatorSet.c();
				} else {
					ObjectAnimator animator = ObjectAnimator.ofFloat(mainrRelativeLayout, "translationY", new float[] {
							mainrRelativeLayout.getY(), 0
					});
					animator.a_6(200);
					animator.c();

					float imageY = nextAnchorImage.getY();
					float imageHeight = nextAnchorImage.getHeight();
					// On cancel, the preview returns to the side it entered from. It is then
					// hidden so the next drag rebuilds it from the GONE state.
					float scrollTo = dy > 0 ? -nextAnchorImage.getHeight() : (imageHeight);
					ObjectAnimator animatorImage = ObjectAnimator.ofFloat(nextAnchorImage, "translationY", new float[] {
							imageY, scrollTo
					});
					animatorImage.a_6(200);
					animatorImage.addListener(new AnimatorListenerAdapter() {

						@Override public void onAnimationEnd(Animator animation) {
							nextAnchorImage.setImageResource(android.R.color.transparent);
							nextAnchorImage.setVisibility(View.GONE);
							super.onAnimationEnd(animation);
						};
					});
					animatorImage.c();
				}
			}
			// All gesture state is cleared on every ACTION_UP so the next gesture starts with no
			// direction and no threshold.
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

	/**
	 * Expects factory to be non-null. Handler queues are emptied before the socket is dropped so
	 * no pending message runs against a torn-down room. Afterwards, animSet, animFont,
	 * animSetWorld and giftWorld are null and must be null-checked.
	 */
	void release() {
		factory.releaseHandler();
		factory.stopPrizeAnim();

		if (workHandler != null) {
			workHandler.removeCallbacksAndMessages(null);
			workHandler = null;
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

	public RelativeLayout mainrRelativeLayout;

	private Animation animation;
	private ImageView nextAnchorImage;

	public void setCamera() {
		isCameraFront = !isCameraFront;
		if (mVideoFragment != null) {
			mVideoFragment.switchCamera(isCameraFront);
		}
	}

	public void setFlash() {
		// Flash toggles only on the rear camera. With the front camera, the flag stays unchanged.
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
		// Only flips the flag; nothing is pushed to the video fragment here.
		isMirroron = !isMirroron;
	}

	public void setFilter() {
		IsFilterOpen = !IsFilterOpen;
	}

	boolean IsFlashOpen = false, IsFilterOpen = true, isMirroron = false, isCameraFront = true;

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

			// Only code 1 updates the socket's cash and level. m_Socket must still be set when the
			// response arrives, and any parse error is only printed.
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
		// Checks run in order: anchor offline, missing id, no socket, then login. Each failure
		// shows a toast and returns false. Not logged in opens login and returns false.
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

				// Dispatch uses TypeDB: 200/300 go as luxury items; 400/410 only to the room's
				// peer or a listed anchor; 100 sends the drawing as bytes; everything else as a
				// confer item.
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
					// The show_present preference defaults to true when never set.
					boolean isClear = getSharedPreferences("happy88Properties", MODE_PRIVATE).getBoolean("show_present", true);
					m_Socket.sendConferItem(Integer.valueOf(item.sIndex), userid, count, isClear);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			}

			try {
				//发送礼物友盟统计
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", "" + item.sItemname);
				map.put("quantity", "" + count);
				// Analytics failures are ignored so they never change the send result.
				MobclickAgent.onEvent(this, "item_send", map);
			} catch (Exception e) {}
			return true;
		} else {
			Login(1);
		}
		return false;
	}

	private GiftItem jiehuItem;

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
				return true;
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

	public void sendHostLeaveOrBackTip(int type) {
		if (m_Socket != null) {
			// Type 0 is sent from onStop and 1 from onResume. The leave flag is set whenever the
			// tip is sent.
			m_Socket.sendUserState(type);
			isAnchorLeave = true;
		}
	}

	public void setGiftAudio() {
		GiftAudioStatic = !GiftAudioStatic;
		// The new setting is persisted and announced in the room.
		LiveSettings.setGiftAudioOn(GiftAudioStatic);
		if (GiftAudioStatic) factory.sendBroadcastMessage(getString(R.string.room_awards_audio_open), false);
		else factory.sendBroadcastMessage(getString(R.string.room_awards_audio_closed), false);
	}

	boolean GiftAudioStatic = true;

}
