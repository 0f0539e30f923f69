/*
 * Drives the co-host microphone panel of a live room, turning clicks and EventBus events into
 * apply requests, timeouts and view changes. Viewers apply after the RECORD_AUDIO permission
 * helper grants access, which posts an apply event and starts a four-minute timeout, while the
 * host opens a waiting-list dialog instead. Main-thread ArgsEvent callbacks move the panel between
 * idle, waiting and on-mic looks through onMicStarted, onMicFailed and resetMicView, keeping the
 * applying, micing and micUserId fields in step. The instance registers with EventBus in its
 * constructor, and destroy unregisters it and releases the engine if one is set.
 */
package happy.ui.live;

import android.Manifest;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.rxjava.rxlife.RxLife;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import e.d.LoadListener;

import happy.application.AppStatus;
import happy.dialog.BaseDialog;
import happy.entity.AVConfig;
import happy.entity.ChatContentReceived;
import happy.entity.MicUserInfo;
import happy.entity.UserInformation;
import happy.event.ArgsEvent;
import happy.event.BroadcastEvent;
import happy.event.ChatEvent;
import happy.event.ExtendedEvent;
import happy.event.ReplyEvent;
import happy.event.TargetEvent;
import happy.https.HttpManager;
import happy.socket.RoomBufferWorker;
import happy.ui.voice.df.VoiceMicUserListDF;
import happy.util.ApiUrls;
import happy.util.DeviceInfo;
import happy.util.EmptyUtils;
import happy.util.LogUtil;
import happy.util.PermissionHelper;
import happy.util.ToastUtil;
import happy.video.VideoManager;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RoomMicController implements ResourceHolder, View.OnClickListener {

    private FragmentActivity activity;
    private FrameLayout micLayout;

    /**
     * Kept from micText so updateMicView can change the height on this same object and reapply it.
     */
    private FrameLayout.LayoutParams micTextParams;

    private TextView micText;
    private ImageView bigHead, smallHead, smallHeadBg, closeButton;
    private FrameLayout headInfo;

    //连麦布局的显示隐藏标志
    private boolean hidden;
    //判断是否申请连麦的标志
    private boolean applying;
    //判断是否正在连麦
    private boolean micing;
    //连麦用户Id
    public int micUserId;
    //超时timer
    private TimerTask timeoutTask;
    /**
     * Built fresh by startTimeout and discarded by cancelTimeout, so each apply runs on its own
     * Timer thread.
     */
    private Timer timer;
    private PermissionHelper permissionHelper;
    //音视频引擎
    private VideoManager engine;


    /**
     * Registers with EventBus before the views are looked up, so the rootView passed in must
     * already contain every mic view used below.
     */
    public RoomMicController(FragmentActivity activity, View rootView) {
        this.activity = activity;
        EventBus.getDefault().register(this);
        micLayout = rootView.findViewById(R.id.mic_do);
        micText = rootView.findViewById(R.id.tv_mic);
        micTextParams = (FrameLayout.LayoutParams) micText.getLayoutParams();
        bigHead = rootView.findViewById(R.id.mic_big_head);
        smallHead = rootView.findViewById(R.id.mic_small_head);
        smallHeadBg = rootView.findViewById(R.id.mic_small_head_bg);
        closeButton = rootView.findViewById(R.id.mic_close);

        headInfo = rootView.findViewById(R.id.mic_head_info);

        micText.setOnClickListener(this);

        closeButton.setOnClickListener(this);
        smallHead.setVisibility(View.GONE);
        headInfo.setVisibility(View.GONE);
        bigHead.setOnClickListener(this::onClick);
        // Sets micText's height and background for voice or video rooms before the caption is
        // chosen.
        updateMicView();
        // The host (isLive) gets the waiting caption; viewers get the apply caption.
        if (AVConfig.isLive) {
            micText.setText(getStringRes(R.string.mic_wait_title));
        } else {
            micText.setText(R.string.mic_apply_title);
        }
        // hidden still holds its default false here, so this makes micLayout visible.
        setHidden(hidden);

        // After audio permission is granted, voice rooms post a ReplyEvent, and other rooms go
        // through applyForMic with its checks and timeout.
        permissionHelper = new PermissionHelper(activity, 20002);
        permissionHelper.setCallback(new PermissionHelper.PermissionCallback2() {
            @Override
            public void onGranted() {
                if (AVConfig.isVoiceRoom) {
                    requestVoiceMic();
                } else {
                    applyForMic();
                }
            }

            @Override
            public void onDenied() {
                ToastUtil.showToast(getStringRes(R.string.permission_audio_refuse));
            }
        });
    }

    /**
     * Used when a viewer watches someone else on mic. The close button stays hidden here;
     * onMicStarted is the path that shows it.
     */
    private void showBigHead(String url) {
        ImageLoader.getInstance().displayImage(url, bigHead, AppStatus.options);
        headInfo.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
    }

    /**
     * A second apply while one is pending, or while on mic, only adds a chat line. Otherwise the
     * apply event is posted and applying stays true until the timeout, onMicStarted, onMicFailed
     * or clear resets it.
     */
    private void applyForMic() {
        if (applying) {
            sendChatMessage(getStringRes(R.string.mic_aleady_apply));
            return;
        }
        if (isMicing()) {
            sendChatMessage(getStringRes(R.string.mic_appling_micing));
            return;
        }
        EventBus.getDefault().post(new ExtendedEvent(100, 34669185));
        sendChatMessage(getStringRes(R.string.mic_wait));
        applying = true;
        startTimeout();
    }

    /**
     * Voice rooms skip the applying flag and the timeout; the request leaves as a ReplyEvent.
     */
    private void requestVoiceMic() {
        EventBus.getDefault().post(new ReplyEvent(1));
    }

    /**
     * Nulls both fields, so repeat calls do nothing and startTimeout can build new ones.
     */
    private void cancelTimeout() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Puts the panel back to its idle look. If a session was active, notifyMicStopped announces
     * its end.
     */
    private void resetMicView() {
        smallHead.setVisibility(View.GONE);
        headInfo.setVisibility(View.GONE);
        if (AVConfig.isLive) {
            micText.setText(getStringRes(R.string.mic_wait_title));
        } else {
            micText.setText(getStringRes(R.string.mic_apply_title));
        }
        refreshLayout();
        notifyMicStopped();
    }

    /**
     * The micing check means the stop BroadcastEvent fires at most once per session, although
     * several paths reach resetMicView.
     */
    private void notifyMicStopped() {
        if (isMicing()) {
            micing = false;
            EventBus.getDefault().post(
                    new BroadcastEvent(1536, false, micUserId));
        }
    }

    private void refreshLayout() {
        updateMicView();
    }


    /**
     * The left button dismisses the dialog and posts the close event for the current micUserId.
     * The right button only dismisses.
     */
    private void showCloseDialog() {
        new BaseDialog(activity, false) {
            @Override
            public DialogInfo intiDialogInfo() {
                DialogInfo dialogInfo = new DialogInfo();
                dialogInfo.cancelText = getStringRes(R.string.cancel);
                dialogInfo.okText = getStringRes(R.string.ok);
                dialogInfo.contentText = "确认关闭连麦吗?";
                return dialogInfo;
            }

            @Override
            public void leftButtonClick(BaseDialog mDialog) {
                mDialog.dismiss();
                EventBus.getDefault().post(new ExtendedEvent(100, 34669187, micUserId));
            }

            @Override
            public void rightButtonClick(BaseDialog mDialog) {
                mDialog.dismiss();
            }
        }.show();
    }

    /**
     * Only the host side previews the queue, and only while nobody is on mic. An empty micUserList
     * hides the small head.
     */
    private void showNextMicUser() {
        if (!AVConfig.isLive) {
            return;
        }
        if (isMicing()) {
            return;
        }
        if (EmptyUtils.isEmpty(RoomBufferWorker.getInstance().micUserList)) {
            smallHead.setVisibility(View.GONE);
            refreshLayout();
            return;
        }
        // Takes the last entry, so with three users waiting, the third user's head is shown.
        MicUserInfo micUserInfo = RoomBufferWorker.getInstance()
                .micUserList.get(RoomBufferWorker.getInstance().micUserList.size() - 1);
        if (EmptyUtils.isEmpty(micUserInfo)) {
            return;
        }
        smallHead.setVisibility(View.VISIBLE);
        if (AVConfig.isVoiceRoom) {
            // Voice rooms animate a ring behind the small head, which requires smallHeadBg to hold
            // an AnimationDrawable.
            AnimationDrawable animationDrawable = (AnimationDrawable) smallHeadBg.getDrawable();
            animationDrawable.start();
            smallHeadBg.setVisibility(View.VISIBLE);
            micText.setBackgroundResource(R.drawable.voice_mic_bg);
        } else {
            smallHeadBg.setVisibility(View.GONE);
            micText.setBackgroundResource(R.drawable.icon_mic_wai);
        }
        ImageLoader.getInstance().displayImage(micUserInfo.userHead, smallHead, AppStatus.options);
    }

    /**
     * cancelTimeout always leaves timer null, so a new Timer and task are built on every call. The
     * task runs on the Timer thread and clears applying there. It then hands onMicFailed to
     * micText's UI thread.
     */
    private void startTimeout() {
        cancelTimeout();
        if (timer == null) {
            timer = new Timer();
            timeoutTask = new TimerTask() {
                @Override
                public void run() {
                    applying = false;
                    if (micText == null) {
                        return;
                    }
                    micText.post(() -> {
                                // Fails the current user's own apply with the timeout text.
                                onMicFailed(UserInformation.getInstance().getUserId(),
                                        getStringRes(R.string.mic_apply_outtime));
                            }
                    );
                }
            };
        }
        // 4 * 60000 ms = 240000 ms, so a reply must arrive within four minutes.
        timer.schedule(timeoutTask, 4 * 60000);
    }

    /**
     * resetMicView runs while micing may still be true, so notifyMicStopped can still post the
     * stop event before the flags are cleared.
     */
    @Override
    public void clear() {
        cancelTimeout();
        resetMicView();
        applying = false;
        micing = false;
    }

    /**
     * The isRegistered check and nulling engine mean a second call does no extra unregister or
     * release.
     */
    @Override
    public void destroy() {
        clear();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (engine != null) {
            Log.i("RoomMicController", "destroy: " + engine.getInfo());
            engine.release();
            engine = null;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mic_big_head:
                // Reads the tag set in the 771 handler, which holds the on-mic user's id.
                int userId = (int) v.getTag();
                EventBus.getDefault().post(new TargetEvent(2, userId));
                break;
            case R.id.tv_mic:
                // The host opens a list of waiting users. Viewers request audio permission, which
                // leads to an apply.
                if (AVConfig.isLive) {
                    if (AVConfig.isVoiceRoom) {
                        new VoiceMicUserListDF().showDialog(activity.getSupportFragmentManager());
                    } else {
                        new MicListDialog();
                        MicListDialog.show(activity.getSupportFragmentManager(), this);
                    }
                } else {
                    // Viewers in secret mode are stopped before any permission request.
                    if (AVConfig.isSecret) {
                        ToastUtil.showToast("隐身状态下不能连麦");
                        return;
                    }
                    // The result comes back through onRequestPermissionsResult and the callback
                    // set in the constructor.
                    permissionHelper.requestPermissions(Manifest.permission.RECORD_AUDIO);
                }
                break;
            case R.id.mic_close:
                showCloseDialog();
                break;
            default:
        }
    }

    /**
     * Runs on the main thread and ignores everything while hidden. Codes handled: 768 apply
     * result, 771 a user goes on mic, 34669185 a new apply arrives, 34669187 the mic is closed,
     * 769 full clear.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ArgsEvent event) {
        if (hidden) {
            return;
        }

        if (event == null) {
            return;
        }

        LogUtil.debug("RoomMicController", event.code + "");

        switch (event.code) {
            case 768:
                //申请连麦返回
                int userId = (int) event.objArgs[0];
                String message;
                // Maps subCode to chat text. A null message resets the panel without a chat line,
                // as for subCode 1 on the host side.
                switch (event.subCode) {
                    case -1:
                        message = getStringRes(R.string.mic_error);
                        break;
                    case -2:
                        message = getStringRes(R.string.micing);
                        break;
                    case 1:
                        if (AVConfig.isLive) {
                            message = null;
                        } else {
                            message = getStringRes(R.string.mic_refuse);
                        }
                        break;
                    case 2:
                        message = getStringRes(AVConfig.isLive ?
                                R.string.mic_live_outtime : R.string.mic_apply_outtime);
                        break;
                    case -10:
                        message = getStringRes(R.string.mic_full);
                        break;
                    default:
                        message = null;
                }
                onMicFailed(userId, message);
                break;

            case 771:
                //上麦
                MicUserInfo micUserInfo = (MicUserInfo) event.objArgs[0];
                if (micUserInfo == null) {
                    return;
                }
                // A viewer watching another user only sees the big head. The on-mic user or the
                // host records the engine type and announces the start.
                String userHead = micUserInfo.userHead;
                // userId arrives as a String; text that is not numeric throws
                // NumberFormatException.
                micUserId = Integer.parseInt(micUserInfo.userId);
                // onClick on the big head reads this tag.
                bigHead.setTag(micUserId);
                //观众显示连麦者大头像
                if (micUserId != UserInformation.getInstance().getUserId() &&
                        !AVConfig.isLive) {
                    showBigHead(userHead);
                } else {
                    AVConfig.engineType = micUserInfo.nsdk;
                    LogUtil.debug("RoomMicController", "连麦引擎 " + AVConfig.engineType);
                    if (AVConfig.isLive) {
                        EventBus.getDefault().post(new BroadcastEvent(1536, true, micUserId));
                    } else {
                        // A viewer going on mic first runs fetchTxToken, and the start
                        // BroadcastEvent is posted from its listener.
                        fetchTxToken(() -> {
                            EventBus.getDefault().post(new BroadcastEvent(1536, true, micUserId));
                        });
                    }
                    onMicStarted(userHead);
                    showMessage(getStringRes(R.string.mic_start));
                }
                break;

            case 34669185:
                //新用户申请连麦
                showNextMicUser();
                break;

            case 34669187:
                //主播下麦操作
                int micUserId = (int) event.objArgs[0];
                // Resets the panel, announces the end in chat, then previews the next waiting
                // user, if any.
                resetMicView();
                showMessage(getStringRes(R.string.mic_end));
                showNextMicUser();
                break;

            case 769:
                clear();
                break;

            default:
        }
    }

    /**
     * Null or empty text is skipped, so callers may pass the null messages from the 768 mapping.
     */
    private void showMessage(String message) {
        if (!EmptyUtils.isEmpty(message)) {
            sendChatMessage(message);
        }
    }


    /**
     * Enters the on-mic state: clears applying, stops the timeout, and shows the big head and the
     * close button.
     */
    private void onMicStarted(String userHead) {
        applying = false;
        micing = true;
        cancelTimeout();
        ImageLoader.getInstance().displayImage(userHead, bigHead, AppStatus.options);
        micText.setText(getStringRes(R.string.mic_micing_title));
        micText.setBackgroundResource(R.drawable.icon_micing);
        smallHead.setVisibility(View.GONE);
        smallHeadBg.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        headInfo.setVisibility(View.VISIBLE);
    }

    public void updateMicView() {
        // Voice rooms let micText wrap its content; other rooms fix it at 28 dp. setLayoutParams
        // is what applies the changed height.
        smallHeadBg.setVisibility(View.GONE);
        (((AnimationDrawable) smallHeadBg.getDrawable())).start();
        if (AVConfig.isVoiceRoom) {
            micTextParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            micText.setBackgroundResource(R.drawable.voice_bg_wait);
        } else {
            micTextParams.height = DeviceInfo.dpToPx(28f);
            micText.setBackgroundResource(R.drawable.icon_micing);
        }
        micText.setLayoutParams(micTextParams);
    }


    /**
     * Empty text is dropped. Otherwise the text is posted as a ChatEvent with content type 3 and
     * action type 4628.
     */
    private void sendChatMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        EventBus.getDefault().post(
                new ChatEvent(new ChatContentReceived().setGift(false).setContent(message)
                        .setContentType(3).setActionType(4628).build()));
    }

    /**
     * Sets micUserId to -1. micing is cleared before resetMicView, so this path posts no stop
     * BroadcastEvent.
     */
    private void onMicFailed(int userId, String message) {
        cancelTimeout();
        applying = false;
        micUserId = -1;
        micing = false;
        resetMicView();
        showMessage(message);
    }

    /**
     * Returns an empty string when there is no activity, and sendChatMessage then drops it.
     */
    private String getStringRes(int res) {
        if (activity == null) return "";
        return activity.getResources().getString(res);
    }

    /**
     * 获取TxToken
     *
     * @param listener 回调
     */
    private void fetchTxToken(LoadListener listener) {
        // Only engineType 1 fetches a token. With code 1, the token is stored when data is present
        // and the listener runs. On an error the listener runs without a token. Any other code
        // calls no listener.
        if (AVConfig.engineType == 1) {
            HttpManager.getJSONObject(ApiUrls.getTxTokenUrl()).to(RxLife.toMain(activity)).subscribe(res -> {
                if (res.optInt("code") == 1) {
                    JSONObject data = res.optJSONObject("data");
                    if (data != null) {
                        AVConfig.txToken = data.optString("txToken");
                    }
                    if (listener != null) {
                        listener.onLoaded();
                    }
                }
            }, (throwable -> {
                if (listener != null) {
                    listener.onLoaded();
                }
            }), () -> LogUtil.debug("RoomMicController", "onComplete"));
        } else {
            if (listener != null) {
                listener.onLoaded();
            }
        }
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        // Hiding empties the shared micUserList and clears all mic state; showing only makes the
        // layout visible.
        if (this.hidden) {
            micLayout.setVisibility(View.GONE);
            //隐藏清空麦序列表
            RoomBufferWorker.getInstance().micUserList.clear();
            clear();

        } else {
            micLayout.setVisibility(View.VISIBLE);
        }

    }

    public boolean isMicing() {
        return micing;
    }

    /**
     * Passes the result to permissionHelper, which holds the grant and deny callbacks set in the
     * constructor.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void reset() {
        RoomControlUtils.release(this);
    }
}
