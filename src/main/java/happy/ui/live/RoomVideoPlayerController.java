/*
 * Owns the room's video surface. It chooses, builds and swaps the player fragment shown in the
 * LiveShow_Video container. The choice depends on AVConfig.isLive (pushing versus watching) and on
 * saved PK or mic-link state: pkInfo and micInfo let initVideoData rebuild the right fragment
 * after the player is closed. Input arrives from two sides: BroadcastEvent codes on the EventBus
 * (pause and resume, mic link, stickers) and LivePkController callbacks (PK start and end, room
 * change). The constructor registers with the EventBus and destroy unregisters, so destroy must be
 * called to stop receiving events.
 */
package happy.ui.live;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.RenteTix.JniImage;
import com.zalveren.live.R;

import happy.entity.AVConfig;
import happy.entity.ChatContentReceived;
import happy.entity.SVGInfo;
import happy.entity.SaveMicInfo;
import happy.entity.SavePkInfo;
import happy.entity.UserInformation;
import happy.event.BroadcastEvent;
import happy.event.ChatEvent;
import happy.event.DataEvent;
import happy.event.ExtendedEvent;
import happy.socket.RoomBufferWorker;
import happy.ui.base.BaseBeautyFragment;
import happy.ui.base.BasePlayerFragment;
import happy.util.BaseConfigNew;
import happy.util.EmptyUtils;
import happy.util.LogUtil;
import happy.util.SenseStickerUtils;
import happy.util.ToastUtil;
import happy.util.ViewUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomVideoPlayerController implements ResourceHolder {

    private View videoView;
    private FragmentActivity activity;
    /**
     * Log tag used for the debug messages in this class.
     */
    private String logTag = "RoomVideoPlayerController";
    private BasePlayerFragment player;
    private RoomLayerFragment layerFragment;
    private RoomSlideHorizontalView slideView;
    /**
     * Camera starts front-facing with the flash off; toggleFlash depends on this state.
     */
    private boolean cameraFront = true;
    private boolean flashOn = false;
    /**
     * Blurred peer head image, cached and shown behind the video while players are swapped; null
     * means it must be reloaded.
     */
    private Drawable blurBackground = null;
    /**
     * Last PK sticker chosen. It is reapplied whenever a new push or PK player is built.
     */
    private String stickerPath;
    private Handler handler;

    private LivePkController pkManager; // pk controller
    /**
     * Saved PK or mic-link parameters, kept so initVideoData can rebuild the same kind of player;
     * clear sets both to null.
     */
    private SavePkInfo pkInfo;
    private SaveMicInfo micInfo;

    RoomVideoPlayerController(FragmentActivity activity, View view) {
        this.activity = activity;
        // The check avoids registering twice with EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        videoView = view.findViewById(R.id.LiveShow_Video);
        slideView = view.findViewById(R.id.liveshow_main);
        loadBlurBackground();
        initPkManager();
        initVideoData();
    }

    private String getPushUrl() {
        // The PK push URL is used only while a PK is active and that URL is non-empty; otherwise
        // the room's normal push URL is used.
        if (pkManager != null && pkManager.isPkActive() && EmptyUtils.isNotEmpty(pkManager.getPushUrl()))
            return pkManager.getPushUrl();
        return AVConfig.PushFlowUrl;
    }

    private void initPkManager() {
        // Idempotent: an existing controller is kept.
        if (pkManager != null) return;

        pkManager = new LivePkController(activity);
        pkManager.setPkCallback(new PkVideoStub() {
            @Override
            public void onSetPkButtonState(boolean enable) {
                if (layerFragment != null) layerFragment.setPlayerMuted(enable);
            }

            @Override
            public void onChangeRoom(int newRoomId) {
                // Drops the cached blur so the next rebuild loads the new peer's head image.
                blurBackground = null;
                if (layerFragment != null) layerFragment.setPanelState(newRoomId, true);
            }

            @Override
            public void onLeavePKVideo() {
                resetAfterPk();
            }

            @Override
            public void onSetPkToUserId(int uid, int remoteUid) {
                if (layerFragment != null) layerFragment.setPlayerSize(uid, remoteUid);
            }

            @Override
            public void onSetPkVideo(boolean isPkFrom, String channel, int fromUid, int toUid, String pushUrl, String playUrl) {
                setPkVideo(isPkFrom, channel, fromUid, toUid, pushUrl, playUrl);
            }

            @Override
            public void onSwitchViewToPkMode(boolean isPkMode) {
                switchPkMode(isPkMode);
            }

            @Override
            public void showCocosAnimation(int type, String fromHeadUrl, String toHeadUrl, String fromName, String toName) {
                // When "pkbegin" animation info is available, the head URLs and names are copied
                // into it and posted as an event; otherwise the layer fragment shows the same data
                // as a chat message.
                SVGInfo info = BaseConfigNew.getSvgaInfo("pkbegin");
                if (!EmptyUtils.isEmpty(info)) {
                    info.fromHeadUrl = fromHeadUrl;
                    info.toHeadUrl = toHeadUrl;
                    info.fromName = fromName;
                    info.toName = toName;
                    EventBus.getDefault().post(new DataEvent(10, info));
                } else {
                    if (layerFragment != null)
                        layerFragment.addChatMessage(type, fromHeadUrl, toHeadUrl, fromName, toName);

                }

            }

        });
    }

    private void resetAfterPk() {
        // Acts only when the current player is a PK fragment; any other player is left running.
        if (player == null) return;

        if (player instanceof PkVideoFragment) {
            closePlayer();
            if (blurBackground != null) videoView.setBackground(blurBackground);
            slideView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the rebuild when destroy has already run, because destroy sets
                    // pkManager to null.
                    if (pkManager == null) return;
                    initVideoData();
                    if (AVConfig.isLive) {
                        // initVideoData does not start push players, so the broadcaster's stream
                        // is restarted here.
                        player.start(AVConfig.PushFlowUrl);
                    }
                }
            }, AVConfig.isLive ? 1000 : 2000);
        }
    }

    @Override
    public void clear() {
        closePlayer();
        // With no saved PK or mic state, the next initVideoData builds a plain push or play
        // player.
        pkInfo = null;
        micInfo = null;
    }

    @Override
    public void destroy() {
        // The blur is set as the container background so the area is not blank once the player is
        // removed.
        if (blurBackground != null) videoView.setBackground(blurBackground);
        clear();
        if (pkManager != null) {
            pkManager.destroy();
            pkManager = null;
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    void toggleCamera() {
        // The flag flips even with no player, and only an existing player is told about the
        // switch.
        cameraFront = !cameraFront;
        if (player != null) {
            player.switchCamera(cameraFront);
        }
    }

    void toggleFlash() {
        // The flash is refused while the front camera is active; flashOn changes only on the rear
        // camera.
        if (cameraFront)
            ToastUtil.showResource(R.string.camera_open_flash_fail);
        else {
            flashOn = !flashOn;
            if (player != null)
                player.switchFlash(flashOn);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMesage(BroadcastEvent event) {
        int sCMD = event.code;
        switch (sCMD) {
            case 1277:
                // Pause and resume apply only when watching, not when broadcasting. A subCode of 0
                // pauses; any other value resumes.
                if (!AVConfig.isLive) {
                    if (event.subCode == 0) {
                        player.pause();
                        ToastUtil.showResource(R.string.string_anchor_leave);
                    } else {
                        player.resume();
                        ToastUtil.showResource(R.string.string_anchor_comeback);
                    }
                }
                break;
            case 1536:
                // objArgs holds a Boolean (anchor flag) and an Integer (user id), in that order.
                setMicVideo((Boolean) event.objArgs[0], (Integer) event.objArgs[1]);
                break;

            case 1537:
                // The event index starts at 1, so 1 selects sticker 0. The path is stored so later
                // rebuilt players reapply it.
                stickerPath = SenseStickerUtils.INSTANCE.getPkStickerByIndex((int) event.objArgs[0] - 1);
                setSticker(stickerPath);
                break;
            case 1538:
                if ((boolean) event.objArgs[0]) {
                    stickerPath = null;
                    // When broadcasting, sticker 0 is shown for 3000 ms and then removed, while
                    // the stored path is already cleared.
                    if (player != null && AVConfig.isLive) {
                        setSticker(SenseStickerUtils.INSTANCE.getStickerByIndex(0));
                        clearStickerDelayed(3000);
                    }
                    EventBus.getDefault().post(new ChatEvent(new ChatContentReceived()
                            .setGift(false)
                            .setContent(R.string.stricker_delete_content)
                            .setContentType(3)
                            .setActionType(4628)
                            .build()));

                } else {
                    stickerPath = null;
                    setSticker(stickerPath);
                }
                break;
            case 1539:
                // Shows sticker 1 without storing it; after 3000 ms the stored stickerPath is
                // applied again in its place.
                setSticker(SenseStickerUtils.INSTANCE.getStickerByIndex(1));
                applyStickerDelayed(3000);
                break;
        }
    }

    void closePlayer() {
        try {
            if (player != null) {
                LogUtil.debug(logTag, "closeVideo");
                player.close();
                // Fragment transactions are skipped while the activity is finishing, but the
                // player is still closed and set to null.
                if (!activity.isFinishing())
                    ViewUtil.hideFragment(player, activity.getSupportFragmentManager());
                player = null;
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    BasePlayerFragment getPlayer() {
        return player;
    }


    void loadBlurBackground() {

        // The background is cleared first. If loading or blurring fails, blurBackground keeps its
        // previous value.
        videoView.setBackground(null);
        try {
            Bitmap headBitmap = ViewUtil.loadBitmapFromUrl(activity, AVConfig.peerHeadImg);
            blurBackground = JniImage.blurBitmapToView(headBitmap, videoView, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void initVideoData() {
        LogUtil.debug(logTag, "initVideoData");
        // Any existing player is closed before a new one is chosen.
        closePlayer();

        if (blurBackground == null) {
            loadBlurBackground();
        }
        if (AVConfig.isLive) {
            //直播中的推流
            if (EmptyUtils.isNotEmpty(pkManager) && pkManager.getPkMode() && pkInfo != null) {
                player = PkVideoFragment.newInstance(pkInfo.isPKFrom, EmptyUtils.isEmpty(pkManager.getPushUrl()), pkInfo.channel, UserInformation.getInstance().getUserId(),
                        pkInfo.fromId, pkInfo.remoteId, pkManager.getPushUrl());
            } else if (micInfo != null) {
                // setMicVideo builds the mic fragment after a short delay, not here.
                setMicVideo(true, micInfo.mSendUserId);
            } else {
                player = new LivePushFragment();
            }
            setSticker(stickerPath);
        } else {
            // Viewers get a play fragment for the current peer, with the blur image set on it.
            player = LivePlayerFragment.newInstance(0, AVConfig.peerid);
            player.setImage(blurBackground);
        }

        if (!activity.isFinishing())
            ViewUtil.replaceFragment(player, activity.getSupportFragmentManager(), R.id.LiveShow_Video);

        if (!AVConfig.isLive)
            player.start(EmptyUtils.isNotEmpty(pkManager) && EmptyUtils.isNotEmpty(pkManager.getPlayUrl()) ? pkManager.getPlayUrl() : AVConfig.PlayUrl);
    }

    void setLayerFragment(RoomLayerFragment layerFragment) {
        this.layerFragment = layerFragment;
    }

    private void switchPkMode(boolean isPKMode) {
        if (pkManager == null) {
            // The manager is created on demand, because destroy may have set it to null.
            initPkManager();
        }

        if (pkManager == null) {
            return;
        }
        pkManager.setPkMode(isPKMode);
        // Entering PK stops layer playback and sets room mode. Leaving PK drops pkInfo, so a
        // rebuild no longer creates a PK fragment.
        if (isPKMode) {
            layerFragment.stopPlaying();
            layerFragment.setRoomMode(true);
        } else {
            pkInfo = null;
            layerFragment.setRoomMode(false);
            pkManager.clear();
        }
    }

    void reconnect(boolean isConnect) {
        LogUtil.info("isConnect", "是否重连" + isConnect);
        // Builds a player if none exists; for viewers, initVideoData also starts playback.
        if (player == null) {
            initVideoData();
        }
        if (AVConfig.isLive) {
            String url = getPushUrl();
            // Only the broadcaster restarts here, using the PK push URL when a PK is active. When
            // isConnect is false, an event carrying the URL is posted as well.
            player.start(url);
            if (!isConnect) {
                EventBus.getDefault().post(new ExtendedEvent(100, 131094, url));
            }
        }
    }

    private void setPkVideo(final boolean isPKFrom, final String channel, final int fromId, final int remoteId, final String pushUrl, final String playUrl) {
        LogUtil.debug(logTag, "setPKVideo isAnchor = " + AVConfig.isLive);
        // Viewers do not build a PK fragment; rebuilding picks up the PK play URL through
        // initVideoData.
        if (!AVConfig.isLive) {
            videoView.setBackground(blurBackground);
            initVideoData();
            return;
        }

        if (blurBackground != null) {
            videoView.setBackground(blurBackground);
        }

        LogUtil.debug(logTag, "setPKVideo isPKFrom = " + isPKFrom + ", channel: " + channel + ", fromUserId: " + fromId + ", toUserId: " + remoteId);
        closePlayer();
        // The PK fragment is built 200 ms after the old player is closed. pkInfo is saved at that
        // point so later rebuilds recreate the PK view.
        slideView.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(logTag, "setPKVideo pk");
                pkInfo = new SavePkInfo(isPKFrom, channel, fromId, remoteId);
                player = PkVideoFragment.newInstance(isPKFrom, EmptyUtils.isEmpty(pushUrl), channel, RoomBufferWorker.getInstance().userInfo.getIntID(),
                        fromId, remoteId, pushUrl);
                setSticker(stickerPath);
                if (!activity.isFinishing())
                    ViewUtil.replaceFragment(player, activity.getSupportFragmentManager(), R.id.LiveShow_Video);
                // An empty PK push URL falls back to the room's normal push URL.
                player.start(EmptyUtils.isEmpty(pushUrl) ? AVConfig.PushFlowUrl : pushUrl);
            }
        }, 200);
    }

    /**
     * Re-applies the current sticker after the given delay.
     */
    public void applyStickerDelayed(int waitTime) {
        // The handler is created once, on the thread of the first call. stickerPath is read when
        // the task runs, not when it is scheduled.
        if (handler == null)
            handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setSticker(stickerPath);
            }
        }, waitTime);
    }

    public void clearStickerDelayed(int waitTime) {
        if (handler == null)
            handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Removes the sticker from the player but leaves the stored stickerPath unchanged.
                setSticker(null);
            }
        }, waitTime);
    }

    void clearBlurCache() {
        // The next initVideoData reloads the blur from the current peer head image.
        blurBackground = null;
    }

    private void setSticker(String path) {
        // only beauty-capable players accept stickers
        if (player instanceof BaseBeautyFragment) {
            ((BaseBeautyFragment) player).setStickerPath(path);
        }
    }

    @Override
    public void reset() {
        RoomControlUtils.release(this);
    }

    private void setMicVideo(final boolean isAnchor, final int uid) {
        // Saved mic state is dropped first, so ending a mic link leaves micInfo null.
        micInfo = null;

        // Acts only if a link is starting, the uid is the local user, or the local user is
        // broadcasting. A viewer receiving an end event for another user changes nothing.
        if (isAnchor || uid == UserInformation.getInstance().getUserId() || AVConfig.isLive) {
            if (isAnchor) micInfo = new SaveMicInfo(uid);
            // The channel joins the peer id and the uid, so peer 100 and uid 200 give "100&200".
            String channel = AVConfig.peerid + "&" + uid;
            LogUtil.debug(logTag, "setPKVideo isAnchor = " + AVConfig.isLive);
            if (blurBackground != null) {
                videoView.setBackground(blurBackground);
            }
            closePlayer();
            slideView.postDelayed(() -> {
                if (isAnchor) {
                    LogUtil.debug(logTag, "连麦开始");
                    // The remote side is the linked uid when broadcasting and the room peer when
                    // watching. Only the broadcaster starts pushing.
                    player = MicAnchorFragment.newInstance(channel, UserInformation.getInstance().getUserId(), AVConfig.isLive ? uid : AVConfig.peerid, AVConfig.PushFlowUrl);
                    player.setImage(blurBackground);
                    setSticker(stickerPath);
                    if (!activity.isFinishing())
                        ViewUtil.replaceFragment(player, activity.getSupportFragmentManager(), R.id.LiveShow_Video);
                    if (AVConfig.isLive) {
                        player.start(AVConfig.PushFlowUrl);
                    }
                } else {
                    LogUtil.debug(logTag, "连麦结束");
                    // micInfo is already null, so initVideoData builds a plain push or play
                    // player.
                    initVideoData();
                    player.setImage(blurBackground);
                    if (AVConfig.isLive) {
                        player.start(AVConfig.PushFlowUrl);
                    }
                }
            }, 20);
        }
    }
}
