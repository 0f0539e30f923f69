/*
 * Runs the live or voice room screen. onCreate builds the views, then picks a video player
 * controller or a voice seat fragment, then attaches the layer fragment and wires listeners;
 * bindListeners only hooks layer callbacks if layerFragment exists, so this order matters. Room
 * state changes arrive as ValueEvent on the main thread and are dispatched by code to setup, reset
 * or exit. Outgoing commands are posted on EventBus as ExtendedEvent with type 100. Static flags
 * in AVConfig and AppStatus choose the mode and whether the session counts as live, and release
 * tears everything down.
 */
package happy.ui.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.application.language.LanguageSwitcher;
import happy.dialog.BaseDialog;
import happy.dialog.beauty.BeautyDialogFragment;
import happy.entity.AVConfig;
import happy.entity.ShowSticker;
import happy.entity.Sticker;
import happy.event.DataEvent;
import happy.event.ExtendedEvent;
import happy.event.ValueEvent;
import happy.socket.RoomBufferWorker;
import happy.ui.base.BaseActivity;
import happy.ui.base.BaseBeautyFragment;
import happy.ui.voiceseat.VoiceSeatFragment;
import happy.util.EmptyUtils;
import happy.util.LogUtil;
import happy.util.ToastUtil;
import happy.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomActivity extends BaseActivity{

	private RoomSlideVerticalView verticalSlideView;
	private RoomSlideHorizontalView horizontalSlideView;
	private Button closeButton;
	private RoomLayerFragment layerFragment;
	private RoomVideoPlayerController liveController;

	private VideoStickerController videoStickerManager;
	private VoiceSeatFragment voiceFragment;
	private int peerId;
	private TextView peerIdView;
	private TextView timeView;
	/**
	 * Set to true when login reports subCode 1134; case 304 needs it before it posts the reconnect
	 * event after a network loss.
	 */
	boolean isLoginRoomSuccess;
	/**
	 * 是否退到了后台
	 */
	boolean isPause = false;
	/**
	 * 是否长时间在后台
	 */
	boolean isLongPause = false;

	/**
	 * True while the end-live dialog is open or confirmed. canBackFinish then lets a second back
	 * press finish, and the dialog's right button sets it back to false.
	 */
	boolean isEnding = false;


	/**
	 * Forwards the results both to the static handler in LiveSendContentDialog and to the layer
	 * fragment.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		LiveSendContentDialog.onPermissionResult(requestCode, permissions, grantResults);
		if (layerFragment != null) {
			layerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}



	/**
	 * Reuses an existing fragment, and the isAdded check keeps it from being added twice. Because
	 * setupRoomMode runs before this on first start, the controller it creates has no layer yet;
	 * the call at the end fills that in.
	 */
	private void attachLayerFragment() {
		if (layerFragment == null) {
			layerFragment = new RoomLayerFragment();
		}
		if (!layerFragment.isAdded()) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.view_widgets, layerFragment);
			transaction.commitAllowingStateLoss();
		}
		if (liveController != null) {
			liveController.setLayerFragment(layerFragment);
		}
	}

	/**
	 * release runs before finishing, so the leave and mic events are posted and the player is
	 * destroyed before the activity goes away.
	 */
	private void exitRoom() {
		release();
		ActivityCompat.finishAfterTransition(this);
	}


	private void bindListeners() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// During a live session the close button asks for confirmation instead of leaving
				// at once.
				if (AVConfig.isLive) {
					showEndLiveDialog();
				} else {
					exitRoom();
				}
			}
		});
		verticalSlideView.setOnSlideListener(new EmptyFamilyAnchorListener() {
			@Override
			public void onProgress(int index) {
				if (layerFragment != null) {
					layerFragment.clearLayers();
				}
				if (liveController != null) {
					liveController.clearBlurCache();
				}
				if (layerFragment != null) {
					layerFragment.setPanelState(index, true);
				}
			}
		});
		if (layerFragment != null) {
			layerFragment.setRoomListener(new RoomLayerFragment.RoomListener() {
				@Override
				public void onPanelClosed() {
					if (liveController != null) {
						liveController.initVideoData();
					}
				}

				@SuppressWarnings("ConstantConditions")
				@Override
				public void onRoomReset() {
					if (verticalSlideView != null) {
						verticalSlideView.setLoginRoomSuccess(false);
					}
					if (horizontalSlideView != null) {
						horizontalSlideView.setCanScroll(false);
					}
					resetRoom();
					hideVoiceFragment();
					if (liveController != null) {
						liveController.closePlayer();
					}
				}
			});
			//匿名实现Fragment内Button的点击事件
			// The more-menu sends camera as onSessionPause, beauty as onSessionStop and flash as
			// onSessionResume (MorePopupWindow items 5, 2 and 4).
			layerFragment.setMediaListener(new NoOpPlayerListener() {
				@Override
				public void onSessionPause() {
					liveController.toggleCamera();
				}

				@Override
				public void onSessionStop() {
					// The beauty dialog only opens when the current player is a
					// BaseBeautyFragment; for any other player, the menu item does nothing.
					if (liveController.getPlayer() instanceof BaseBeautyFragment) {
						new BeautyDialogFragment().showDialog(getSupportFragmentManager(), (BaseBeautyFragment) liveController.getPlayer());
					}
				}

				@Override
				public void onSessionResume() {
					liveController.toggleFlash();
				}
			});
		}
	}

	/**
	 * Runs at start and again on event 308, so the room can switch between voice and video.
	 * Switching to voice destroys the video controller and replaces any earlier voice fragment.
	 * Switching to video keeps an existing controller and creates one only if none exists.
	 */
	private void setupRoomMode() {
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
		String today = simpleDateFormat.format(new Date());
		timeView.setText(today);
		//如果时语音房间初始化语音语音房间
		if (AVConfig.isVoiceRoom) {
			//直播的情况下语音房间需要停止播放直播
			destroyController();
			//隐藏其他播放器
			hideVoiceFragment();
			voiceFragment = new VoiceSeatFragment();
			ViewUtil.replaceFragment(voiceFragment, getSupportFragmentManager(), R.id.LiveShow_Video);
		} else {
			hideVoiceFragment();
			if (liveController == null) {
				liveController = new RoomVideoPlayerController(this, horizontalSlideView);
				if (layerFragment != null) {
					liveController.setLayerFragment(layerFragment);
				}
			}
		}
	}

	private void destroyController() {
		if (liveController != null) {
			liveController.destroy();
			liveController = null;
		}
	}


	private void hideVoiceFragment() {
		if (voiceFragment != null && voiceFragment.isAdded()) {
			@SuppressLint("CommitTransaction") FragmentTransaction voiceTransaction = getSupportFragmentManager().beginTransaction();
			voiceTransaction.remove(voiceFragment);
			voiceTransaction.commitAllowingStateLoss();
		}
	}


	/**
	 * Switches the screen to the end-live view. It turns off the close button and sliding, hides
	 * the layer fragment, adds an EndLiveFragment, then clears layers and destroys the controller.
	 * It is skipped entirely while the activity is finishing.
	 */
	private void resetRoom() {
		if (!isFinishing()) {
			ViewUtil.setViewVisible(closeButton, false);
			verticalSlideView.setLoginRoomSuccess(false);
			horizontalSlideView.setCanScroll(false);
			EndLiveFragment endLiveFragment = new EndLiveFragment();
			if (!isFinishing()) {
				ViewUtil.hideFragment(layerFragment, getSupportFragmentManager());
				ViewUtil.addFragment(endLiveFragment, getSupportFragmentManager(), R.id.view_widgets);
			}
			endLiveFragment.setEndLiveListener(new EndLiveFragment.EndLiveListener() {
				@Override
				public void onClose() {
					exitRoom();
				}

				@Override
				public void onFollow(int peerId) {
					if (layerFragment != null) {
						layerFragment.setPanelIndex(peerId);
					}
				}
			});
			if (layerFragment != null) {
				layerFragment.clearLayers();
			}
			if (liveController != null) {
				liveController.destroy();
				liveController = null;
			}

		}
	}

	/**
	 * A restore from saved state is never rebuilt in place. The app's launch intent is started
	 * with CLEAR_TOP and this activity finishes, so none of the setup below runs.
	 */
	private void init(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			LogUtil.debug("RoomActivity", "dev savedInstanceState is not null");
			//异常重建时重新拉起应用入口
			ToastUtil.showResource(R.string.room_init_exception);
			Intent newIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			if (newIntent != null) {
				newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			startActivity(newIntent);
			finish();
			return;
		}
		this.peerId = AVConfig.peerid;
		// release reads this flag to decide whether to post leave event 549, and then clears it.
		AppStatus.inRoomIsLiving = true;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_room);

		// The check avoids registering twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		RoomBufferWorker.getInstance().updateUserInfo(AppStatus.m_UserInfo);

		initView();

		setupRoomMode();

		attachLayerFragment();

		bindListeners();

		// Posts event 582 one second after setup. release removes the callback, so leaving within
		// that second cancels it.
		horizontalSlideView.postDelayed(delayedTask, 1000);
	}

	@SuppressWarnings("ConstantConditions")
	private void initView() {
		closeButton = (Button) findViewById(R.id.room_close);
		verticalSlideView = (RoomSlideVerticalView) findViewById(R.id.view_root);
		horizontalSlideView = (RoomSlideHorizontalView) findViewById(R.id.liveshow_main);
		peerIdView = (TextView) findViewById(R.id.peerId);
		timeView = (TextView) findViewById(R.id.tv_time);
	}

	private Runnable delayedTask = new Runnable() {
		@Override
		public void run() {
			sendRoomEvent(582);
		}
	};

	/**
	 * Called from exitRoom and again from onDestroy. On the second run layerFragment and
	 * liveController are already null and inRoomIsLiving is false, so event 549 is not posted
	 * twice. The mic event must go out before destroyLayers, while voiceLayer can still be read.
	 */
	private void release() {
		if (horizontalSlideView != null) {
			horizontalSlideView.removeCallbacks(delayedTask);
		}
		if (layerFragment != null) {
			RoomMicController micController = layerFragment.voiceLayer;
			if (micController != null && micController.isMicing()) {
				EventBus.getDefault().post(new ExtendedEvent(100,
						34669187, layerFragment.voiceLayer.micUserId));
			}
		}
		if (AppStatus.inRoomIsLiving) {
			sendRoomEvent(549);
		}

		AppStatus.inRoomIsLiving = false;

		if (layerFragment != null) {
			layerFragment.destroyLayers();
			layerFragment = null;
		}

		if (liveController != null) {
			liveController.destroy();
			liveController = null;
		}
		cleanVideoSticker();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// release runs while still registered, and unregistering follows.
		ViewUtil.hideKeyboardFromView(horizontalSlideView);
		LogUtil.debug("RoomActivity", "onDestroy");
		release();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		System.gc();
		super.onDestroy();
	}



	@SuppressWarnings("ConstantConditions")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ValueEvent valueEvent) {
		if (valueEvent == null) {
			return;
		}
		LogUtil.info("RoomActivity", "onEvent RoomEvent " + valueEvent.code);
		switch (valueEvent.code) {
			case 304: {
				// The reconnect event goes out only once per loss. It needs a loss recorded by
				// event 101/10 and a successful login, and clears isLostNet.
				if (isLostNet && isLoginRoomSuccess) {
					isLostNet = false;
					sendRoomEvent(536871494);
				}
				if (liveController != null) {
					liveController.initVideoData();
				}
			}
			break;

			case 308:
				setupRoomMode();
				break;
			case 1634:
				exitRoom();
				break;
			case 309:
				resetRoom();
				break;
			case 301: {
				// subCode 1134 may carry a boolean first argument, which defaults to false when
				// absent. subCode 1135 shows the resource in extra and exits.
				if (valueEvent.subCode == 1134) {
					boolean isMobile = false;
					if (EmptyUtils.isNotEmpty(valueEvent.objArgs)) {
						isMobile = (boolean) valueEvent.objArgs[0];
					}
					verticalSlideView.setLoginRoomSuccess(true);
					isLoginRoomSuccess = true;

					// Reconnecting only applies to a live video room with a player.
					if (AVConfig.isLive && !AVConfig.isVoiceRoom && liveController != null) {
						liveController.reconnect(isMobile);
					}

					EventBus.getDefault().post(new DataEvent(1134));
				} else if (valueEvent.subCode == 1135) {
					ToastUtil.showResource(valueEvent.extra);
					exitRoom();
				}
				break;
			}
			case 101: {
				//如果房间内有网络掉线通知
				if (valueEvent.subCode == 10) {
					netNoneTime = System.currentTimeMillis();
					isLostNet = true;
					if (liveController != null) {
						liveController.closePlayer();
					}
				}
				break;
			}

			case 305: {
				if (peerIdView != null && EmptyUtils.isNotEmpty(valueEvent.objArgs)) {
					peerIdView.setText((String) valueEvent.objArgs[0]);
				}
				break;
			}
			case 310: {
				// A null sticker is passed on unchanged when there are no arguments.
				ShowSticker sticker = null;
				Object[] objArgs = valueEvent.objArgs;
				if (objArgs != null) {
					sticker = (ShowSticker) objArgs[0];
				}
				showVideoSticker(sticker);
				break;
			}
			case 1632:
				// A non-zero extra is treated as a string resource and wins over a text argument.
				if (valueEvent.extra != 0) {
					ToastUtil.showResource(valueEvent.extra);
				} else if (EmptyUtils.isNotEmpty(valueEvent.objArgs)) {
					ToastUtil.showToast((String) valueEvent.objArgs[0]);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Written when the network drops; isLostNet stays true until the next 304 event after login.
	 */
	long netNoneTime = 0L;
	boolean isLostNet = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, not key repeats. When canBackFinish shows the
		// dialog instead, false is returned and super is not called for that press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (canBackFinish()) {
				exitRoom();
				return true;
			} else {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		int peerid = AVConfig.peerid;
	}

	@Override
	protected void onPause() {
		// If still paused five seconds later, the away event is posted with argument 0 and
		// isLongPause is set. For example, pausing then resuming after three seconds makes the
		// check see isPause as false, so nothing is sent. The runnable is not removed; the isPause
		// check alone covers resume.
		super.onPause();
		isPause = true;
		if (AVConfig.isLive && AppStatus.inRoomIsLiving && !AVConfig.isVoiceRoom) {
			horizontalSlideView.postDelayed(new Runnable() {
				@Override
				public void run() {
					//5s后如果还是在后台就处理长时间离开 后台5s
					if (isPause) {
						LogUtil.info("RoomActivity", "主播长时间离开");
						EventBus.getDefault().post(new ExtendedEvent(100,
								34669158, 0));
						isLongPause = true;
					}
				}
			}, 5 * 1000);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;
		if (AVConfig.isLive && AppStatus.inRoomIsLiving) {
			if (isLongPause) {
				EventBus.getDefault().post(new ExtendedEvent(100,
						34669158, 1));
				isLongPause = false;
			}
		}

	}





	public boolean isClearShow() {
		return horizontalSlideView.getIsClearMode();
	}

	/**
	 * Trace for a live session: the first back press shows the dialog, sets isEnding and returns
	 * false. A second press while isEnding is true returns true and the room exits.
	 */
	boolean canBackFinish() {
		if (AVConfig.isLive && !isEnding) {
			showEndLiveDialog();
			return false;
		}
		return true;
	}

	/**
	 * The left button ends the session. It posts the stop events (video rooms only), then 549, and
	 * clears inRoomIsLiving before resetRoom, so a later release does not post 549 again. The
	 * right button only dismisses the dialog and clears isEnding.
	 */
	public void showEndLiveDialog() {
		if (isFinishing()) {
			return;
		}
		isEnding = true;
		BaseDialog dialog = new BaseDialog(this, false) {

			@Override
			public DialogInfo intiDialogInfo() {
				DialogInfo dialogInfo = new DialogInfo();
				dialogInfo.cancelText = RoomActivity.this.getString(R.string.cancel);
				dialogInfo.okText = RoomActivity.this.getString(R.string.living_exit2);
				dialogInfo.contentText = RoomActivity.this.getString(R.string.living_end_sure_msg);
				return dialogInfo;
			}

			@Override
			public void leftButtonClick(BaseDialog instance) {
				instance.dismiss();
				if (!AVConfig.isVoiceRoom) {
					sendRoomEvent(131095);
					sendRoomEvent(8467);
				}
				sendRoomEvent(549);
				AppStatus.inRoomIsLiving = false;
				resetRoom();
			}

			@Override
			public void rightButtonClick(BaseDialog instance) {
				instance.dismiss();
				isEnding = false;
			}
		};
		dialog.show();
	}

	/**
	 * Every outgoing room command uses type 100 with the given code and no argument.
	 */
	private void sendRoomEvent(int code) {
		EventBus.getDefault().post(new ExtendedEvent(100, code));
	}

	/**
	 * Reads the saved language from the setting_language preferences and wraps the base context
	 * with it before the activity uses it.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		String locale = newBase.getSharedPreferences("setting_language", Context.MODE_PRIVATE).getString("language", "");
		LanguageSwitcher.initLanguage(newBase);
		super.attachBaseContext(LanguageSwitcher.wrapContext(newBase, locale));
	}

	/**
	 * Both sticker methods create the controller lazily, on first use.
	 */
	public void setVideoSticker(Sticker sticker) {
		if (videoStickerManager == null) {
			videoStickerManager = new VideoStickerController(this);
		}
		videoStickerManager.setSticker(sticker);
	}

	public void showVideoSticker(ShowSticker sticker) {
		if (videoStickerManager == null) {
			videoStickerManager = new VideoStickerController(this);
		}
		videoStickerManager.showSticker(sticker);
	}

	/**
	 * Releases the controller but keeps the reference, so a later sticker reuses the same
	 * instance.
	 */
	public void cleanVideoSticker() {
		if (videoStickerManager != null) {
			videoStickerManager.release();
		}
	}


}
