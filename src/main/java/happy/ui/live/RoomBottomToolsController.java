/*
 * Controls the room's bottom toolbar: the chat, gift, PK, more, task, message-center and dynamic
 * buttons, plus the unread-message and task red dots. The constructor registers on EventBus, binds
 * the views, sets button states from AVConfig and the saved task flags, attaches this class as the
 * shared click listener, and computes the unread dot from the local database. Chat and horn text
 * typed in LiveSendContentDialog comes back through inputListener into one reused SessionState,
 * which is filled in and posted on EventBus as an ExtendedEvent. Incoming MessageInfo,
 * RefreshEvent and MessageCenterType events update the message center, open input dialogs or
 * toggle the red dots, all on the main thread.
 */
package happy.ui.live;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.rxjava.rxlife.RxLife;
import com.zalveren.live.R;

import app.database.LocalDatabase;

import app.listener.ItemClickListener;

import happy.application.AppStatus;
import happy.dialog.MessageContentDialog;
import happy.entity.AVConfig;
import happy.entity.MessageCenterContent;
import happy.entity.MessageCenterType;
import happy.entity.MessageInfo;
import happy.entity.MoreItemEntity;
import happy.entity.RedPacketInfo;
import happy.entity.UserInformation;
import happy.event.ExtendedEvent;
import happy.event.RefreshEvent;
import happy.socket.RoomBufferWorker;
import happy.socket.SessionState;
import happy.ui.base.BaseFragment;
import happy.ui.voice.df.WebViewDF;
import happy.util.ApiUrls;
import happy.util.DateUtil2;
import happy.util.EmptyUtils;
import happy.util.GlideHelper;
import happy.util.LiveSettings;
import happy.util.PixValue;
import happy.util.StringUtils;
import happy.util.ToastUtil;
import happy.util.ViewUtil;
import happy.util.prefs.ShujingConfig;
import happy.util.prefs.UserSession;
import happy.view.CircleRedDotView;
import happy.view.MessageCenterDialogFragment;
import happy.view.MorePopupWindow;
import happy.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rxhttp.RxHttp;

/**
 * 底部工具栏视图控制器
 */
public class RoomBottomToolsController implements View.OnClickListener, ResourceHolder {
    private String tag = "RoomBottomToolsController";
    private ToolsListener toolsListener;
    private Context context;
    private View rootView;
    /**
     * 消息红点
     */
    private CircleRedDotView msgDot;
    /**
     * 任务红点
     */
    private CircleRedDotView taskDot;
    /**
     * 对话
     */
    private ImageView talkButton;
    /**
     * 送礼物
     */
    private Button giftButton;
    /**
     * 更多
     */
    private Button moreButton;
    /**
     * 连麦
     */
    private Button pkButton;
    /**
     * 消息中心
     */
    private Button msgButton;
    /**
     * 任务
     */
    private Button taskButton;
    /**
     * 播主动态
     */
    private ImageView dynamicButton;
    private MorePopupWindow moreMenuPopup;
    private RoomPkController pkManager;
    private BaseFragment layerFragment;
    /**
     * Static, so every instance shares one unread flag that other classes can also read;
     * refreshUnreadDot recomputes it.
     */
    public static boolean hasUnreadMessages;
    /**
     * Holds ShujingConfig's task-red flag, read in initButtonState; while it is false, tapping the
     * task button sets the saved flag.
     */
    private boolean micEnabled = false;
    /**
     * Holds UserSession.hasShownToday(); while it is true, tapping the task button removes today's
     * date key from the session.
     */
    private boolean voiceRoomMode = false;
    /**
     * A single message object reused for every chat and horn send; each send overwrites the fields
     * it needs before posting it.
     */
    private SessionState chatMessage;
    private LiveSessionHandler menuCallback;
    private MessageCenterDialogFragment messageCenterDialog;
    private MessageContentDialog messageDialog;
    /**
     * From-id of the conversation last opened from the message center, so that incoming messages
     * from that sender are appended to the open dialog.
     */
    private int currentChatId;

    /**
     * Routes the input dialog's plain text to sendTextMessage and horn text to
     * sendSpannableMessage, reordering the arguments; the boolean result goes back to the dialog.
     */
    private LiveSendContentDialog.SendListener inputListener = new LiveSendContentDialog.SendListener() {
        @Override
        public boolean onSendText(String msg, int textColor, boolean secret,
                                String atTarget, int atUserId) {
            return sendTextMessage(secret, textColor, msg, atTarget, atUserId);
        }

        @Override
        public boolean onSendHorn(Spannable msg, int textColor, boolean secret) {
            return sendSpannableMessage(secret, textColor, msg);
        }
    };

    /**
     * Expects a non-null root view. initViews must run before initButtonState and
     * bindClickListeners because both use the buttons it finds, and refreshUnreadDot needs msgDot.
     */
    RoomBottomToolsController(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        // 1.注册eventbus
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        initViews();
        initButtonState();
        bindClickListeners();
        refreshUnreadDot();
    }

    private void refreshUnreadDot() {
        // 判断是否有未读消息
        List<MessageCenterType> messageCenterTypes = LocalDatabase.getInstance(AppStatus.mContext)
                .listMessageCenterTypes(Integer.parseInt(UserSession.getUserIdx()));
        hasUnreadMessages = false;
        // Stops at the first conversation with a positive unread count, so the flag ends up true
        // when any conversation is unread and false when the list is empty.
        for (int i = 0; i < messageCenterTypes.size(); i++) {
            MessageCenterType tempt = messageCenterTypes.get(i);
            hasUnreadMessages = tempt.getUnread() > 0;
            if (hasUnreadMessages) break;
        }
        msgDot.setVisibility(hasUnreadMessages ? View.VISIBLE : View.GONE);
    }

    @Override
    public void clear() {
        dismissPopup();
    }

    @Override
    public void reset() {
        RoomControlUtils.release(this);
    }

    /**
     * 销毁弹出框
     */
    private void dismissPopup() {
        // The sub-window check runs after the first dismiss, so the second dismiss happens only if
        // the popup still reports that it is showing.
        if (moreMenuPopup != null) {
            moreMenuPopup.dismiss();
            if (moreMenuPopup.getSubWindow() != null && moreMenuPopup.isShowing()) {
                moreMenuPopup.dismiss();
            }
        }
    }

    @Override
    public void destroy() {
        // 销毁弹出框
        dismissPopup();
        // 销毁监听
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        // Every bound button shares this handler and is told apart by its view id.
        switch (view.getId()) {
            // 点击聊天
            case R.id.room_talkBtn:
                // A new input dialog is created on each tap, and the tools listener is notified
                // after it is shown.
                new LiveSendContentDialog(context, inputListener).show();
                if (toolsListener != null) toolsListener.onTalk();
                break;
            // 礼物
            case R.id.room_giftBtn:
                // Sends the current peer's name and level with -1 as the uid.
                if (toolsListener != null) toolsListener.onGift(AVConfig.NikeName,
                        -1, AVConfig.peerLevel);
                break;
            // 连麦
            case R.id.room_pk:
                // PK is refused when there is no layer and, for a RoomLayerFragment, while its
                // voice layer is on the mic; the PK controller is created on first use.
                if (layerFragment == null) return;
                if (layerFragment instanceof RoomLayerFragment) {
                    if (((RoomLayerFragment) layerFragment).voiceLayer.isMicing()) {
                        ToastUtil.showResource(R.string.mic_pk_title);
                        return;
                    }
                }
                ensurePkManager();
                pkManager.startPk(layerFragment);
                break;
            // 更多
            case R.id.room_moreBtn:
            // Both ids open the same popup. It is built once, using the live flag at that moment,
            // and then reused; its listener and anchor view are refreshed on every show.
            case R.id.room_setBtn:
                if (moreMenuPopup == null) {
                    moreMenuPopup = new MorePopupWindow(context, AVConfig.isLive);
                }
                moreMenuPopup.setListener(menuCallback);
                moreMenuPopup.setAnchorView(view);
                moreMenuPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.room_task:
                // Only a FragmentActivity can host the dialog. Opening the tasks sets the saved
                // task-red flag if it is not set yet, removes today's date key in voiceRoomMode,
                // and hides the task dot.
                if (context instanceof FragmentActivity) {
                    WebViewDF.createWithType(ApiUrls.getDailyTasksUrl(),
                            PixValue.dip.valueOf(528))
                            .showDialog(((FragmentActivity) context).getSupportFragmentManager());
                    if (!micEnabled) ShujingConfig.getInstance().markTaskRed();
                    if (voiceRoomMode) {
                        UserSession.removeUserKey(DateUtil2.getInstance().formatNow("yyyy-MM-dd"));
                    }
                    ViewUtil.setViewVisible(taskDot, false);
                }
                // 没有 break,继续执行动态入口分支
            case R.id.room_dymic:
                // Reached by the dynamic button and by fall-through from the task button; the tag
                // is set only after loadBottomInfo succeeds, so without a tag nothing opens.
                MoreItemEntity entity = (MoreItemEntity) view.getTag();
                if (EmptyUtils.isNotEmpty(entity)) WebViewDF.createWithType(ApiUrls.decorateUrl(entity.link),
                        PixValue.dip.valueOf(528)).showDialog(((FragmentActivity) context)
                        .getSupportFragmentManager());
                break;
            case R.id.room_msg:
                // 打开即时通讯
                showMessageCenter();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        msgDot = rootView.findViewById(R.id.crd_dot);
        // 任务红点
        taskDot = rootView.findViewById(R.id.task_dot);
        // 对话
        talkButton = rootView.findViewById(R.id.room_talkBtn);
        // 更多
        moreButton = rootView.findViewById(R.id.room_moreBtn);
        // 礼物
        giftButton = rootView.findViewById(R.id.room_giftBtn);
        // 连麦
        pkButton = rootView.findViewById(R.id.room_pk);
        // 消息
        msgButton = rootView.findViewById(R.id.room_msg);
        // 任务
        taskButton = rootView.findViewById(R.id.room_task);
        // 播主动态
        dynamicButton = rootView.findViewById(R.id.room_dymic);
        // 初始化聊天消息
        initChatMessage();
        // 加载底部数据
        loadBottomInfo();
    }

    /**
     * 初始化按钮状态
     */
    private void initButtonState() {
        // Labeled block: in live mode it sets the talk icon, shows PK and then skips the non-live
        // branch with break case1.
        case1:
        {
            if (AVConfig.isLive) {
                talkButton.setImageResource(R.drawable.talk);
                ViewUtil.setViewVisible(pkButton, true);
                break case1;
            }
            talkButton.setImageResource(R.drawable.chat_1);
            ViewUtil.setViewVisible(pkButton, false);
        }
        // 语音房隐藏连麦
        if (AVConfig.isVoiceRoom) ViewUtil.setViewVisible(pkButton, false);
        // 任务初始化
        micEnabled = ShujingConfig.getInstance().isTaskRed();
        voiceRoomMode = UserSession.hasShownToday();
        // The task dot is hidden only when the task-red flag is set and the date flag is not; for
        // example, true and false hide it, and any other pair shows it.
        ViewUtil.setViewVisible(taskDot, !(micEnabled && !voiceRoomMode));
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        // One shared listener for all seven buttons; onClick dispatches on the view id.
        talkButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        pkButton.setOnClickListener(this);
        msgButton.setOnClickListener(this);
        taskButton.setOnClickListener(this);
        dynamicButton.setOnClickListener(this);
    }

    private void showMessageCenter() {
        // The dialog is created once and reused, and dismissing it recomputes the unread dot; it
        // is shown only when the context is a RoomActivity.
        if (messageCenterDialog == null) {
            messageCenterDialog = new MessageCenterDialogFragment();
            messageCenterDialog.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(Object item, View v, int position) {
                    MessageCenterType entity = ((MessageCenterType) item);
                    // Remembered so that onEvent(MessageInfo) can append live messages to this
                    // conversation.
                    currentChatId = entity.getFrom_id();
                    showMessageDialog(entity.getFrom_id());
                }
                
                @Override
                public void onItemChildClick(Object item, View v, int position) {

                }
            });
            messageCenterDialog.setOnDismissListener(() -> refreshUnreadDot());
        }
        if (context instanceof RoomActivity) {
            messageCenterDialog.showDialog((
                    (RoomActivity) context).getSupportFragmentManager());
        }
    }

    RoomBottomToolsController setLayer(BaseFragment layer) {
        this.layerFragment = layer;
        return this;
    }

    RoomPkController getPkManager() {
        return pkManager;
    }

    void setMenuCallback(LiveSessionHandler callback) {
        this.menuCallback = callback;
    }

    private void ensurePkManager() {
        // Built on the same root view the first time it is needed; getPkManager returns null until
        // the first PK click.
        if (pkManager == null) pkManager = new RoomPkController(this.rootView);
    }

    private void initChatMessage() {
        // Runs once. The fields get defaults from the local user info (id in remaining, level in
        // pageSize, name in description), and later sends overwrite them.
        if (chatMessage != null) return;
        chatMessage = new SessionState();
        chatMessage.loading = false;
        chatMessage.visible = false;
        chatMessage.selected = false;
        chatMessage.pageIndex = 0;
        chatMessage.remaining = RoomBufferWorker.getInstance().getUserInfo().getIntID();
        chatMessage.retries = 12;
        chatMessage.pageSize = RoomBufferWorker.getInstance().getUserInfo().GetLevel();
        chatMessage.errorMessage = "";
        chatMessage.label = "Times New Roman";
        chatMessage.description = RoomBufferWorker.getInstance().getUserInfo().GetName();
        chatMessage.enabled = true;
    }

    /**
     * 加载底部消息
     */
    private void loadBottomInfo() {
        try {
            // Encodes the live key for the URL. The first returned entry sets the dynamic button's
            // icon and is stored as its tag for the click handler. Results arrive on the main
            // thread, bound to the activity's lifecycle through RxLife, and failures are only
            // logged; the cast requires the context to be a FragmentActivity.
            RxHttp.get(ApiUrls.getRoomBottomUrl(
                    URLEncoder.encode(LiveSettings.getLiveKey(), "UTF-8")
            )).asResponseList(MoreItemEntity.class)
                    .to(RxLife.toMain((FragmentActivity) context))
                    .subscribe(moreItemEntities -> {
                        if (EmptyUtils.isNotEmpty(moreItemEntities)) {
                            dynamicButton.setVisibility(View.VISIBLE);
                            dynamicButton.setTag(moreItemEntities.get(0));
                            GlideHelper.withContext(context)
                                    .load(moreItemEntities.get(0).ImageStr).into(dynamicButton);
                        }
                    }, throwable -> LogUtil.debug("getBottomInfo " + throwable.getMessage()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 文本发送
     */
    private boolean sendTextMessage(boolean secret, int textColor, String msg, String atTarget, int atUserId) {
        try {
            // With no target name or a zero id, the message is addressed to the current peer by
            // nickname and peerid.
            if (TextUtils.isEmpty(atTarget) || atUserId == 0) {
                atTarget = AVConfig.NikeName;
                atUserId = AVConfig.peerid;
            }
            // @某人聊天
            if (!TextUtils.isEmpty(atTarget)) {
                // A leading @ marks a mention: caption keeps the name without its first @, and
                // delay carries the target id; for example, "@abc" with id 42 gives caption "abc"
                // and delay 42.
                if (atTarget.startsWith("@")) {
                    chatMessage.totalCount = 0;
                    chatMessage.caption = atTarget.replaceFirst("@", "");
                    chatMessage.delay = atUserId;
                } else {
                    // 1.针对聊天,-1表示向全部聊聊
                    chatMessage.totalCount = 0;
                    // In live mode -1 addresses everyone; otherwise the peer id is used. Missing
                    // peer info aborts the send with a toast.
                    chatMessage.delay = AVConfig.isLive ? -1 : AVConfig.peerid;
                    chatMessage.caption = AVConfig.NikeName;
                    if (RoomBufferWorker.getInstance().getPeerInfo() == null) {
                        ToastUtil.showToast(context.getString(R.string.string_user_leaved));
                        return false;
                    }
                }
                // Public (non-secret) chat requires a base level of 11 or more; for example, level
                // 10 is refused with a toast and returns false.
                if (!secret && UserInformation.getInstance().getBaseLevel() < 11) {
                    ToastUtil.showResource(R.string.red_vip_use_forbidden1);
                    return false;
                }
            }

            // The sender id and name are reloaded on each send because sendSpannableMessage
            // overwrites description on the shared object.
            chatMessage.remaining = RoomBufferWorker.getInstance().getUserInfo().getIntID();
            chatMessage.description = RoomBufferWorker.getInstance().getUserInfo().GetName();
            // In secret mode the sender label comes from a string resource and finished flags it;
            // otherwise the label is empty.
            chatMessage.errorMessage = AVConfig.isSecret ? new String(context.
                    getString(R.string.string_secret_man).getBytes(), StandardCharsets.UTF_8)
                    : "";
            chatMessage.label = "Times New Roman";
            chatMessage.finished = AVConfig.isSecret;
            // The text color travels in pageIndex, and previewUrl is "0" for chat.
            chatMessage.pageIndex = textColor;
            chatMessage.previewUrl = "0";
            chatMessage.payload = msg;
            // Posts the shared object with the raw text and a flag that is true for non-secret
            // chat; the method returns true once posted and false on any exception.
            EventBus.getDefault().post(new ExtendedEvent(
                    100,
                    4665, chatMessage, msg, !secret));
        } catch (Exception exception) {
            LogUtil.logException(exception);
            return false;
        }
        return true;
    }

    /**
     * 单条信息处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageInfo messageInfo) {
        // The stored conversation row supplies the content and unread count, while the sender
        // fields and time come from the new message.
        if (messageCenterDialog != null) {
            MessageCenterType center = LocalDatabase.getInstance(AppStatus.mContext).
                    findMessageCenterType(messageInfo.getIdx()
                            , Integer.parseInt(UserSession.getUserIdx()));

            MessageCenterType messageCenterType = new MessageCenterType();
            messageCenterType.setFrom_id(messageInfo.getIdx());
            messageCenterType.setFrom_name(messageInfo.getNickname());
            messageCenterType.setFrom_head(messageInfo.getPhoto());
            messageCenterType.setFrom_identification(messageInfo.getIdentification());
            messageCenterType.setUser_id(Integer.parseInt(UserSession.getUserIdx()));
            messageCenterType.setContent(center.getContent());
            messageCenterType.setRecvtime(new Date(messageInfo.getTimestamp()));
            messageCenterType.setUnread(center.getUnread());
            // 刷新列表
            messageCenterDialog.updateMessage(messageCenterType);
        }
        // Appends to the conversation dialog only when it is the one opened for this sender.
        if (messageDialog != null && currentChatId == messageInfo.getIdx()) {
            MessageCenterContent content = new MessageCenterContent();
            content.setFrom_id(messageInfo.getIdx());
            content.setFrom_name(messageInfo.getNickname());
            content.setFrom_head(messageInfo.getPhoto());
            content.setUser_id(Integer.parseInt(UserSession.getUserIdx()));
            content.setContent(messageInfo.getContentBeans().toString());
            content.setRecvtime(new Date(messageInfo.getTimestamp()));
            // 添加一条消息
            messageDialog.addMessage(content);
        }
        // Recomputed last so that the dot reflects the database after the update.
        refreshUnreadDot();
    }

    /**
     * 更新消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMesage(RefreshEvent messageEvent) {
        // 131074 shows the task dot, 131075 opens a red-packet input dialog, 131073 opens the
        // input dialog, and 131076 shows the message center.
        switch (messageEvent.code) {
            case 131074:
                ViewUtil.setViewVisible(taskDot, true);
                break;

            case 131075:
                // 获取红包信息
                LiveSendContentDialog liveSendContentDialog = new LiveSendContentDialog(context, inputListener);
                // objArgs[0] must be a RedPacketInfo; anything else makes the cast throw.
                RedPacketInfo redPacketInfo = (RedPacketInfo) messageEvent.objArgs[0];
                liveSendContentDialog.setRedPacketInfo(redPacketInfo);
                liveSendContentDialog.show();
                break;

            case 131073:
                // 弹出输入框
                LiveSendContentDialog inputDropDialog;
                // Exactly two args mean a mention: a name that gets the live_sendmsgat prefix and
                // an Integer user id; any other shape opens a plain dialog.
                if (messageEvent.objArgs == null || messageEvent.objArgs.length != 2) {
                    inputDropDialog = new LiveSendContentDialog(context,
                            inputListener);
                } else {
                    String atName = (String) messageEvent.objArgs[0];
                    if (!EmptyUtils.isEmpty(atName)) atName = context.getString(R.string.live_sendmsgat) + atName;
                    inputDropDialog = new LiveSendContentDialog(context, atName,
                            (Integer) messageEvent.objArgs[1], inputListener);
                }
                inputDropDialog.show();
                break;
            case 131076:
                showMessageCenter();
                break;
            default:
                break;
        }
    }

    /**
     * 局部刷新消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageCenterType type) {
        // When no stored contents remain for that sender, the conversation is deleted from the
        // database and from the dialog; this handler expects the message-center dialog to exist
        // already.
        if (LocalDatabase.getInstance(context)
                .listMessageCenterContents(type.getFrom_id(), Integer.parseInt(UserSession.getUserIdx())).size() == 0) {
            LocalDatabase.getInstance(context).
                    deleteMessageCenter(type.getFrom_id(), Integer.parseInt(UserSession.getUserIdx()));
            // 移除该聊天数据
            messageCenterDialog.removeMessage(type);
        }
        messageCenterDialog.checkEmpty();
        refreshUnreadDot();
    }

    private boolean sendSpannableMessage(boolean secret, int textColor, Spannable msg) {
        try {
            // status is 1 for secret and 0 otherwise.
            if (secret) {
                chatMessage.status = 1;
            } else {
                chatMessage.status = 0;
            }
            // Horn messages require a login; otherwise a toast shows and false is returned.
            if (!AppStatus.isLogined) {
                ToastUtil.showResource(R.string.room_server_connect_fail);
                return false;
            }
            // In secret mode the sender name is blank, and errorMessage carries the head image.
            chatMessage.description = AVConfig.isSecret ? "" : UserInformation.getInstance().getNickName();
            chatMessage.errorMessage = UserInformation.getInstance().getHeadImage();
            // 1.针对喇叭,-1表示向全部聊聊
            chatMessage.totalCount = 0;
            // -1 with the to_all caption addresses everyone, and previewUrl carries the room id
            // instead of the "0" used for chat.
            chatMessage.delay = -1;
            chatMessage.caption = context.getString(R.string.to_all);
            chatMessage.enabled = true;
            chatMessage.pageIndex = textColor;
            chatMessage.label = "Times New Roman";
            chatMessage.previewUrl = String.valueOf(AVConfig.m_nRoomID);
            // Converts the Spannable to HTML, strips the tags and decodes the entities, so the
            // 100-character limit counts visible text; for example, 101 characters is refused.
            String content = Html.toHtml(msg);
            String stripped = StringUtils.stripTags(content);
            content = StringUtils.decodeHtmlEntities(stripped);

            // 内容长度不能超过100
            if (content.length() > 100) {
                ToastUtil.showResource(R.string.laba_is_too_long);
                return false;
            }
            LogUtil.info(tag, "\u53ef\u4ee5\u53d1\u9001\u5c0f\u5587\u53ed:" + content);
            if (secret) {
                chatMessage.level = AVConfig.peerid;
            } else {
                chatMessage.level = AVConfig.peerid;
            }
            // The title is livehome when it is set, else the peer nickname.
            if (TextUtils.isEmpty(AVConfig.livehome)) {
                chatMessage.title = AVConfig.NikeName;
            } else {
                chatMessage.title = AVConfig.livehome;
            }
            chatMessage.payload = content;
            // Returns true after posting or after an exception; false comes only from the login
            // and length checks.
            EventBus.getDefault().post(new ExtendedEvent(
                    100,
                    168198, chatMessage, content));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 显示消息的对话框体
     */
    private void showMessageDialog(int Idx) {
        // Each opened conversation gets a new dialog that replaces the previous reference; back
        // clears its reading state, dismisses it and re-checks the center list.
        messageDialog = new MessageContentDialog(context, Idx);
        if (context instanceof RoomActivity) messageDialog.show();
        messageDialog.setOnBackClickListener(() -> {
            messageDialog.clearReadingState();
            messageDialog.dismiss();
            if (messageCenterDialog != null) messageCenterDialog.checkEmpty();
        });
    }

    void setToolsListener(ToolsListener toolsListener) {
        this.toolsListener = toolsListener;
    }

    /**
     * Host callbacks for the talk and gift buttons: onTalk runs after the input dialog is shown,
     * and onGift gets the current peer's name, -1 and the peer level.
     */
    interface ToolsListener {
        void onTalk();

        void onGift(String name, int uid, int level);
    }
}
