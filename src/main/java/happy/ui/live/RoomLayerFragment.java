/*
 * Builds and runs the foreground overlay of a live room. On view creation it inflates the layout,
 * binds the root container, and creates a child gift fragment plus several controllers on that
 * container, wiring their listeners to each other and to two host callbacks (RoomListener and
 * LiveSessionHandler). Coded ValueEvents arrive on the main thread through EventBus and open
 * dialogs or clear, reset or destroy the layers. Registration happens after initView and is undone
 * before the layers are destroyed. The share path runs showSharePopup, then a permission check,
 * then the popup, then uploadShareResult, which reports a successful share over HTTP.
 */
package happy.ui.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.dialog.CommonDF;
import happy.dialog.RedPackSendDF;
import happy.dialog.TipsDialog;
import happy.entity.AVConfig;
import happy.entity.ChatContentBean;
import happy.entity.RedInfo;
import happy.entity.RedResultInfo;
import happy.event.ChatEvent;
import happy.event.ValueEvent;
import happy.https.LoginFailureHandler;
import happy.ui.WebViewBannerActivity;
import happy.ui.base.BaseDialogFragment;
import happy.ui.base.BaseFragment;
import happy.util.ApiUrls;
import happy.util.ConfirmListener;
import happy.util.EmptyUtils;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.LogUtil;
import happy.util.ShareHelper;
import happy.util.ToastUtil;
import happy.util.ViewUtil;
import happy.view.RoomCashPopup;
import happy.view.SharePopup;
import happy.view.redPackRain.RedPacketRainDialog;
import happy.view.redPackRain.RedPacketResultDialog;
import happy.util.DeviceInfo;

import java.util.List;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 前景
 */

public class RoomLayerFragment extends BaseFragment {
    /**
     * Host callbacks: onPanelClosed fires when the room switcher completes, and onRoomReset fires
     * after event 1138 has torn the layers down.
     */
    interface RoomListener {
        void onPanelClosed();

        void onRoomReset();
    }

    /**
     * Built once in initView and shown on event 1633; it stays null until the view has been
     * created.
     */
    public RoomCashPopup balanceDialog = null;
    @BindView(R.id.root_container)
    ConstraintLayout rootContainer;
    /**
     * Returned by ButterKnife.bind in onCreateView and released at the end of onDestroyView.
     */
    Unbinder unbinder;
    private CocosGiftFragment chatLayer;
    private RoomChatController bottomLayer;
    private RoomBottomToolsController playerLayer;
    private GiftAnimationControl messageLayer;
    private RoomTopToolsController topTools;
    private FamilyAnchorController sideMenu;
    private RoomSwitcher floatLayer;
    public RoomMicController voiceLayer;
    private RoomListener roomListener;
    private LiveSessionHandler mediaListener;
    private SharePopup sharePopup;
    private ShareHelper shareHelper;
    /**
     * Set by event 1306. Once true, event 1138 no longer dismisses dialogs, destroys layers or
     * notifies the host.
     */
    private boolean isSuspended;

    /**
     * Returns early with every layer left null if the activity is gone, so later null checks
     * matter. Creation order counts: chatLayer must exist before messageLayer takes it as its SVGA
     * controller, and topTools must exist before refreshModeUi, which dereferences it unchecked.
     * Listeners read fields such as sideMenu when they fire, not when they are set, so they see
     * layers assigned further down.
     */
    private void initView() {
        if (getActivity() == null || getActivity().isFinishing()) return;
        chatLayer = new CocosGiftFragment();
        // Adds the gift fragment as a child fragment inside root_container, so its lifetime
        // follows this fragment's view.
        ViewUtil.replaceFragment(chatLayer, getChildFragmentManager(), R.id.root_container);
        messageLayer = new GiftAnimationControl(mContext, rootContainer, getChildFragmentManager());
        messageLayer.setSvgaController(chatLayer);
        bottomLayer = new RoomChatController(mContext, rootContainer);
        // Selecting a chat position opens the user dialog in the top tools for that position.
        bottomLayer.setPositionListener(new RoomChatController.PositionListener() {
            @Override
            public void onPositionSelected(int position) {
                if (topTools != null) topTools.showUserDialog(position);
            }
        });
        topTools = new RoomTopToolsController(getActivity(), rootContainer);
        topTools.setActionListener(new RoomTopToolsController.ActionListener() {
            @Override
            public void onAction(int type) {
                chatLayer.showSimpleEffect(type);
            }

            @Override
            public void onActionWithUser(String nickname, int genderAge, int level) {
                messageLayer.showGiftDialog(nickname, genderAge, AVConfig.peerLevel);
            }
        });
        playerLayer = new RoomBottomToolsController(mContext, rootContainer).setLayer(this);
        playerLayer.setToolsListener(new RoomBottomToolsController.ToolsListener() {
            @Override
            public void onTalk() {
                sideMenu.resetState();
            }

            @Override
            public void onGift(String nickname, int genderAge, int level) {
                messageLayer.showGiftDialog(AVConfig.NikeName, -1, AVConfig.peerLevel);
            }
        });
        // Pause, stop and resume are passed to mediaListener, which stays null until
        // setMediaListener is called. Release toggles the gift layer's sound, and start opens the
        // share popup anchored on the inflated root view.
        playerLayer.setMenuCallback(new NoOpPlayerListener() {
            @Override
            public void onSessionStatus(int state) {
                if (topTools != null) topTools.showUserDialog(state);
            }

            @Override
            public void onSessionPause() {
                if (mediaListener != null) mediaListener.onSessionPause();
            }

            @Override
            public void onSessionStop() {
                if (mediaListener != null) mediaListener.onSessionStop();
            }

            @Override
            public void onSessionResume() {
                if (mediaListener != null) mediaListener.onSessionResume();
            }

            @Override
            public void onSessionRelease() {
                if (chatLayer != null) chatLayer.toggleSound();
            }

            @Override
            public void onSessionStart() {
                showSharePopup(mParentView);
            }
        });

        balanceDialog = new RoomCashPopup(mContext,
                mContext.getString(R.string.room_insufficient_balance));
        sideMenu = new FamilyAnchorController(mContext, rootContainer);
        // Family progress goes through setPanelState with false, so the custom switcher stays
        // visible; event 303 passes true instead.
        sideMenu.setListener(new EmptyFamilyAnchorListener() {
            @Override
            public void onProgress(int familyId) {
                setPanelState(familyId, false);
            }
        });
        // Built from the context alone, not on rootContainer; its completion is forwarded to the
        // host as onPanelClosed.
        floatLayer = new RoomSwitcher(mContext);
        floatLayer.setListener(new EmptyFamilyAnchorListener() {
            @Override
            public void onComplete() {
                if (roomListener != null) roomListener.onPanelClosed();
            }
        });
        voiceLayer = new RoomMicController(getActivity(), rootContainer);
        // Applies the current live or voice mode to the newly built layers.
        refreshModeUi();
    }

    /**
     * Scans the activity's fragment manager, not the child manager, and dismisses each
     * BaseDialogFragment that is showing. dismissAllowingStateLoss lets this run even after state
     * has been saved. Requires getActivity() to be non-null.
     */
    private void dismissDialogs() {
        List<Fragment> list = getActivity().getSupportFragmentManager().getFragments();
        for (int i = 0; i < list.size(); i++) {
            Fragment fragment = list.get(i);
            if (fragment instanceof BaseDialogFragment) {
                BaseDialogFragment diag = (BaseDialogFragment) fragment;
                if (diag.isShowing()) {
                    diag.dismissAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Attaches a callback to the current shareHelper. On success it increments the locally stored
     * share count, shows a toast, and sends a GET with the user, peer and room ids, share type
     * "wx" and the live key. The response is handed to LoginFailureHandler's own handling.
     */
    private void uploadShareResult() {
        shareHelper.setCallback(new ShareHelper.ShareCallback() {
            @Override
            public void onShareSuccess() {
                LogUtil.debug("分享sdk返回成功");
                AppStatus.m_UserInfo.setM_shareNum(AppStatus.m_UserInfo.getM_shareNum() + 1);
                ToastUtil.showResource(R.string.share_success);
                String userid = AppStatus.m_UserInfo.GetID();
                String peerId = String.valueOf(AVConfig.peerid);
                String roomId = String.valueOf(AVConfig.m_nRoomID);
                String shareType = "wx";
                RequestParams params = new RequestParams();
                params.put("key", LiveSettings.getLiveKey());
                HttpHelper.httpGetWithParams(ApiUrls.getShareCallbackUrl(userid, peerId, roomId, shareType), params, new LoginFailureHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                        super.onSuccess(statusCode, headers, json);
                        try {
                            json.getString("code").equals("1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Calls clear() on six layers and leaves voiceLayer untouched. The PK dialog is dismissed
     * first.
     */
    public void clearLayers() {
        stopPlaying();
        clearLayer(topTools);
        clearLayer(sideMenu);
        clearLayer(bottomLayer);
        clearLayer(playerLayer);
        clearLayer(messageLayer);
        clearLayer(chatLayer);
    }

    /**
     * Unlike clearLayers, calls destroy() on all seven layers, voiceLayer included. The fields
     * keep their references, so a second call reaches the same objects again.
     */
    public void destroyLayers() {
        stopPlaying();
        destroyLayer(topTools);
        destroyLayer(sideMenu);
        destroyLayer(bottomLayer);
        destroyLayer(playerLayer);
        destroyLayer(messageLayer);
        destroyLayer(chatLayer);
        destroyLayer(voiceLayer);
    }

    /**
     * Only dismisses the PK dialog of the bottom tools; each step is null-checked.
     */
    public void stopPlaying() {
        if (playerLayer != null && playerLayer.getPkManager() != null)
            playerLayer.getPkManager().dismissPkDialog();
    }

    /**
     * Needs topTools to be non-null, so it is safe only after initView has built the layers. The
     * family section shows in both live and voice rooms.
     */
    public void refreshModeUi() {
        topTools.hideBoxLayout(AVConfig.isVoiceRoom);
        if (sideMenu != null) {
            sideMenu.setFamilyVisible(AVConfig.isLive || AVConfig.isVoiceRoom);
        }
    }

    /**
     * Binding must come before initView, because initView uses rootContainer. The isRegistered
     * guard avoids EventBus rejecting a second registration of the same subscriber.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.fragment_room_top_layer, container, false);
        unbinder = ButterKnife.bind(this, mParentView);
        initView();
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        return mParentView;
    }

    /**
     * Unregisters first so that no event reaches layers being destroyed. Unbinding comes last and
     * clears rootContainer.
     */
    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        if (sharePopup != null && sharePopup.isShowing()) sharePopup.dismiss();
        destroyLayers();
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Runs on the main thread, and codes without a case are ignored. Most cases cast objArgs
     * entries by index without length checks, so each poster must supply the expected argument
     * types and count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ValueEvent event) {
        if (event == null) return;
        LogUtil.debug(TAG, event.code + "");
        switch (event.code) {
            case 34669203:
                // Uses the parent fragment manager; an empty RedInfo shows nothing.
                RedInfo redInfo = (RedInfo) event.objArgs[0];
                if (EmptyUtils.isEmpty(redInfo)) return;
                RedPacketRainDialog.newInstance(redInfo).showDialog(getFragmentManager());
                break;
            case 1633:
                if (balanceDialog != null) balanceDialog.show();
                break;
            case 303:
                setPanelState(event.subCode, true);
                break;
            case 1136:
                AppStatus.inRoomIsLiving = true;
                break;
            case 1138:
                // Casting extra to long requires it to hold a Long. For example, with extra 1001L,
                // peerid 1001, isLive false and not suspended, the code dismisses dialogs,
                // destroys the layers and calls onRoomReset.
                if (!isSuspended && (long) event.extra == AVConfig.peerid && !AVConfig.isLive) {
                    dismissDialogs();
                    destroyLayers();
                    if (roomListener != null) roomListener.onRoomReset();
                }
                break;
            case 1306: {
                isSuspended = true;
                break;
            }
            case 1332:
                if (chatLayer == null) return;
                // With arguments it expects four entries (int, String, String, int) for a count
                // effect; otherwise subCode selects a simple effect.
                if (EmptyUtils.isNotEmpty(event.objArgs)) {
                    chatLayer.showCountEffect((int) event.objArgs[0], (String) event.objArgs[1],
                            (String) event.objArgs[2], (int) event.objArgs[3]);
                } else {
                    chatLayer.showSimpleEffect(event.subCode);
                }
                break;
            case 1334:
                clearLayers();
                break;
            case 1331:
                String buttonRight = "";
                TipsDialog tipsDialog;
                // objArgs[0] == 1 gives a two-button dialog with "cancel" as the right text; any
                // other value gives a one-button dialog with empty right text. objArgs[1] is the
                // message, objArgs[2] is the other button's text and objArgs[3] is a URL.
                if (((Integer) event.objArgs[0]) == 1) {
                    buttonRight = getString(R.string.cancel);
                    tipsDialog = new TipsDialog(mContext, true);
                } else {
                    tipsDialog = new TipsDialog(mContext, false);
                }
                tipsDialog.setIconRes(R.drawable.tips_top_icon);
                tipsDialog.setData(getString(R.string.tips), (String) event.objArgs[1], buttonRight, (String) event.objArgs[2]);
                tipsDialog.setListener(new ConfirmListener() {
                    @Override
                    public void AgreeClick() {
                        // An empty URL makes the confirm button do nothing beyond the dialog's own
                        // handling; otherwise the URL opens in the web view activity.
                        if (TextUtils.isEmpty((String) event.objArgs[3]))
                            return;
                        Intent intent = new Intent(mContext, WebViewBannerActivity.class);
                        intent.putExtra("weburl", ((String) event.objArgs[3]));
                        startActivity(intent);
                    }

                    @Override
                    public void CancelClick() {
                    }
                });
                tipsDialog.show();
                break;
            case 306:
                // Skipped when the fragment is not attached, since no fragment manager is
                // available then.
                if (getFragmentManager() != null) {
                    new RedPackSendDF().showDialog(getFragmentManager());
                }
                break;
            case 307:
                RedResultInfo receiveInfo = (RedResultInfo) event.objArgs[0];
                if (receiveInfo == null) return;
                RedPacketResultDialog.newInstance(receiveInfo)
                        .showDialog(getFragmentManager());
                break;
            case 34669205:
                // Wraps the result as a type 5 chat item and reposts it as a ChatEvent with code
                // 2304 and -1.
                RedResultInfo resultInfo = (RedResultInfo) event.objArgs[0];
                ChatContentBean contentBean = new ChatContentBean("发送红包");
                contentBean.setType(5);
                contentBean.setOtherInfo(resultInfo);
                EventBus.getDefault().post(new ChatEvent(2304, -1, contentBean));
                break;
            case 308:
                resetRoom();
                break;
            default:
                break;
        }

    }

    /**
     * Forwards permission results to the mic controller.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (voiceLayer != null) {
            voiceLayer.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Calls updateToutiao on the top tools on every resume once the layers exist.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (topTools != null) {
            topTools.updateToutiao();
        }
    }

    /**
     * Null-safe wrapper around ResourceHolder.destroy().
     */
    private void destroyLayer(ResourceHolder resource) {
        if (resource != null) resource.destroy();
    }

    /**
     * Updates the mic view and reapplies the mode, but resets only the chat and gift animation
     * layers.
     */
    private void resetRoom() {
        if (voiceLayer != null) voiceLayer.updateMicView();
        refreshModeUi();
        pauseLayer(bottomLayer);
        pauseLayer(messageLayer);
    }

    public void setMediaListener(LiveSessionHandler listener) {
        this.mediaListener = listener;
    }

    /**
     * Passes the flag straight to the PK manager's setPkState; nothing happens without a bottom
     * tools layer or PK manager.
     */
    public void setPlayerMuted(boolean muted) {
        if (playerLayer != null && playerLayer.getPkManager() != null)
            playerLayer.getPkManager().setPkState(muted);
    }

    /**
     * Null-safe wrapper around ResourceHolder.reset().
     */
    public void pauseLayer(ResourceHolder resource) {
        if (resource != null) resource.reset();
    }

    /**
     * Unlike refreshModeUi, takes the mode as an argument and also hides the activity and mic
     * areas. topTools must already exist.
     */
    public void setRoomMode(boolean voiceRoom) {
        topTools.hideBoxLayout(voiceRoom);
        if (sideMenu != null) sideMenu.setActivityHidden(voiceRoom);
        if (voiceLayer != null) voiceLayer.setHidden(voiceRoom);
    }

    /**
     * Null-safe wrapper around ResourceHolder.clear().
     */
    private void clearLayer(ResourceHolder resource) {
        if (resource != null) resource.clear();
    }

    /**
     * Passes width and height to the PK manager's setPkIds.
     */
    public void setPlayerSize(int width, int height) {
        if (playerLayer != null && playerLayer.getPkManager() != null)
            playerLayer.getPkManager().setPkIds(width, height);
    }

    /**
     * chatLayer is not null-checked, so this must only be called after initView has run.
     */
    public void addChatMessage(int action, String location, String displayName, String chatMessage, String receiverId) {
        chatLayer.showEffect(action, location, displayName, chatMessage, receiverId);
    }

    /**
     * Updates the family icon and the room switcher, each only if it exists.
     */
    public void setPanelState(int familyId, boolean hideCustomSwitcher) {
        if (null != sideMenu)
            sideMenu.setFamilyLevelIcon(familyId);
        if (null != floatLayer)
            floatLayer.changeRoom(familyId, hideCustomSwitcher);
    }

    public void setPanelIndex(int index) {
        if (null != floatLayer)
            floatLayer.followUser(index);
    }

    public void setRoomListener(RoomListener listener) {
        this.roomListener = listener;
    }

    /**
     * A result other than 0 (PERMISSION_GRANTED) shows an explanatory dialog in the child manager
     * and returns without asking for the permission. The popup, 230 dp tall, is created once and
     * reused. Each showing fetches its helper again and reattaches the share callback.
     */
    public void showSharePopup(View topView) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(mContext, "android.permission.READ_PHONE_STATE") != 0) {
            new CommonDF(R.string.permission_forbidden_phone_state, false)
                    .showDialog(getChildFragmentManager());
            return;
        }
        if (sharePopup == null)
            sharePopup = new SharePopup(mContext, -1, DeviceInfo.dpToPx(230.0F));
        sharePopup.showAtLocation(topView, Gravity.BOTTOM, 0, 0);
        shareHelper = sharePopup.getShareHelper();
        uploadShareResult();
    }
}
