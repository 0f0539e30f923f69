package happy.ui.live;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.RenteTix.NativeImage;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import d.e.a.b.d_2;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.ActiveEntity;
import happy.entity.BigGiftShowBean;
import happy.entity.GiftItemEntity;
import happy.entity.RoomUserSimpleInfo;
import happy.entity.UserEffect;
import happy.entity.UserInfo;
import happy.socket.ChatMessage;
import happy.socket.GiftItem;
import happy.socket.RoomSocket;
import happy.ui.base.BaseActivity;
import happy.ui.base.BasePlayerFragment;
import happy.util.ApiUrls;
import happy.util.EmptyUtils;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.LogUtil;
import happy.util.ToastUtil;
import happy.util.Utility;
import happy.view.AnchorListAdapter2;
import happy.view.FloatingView;
import happy.view.FrRankView;
import happy.view.NewLiveShowFactory;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LiveShowActivity extends BaseActivity {
	private boolean m_bLinked = false;
	private Timer m_Timer;
	private TimerTask m_TimerTask = null;
	private int reconnectCount = 0;
	public RoomSocket m_Socket = null;
	/**
	 * Static, so the value set in getIntentData is shared by every instance of this activity.
	 */
	public static boolean isAnchor = true;
	public boolean isShowHome = false;
	private int homeAnchorNum = 0;
	public AnchorListAdapter2 homeAchorAdapter = null;
	public Map<String, UserInfo> homeAchorMap = new HashMap<String, UserInfo>();
	public List<UserInfo> homeAchorList = new ArrayList<UserInfo>();
	private boolean isLoginRoomSuccess = false;
	private int downMicAchorId = 0;

	private BasePlayerFragment mVideoFragment;

	private View mVideoLayout;
	private Drawable headImage = null;

	public List<ActiveEntity> activeList = new ArrayList<ActiveEntity>();
	private ImageView nextAnchorImage;

	private Animation animation;
	private LayoutAnimationController controller;
	private FloatingView showFloatingView = null;
	public NewLiveShowFactory factory;

	public FrRankView roomFrRankView = null;
	private LivePkController pkWatcherHelper;

	public RelativeLayout mainrRelativeLayout;
	public RelativeLayout mainLayout;

	public boolean isYinShen = false;
	public UserInfo secretOne = new UserInfo();

	MediaPlayer mediaPlayer;

	int DisplayTime = 2000;
	int MaxSize = 1;

	private void getIntentData() {
		getIntent();
		isAnchor = AVConfig.isLive;
		isYinShen = AVConfig.isSecret;
	}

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
                BigGiftShowBean bigGiftShowBean = new BigGiftShowBean();
                bigGiftShowBean.setFamilyName("909");
                bigGiftShowBean.setMultiple(1);
                bigGiftShowBean.setGiftCnt(new SpannableStringBuilder("fhgdsbfklb但能否考虑的淑女坊sd卡南方的设计费男生的老妇女的设计费男生的老妇女三等奖南方了第三款fhfghfh"));
                showceishenDanmu(bigGiftShowBean);
            }
        });
		factory = new NewLiveShowFactory(this, mainLayout, isYinShen);
		factory.homeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The home toggle works only for a viewer after the room login succeeded. The
				// first tap hides room views and asks the handler (1281) to show the list. The
				// second tap empties it and restores the room.
				if (isLoginRoomSuccess && !isAnchor) {
					if (!isShowHome) {
						isShowHome = true;
						if (factory != null) {
							factory.setRoomViewsVisible(false);
						}
						uiHandler.obtainMessage(1281).sendToTarget();
					} else {
						isShowHome = false;
						homeAchorList.clear();
						if (null != homeAchorAdapter) {
							homeAchorAdapter.getUsers().clear();
							homeAchorAdapter.notifyDataSetChanged();
						}
						factory.homeAnchorListView.setVisibility(View.GONE);
						if (factory != null) {
							factory.setRoomViewsVisible(true);
							factory.updateHomeButton(isShowHome, homeAnchorNum);
						}
					}
				}
			}
		});
		factory.bulletScreenRelative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAnchor) {
					ToastUtil.showToast(R.string.anchor_exception3);
				} else {
					// The tag holds the user ID as an Integer. Tapping one's own ID only shows a
					// toast.
					int userId = (Integer) factory.bulletScreenRelative.getTag();
					if (userId != AVConfig.peerid)
						getAchorInfo(userId, true);
					else
						ToastUtil.showToast(R.string.user_exception1);
				}
			}
		});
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
					ToastUtil.showToast(R.string.user_exception1);
			}
		});
		showFloatingView = new FloatingView(this);
		roomFrRankView = new FrRankView(this);
		nextAnchorImage = (ImageView) findViewById(R.id.next_anchor_image);
	}

	private void enterRoomSuccess() {
		LogUtil.debug("LiveShowActivity", "enterRoomSuccess");
		// Stopping the reconnect timer once inside keeps a pending tick from tearing down the new
		// session. The counter restarts from 0 for the next outage.
		if (m_TimerTask != null) {
			m_TimerTask.cancel();
			m_TimerTask = null;

			m_Timer.cancel();
			m_Timer = null;
		}
		reconnectCount = 0;
		m_bLinked = true;
		if (null != factory)
			factory.onEnterRoomSuccess();
	}

	private void failtoEnterRoom(int reason, String description) {
		// Reason 2 shows a fixed text. Any other reason shows the server's description and marks
		// the room state as off.
		if (reason == 2) {
			ToastUtil.showText("登录房间失败");
		} else {
			ToastUtil.showText(description);
			factory.updateRoomState(LiveShowActivity.this, false);
		}
		// The anchor goes through release(). A viewer only drops the socket. Both then finish the
		// activity.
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
		factory.showLiveEndView();
		switchViewToPkMode(false);
		closeAnimation();
	}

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
							// roomId 0 applies to every room. An entry is kept only if both times
							// are positive and now lies strictly between them.
							if (entity.roomId == 0 || entity.roomId == AVConfig.m_nRoomID) {
								if (entity.startTime > 0 && time > entity.startTime) {
									if (entity.endTime > 0 && time < entity.endTime) {
										// Each accepted entry overwrites this, so the last
										// matching entry decides the display time for all.
										DisplayTime = entity.displayTime;
										activeList.add(entity);
									}
								}
							}
						}

						// The server value is in seconds and 0 means the 2 s default. For example,
						// displayTime 5 becomes 5000 ms.
						if (DisplayTime == 0) {
							DisplayTime = 2 * 1000;
						} else {
							DisplayTime = DisplayTime * 1000;
						}

						// MaxSize and message 1299 are only set or sent when at least one entry
						// matched. An empty result leaves the previous MaxSize.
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

	private void linkServer() {
		LogUtil.info("LiveShowActivity", "linkServer");

		m_bLinked = false;

		if (m_Socket != null) {
			m_Socket.disconnect();
			m_Socket.setMessageHandler(null);
			m_Socket = null;
		}

		closeVideo();

		// With no network, this returns after the socket is dropped and video closed but before
		// any timer is scheduled, so no reconnect runs until linkServer is called again.
		if (!Utility.isNetworkAvailable(this)) {
			return;
		}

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
			@Override
			public void run() {
				LogUtil.debug("LiveShowActivity", "m_TimerTask count:" + reconnectCount);
				// Post-increment: ticks with counts 0 to 9 call reConnect (10 attempts). The 11th
				// tick posts message 1132 with reconnect_server text and resets to 0, so the cycle
				// starts again.
				if (reconnectCount++ < 10)
					reConnect();
				else {
					uiHandler.obtainMessage(1132, 3, 0, getString(R.string.reconnect_server)).sendToTarget();
					reconnectCount = 0;
				}
			}
		};

		// A daemon timer, so it does not keep the process alive by itself.
		m_Timer = new Timer(true);
		// The first attempt comes 2 s after scheduling, then one every 10 s. Ten attempts span
		// about 92 s before the failure message.
		m_Timer.schedule(m_TimerTask, 2000, 10000);

	}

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

		// Only status 0 shows the no-network tip. Other statuses tear down silently.
		if (0 == status) {
			factory.showOfficialTip(getString(R.string.official_tip, getString(R.string.no_net)), false);
		}
	}

	/**
	 * 初始化房间内的主播列表
	 */
	private void initHomeAchorData(boolean showList) {
		if (m_Socket == null) {
			return;
		}
		if (!homeAchorList.isEmpty()) {
			homeAchorList.clear();
		}

		if (!homeAchorMap.isEmpty()) {
			homeAchorMap.clear();
		}

		// Order follows anchorIDList. IDs with no entry in m_mapUserList are skipped, and the map
		// and list each hold an anchor at most once.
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
		// Only the first anchor with downMicAchorId is dropped, and the ID is reset to 0 so it
		// applies to one rebuild only.
		for (Iterator<UserInfo> it = homeAchorList.iterator(); it.hasNext();) {
			UserInfo userInfo = it.next();
			if (userInfo.getIntID() == downMicAchorId) {
				it.remove();
				downMicAchorId = 0;
				homeAchorMap.remove(userInfo.GetID());
				break;
			}
		}
		// The adapter and the layout animation are built only on the first call. Later calls reuse
		// the same controller and just swap the data.
		if (null == homeAchorAdapter) {
			homeAchorAdapter = new AnchorListAdapter2(this, uiHandler, homeAchorList, AVConfig.peerid);
			factory.homeAnchorListView.setAdapter(homeAchorAdapter);
			animation = AnimationUtils.loadAnimation(this, R.anim.list_anim);
			controller = new LayoutAnimationController(animation, 1);
			controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
			// The delay is a fraction of the animation duration between successive list items.
			controller.setDelay(0.3f);
		} else {
			homeAchorAdapter.setMyUserId(AVConfig.peerid);
			homeAchorAdapter.setUsers(homeAchorList);
			homeAchorAdapter.notifyDataSetChanged();
		}

		// Counted after the stepped-down anchor is removed, so the home button shows the remaining
		// number.
		homeAnchorNum = homeAchorList.size();
		if (showList) {
			factory.homeAnchorListView.setVisibility(View.VISIBLE);
			factory.homeAnchorListView.setLayoutAnimation(controller);
		} else {
			factory.homeAnchorListView.setVisibility(View.GONE);
		}

	}

	private void hasEffect(int index, String head, String price, String priceName, String activityName) {
		hasEffect(false, index, head, price, 0, priceName, 0, activityName, 0, "", "", 0, 0, "", 0);
	}

	private String getUserName(int peerId) {
		// Lookup order is: own ID returns the own nickname, no socket returns "", a known room
		// user returns that name, and anything else falls back to secretOne's name.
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

	private void freshBackImg(Bitmap bitmap) {
		headImage = NativeImage.blurBitmapToView(bitmap, mainrRelativeLayout, LiveShowActivity.this);
	}

	private void initBackImg() {
		freshBackImg(initAnchorImage(AVConfig.peerHeadImg));
	}

	private Bitmap initAnchorImage(String peerHeadImg) {
		String imgUrl = peerHeadImg;

		if (!peerHeadImg.startsWith("http")) {
			imgUrl = "http://" + peerHeadImg;
		}
		Bitmap bitmap = d_2.e().a(imgUrl);
		BitmapFactory.Options bo;
		if (bitmap == null) {
			InputStream is = getResources().openRawResource(R.drawable.bg);
			bo = new BitmapFactory.Options();
			bo.inJustDecodeBounds = false;
			// When no cached image is found, the bundled background is decoded at 1/4 width and
			// height. For example, 1080x1920 becomes 270x480, 1/16 of the pixels.
			bo.inSampleSize = 4; // 图片宽高都缩小为原来的四分之一
			bitmap = BitmapFactory.decodeStream(is, null, bo);
		}
		bitmap = cutAnchorBitmap(bitmap);
		return bitmap;
	}

	private GiftItemEntity getGiftItem(GiftItem gift) {
		if (gift == null)
			return null;
		for (GiftItemEntity item : AppStatus.phoneGiftList) {
			// Gifts match by comparing sIndex with itemIndex as a string. Returns null when no
			// gift matches.
			if (TextUtils.equals(item.sIndex, String.valueOf(gift.itemIndex)))
				return item;
		}
		return null;
	}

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
			// Outside the welcome path, only types 4 and 5 count. Type 4 with itemIdX 1 to 5 or
			// 100 gets the enter effect; all others go to hasEffect with an index offset by 100000
			// (index 7 becomes 100007).
			if (!iswelcome && (effect.itemType == 4 || effect.itemType == 5)) {
				RoomUserSimpleInfo rom = new RoomUserSimpleInfo(userInfo, effect);
				if (effect.itemType == 4 && effect.itemIdX > 0 && (effect.itemIdX < 6 || effect.itemIdX == 100)) {
					factory.showUserEnterEffect(rom);
				} else {
					hasEffect(true, 100000 + effect.index, rom.headurl, "", 0, rom.nickname, rom.uid, "", 0, "", "", 0, 0, "", 0);
				}
				// Skips the welcome check, since the two paths need opposite iswelcome values.
				continue;
			}

			if (iswelcome && (effect.itemType == 1 || effect.itemType == 2 || effect.itemType == 3)) {
				ChatMessage message = new ChatMessage();
				message.errorMessage = userInfo.getM_sUserPhoto();
				message.description = userInfo.GetName();
				// remaining and level both carry the user ID. remaining is compared with the peer
				// ID to pick the anchor or user welcome text.
				message.remaining = userInfo.getIntID();
				message.level = userInfo.getIntID();
				message.title = effect.itemName;
				if (message.remaining == AVConfig.peerid)
					message.payload = getString(R.string.welcome_anchor);
				else
					message.payload = getString(R.string.welcome_user);
				message.priority = -100;
				animBulletScreen(message);
			}
		}
	}

	private void playMusic(int id) {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		mediaPlayer = MediaPlayer.create(this, id);
		mediaPlayer.start();
	}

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
		transaction.a(R.id.LiveShow_Video, mVideoFragment, "video");
		transaction.b();

		if (!isAnchor) {
			// A viewer plays the PK stream when the controller holds a non-empty play URL,
			// otherwise the room's PlayUrl. The anchor starts pushing elsewhere.
			mVideoFragment.start(EmptyUtils.isNotEmpty(pkWatcherHelper) && EmptyUtils.isNotEmpty(pkWatcherHelper.getPlayUrl()) ? pkWatcherHelper.getPlayUrl() : AVConfig.PlayUrl);
		}
	}

	private void initPkFunction() {
		// Only one controller is made per activity. Later calls keep the existing callback.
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

	private void leavePKVideo() {
		if (mVideoFragment == null)
			return;

		closeVideo();

		Drawable bitmapDrawable = headImage;
		// Shows the blurred head image while no video is attached.
		if (bitmapDrawable != null) {
			mVideoLayout.setBackground(bitmapDrawable);
		}
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initVideoData();
				if (isAnchor) {
						mVideoFragment.start(AVConfig.PushFlowUrl);
				}
			}
		}, isAnchor ? 1000 : 2000);
	}

	private String getVideoPushUrl() {
		// pk状态，分享流地址
		if (pkWatcherHelper != null && pkWatcherHelper.isPkActive() && EmptyUtils.isNotEmpty(pkWatcherHelper.getPushUrl())) {
			return pkWatcherHelper.getPushUrl();
		}
		return AVConfig.PushFlowUrl;
	}

}
