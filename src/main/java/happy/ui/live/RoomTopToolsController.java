/*
 * Runs the top bar of a live room screen. It covers the anchor's avatar, name and follow button, a
 * horizontal strip of audience avatars, a charm counter with an add animation, an activity banner,
 * the treasure box count and a headline banner with a countdown. Data comes from the static
 * AVConfig fields, the room user list held by RoomBufferWorker, several HTTP requests, and
 * EventBus events (SimpleEvent2, TargetEvent, UpdateEvent) that are delivered on the main thread.
 * The constructor registers for events, binds the views and loads the anchor's data; destroy
 * cancels the headline timer, clears the state and unregisters. The headline fields (topJsInfo,
 * toutiaoSeconds, toutiaoTimer) are shared by the countdown, the banner click and any open
 * WebViewDF, and user taps open a PersonalInfoDialog2 whose actions post events or call back
 * through ActionListener.
 */
package happy.ui.live;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.application.AppStatus;
import happy.dialog.GuardUserListDF;
import happy.dialog.PersonalInfoDialog2;
import happy.entity.AVConfig;
import happy.entity.ChatContentReceived;
import happy.entity.FloatBean;
import happy.entity.GiftItemEntity;
import happy.entity.GuardSuccessInfo;
import happy.entity.RoomUserSimpleInfo;
import happy.entity.SpareBean;
import happy.entity.TopJsInfo;
import happy.entity.TtiaoInfo;
import happy.entity.UserInfo;
import happy.entity.UserInformation;
import happy.event.ChatEvent;
import happy.event.DataEvent;
import happy.event.ExtendedEvent;
import happy.event.SimpleEvent2;
import happy.event.RefreshEvent;
import happy.event.TargetEvent;
import happy.event.UpdateEvent;
import happy.event.ValueEvent;
import happy.socket.ByteCodec;
import happy.socket.RoomBufferWorker;
import happy.socket.SessionState;
import happy.ui.OtherPersonInfoActivity;
import happy.ui.RoomRankingListActivity;
import happy.ui.WebViewBannerActivity;
import happy.ui.voice.df.WebViewDF;
import happy.util.ApiUrls;
import happy.util.DeviceInfo;
import happy.util.EmptyUtils;
import happy.util.GlideHelper;
import happy.util.GlideUtilsKt;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.LogUtil;
import happy.util.ToastUtil;
import happy.util.Utility;
import happy.util.ViewUtil;
import happy.view.CircularImage;
import happy.view.IntimacyAddAnimator;
import happy.view.ReportDialog;
import happy.view.RoomUserAdapter;
import happy.view.StrokeTextView;
import happy.util.GiftUtils;
import happy.util.LevelIconUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the bar's views and as a ResourceHolder, so the room can call
 * clear between sessions and destroy or reset at the end.
 */
public class RoomTopToolsController implements View.OnClickListener, ResourceHolder {
    private final String tag = RoomTopToolsController.class.getSimpleName();
    // Common
    private final FragmentActivity activity;
    private final View rootView;
    /**
     * Shared image loader singleton, used for the anchor avatar and the activity banner icon.
     */
    public final ImageLoader imageLoader = ImageLoader.getInstance();
    // Anchor avatar
    private CircularImage peerImage;
    private ImageView peerLevel;
    private TextView liveSignText, liveNumberText, followButton;
    private RecyclerView horizontalList;
    // 亲密度
    private TextView intimacyText;
    private View intimacyLayout;
    private IntimacyAddAnimator intimacyAdd;
    /**
     * Shown together as the "count / total" charm text; only updateCharm and its add animation
     * change them.
     */
    private long charmCount, charmTotal;
    /**
     * Anchor id that the charm values belong to. Additive charm updates apply only while it still
     * matches AVConfig.peerid.
     */
    private int lastPeerId;
    // 超级主播
    private RelativeLayout superAnchorLayout;
    private TextView activityText;
    private ImageView activityIcon;
    //红包
    private RoomRedComponent redComponent;
    // 头条
    private Group toutiaoInfoGroup;
    private CircularImage toutiaoHead;
    private ImageView toutiaoBg;
    private TextView toutiaoTime;
    private TextView toutiaoInfo;
    /**
     * Non-null only while a headline is running. It decides whether the banner is expanded and
     * which URL index a banner tap opens.
     */
    private TopJsInfo topJsInfo;
    /**
     * Whole seconds left on the running headline, refreshed on each countdown tick and copied into
     * topJsInfo when the banner is tapped.
     */
    private long toutiaoSeconds;
    private CountDownTimer toutiaoTimer;
    /**
     * Cached on the first shrink or expand, so later width changes edit the same params object.
     */
    private ConstraintLayout.LayoutParams toutiaoLayoutParams = null;
    // 其他
    private PersonalInfoDialog2 userDialog;
    private RoomUserAdapter userAdapter;
    /**
     * Serializes refreshUserList, so the adapter is created at most once even when refreshes
     * overlap.
     */
    private final Object lock = new Object();
    // 宝箱
    private ImageView boxImage;
    private View boxLayout;
    private StrokeTextView boxCountText;
    // 动作监听
    private ActionListener actionListener;
    private TextView guardGoText;
    /**
     * Kept so clear can dismiss the guard list if it is still showing.
     */
    private GuardUserListDF guardListDialog;
    /**
     * Reused by the tasks button until clear dismisses it and sets it back to null.
     */
    private WebViewDF webViewDialog;


    /**
     * The call order matters: the views must be bound before refreshAnchorInfo writes to them, and
     * the click listeners are attached last.
     */
    RoomTopToolsController(FragmentActivity activity, View rootView) {
        new SessionState();
        this.activity = activity;
        this.rootView = rootView;
        // The registration check keeps EventBus from throwing when this instance is already
        // subscribed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
        refreshAnchorInfo();
        bindClickListeners();
    }

    private void initViews() {
        peerImage = rootView.findViewById(R.id.peerimage);
        peerLevel = rootView.findViewById(R.id.peerlevel);
        liveSignText = rootView.findViewById(R.id.livesignTxt);
        liveNumberText = rootView.findViewById(R.id.livenumberTxt);
        followButton = rootView.findViewById(R.id.livesignfollow);
        horizontalList = rootView.findViewById(R.id.id_recyclerview_horizontal);

        intimacyText = rootView.findViewById(R.id.intimacy);
        intimacyLayout = rootView.findViewById(R.id.lyIntimacy);
        superAnchorLayout = rootView.findViewById(R.id.lySuperAnchor);
        activityIcon = rootView.findViewById(R.id.activityIcon);
        activityText = rootView.findViewById(R.id.activityContent);
        boxLayout = rootView.findViewById(R.id.ry_box);
        boxImage = rootView.findViewById(R.id.iv_box);
        boxCountText = rootView.findViewById(R.id.tv_box);
        TextView tvGoldCount = rootView.findViewById(R.id.tv_gold_num);

        // The finish listener redraws the charm text, so an additive update shows its new numbers
        // only after the animation ends.
        intimacyAdd = new IntimacyAddAnimator((RelativeLayout) rootView.findViewById(R.id.intimacyAdd), activity);
        intimacyAdd.setOnFinishListener(this::updateCharmText);

        rootView.findViewById(R.id.guard_go).setOnClickListener(this);
        guardGoText = rootView.findViewById(R.id.guard_go_text);
        // The guard entry starts in its layout state and is made visible only in voice rooms.
        if (AVConfig.isVoiceRoom) {
            rootView.findViewById(R.id.guard_go).setVisibility(View.VISIBLE);
        }

        toutiaoInfoGroup = rootView.findViewById(R.id.toutiao_info_group);
        toutiaoHead = rootView.findViewById(R.id.toutiao_head);
        toutiaoBg = rootView.findViewById(R.id.toutiao_bg);
        toutiaoTime = rootView.findViewById(R.id.toutiao_time);
        toutiaoInfo = rootView.findViewById(R.id.toutiao_info);

        // A tap opens the headline page in a 320 by 364 dp dialog. It uses index 3 while a
        // headline runs and 2 otherwise, and it first copies the remaining seconds into topJsInfo
        // so the page starts from the current countdown.
        toutiaoBg.setOnClickListener(v -> {
            int index = topJsInfo != null ? 3 : 2;
            if (topJsInfo != null) {
                topJsInfo.time = toutiaoSeconds;
            }
            WebViewDF webViewDF = WebViewDF.create(ApiUrls.getGrabHeadlinesUrl(index), 1, 17, DeviceInfo.dpToPx(320.0F), DeviceInfo.dpToPx(364.0F));
            webViewDF.setTopJsInfo(topJsInfo);
            webViewDF.showDialog(activity.getSupportFragmentManager());
        });

        redComponent = new RoomRedComponent(activity, rootView);
    }

    /**
     * Collapses the headline banner to 89 dp and hides its avatar, time and text group.
     */
    private void shrinkToutiao() {
        if (toutiaoLayoutParams == null) {
            toutiaoLayoutParams = (ConstraintLayout.LayoutParams) toutiaoBg.getLayoutParams();
        }
        // The layout is changed only when the width differs, so repeated calls do not trigger new
        // layout passes.
        if (toutiaoLayoutParams.width != DeviceInfo.dpToPx(89.0F)) {
            toutiaoLayoutParams.width = DeviceInfo.dpToPx(89.0F);
            toutiaoBg.setLayoutParams(toutiaoLayoutParams);
            toutiaoInfoGroup.setVisibility(View.GONE);
        }
        // The idle background animation is restarted on every call, including when the width was
        // already right.
        GlideUtilsKt.startLocalWebp(toutiaoBg, R.drawable.no_toutiao_bg, 1);
    }

    /**
     * Reloads everything shown about the current anchor. The follow request and the super-anchor
     * request finish later, and they can overwrite what is set here.
     */
    private void refreshAnchorInfo() {
        if (AVConfig.isLive) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }

        // The server answer can hide or show the follow button again after the cached isFollow
        // flag was applied below.
        loadFollowStatus(AVConfig.peerid);
        updatePeerInfo();
        // An added value of 0 takes the overwrite branch of updateCharm, so the stored counts are
        // replaced and the text is redrawn at once.
        updateCharm(AVConfig.onlineCount, AVConfig.intimacyDay, 0L);
        loadSuperAnchorInfo();
    }

    private void updateTreasureBox() {
        // Shows the cached box count, for example "x3".
        boxCountText.setText("x" + AppStatus.m_UserInfo.m_nUserTreasureBox);
    }

    private void updatePeerInfo() {
        String imgUrl = AVConfig.peerHeadImg;
        if (imgUrl != null) {
            imageLoader.displayImage(imgUrl, peerImage, AppStatus.options);
        }
        // Posts the anchor-id label string to subscribers of ValueEvent, which are outside this
        // class.
        EventBus.getDefault().post(new ValueEvent(305, new Object[]{activity.getString(R.string.anchor_id) + AVConfig.peerid}));

        liveSignText.setText(AVConfig.NikeName);

        // The follow button is touched only for viewers; for the host it stays hidden as set in
        // refreshAnchorInfo.
        if (!AVConfig.isLive) {
            ViewUtil.setViewVisible(followButton, !AVConfig.isFollow);
        }
    }

    /**
     * Pushes the remaining headline seconds to the fragment under the tag "WebViewDF", but only
     * while that dialog is showing.
     */
    private void updateWebViewTime() {
        if (activity != null) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("WebViewDF");
            if (fragment instanceof WebViewDF) {
                WebViewDF webViewDF = (WebViewDF) fragment;
                if (webViewDF.isShowing()) {
                    webViewDF.setTouTiaoTime(toutiaoSeconds);
                }
            }
        }
    }

    /**
     * Pushes the current headline details, which may be null, to a showing "WebViewDF" dialog so
     * its content follows a new or ended headline.
     */
    private void updateWebViewInfo() {
        if (activity != null) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("WebViewDF");
            if (fragment instanceof WebViewDF) {
                WebViewDF webViewDF = (WebViewDF) fragment;
                if (webViewDF.isShowing()) {
                    webViewDF.setTopJsInfo(topJsInfo);
                }
            }
        }
    }

    /**
     * Rebuilds the audience strip from the room's user list. On the first call it creates the
     * adapter, its click handler and the item spacing, so later calls only swap the data.
     */
    private void refreshUserList() {
        synchronized (lock) {
            final List<UserInfo> list = loadUserList();
            // A null list is only logged; it is still passed to setNewData below.
            if (list == null) {
                LogUtil.debug(tag, "数据列表为空");
            }
            if (userAdapter == null) {
                userAdapter = new RoomUserAdapter();
                userAdapter.bindToRecyclerView(horizontalList);
                horizontalList.setAdapter(userAdapter);
                userAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position2) {
                        UserInfo item = userAdapter.getData().get(position2);
                        // Entries with id 0, such as the placeholder that loadUserList adds after
                        // the first 50 users, do not open a profile.
                        if (item.getIntID() != 0) {
                            showUserDialog(item.getIntID());
                        }
                    }
                });

                horizontalList.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        // A 3 dp gap to the right of each avatar; it is added once because this
                        // block runs only while the adapter is null.
                        outRect.right = DeviceInfo.dpToPx(3.0F);
                    }
                });
            }
            userAdapter.setNewData(list);
        }
    }

    /**
     * Resets the bar between room sessions. The guard dialog and guard text are reset on every
     * call, but if the audience strip was never built the method returns before the charm, web
     * dialog, shop URL and red-packet state are touched.
     */
    @Override
    public void clear() {
        if (guardListDialog != null && guardListDialog.isShowing()) {
            guardListDialog.dismiss();
        }
        guardGoText.setText(R.string.guard_title);

        if (userAdapter == null) {
            return;
        }
        // Passing -1 keeps the stored charm values. The call still records the current anchor id
        // and redraws the text.
        updateCharm(-1, -1, -1);
        userAdapter.setNewData(null);

        if (webViewDialog != null) {
            webViewDialog.dismissAllowingStateLoss();
            webViewDialog = null;
        }
        AVConfig.Shop_Url = null;

        if (redComponent != null) {
            redComponent.clear();
        }
    }

    /**
     * The headline timer is cancelled first so no tick runs after the views are cleared;
     * unregistering then stops further events from reaching this instance.
     */
    @Override
    public void destroy() {
        clearToutiao();
        clear();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (redComponent != null) {
            redComponent.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        // Each handled id was wired in bindClickListeners or initViews; other ids are ignored.
        switch (v.getId()) {
            case R.id.peerimage:
                showUserDialog(AVConfig.peerid);
                break;
            case R.id.livesignfollow:
                // The button stays disabled until the follow request's onFinish, which blocks
                // repeated requests while one is pending.
                followButton.setEnabled(false);
                followAnchor(AVConfig.peerid);//关注主持人
                break;
            case R.id.lyIntimacy: {
                Intent intent = new Intent(activity, RoomRankingListActivity.class);
                intent.putExtra("hostidx", String.valueOf(AVConfig.peerid));
                activity.startActivity(intent);
                break;
            }
            case R.id.iv_box:
                EventBus.getDefault().post(new ExtendedEvent(100, 2228759));
                break;
            case R.id.guard_go:
                // A new guard list dialog is built on each tap; the field keeps the latest one so
                // clear can dismiss it.
                guardListDialog = new GuardUserListDF();
                guardListDialog.showDialog(activity.getSupportFragmentManager());
                break;
            case R.id.lyTasks:
                // The tasks page dialog is built once with the anchor's id and shown again on
                // later taps until clear drops it.
                if (webViewDialog == null) {
                    webViewDialog = WebViewDF.createWithUrl(ApiUrls.getScoreTaskUrl(AVConfig.peerid));
                }
                webViewDialog.showDialog(activity.getSupportFragmentManager());
                break;
        }
    }

    /**
     * Handles guard notifications that arrive as SimpleEvent2; other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMesage(SimpleEvent2 event) {
        switch (event.code) {
            case 8193:
                handleGuardSuccess((GuardSuccessInfo) event.objArgs[0]);
                break;
            case 8194:
                resetGuard();
                break;
        }
    }

    /**
     * Posts a floating announcement (DataEvent 4) only for guard levels of 2 or higher. The text
     * is formatted from the room name, the guard level name and the target user's name.
     */
    private void handleGuardSuccess(GuardSuccessInfo info) {
        if (info.nTidx == AVConfig.peerid) {
            resetGuard();
        }
        if (info.shLevel >= 2) {
            SessionState sessionState = new SessionState();
            sessionState.status = 0;
            int roomId = info.nRoomId;
            sessionState.title = info.nRoomName;
            sessionState.description = info.FName;
            sessionState.setRemaining(info.nFidx);
            sessionState.errorMessage = info.FHead;
            sessionState.caption = info.TName;
            sessionState.setDelay(info.nTidx);
            sessionState.setRemaining(info.nTidx);
            sessionState.level = info.nTidx;
            sessionState.payload = String.format(activity.getString(R.string.guard_float), sessionState.title, Utility.getGuardName(info.shLevel), sessionState.caption);
            EventBus.getDefault().post(new DataEvent(4, new FloatBean<>(1, sessionState)));
        }
    }

    private void resetGuard() {
    }


    /**
     * 获取某个用户的名字
     */
    private String getUserName(int useridx) {
        // The anchor's name comes straight from AVConfig without scanning the room list.
        if (useridx == AVConfig.peerid) {
            return AVConfig.NikeName;
        }

        // An empty result means the user was not found. The mute, gift and disorder actions treat
        // that as the user having left the room.
        String userName = "";
        if (RoomBufferWorker.getInstance() == null) {
            return userName;
        }
        List<UserInfo> roomUserList = RoomBufferWorker.getInstance().getRoomInfo().m_userList;
        for (UserInfo info : roomUserList) {
            if (info == null) {
                continue;
            }
            // Ids are compared as strings. A matching user with a blank name is reported by
            // numeric id, so the result is non-empty and still counts as present.
            if (TextUtils.equals(info.GetID(), String.valueOf(useridx))) {
                if (EmptyUtils.isEmpty(info.m_sName)) {
                    return String.valueOf(info.getIntID());
                } else {
                    return info.GetName();
                }
            }
        }
        return userName;

    }

    /**
     * Sends a report on the given user and maps the reply to a toast.
     */
    private void showReportDialog(final int reportIdx) {
        ReportDialog reportDialog = new ReportDialog(activity, reportIdx);
        reportDialog.setListener(new ReportDialog.ReportCallback() {
            @Override
            public void onResult(JSONObject info) {
                // A code of "1" shows the server's msg if present. Any other code shows
                // report_fail, a JSON error or a null reply shows report_fail2, and a reply with
                // no code key shows nothing.
                if (info != null) {
                    if (info.has("code")) {
                        try {
                            String code = info.getString("code");
                            if (TextUtils.equals(code, "1")) {
                                if (info.has("msg")) {
                                    String msg = info.getString("msg");
                                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                ToastUtil.showResource(R.string.report_fail);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showResource(R.string.report_fail2);
                        }
                    }
                } else {
                    ToastUtil.showResource(R.string.report_fail2);
                }
            }
        });
        reportDialog.show();
    }

    /**
     * A count of 0 is replaced by a random value from 1 to 99, because Math.random() * 99 + 1
     * falls in [1, 100) and the cast truncates it.
     */
    private void updateAnchorCount(int count) {
        if (count == 0) {
            count = (int) (Math.random() * 99 + 1);
        }
        liveNumberText.setText(String.format(activity.getString(R.string.string_family_anchor_count), count));
    }

    /**
     * Both numbers go through Utility.formatNumberFixed before being put into the room_charm
     * string.
     */
    private void updateCharmText() {
        intimacyText.setText(activity.getString(R.string.room_charm, Utility.formatNumberFixed(activity, charmCount), Utility.formatNumberFixed(activity, charmTotal)));
    }

    /**
     * Asks the activity endpoint about the current anchor. A failure hides the banner, and a
     * success hands the JSON to handleSuperAnchor.
     */
    private void loadSuperAnchorInfo() {
        LogUtil.info(tag, "getSuperAnchorInfo");
        RequestParams params = new RequestParams();
        String sign = LiveSettings.getLiveKey();
        params.put("lrUserIdx", AVConfig.peerid);
        HttpHelper.httpGetWithParams(ApiUrls.getActivityUrl(), sign, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtil.debug(tag, "onFailure 1: " + responseString);
                super.onFailure(statusCode, headers, responseString, throwable);
                superAnchorLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject info) {
                super.onSuccess(statusCode, headers, info);
                LogUtil.debug(tag, "getSuperAnchorInfo == " + info);
                handleSuperAnchor(info);
            }
        });
    }

    /**
     * Returns a sorted copy of the room users, trimmed for the strip, and sets the anchor's level
     * icon along the way.
     */
    private List<UserInfo> loadUserList() {
        List<UserInfo> people = sortUsers(RoomBufferWorker.getInstance().getRoomInfo().m_userList);
        for (int i = 0; i < people.size(); ++i) {
            UserInfo user = people.get(i);
            // Only the first entry matching the anchor id sets the level icon. If the anchor is
            // not in the list, the icon keeps its previous image.
            if (user.getIntID() == AVConfig.peerid) {
                peerLevel.setImageResource(LevelIconUtil.levelToIconRes(user.m_nLevel));
                break;
            }
        }
        // Example: with 73 users, entries 50 to 72 are removed and one blank UserInfo is added, so
        // the strip shows 51 items.
        if (people.size() > 50) {
            people.subList(50, people.size()).clear();
            people.add(new UserInfo());
        }
        return people;
    }

    /**
     * Binds the click targets handled in onClick; the guard button is bound separately in
     * initViews.
     */
    private void bindClickListeners() {
        peerImage.setOnClickListener(this);
        followButton.setOnClickListener(this);
        intimacyLayout.setOnClickListener(this);
        boxImage.setOnClickListener(this);
        rootView.findViewById(R.id.lyTasks).setOnClickListener(this);
    }

    /**
     * Follows the given user. This serves both the anchor's follow button and the profile dialog's
     * follow action, and only a follow of the current anchor updates the bar and the chat.
     */
    private void followAnchor(final int targetUid) {
        RequestParams params = new RequestParams();
        params.put("uid", targetUid);
        String sign = LiveSettings.getLiveKey();
        HttpHelper.httpGetWithParams(ApiUrls.getFollowOneUrl(targetUid), sign, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ToastUtil.showResource(R.string.other_person_attention_fail);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                followButton.setEnabled(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject info) {
                super.onSuccess(statusCode, headers, info);
                // Any code other than 1 counts as a failure even on an HTTP success; onFinish
                // still re-enables the button.
                if (info.optInt("code") != 1) {
                    ToastUtil.showResource(R.string.other_person_attention_fail);
                    return;
                }
                // 主持人关注
                if (targetUid == AVConfig.peerid) {
                    followButton.setVisibility(View.GONE);
                    // Raises the locally cached following count by one.
                    UserInformation.getInstance().setFollow(UserInformation.getInstance().getFollow() + 1);

                    RoomBufferWorker roomBufferWorker = RoomBufferWorker.getInstance();
                    if (roomBufferWorker == null) {
                        return;
                    }
                    // Passes the user's own id and the anchor id to the room worker before the
                    // chat line is posted.
                    roomBufferWorker.buildIntPairPacket((int) AppStatus.MYID, AVConfig.peerid);
                    // The chat line uses the room worker's own user name and is posted as a
                    // ChatEvent with action type 4630.
                    String msg = activity.getString(R.string.follow_anchor2, roomBufferWorker.userInfo.m_sName);
                    ChatContentReceived received = new ChatContentReceived().setActionType(4630).setContent(msg).setUserInfo(roomBufferWorker.userInfo).build();
                    ChatEvent chatEvent = new ChatEvent(received);
                    EventBus.getDefault().post(chatEvent);
                    // Viewers also post DataEvent 12; the host does not.
                    if (!AVConfig.isLive) {
                        EventBus.getDefault().post(new DataEvent(12, ""));
                    }
                }
            }

        });
    }

    //显示用户信息对话框
    void showUserDialog(int userId) {
        // An id of -1 is ignored. Any earlier dialog is dismissed and replaced, so at most one
        // profile dialog is open.
        if (userId == -1) {
            return;
        }
        if (userDialog != null) {
            if (userDialog.isShowing()) {
                userDialog.dismiss();
            }
            userDialog = null;
        }
        userDialog = new PersonalInfoDialog2(activity, userId, AVConfig.isLive);
        userDialog.setCanceledOnTouchOutside(true);
        userDialog.setListener(new PersonalInfoDialog2.PersonalActionListener() {
            @Override
            public void onMute(RoomUserSimpleInfo info, boolean mute) {
                // A mute request is sent only while the user can still be found in the room;
                // otherwise a "user already left" toast is shown.
                if (!TextUtils.isEmpty(getUserName(info.uid))) {
                    LogUtil.info(tag, "发送禁言包");
                    EventBus.getDefault().post(new ExtendedEvent(100, 536872485, info.uid, mute));
                } else {
                    ToastUtil.showToast(activity.getString(R.string.user_already_leave2));
                }
            }

            @Override
            public void onConcern(int useridx) {
                followAnchor(useridx);
            }

            @Override
            public void onWhisper(RoomUserSimpleInfo info) {
                if (info == null) {
                    return;
                }
                EventBus.getDefault().post(new RefreshEvent(131073, info.nickname, info.uid));
            }

            @Override
            public void onAvatarClick(int useridx) {
                Intent intent = new Intent(activity, OtherPersonInfoActivity.class);
                intent.putExtra("uid", useridx);
                activity.startActivity(intent);
            }

            @Override
            public void onAdminAction(int useridx, int reportIdx) {
                // Only a first argument of 1 opens the report dialog for reportIdx; other values
                // do nothing here.
                if (useridx == 1) {
                    showReportDialog(reportIdx);
                }
            }

            @Override
            public void onSendGift(RoomUserSimpleInfo info) {
                // Gifting needs both an action listener and the user still being present; if
                // either is missing, the "already left" toast is shown.
                if (actionListener != null && !TextUtils.isEmpty(getUserName(info.uid))) {
                    actionListener.onActionWithUser(info.nickname, info.uid, info.baseLevel);
                } else {
                    ToastUtil.showToast(activity.getString(R.string.user_already_leave2));
                }
            }

            @Override
            public void onDisorder(final RoomUserSimpleInfo info, String reason, int forever) {
                if (RoomBufferWorker.getInstance() != null && !TextUtils.isEmpty(getUserName(info.uid))) {
                    // A forever value of 0 sends one ExtendedEvent form carrying that value, and
                    // any other value sends a different form carrying the nickname. Both need the
                    // room worker and the user to still be present.
                    if (forever == 0) {
                        EventBus.getDefault().post(new ExtendedEvent(100, -2147483019, forever, info.uid, reason));
                    } else {
                        EventBus.getDefault().post(new ExtendedEvent(100, 4160, info.uid, info.nickname, reason));
                    }
                } else {
                    ToastUtil.showToast(activity.getString(R.string.user_already_leave2));
                }
            }
        });
        userDialog.show();
    }

    /**
     * Main dispatcher for room updates posted as TargetEvent, switched on subCode; unknown codes
     * do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMesage(TargetEvent event) {
        switch (event.subCode) {
            case 2: { //显示用户信息对话框
                int peerId = ((Integer) event.objArgs[0]);
                showUserDialog(peerId);
                break;
            }
            case 1127: //更新用户列表和宝箱
                refreshUserList();
                updateTreasureBox();
                break;
            case 1176: {
                updateAnchorCount(AVConfig.AchorNum);
                break;
            }
            case 1274: { // 主持人亲密度
                LogUtil.info(tag, "主持人亲密度");
                SpareBean spareBean = (SpareBean) event.objArgs[0];
                // The charm update applies only when the event's room id and anchor id match the
                // current room, compared as strings.
                if (TextUtils.equals(spareBean.getData2().toString(), String.valueOf(AVConfig.m_nRoomID))
                        && TextUtils.equals(spareBean.getData3().toString(), String.valueOf(AVConfig.peerid))) {
                    // Only the count is replaced; -1 keeps the stored total.
                    updateCharm(Long.parseLong(spareBean.getData4().toString()), -1, -1);
                }
            }
            break;
            case 1279: { //用户网络信息
                LogUtil.info(tag, "用户网络信息");
                JSONObject jsonObject = null;
                try {
                    // If the JSON fails to parse, the exception is printed and null is handed on
                    // to the dialog.
                    jsonObject = new JSONObject((String) (event.objArgs[2]));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final int uidx = (Integer) event.objArgs[0];
                final int roomId = (Integer) event.objArgs[1];
                // Manager info is shown only when the event is about the current user's own id.
                if (uidx == UserInformation.getInstance().getUserId()) {
                    userDialog.showManagerInfo(jsonObject, roomId);
                }
                break;
            }
            case 1294: // 宝箱返回
                LogUtil.debug("eventbus 开宝箱返回");
                ByteCodec.ThreeBlobRecord data1 = (ByteCodec.ThreeBlobRecord) event.objArgs[0];
                // A result of 0 or -100 shows one of two failure toasts, and 1 is a successful
                // open. Other values are ignored.
                switch (data1.id) {
                    case 0:
                        ToastUtil.showResource(R.string.box_open_fail_tip1);
                        break;
                    case -100:
                        ToastUtil.showResource(R.string.box_open_fail_tip2);
                        break;
                    case 1:
                        // Boxes opened by other users end the whole handler here, so neither the
                        // count nor the chat is updated.
                        if (data1.nameIdx != AppStatus.MYID) {
                            return;
                        }
                        handleTreasureBox(data1);
                        LogUtil.debug("收到宝箱=====>" + data1.valueA);
                        // The count comes from the server result, not from the cached value read
                        // by updateTreasureBox.
                        boxCountText.setText(String.format("x%d", data1.valueA));
                        break;
                }
                break;
            case 3: // 更新 box
                updateTreasureBox();
                break;
            case 4: //更新主持人数据
                refreshAnchorInfo();
                break;
            case 5: //隐藏关注按钮
                Utility.setViewVisibleState(followButton, false);
                break;
            case 1297: //更新主播数量
                int totalCount = (Integer) event.objArgs[0];
                updateAnchorCount(totalCount);
                break;
            case 1298: { //更新魅力和亲密度数值
                LogUtil.info(tag, "日魅力值更新 主持当日亲密度");
                // An event with no arguments is ignored; otherwise three Long values are expected,
                // in the order count, total, added.
                if (EmptyUtils.isEmpty(event.objArgs)) {
                    return;
                }
                updateCharm((Long) event.objArgs[0], (Long) event.objArgs[1], (Long) event.objArgs[2]);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Stores the new box count, adds valueB to the room worker's cached cash and posts a
     * gift-style chat line with action type 4628.
     */
    private void handleTreasureBox(ByteCodec.ThreeBlobRecord data) {
        AppStatus.m_UserInfo.m_nUserTreasureBox = data.valueA;

        if (RoomBufferWorker.getInstance() != null) {
            RoomBufferWorker.getInstance().userInfo.m_nUserCash = (RoomBufferWorker.getInstance().userInfo.m_nUserCash + data.valueB);
        }
        String msg;
        // Another user's name comes from the UTF-8 bytes in nameA, while the user's own win uses
        // the shorter message with no name.
        if (data.nameIdx != UserInformation.getInstance().getUserId()) {
            msg = activity.getString(R.string.award_message, new String(data.nameA, StandardCharsets.UTF_8), data.nameIdx, data.valueC, data.valueB);
        } else {
            // 自己获取宝箱
            msg = activity.getString(R.string.award_message1, data.valueC, data.valueB);
        }

        // When valueC is 1, code 201100 is forwarded through the action listener, so
        // setActionListener must have been called first.
        if (data.valueC == 1) {
            actionListener.onAction(201100);
        }

        ChatContentReceived received = new ChatContentReceived().setActionType(4628).setContent(msg).setGift(true).build();
        ChatEvent chatEvent = new ChatEvent(received);
        EventBus.getDefault().post(chatEvent);
    }

    /**
     * Ends any running headline in state only: it nulls the info, zeroes the seconds and cancels
     * the timer. The banner view is left for the caller to shrink.
     */
    private void clearToutiao() {
        topJsInfo = null;
        toutiaoSeconds = 0;
        if (toutiaoTimer != null) {
            toutiaoTimer.cancel();
            toutiaoTimer = null;
        }
    }

    /**
     * Widens the banner to 190 dp and shows its info group. The same cached params and width check
     * as in shrinkToutiao apply.
     */
    public void expandToutiao() {
        if (toutiaoLayoutParams == null) {
            toutiaoLayoutParams = (ConstraintLayout.LayoutParams) toutiaoBg.getLayoutParams();
        }
        if (toutiaoLayoutParams.width != DeviceInfo.dpToPx(190.0F)) {
            toutiaoLayoutParams.width = DeviceInfo.dpToPx(190.0F);
            toutiaoBg.setLayoutParams(toutiaoLayoutParams);
            toutiaoInfoGroup.setVisibility(View.VISIBLE);
        }
        GlideUtilsKt.startLocalWebp(toutiaoBg, R.drawable.toutiao_bg, 1);
    }

    /**
     * Only code 12288 is handled and passed on as a TtiaoInfo headline update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMesage(UpdateEvent updateEvent) {
        switch (updateEvent.code) {
            case 12288:// 更新头条
                ttiaoLogicExecute((TtiaoInfo) updateEvent.objArgs[0]);
                break;
        }
    }

    /**
     * Shows the activity banner when the reply has code 1 and data with a positive id, and hides
     * it when data is missing or its id is not positive.
     */
    private void handleSuperAnchor(JSONObject info) {
        try {
            // A reply code other than 1 leaves the banner's visibility as it was.
            if (info.optInt("code") == 1) {
                final JSONObject data = info.optJSONObject("data");
                if (data != null && data.optInt("id") > 0) {
                    String image = data.optString("image");
                    if (!TextUtils.isEmpty(image)) {
                        imageLoader.displayImage(image, activityIcon);
                    }

                    JSONArray myRank = data.optJSONArray("myrank");
                    if (myRank != null && myRank.length() > 0) {
                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        for (int i = 0; i < myRank.length(); i++) {
                            JSONObject obj = myRank.optJSONObject(i);
                            if (obj != null) {
                                String Text = obj.optString("Text");
                                String color = obj.optString("TextColor");
                                if (!TextUtils.isEmpty(Text) && !TextUtils.isEmpty(color)) {
                                    // Example: "#FF0000" becomes 0xFF0000, which is 16711680;
                                    // subtracting 0x1000000 gives -65536, which is 0xFFFF0000 as
                                    // an int, so a six-digit hex turns into a fully opaque ARGB
                                    // color.
                                    color = color.substring(1); // 去掉#号
                                    Integer textColor = Integer.parseInt(color, 16) - 0x1000000;
                                    LogUtil.debug(tag, "文字颜色 = " + textColor);
                                    // Digit-only texts of more than 5 characters above 100000 are
                                    // shortened; for example "1234567" goes through
                                    // formatNumberFixed.
                                    if (Text.length() > 5 && TextUtils.isDigitsOnly(Text)) {
                                        long c = Long.valueOf(Text);
                                        if (c > 100000) {
                                            Text = Utility.formatNumberFixed(activity, c);
                                        }
                                    }
                                    SpannableString ss = new SpannableString(Text);
                                    ss.setSpan(new ForegroundColorSpan(textColor), 0, Text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    ssb.append(ss);
                                    ssb.append(" ");
                                }
                            }
                        }
                        // A length above 1 means at least one segment was added, since each one is
                        // non-empty text plus a space.
                        if (ssb.length() > 1) {
                            activityText.setText(ssb);
                        }
                    }

                    String backgroudColor = data.optString("backgroudColor");
                    if (!TextUtils.isEmpty(backgroudColor) && !TextUtils.isEmpty(backgroudColor)) {
                        backgroudColor = backgroudColor.substring(1); // 去掉#号
                        // For a six-digit hex the subtraction wraps to an alpha of 0xB2; for
                        // example "#FFFFFF" gives 0x00FFFFFF - 0x4E000000 = 0xB2FFFFFF.
                        Integer bgColor = Integer.parseInt(backgroudColor, 16) - 0x4E000000;
                        LogUtil.debug(tag, "背景颜色 = " + bgColor);
                        GradientDrawable bg = (GradientDrawable) superAnchorLayout.getBackground();
                        bg.setColor(bgColor);
                        superAnchorLayout.setBackground(bg);
                    }

                    // Both values default to null. The click handler below opens the page only
                    // when both are non-empty.
                    final String activityUrl = data.optString("activityUrl", null);
                    final String name = data.optString("name", null);


                    superAnchorLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(activityUrl) && !TextUtils.isEmpty(name)) {
                                final Intent intent = new Intent(activity, WebViewBannerActivity.class);
                                intent.putExtra("weburl", activityUrl);
                                intent.putExtra("webtitle", name);
                                intent.putExtra("lrUserIdx", AVConfig.peerid);
                                activity.startActivity(intent);
                            }
                        }
                    });
                    superAnchorLayout.setVisibility(View.VISIBLE);
                    data.optInt("tims");
                } else {
                    superAnchorLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            // Any parse or cast error hides the banner and is logged.
            superAnchorLayout.setVisibility(View.GONE);
            LogUtil.logException(ex);
        }
    }

    /**
     * Reapplies the banner size to match whether a headline is running.
     */
    public void updateToutiao() {
        if (topJsInfo != null) {
            expandToutiao();
        } else {
            shrinkToutiao();
        }
    }

    /**
     * Receives box actions (onAction) and gift-to-user requests (onActionWithUser) from this
     * controller.
     */
    void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Passing true hides the treasure box area and false shows it.
     */
    void hideBoxLayout(boolean gone) {
        Utility.setViewVisibleState(boxLayout, !gone);
    }

    /**
     * Reads the user detail from the server. The follow button is hidden when IsMyFriend is
     * non-zero or this is the host's own room, and shown otherwise.
     */
    public void loadFollowStatus(int useridx) {
        RequestParams params = new RequestParams();
        String sign = LiveSettings.getLiveKey();
        HttpHelper.httpGetWithParams(ApiUrls.getUserDetailUrl(useridx), sign, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int stateCode, Header[] headers, JSONObject info) {
                super.onSuccess(stateCode, headers, info);
                try {
                    if (info.getInt("code") == 1) {
                        JSONObject data = info.getJSONObject("data");
                        int IsMyFriend = data.getInt("IsMyFriend");
                        if (IsMyFriend != 0 || AVConfig.isLive) {
                            followButton.setVisibility(View.GONE);
                        } else {
                            followButton.setVisibility(View.VISIBLE);
                        }
                        // The shop flag and URL are read from the top level of the reply, not from
                        // its data object; Shop_Url is set only when haveShop is 1.
                        int haveShop = info.optInt("haveShop");
                        if (haveShop == 1) {
                            AVConfig.Shop_Url = info.optString("shopUrl");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }


    /**
     * Negative count or total arguments mean "keep the stored value".
     */
    private void updateCharm(long charmCount, long charmTotal, long addedValue) {
        // Additive path: the animator shows the amount, and its finish listener redraws the text.
        // Example: from 100/500, adding 20 with total -1 gives 120/520, while a total of 600 gives
        // 120/600.
        if (addedValue > 0 && lastPeerId == AVConfig.peerid) {
            intimacyAdd.show(addedValue);
            this.charmCount += addedValue;
            if (charmTotal > 0) {
                this.charmTotal = charmTotal;
            } else {
                this.charmTotal += addedValue;
            }
        } else {
            // Overwrite path, also taken when the anchor changed: it records the new anchor id,
            // replaces non-negative values and redraws at once.
            lastPeerId = AVConfig.peerid;
            if (charmCount >= 0) {
                this.charmCount = charmCount;
            }
            if (charmTotal >= 0) {
                this.charmTotal = charmTotal;
            }
            updateCharmText();
        }
    }

    /**
     * Sorts a copy, so the room worker's list keeps its order.
     */
    private List<UserInfo> sortUsers(List<UserInfo> people) {
        ArrayList<UserInfo> list = new ArrayList<>(people);
        try {
            Collections.sort(list, new Comparator<UserInfo>() {
                @Override
                public int compare(UserInfo user1, UserInfo user2) {
                    // Null users and the anchor sort last. Leader 105 users come first, then
                    // leader 100, then level 36, then higher spend level, higher level, lower IsRO
                    // value and lower id.
                    if (user1 == null) {
                        return 1;
                    }
                    if (user2 == null) {
                        return -1;
                    }
                    if (user1.getIntID() == AVConfig.peerid) {
                        return 1;
                    }
                    if (user2.getIntID() == AVConfig.peerid) {
                        return -1;
                    }
                    if (user1.GetLeader() == 105 && user2.GetLeader() != 105) {
                        return -1;
                    }
                    if (user2.GetLeader() == 105 && user1.GetLeader() != 105) {
                        return 1;
                    }
                    if (user1.GetLeader() == 100 && user2.GetLeader() != 100) {
                        return -1;
                    }
                    if (user2.GetLeader() == 100 && user1.GetLeader() != 100) {
                        return 1;
                    }
                    if (user1.GetLevel() == 36 && user2.GetLevel() != 36) {
                        return -1;
                    }
                    if (user2.GetLevel() == 36 && user1.GetLevel() != 36) {
                        return 1;
                    }
                    if (user1.getSependLevel() > user2.getSependLevel()) {
                        return -1;
                    }
                    if (user1.getSependLevel() < user2.getSependLevel()) {
                        return 1;
                    }
                    if (user1.GetLevel() > user2.GetLevel()) {
                        return -1;
                    }
                    if (user1.GetLevel() < user2.GetLevel()) {
                        return 1;
                    }
                    if (user1.getIsRO() < user2.getIsRO()) {
                        return -1;
                    }
                    if (user1.getIsRO() > user2.getIsRO()) {
                        return 1;
                    }
                    if (user1.getIntID() < user2.getIntID()) {
                        return -1;
                    }
                    return 1;
                }
            });
        } catch (Exception e) {
            // If the sort throws, the error is only printed and the copy is returned in whatever
            // order it then holds.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Callback into the room screen for actions this bar cannot carry out by itself.
     */
    interface ActionListener {
        void onAction(int code);

        void onActionWithUser(String userName, int userIdx, int userLevel);
    }

    @Override
    public void reset() {
        // Hands this controller to RoomControlUtils.release.
        RoomControlUtils.release(this);
    }

    /**
     * A count of zero or less ends a running headline and collapses the banner. A gift id that
     * GiftUtils.getGiftByIndex does not know is ignored, and any current headline is kept.
     */
    private void ttiaoLogicExecute(TtiaoInfo ttiaoExecute) {
        // This ends the headline early only when one is running.
        if (ttiaoExecute.nCount <= 0 && topJsInfo != null) {
            clearToutiao();
            shrinkToutiao();
            return;
        }
        GiftItemEntity giftItemEntity = GiftUtils.getGiftByIndex(ttiaoExecute.nItemIdx);
        if (giftItemEntity == null) {
            // The gift lookup comes before clearToutiao, so an unknown gift leaves the current
            // headline and its timer running.
            return;
        }
        // The previous timer is cancelled before a new one is built, so two countdowns never write
        // to the same views.
        clearToutiao();
        topJsInfo = new TopJsInfo();
        // Example: with a gift value of "10", 3 gifts and nCash 0, tp is 30; a non-zero nCash is
        // used as it is.
        topJsInfo.tp = ttiaoExecute.nCash == 0 ? Integer.parseInt(giftItemEntity.sItemvalue) * ttiaoExecute.nNum : ttiaoExecute.nCash;
        topJsInfo.uname = ttiaoExecute.szName;
        topJsInfo.uhead = ttiaoExecute.szHead;
        topJsInfo.uidx = ttiaoExecute.nUserIdx;
        topJsInfo.touname = ttiaoExecute.szTName;
        topJsInfo.touhead = ttiaoExecute.szTHead;
        topJsInfo.toidx = ttiaoExecute.nTUserIdx;
        topJsInfo.zbidx = ttiaoExecute.zbidx;
        topJsInfo.giftname = giftItemEntity.sItemname;
        topJsInfo.giftnum = ttiaoExecute.nNum;
        // This is always the gift value times the count, even when tp came from nCash.
        topJsInfo.giftTotalPrice = Integer.parseInt(giftItemEntity.sItemvalue) * ttiaoExecute.nNum;
        expandToutiao();
        GlideHelper.withFragmentActivity(activity).load(ttiaoExecute.szHead).into(toutiaoHead);

        // The time label is set right away because the first onTick arrives only after the timer
        // starts.
        toutiaoTime.setText(ttiaoExecute.nCount + "s");
        toutiaoInfo.setText(activity.getString(R.string.top_title, ttiaoExecute.szName, giftItemEntity.sItemname, ttiaoExecute.nNum, giftItemEntity.sUnitname));

        // 倒计时
        toutiaoTimer = new CountDownTimer(ttiaoExecute.nCount * 1000, 1000) {
            @Override
            public void onFinish() {
                // A natural end clears the headline state and collapses the banner; the timer
                // field keeps the finished timer until the next clearToutiao.
                topJsInfo = null;
                toutiaoSeconds = 0;
                shrinkToutiao();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Example: a tick at 7400 ms left shows "7s". The open headline dialog gets the
                // same value.
                toutiaoSeconds = millisUntilFinished / 1000;
                toutiaoTime.setText(toutiaoSeconds + "s");
                updateWebViewTime();
            }
        };
        toutiaoTimer.start();
        // The new headline info is sent to an open headline dialog after the countdown has
        // started.
        updateWebViewInfo();
    }
}
