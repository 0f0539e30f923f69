package happy.ui.live;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentTransaction;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalveren.live.R;

import happy.application.ActivityStack;
import happy.application.AppStatus;
import happy.dialog.BaseDialog;
import happy.dialog.GiftMessageDialog;
import happy.dialog.LineSelectDialog;
import happy.entity.AVConfig;
import happy.entity.BigGiftShowBean;
import happy.entity.GiftItemEntity;
import happy.entity.LiveInfoBean;
import happy.entity.RoomInfo;
import happy.entity.UserInfo;
import happy.socket.GiftItem;
import happy.socket.RoomSocket;
import happy.ui.WebViewBannerActivity;
import happy.ui.base.BaseActivity;
import happy.ui.base.BasePlayerFragment;
import happy.ui.main.MainActivity;
import happy.util.EmptyUtils;
import happy.util.ImageUtil;
import happy.util.LogUtil;
import happy.util.PCallController;
import happy.util.PictureDownloader;
import happy.util.PixValue;
import happy.util.StringUtils2;
import happy.util.Utility;
import happy.view.CircularImage;
import happy.view.LiveMorePopup;
import happy.view.NewLiveShowFactory;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LiveShowActivity extends BaseActivity {

	private View mVideoLayout;
	private BasePlayerFragment mVideoFragment;
	public RoomSocket m_Socket = null;
	/**
	 * Static, so the anchor flag is shared by every instance of this activity.
	 */
	public static boolean isAnchor = true;
	public UserInfo myInfo = new UserInfo();

	private LivePkController pkWatcherHelper;
	private PCallController pCallController = null;

	public NewLiveShowFactory factory;//直播展示的创建工厂

	boolean IsEnding = false;
	private TimerTask m_TimerTask = null;
	private boolean m_bLinked = false;
	private GiftItem jiehuItem;

	public void ShowEndLiveDialog() {
		// Set before the dialog shows. Only the right button clears it; the left button leaves it
		// set and ends the video.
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
					factory.showEndLiveView();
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
		// Each call creates a new popup and replaces the reference, so CloseAllDialog only
		// dismisses the latest one.
		moreFactory = new LiveMorePopup(this, isAnchor);
	}

	/**
	 * 隐藏所有的展示 对话框。
	 */
	protected void CloseAllDialog() {
		// Only dialogs that exist and are showing are dismissed.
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

	/**
	 * Linear scan of the room's user list. Returns null when there is no socket, no room info, or
	 * no matching id.
	 */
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

	ImageLoader imageLoader = ImageLoader.getInstance();
	private Drawable headImage = null;
	private ImageView nextAnchorImage;
	LiveInfoBean nextImageBean;
	Bitmap loadedNextImage;
	

	private void reConnect() {
		LogUtil.debug("LiveShowActivity", "m_bLinked -- " + m_bLinked);
		// Once linked, further reconnect calls do nothing until m_bLinked is cleared.
		if(m_bLinked){
			return;
		}

		int nNetType = Utility.networkType;
		// Connects only while this activity is on top of the stack. Otherwise the retry timer and
		// its task are cancelled and dropped.
		if ((ActivityStack.getTop() == this)) {

			// Only network types 11 and 22 attempt enterRoom(). Any other type posts the
			// no-network text instead.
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

	private void setGiftParams(BigGiftShowBean bigGiftShowBean, int nCount, int nGoodIndex, String sName, String sPicPath) {
		bigGiftShowBean.setTpye(nCount);
		addAnimationOrder(nGoodIndex, "", "", sName, sPicPath);
		playAnimation();
	}

	private void showGiftMsg(GiftItem giftItem) {
		String full_str = getString(R.string.room_gift_msg2, giftItem.senderName, giftItem.receiverName,giftItem.giftCount,factory.getGiftItemName(giftItem.giftIndex));
		factory.sendBroadcastMessage(full_str, true);
	}
	private void showLotterCount(){
		long dwTreasureBox=AppStatus.m_UserInfo.m_nUserTreasureBox;
		factory.treasureText.setText(" "+dwTreasureBox);
	}
	
	private void showSendMobMsg(String msg) {
		try {
			JSONObject jsonobject = new JSONObject(msg);
			// A message without "sinfo" throws, is logged, and nothing is broadcast.
			String msgss = jsonobject.getString("sinfo");
			factory.sendBroadcastMessage(getString(R.string.official_tip, msgss),
                    false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void showjiehu(GiftItem jiehuItem) {
		this.jiehuItem = jiehuItem;
		LogUtil.info("LiveShowActivity", "showjiehu");
		factory.jiehuLayout.setVisibility(View.VISIBLE);
		String picName = null;
		for (GiftItemEntity entity : AppStatus.allGiftList) {
			// The first gift whose index matches wins. A non-numeric sIndex throws. With no match,
			// picName stays null and the item name is unchanged.
			if (Integer.valueOf(entity.sIndex).intValue() == jiehuItem.giftIndex) {
				picName = entity.sPicname;
				this.jiehuItem.giftName = entity.sItemname;
				break;
			}
		}
		imageLoader.displayImage(AppStatus.phoneGiftURL.get(picName), factory.jiehuGiftImage, AppStatus.options);
		CountDownTimer timer = factory.jiehuTimer;
		// The factory may have no countdown; the layout is then shown without one.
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


	/**
	 * The level and user index become the animation position. Both download outcomes enqueue the
	 * animation, with the bundled default head on failure or an empty URL, so the gift always
	 * plays.
	 */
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
			fileNames.add(ImageUtil.getFileNameFromUrl(headphoto));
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

	private void setPKVideo(final boolean isPKFrom, final String channel, final int fromId, final int toId, final String videoServer, final String videoPort){
		LogUtil.debug("LiveShowActivity", "setPKVideo isAnchor = " + isAnchor);
		// A non-anchor only swaps the background and reinitialises video. It returns without
		// calling closeVideo().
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
		// Runs 200 ms after closeVideo() on the UI handler. The PK fragment is added under tag
		// "pk" and started with AVConfig.PushFlowUrl when videoServer is empty, otherwise with
		// videoServer.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LogUtil.debug("LiveShowActivity", "setPKVideo pk");
				mVideoFragment = PkVideoFragment.newInstance(isPKFrom, EmptyUtils.isEmpty(videoServer),
								channel, myInfo.getIntID(), fromId, toId, videoServer);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.a(R.id.LiveShow_Video, mVideoFragment, "pk");
				transaction.b();
				mVideoFragment.start(EmptyUtils.isEmpty(videoServer) ? AVConfig.PushFlowUrl : videoServer);
			}
		}, 200L);
	}

	/**
	 * 是否进入PK模式开看。
	 */
	private void switchViewToPkMode(boolean bPK){
        // The helper is created lazily. If it is still null, or there is no factory, the mode is
        // left unchanged.
        if (pkWatcherHelper == null) {
            initPkFunction();
        }
        if (pkWatcherHelper == null || factory == null) {
            return;
        }
		pkWatcherHelper.setPkMode(bPK);
		if (bPK) {
			factory.stopPkTimer();
			factory.setLiveViewsVisible(true);
		} else {
			factory.setLiveViewsVisible(false);
			// On leaving PK the helper is destroyed and dropped, so the next entry builds a new
			// one.
			pkWatcherHelper.destroy();
			pkWatcherHelper = null;
		}

	}


	private void setGameView(String strGameId, final int connUserID,
			String userNameGame, String strGameHeadImg, String strGameContext, final String gamePath, final String gameTitle) {

		LogUtil.debug("LiveShowActivity", "setGameView gameID: " + strGameId);
		// Only GameID "1" gets a notice. A missing GameID keeps the default "0", and this also
		// returns here.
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
				// connUserID is -1 when the message had no touseridx.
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
		// Measured with UNSPECIFIED before it is attached, so its natural width is known for the
		// start margin and the travel distance.
		gameView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int measuredWidth= gameView.getMeasuredWidth();
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.leftMargin = -1;
		// A negative right margin equal to the measured width, with ALIGN_PARENT_RIGHT, places the
		// notice just outside the right edge before the slide starts.
		params.rightMargin = -measuredWidth;
		final RelativeLayout rlv= (RelativeLayout) factory.getContainerView();
		rlv.addView(gameView,params);

		// 从右向左滑过整个屏幕，结束后移除
		final ObjectAnimator animator= ObjectAnimator.ofFloat(gameView,"translationX",-MainActivity.screenWidth-measuredWidth);
		animator.setDuration((MainActivity.screenWidth+measuredWidth)*5);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The view is removed from the container once the animation reaches its end, so
				// each notice is added and removed exactly once.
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
					// A non-numeric touseridx throws NumberFormatException, which the generic
					// handler below catches, so the whole message is dropped.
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

	SpannableString addFirstDrawable(){
		// "1" is a one-character placeholder that the image span covers entirely.
		SpannableString ss = new SpannableString("1"); 
		if(firstDrawable==null){
			firstDrawable = getResources().getDrawable(R.drawable.icon_cocos_hot);
		}
		// Scaled to 27x15 dp on every call; the drawable itself is loaded once and cached.
		firstDrawable.setBounds(0, 0, PixValue.dip.valueOf(27.0F),PixValue.dip.valueOf(15.0F));  
		ImageSpan imageSpan = new ImageSpan(firstDrawable,ImageSpan.ALIGN_BASELINE);  
		ss.setSpan(imageSpan, 0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		return ss;
	}
	Drawable firstDrawable;

	private void updateAnchorInfo(LiveInfoBean bean, boolean loadHeadImage, final boolean isChangeHome) {
		if (bean == null) {
			return;
		}
		// AVConfig is static state, and every field below is overwritten on each anchor switch.
		AVConfig.isLive = false;
		AVConfig.m_nRoomID = bean.roomID;
		// 根据当前线路选择服务器地址
		int yyShopCurrent = AppStatus.yyShopCurrent;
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
		// A count that is not a number makes parseLong throw out of this method, before the head
		// image handling below.
		AVConfig.onlineCount = Long.parseLong(StringUtils2.valueOrDefault(bean.onlineCount, "0"));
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
		// changeRoom runs whether the head image loads or fails, so a switch never waits on the
		// image. Without loading, the bitmap prepared by updateNextImage is used, and it may still
		// be null.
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

	@SuppressLint("ResourceType")
	private void updateNextImage(LiveInfoBean nextImageBean) {
		// Reloads only when a different bean reference is passed. Passing null clears the stored
		// bean and loads nothing.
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
					// inSampleSize 4 decodes a quarter of each dimension, 1/16 of the pixels: a
					// 1080x1920 resource becomes 270x480.
					options.inSampleSize = 4;
					Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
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

    private void startLive() {
	    //PK模式，开播不需要启动自己的。
        if (pkWatcherHelper != null && pkWatcherHelper.isPkActive()) {
            return;
        }

        if(mVideoFragment==null){
            initVideoData();
        }

        // Only the anchor pushes a stream and reports the push URL to the room socket.
        if (isAnchor) {
            mVideoFragment.start(getVideoPushUrl());
            if (m_Socket != null) {
                LogUtil.info("LiveShowActivity", "发送开播请求socket");
                // 发送开播给服务器
                m_Socket.sendLivingUrl(getVideoPushUrl());
            }
        }
    }

	private void startPhoneListenerService() {
        // Created once and reused across start/stop cycles.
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

	GiftMessageDialog zyDialog;
	private Timer m_Timer;
	LineSelectDialog lineDialog;
	LiveMorePopup moreFactory;
}
