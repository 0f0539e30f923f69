/*
 * Shows a bottom-sheet profile card for one room user in a live show and routes the viewer's
 * actions on that user to a listener. The card fills its views from a user-detail HTTP request and
 * closes itself after any click. Management goes through nested dialogs: a menu, then a mute
 * confirmation or a kick-reason prompt, or a toolbox that lists network and device data for the
 * target. Those nested dialogs share the card's target id, `muted` flag, viewer level and fetched
 * `userInfo`, so `userInfo` must be loaded before they build their text. `setMuted` and
 * `showSuperManager` take updates from outside and ignore any that carry a different user id.
 */
package happy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.RoomUserSimpleInfo;
import happy.entity.UserInformation;
import happy.ui.live.LiveShowActivity;
import happy.util.ApiUrls;
import happy.util.BaseConfigNew;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.LogUtil;
import happy.util.ToastUtil;
import happy.util.Utility;
import happy.view.CircularImage;
import happy.view.LevelView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoDialog extends Dialog implements View.OnClickListener {

    /**
     * Host activity; its socket, mute registry, own-user info and stealth flag are all read from
     * here.
     */
    private LiveShowActivity activity;
    private int targetUserId;
    /**
     * Filled only by a successful `loadUserInfo` response; stays null until then and after a
     * failed load.
     */
    RoomUserSimpleInfo userInfo;
    /**
     * When true, the authority button is enabled for any other user, but `onClick` still requires
     * the viewer's level to be above the target's before the menu opens.
     */
    boolean hasPermission;

    /**
     * Callbacks for what the card does; the card only reports the choice and the listener carries
     * it out.
     */
    public interface PersonalInfoListener {
        void onHeadClick(int userId);

        void onAdministrate(int whose, int userId);

        void onSendGift(RoomUserSimpleInfo userInfo);

        void onKick(RoomUserSimpleInfo userInfo, String reason, int type);

        void onMute(RoomUserSimpleInfo userInfo, boolean muted);

        void onConcern(int userId);

        void onWhisper(RoomUserSimpleInfo userInfo);
    }

    private PersonalInfoListener listener;

    public void setListener(PersonalInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Child dialogs are created on first use and then reused; `dismissAll` closes whichever exist.
     */
    MuteDialog muteConfirmDialog;
    ManageMenuDialog manageMenu;
    KickDialog kickDialog;
    SuperManagerDialog superManagerDialog;
    IpSelectDialog ipSelectDialog;

    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    /**
     * Seeded from the activity's mute registry in `initViews` and later kept current by
     * `setMuted`; mute labels and the mute request both read it.
     */
    private boolean muted;
    int myUserId = 0;
    int myLevel = 0;

    private TextView concernButton;
    private TextView whisperButton;
    private TextView authorityButton;
    private TextView sendGiftButton;
    TextView nicknameText;
    private ImageView sexImage;
    TextView userNumberText;
    private ImageView identifyImage;
    private TextView locationText;
    CircularImage headImage;
    private LevelView levelView;

    TextView concernCountText;
    TextView fansCountText;
    TextView receiveCrystalText;
    TextView giveCrystalText;

    private LinearLayout administrationLayout;
    TextView signText;

    public PersonalInfoDialog(LiveShowActivity activity, int userId, boolean hasPermission) {
        super(activity, R.style.Dialog_Tip);
        this.activity = activity;
        this.targetUserId = userId;
        this.hasPermission = hasPermission;
    }

    @Override
    public void onClick(View v) {
        if (null != listener) {
            switch (v.getId()) {
                case R.id.administration_ll:
                    listener.onAdministrate(1, targetUserId);
                    break;
                case R.id.bt_authority:
                    if (null == userInfo) break;
                    if (myLevel > userInfo.baseLevel) {
                        showManageMenu();
                    } else {
                        ToastUtil.showToast("您的等级不够高，不能管理对方");
                    }
                    break;
                case R.id.bt_concern:
                    listener.onConcern(targetUserId);
                    break;
                case R.id.bt_sendgift:
                    listener.onSendGift(userInfo);
                    break;
                case R.id.bt_whisper:
                    listener.onWhisper(userInfo);
                    break;
                case R.id.iv_head_pic:
                    listener.onHeadClick(targetUserId);
                    break;
            }
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before the request starts, because the response callback writes
        // straight into them.
        super.onCreate(savedInstanceState);
        initViews();

        loadUserInfo();
    }

    private void loadUserInfo() {
        RequestParams params = new RequestParams();
        String url = ApiUrls.getUserDetailUrl(targetUserId);
        // The response code for success here is 1. A non-1 code, a thrown `JSONException` and both
        // failure overloads all dismiss the card and show the same failure toast.
        HttpHelper.httpGetWithParams(url, LiveSettings.getLiveKey(), params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                super.onFailure(statusCode, headers, res, throwable);
                dismiss();
                ToastUtil.showResource(R.string.get_info_fail);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // getInt throws if "userSex", "BaseLevel" or "consumptionLevel" is missing. The
                // card then closes with the same toast as a network failure.
                try {
                    if (1 == response.getInt("code")) {
                        JSONObject dataObject = response.getJSONObject("data");

                        LogUtil.debug("personInfo", "data == " + dataObject);
                        userInfo = new RoomUserSimpleInfo(dataObject);

                        // Values read with `optInt`, `optString` and `optLong` fall back to 0 or
                        // empty when absent; only the three `getInt` fields can abort the fill.
                        concernCountText.setText("" + dataObject.optInt("Follow"));
                        int isConcern = dataObject.optInt("IsMyFriend");
                        // A non-zero `IsMyFriend` locks the button as already followed. Otherwise
                        // it offers follow, still disabled when the target is the viewer's own
                        // `AVConfig` user id.
                        if (isConcern > 0) {
                            concernButton.setText(R.string.followed);
                            concernButton.setEnabled(false);
                            concernButton.setTextColor(Color.parseColor("#e0e0e0"));
                        } else {
                            concernButton.setText(R.string.follow);
                            if (targetUserId == AVConfig.m_nUserID) {
                                concernButton.setEnabled(false);
                                concernButton.setTextColor(0xffe0e0e0);
                            } else {
                                concernButton.setEnabled(true);
                                concernButton.setTextColor(Color.parseColor("#000000"));
                            }
                        }


                        // Sex 2 and 1 pick an icon; any other value leaves the image as it was.
                        if (dataObject.getInt("userSex") == 2) {
                            sexImage.setBackgroundResource(R.drawable.profile_female);
                        } else if (dataObject.getInt("userSex") == 1) {
                            sexImage.setBackgroundResource(R.drawable.profile_male);
                        }

                        levelView.setLevelInfo(dataObject.getInt("BaseLevel"), dataObject.getInt("consumptionLevel"));

                        nicknameText.setText(userInfo.nickname);
                        userNumberText.setText(activity.getString(R.string.user_id, userInfo.uid));
                        // A non-zero `cutecolor` wins: it tints the number and shows one badge.
                        // Otherwise a positive `sale` shows the other badge and leaves the number
                        // colour unchanged. Only when both are absent does the number turn grey
                        // and the badge hide.
                        if (0 != userInfo.cutecolor) {
                            userNumberText.setTextColor(userInfo.cutecolor);
                            identifyImage.setVisibility(View.VISIBLE);
                            identifyImage.setImageResource(R.drawable.liang);
                        } else if (userInfo.sale > 0) {
                            identifyImage.setVisibility(View.VISIBLE);
                            identifyImage.setImageResource(R.drawable.sale_person);
                        } else {
                            userNumberText.setTextColor(0xffa1a1a1);
                            identifyImage.setVisibility(View.GONE);
                        }

                        String location = dataObject.optString("userLocation");
                        if (TextUtils.isEmpty(location)) {
                            location = "来自火星";
                        }
                        locationText.setText(location);


                        LogUtil.debug("NewPersonalInfoDialog", "user.headurl = " + userInfo.headurl);

                        imageLoader.displayImage(userInfo.headurl, headImage, AppStatus.options);

                        fansCountText.setText("" + dataObject.optInt("Fans"));

                        // The signature view keeps its layout text when the field is empty.
                        if (!TextUtils.isEmpty(dataObject.optString("userTrueName"))) {
                            signText.setText("" + dataObject.optString("userTrueName"));
                        }

                        receiveCrystalText.setText(Utility.formatNumberFixed(activity, dataObject.optLong("GetWafer")));
                        giveCrystalText.setText(Utility.formatNumberFixed(activity, dataObject.optLong("GiveCrystal")));

                    } else {
                        dismiss();
                        ToastUtil.showResource(R.string.get_info_fail);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismiss();
                    ToastUtil.showResource(R.string.get_info_fail);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                dismiss();
                ToastUtil.showResource(R.string.get_info_fail);
            }
        });
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.setContentView(inflater.inflate(R.layout.newdlg_personal_info, null));

        Window dialogWindow = getWindow();
        // Anchored to the bottom at full width with wrapped height, so the card rises from the
        // screen edge.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setWindowAnimations(R.style.person_anim_style);

        sexImage = (ImageView) findViewById(R.id.tv_usersex);
        levelView = (LevelView) findViewById(R.id.levelview);


        nicknameText = (TextView) findViewById(R.id.tv_username);
        userNumberText = (TextView) findViewById(R.id.tv_user_number);

        concernCountText = (TextView) findViewById(R.id.tv_concern_count);
        fansCountText = (TextView) findViewById(R.id.tv_fans_count);
        receiveCrystalText = (TextView) findViewById(R.id.tv_receive_crystal_count);
        giveCrystalText = (TextView) findViewById(R.id.tv_out_crystal_count);

        headImage = (CircularImage) findViewById(R.id.iv_head_pic);
        headImage.setOnClickListener(this);

        concernButton = (TextView) findViewById(R.id.bt_concern);
        // Starts disabled and grey until the response settles the follow state, although
        // `updateButtons` below re-enables it for other users before the request finishes.
        concernButton.setEnabled(false);
        concernButton.setTextColor(0xffe0e0e0);
        concernButton.setOnClickListener(this);
        whisperButton = (TextView) findViewById(R.id.bt_whisper);
        whisperButton.setOnClickListener(this);
        whisperButton.setText("@TA");
        authorityButton = (TextView) findViewById(R.id.bt_authority);
        authorityButton.setOnClickListener(this);
        sendGiftButton = (TextView) findViewById(R.id.bt_sendgift);
        sendGiftButton.setOnClickListener(this);

        signText =  (TextView) findViewById(R.id.tv_sigh);

        administrationLayout = (LinearLayout) findViewById(R.id.administration_ll);
        administrationLayout.setOnClickListener(this);

        identifyImage = (ImageView) findViewById(R.id.iv_identify);
        locationText = (TextView) findViewById(R.id.tv_location);


        // Viewer id and level come from `UserInformation`, while `updateButtons` compares against
        // the activity's `myInfo` id.
        muted = activity.factory.isUserMuted(targetUserId);
        myUserId = UserInformation.getInstance().getUserId();
        myLevel = UserInformation.getInstance().getBaseLevel();

        updateButtons();
    }

    void updateButtons() {
        // Viewing one's own card disables whisper, follow and authority and hides the
        // administration row. For anyone else those are enabled, and authority then depends on
        // `hasPermission` or the level rules.
        int myId = activity.myInfo.getIntID();
        if (targetUserId == myId) {
            whisperButton.setEnabled(false);
            whisperButton.setTextColor(0xffe0e0e0);
            concernButton.setEnabled(false);
            concernButton.setTextColor(0xffe0e0e0);
            authorityButton.setEnabled(false);
            authorityButton.setTextColor(0xffe0e0e0);
            administrationLayout.setVisibility(View.GONE);
        } else {
            whisperButton.setEnabled(true);
            whisperButton.setTextColor(0xff000000);
            concernButton.setEnabled(true);
            concernButton.setTextColor(0xff000000);
            administrationLayout.setVisibility(View.VISIBLE);

            if (hasPermission) {
                authorityButton.setEnabled(true);
                authorityButton.setTextColor(0xff000000);
            } else {
                // level 500 may always manage; others need level 50, no stealth mode and a target other than the peer
                if (activity.isYinShen || targetUserId == AVConfig.peerid || myLevel < 50) {
                    if (myLevel == 500) {
                        authorityButton.setEnabled(true);
                        authorityButton.setTextColor(0xff000000);
                    } else {
                        authorityButton.setEnabled(false);
                        authorityButton.setTextColor(0xffe0e0e0);
                    }
                } else {
                    authorityButton.setEnabled(true);
                    authorityButton.setTextColor(0xff000000);
                }
            }

        }
    }

    /**
     * The menu is built once, so its item list is fixed by the level and mute state at first use;
     * `show2` then refreshes the first label.
     */
    void showManageMenu() {
        if (null == manageMenu)
            manageMenu = new ManageMenuDialog(activity);
        manageMenu.show2();
    }

    void showMuteDialog() {
        if (null == muteConfirmDialog)
            muteConfirmDialog = new MuteDialog(activity);
        muteConfirmDialog.show();
    }

    void kickUser() {
        // Sends an empty text with flag 0 from the viewer to the target, the same request as the
        // toolbox's refresh button; with no socket nothing happens.
        if (activity.m_Socket != null) {
            activity.m_Socket.sendGbText("", myUserId, targetUserId, 0);
        }
    }

    /**
     * Manage menu whose items depend on level: level 500 gets four entries, anyone else gets the
     * mute entry and the room kick.
     */
    class ManageMenuDialog extends ItemsDialog {
        String[] menuItems;

        public ManageMenuDialog(Context context) {
            super(context);

            String muteString = muted ? "取消禁言" : "禁言";

            // The mute label is read from `muted` only here, so `refreshMuteLabel` is what keeps
            // the shown label current on later opens.
            menuItems = myLevel == 500 ? new String[]{muteString, "踢出房间", "踢出大厅并封号", "巡管工具箱"} : new String[]{muteString, "踢出房间"};
        }

        @Override
        public void clickItem(int index) {
            // Index 0 opens mute and index 3 sends the toolbox request; index 3 exists only in the
            // four-item menu. Other rows become a kick whose type is index minus one: row 1 gives
            // type 0 and row 2 gives type 1, with that row's label as the dialog title.
            switch (index) {
                case 0:
                    showMuteDialog();
                    break;
                case 3:
                    kickUser();
                    break;
                default:
                    showKickDialog(index - 1, menuItems[index]);
                    break;
            }
        }

        public void refreshMuteLabel() {
            // `itemViews` may not exist before the first show, so the label is only rewritten once
            // views are built.
            if (null != itemViews && null != itemViews[0]) {
                itemViews[0].setText(muted ? "取消禁言" : "禁言");
            }
        }

        @Override
        public ItemsInfo getDialogInfo() {
            ItemsInfo info = new ItemsInfo();
            info.title = "权限";
            info.items = menuItems;
            return info;
        }

        /**
         * The label refresh must follow `super.show()`, because the item views exist only after
         * the dialog is shown.
         */
        public void show2() {
            super.show();
            refreshMuteLabel();
        }
    }


    /**
     * Updates from other users are ignored; an open mute dialog or menu picks up the new state the
     * next time its text is built.
     */
    public void setMuted(int userId, boolean muted) {
        if (userId != targetUserId) return;
        this.muted = muted;
    }

    void showKickDialog(int type, String title) {
        if (null == kickDialog)
            kickDialog = new KickDialog(activity);
        kickDialog.show3(type, title);
    }

    /**
     * Toolbox data for any user but the current target is dropped. The dialog is built once, and
     * each call rebuilds its rows through `loadInfo`.
     */
    public void showSuperManager(JSONObject jsonObject, int userId) {

        if (userId != targetUserId) return;

        if (null == superManagerDialog) {
            superManagerDialog = new SuperManagerDialog();
        }
        superManagerDialog.loadInfo(jsonObject);
    }

    class MuteDialog extends BaseMessageDialog {

        public MuteDialog(Context context) {
            super(context);
        }

        @Override
        public void onConfirm() {
            if (null != listener) {
                listener.onMute(userInfo, !muted);
            }
        }

        @Override
        public DialogInfo getInfo() {
            // Reuses the base dialog's `info` object when one exists; title and question are
            // rebuilt on every call so they follow `muted`. Needs `userInfo` loaded, since it
            // reads the nickname.
            DialogInfo dialogInfo = info;
            if (null == dialogInfo) dialogInfo = new DialogInfo();

            dialogInfo.title = muted ? "取消禁言" : "禁言";
            dialogInfo.content = "您要将"+userInfo.nickname+dialogInfo.title+"吗？";
            return dialogInfo;
        }

    }


    /**
     * Prompts for a reason for a kick-type action; `show3` must set type and title before showing,
     * since `setDialogInfo` reads them.
     */
    class KickDialog extends InputDialog {

        String defaultReason = "扰乱房间秩序";
        int actionType = 0;
        String actionName;

        public KickDialog(Context context) {
            super(context);
        }

        public void show3(int actionType, String actionName) {
            this.actionType = actionType;
            this.actionName = actionName;
            show();
        }

        @Override
        public void clickSure(CharSequence s) {
            // Blank input falls back to the default reason, and the result is trimmed and cut to
            // six characters: "  spamming ads" becomes "spammi".
            if (TextUtils.isEmpty(s)) {
                s = defaultReason;
            }

            String reason = s.toString().trim();
            if (reason.length() > 6) {
                reason = reason.substring(0, 6);
            }
            if (null != listener) {
                listener.onKick(userInfo, reason, actionType);
            }
        }

        @Override
        public DialogInfo setDialogInfo() {
            // Reuses the base dialog's `dialogInfo` when present. The question text is set only
            // for a non-empty nickname; otherwise any earlier content stays.
            DialogInfo info = dialogInfo;
            if (null == info) info = new DialogInfo();

            info.title = actionName;

            info.hint = "默认原因：" + defaultReason;

            if (!TextUtils.isEmpty(userInfo.nickname)) {
                info.content = "您要将" + userInfo.nickname + actionName + "吗？";
            }
            return info;
        }
    }


    /**
     * Toolbox dialog listing key/value rows about the target and letting the viewer push a chosen
     * video IP to them.
     */
    class SuperManagerDialog extends Dialog implements View.OnClickListener {

        /**
         * Rows shown in the list; `loadInfo` clears and refills it, and `showInfo` appends more
         * later.
         */
        ArrayList<SuperManagerItemInfo> items = new ArrayList<SuperManagerItemInfo>();
        /**
         * Candidate IPs for the picker, refilled by `showInfo` from the response or from the
         * socket's server list.
         */
        ArrayList<String> ipList = new ArrayList<String>();

        void bindViews() {
            TextView sure = (TextView) findViewById(R.id.tv_sure);
            TextView cancel = (TextView) findViewById(R.id.tv_cancle);
            TextView refresh = (TextView) findViewById(R.id.tv_refresh);
            TextView change = (TextView) findViewById(R.id.tv_change);

            sure.setOnClickListener(this);
            cancel.setOnClickListener(this);
            refresh.setOnClickListener(this);
            change.setOnClickListener(this);

            infoList = (ListView) findViewById(R.id.lv_info);
            ipEdit = (EditText) findViewById(R.id.ed_ip);
        }

        ListView infoList;
        InfoAdapter adapter;

        /**
         * The adapter can only be attached after `onCreate` has bound `infoList`, which is why
         * this runs from `show` rather than from `loadInfo`.
         */
        void refreshList() {
            if (null == adapter) {
                adapter = new InfoAdapter();
                infoList.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        EditText ipEdit;

        public SuperManagerDialog() {
            super(activity, R.style.ShareDialog);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_cancle:
                    dismiss();
                    break;
                case R.id.tv_sure:
                    // A non-empty IP is wrapped as a `VideoIp` JSON field and sent to the target
                    // through the socket; the dialog then closes whether or not anything was sent.
                    String ip = ipEdit.getText().toString();
                    if (!TextUtils.isEmpty(ip)) {
                        if (activity.m_Socket != null) {
                            try {
                                JSONObject sendData = new JSONObject();
                                sendData.put("VideoIp", ip);
                                activity.m_Socket.sendFlaggedGbText(sendData.toString(), myUserId, targetUserId);
                            } catch (JSONException e) {
                                LogUtil.logException(e);
                            }
                        }
                    }
                    dismiss();
                    break;
                case R.id.tv_refresh:
                    if (activity.m_Socket != null) {
                        activity.m_Socket.sendGbText("", myUserId, targetUserId, 0);
                    }
                    break;
                case R.id.tv_change:
                    showIpSelect(ipList);
                    break;
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_super_manager);
            bindViews();
        }

        @Override
        public void show() {
            if (!activity.isFinishing()) {
                super.show();
                refreshList();
            }
        }

        class SuperManagerItemInfo {
            String key;
            Object value;

            public SuperManagerItemInfo(String key, Object value) {
                super();
                this.key = key;
                this.value = value;
            }

            @Override
            public String toString() {
                return "SuperManagerItemInfo [key=" + key + ", value=" + value
                        + "]";
            }
        }


        class ItemHolder {
            RelativeLayout root;
            TextView keyText;
            TextView valueText;

            /**
             * Builds each row in code: key on the left in dark text, value on the right, smaller
             * and semi-transparent.
             */
            public ItemHolder() {
                root = new RelativeLayout(activity);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                root.setLayoutParams(layoutParams);
                {
                    keyText = new TextView(activity);
                    RelativeLayout.LayoutParams keyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    keyParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    root.addView(keyText, keyParams);
                    keyText.setTextColor(0xff2d2d2d);
                    keyText.setTextSize(14);
                }
                {
                    valueText = new TextView(activity);
                    RelativeLayout.LayoutParams valueParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    valueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    root.addView(valueText, valueParams);
                    valueText.setTextColor(0x882d2d2d);
                    valueText.setTextSize(12);
                }
            }

            void bind(SuperManagerItemInfo info) {
                if (info == null) return;
                keyText.setText(info.key);
                // Values come from `opt` or code that never stores null, so `toString` has an
                // object to call on.
                valueText.setText(info.value.toString());
            }

        }

        class InfoAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {

                ItemHolder holder;
                // Standard view reuse: a new row stores its holder in the tag, and a recycled row
                // gets it back from there.
                if (null == view) {
                    holder = new ItemHolder();
                    view = holder.root;
                    view.setTag(holder);
                } else {
                    holder = (ItemHolder) view.getTag();
                }

                if (i < items.size())
                    holder.bind(items.get(i));

                return view;
            }

        }

        void addInfo(JSONObject jsonObject, String key, String title) {
            // Missing keys add no row; `opt` returns null only when the key is absent.
            Object value = jsonObject.opt(key);
            if (value != null) {
                items.add(new SuperManagerItemInfo(title, value));
            }
        }

        /**
         * Rebuilds the rows in a fixed order: user id, room id, WAN IP and its location, then
         * current video IP and port. The rest is added by `showInfo` after an HTTP lookup of the
         * video IP, and every outcome of that lookup ends in `showInfo`, so the dialog opens even
         * when the lookup fails.
         */
        public void loadInfo(final JSONObject jsonObject) {
            if (jsonObject == null) return;
            LogUtil.info("巡管工具箱", jsonObject.toString());
            items.clear();
            items.add(new SuperManagerItemInfo("用户ID", targetUserId));//用户ID
            addInfo(jsonObject, "roomID", "房间ID");
            {// IpInfo
                JSONObject ipInfo = jsonObject.optJSONObject("WanIpInfo");
                if (ipInfo != null) {
                    addInfo(ipInfo, "ip", "用户IP");
                    // Location is region plus city, a space, then ISP. If that is only blank,
                    // `mainIp` is matched against configured hosts instead.
                    String ipPos = ipInfo.optString("region", "") + ipInfo.optString("city", "") + " " + ipInfo.optString("isp", "");
                    if (!TextUtils.isEmpty(ipPos.trim())) {
                        items.add(new SuperManagerItemInfo("IP归属地", ipPos));
                    } else {
                        String mainIp = jsonObject.optString("mainIp");
                        String ispName = getIspName(mainIp);
                        items.add(new SuperManagerItemInfo("IP归属地", ispName));
                    }
                }
            }
            String curVideoIp = jsonObject.optString("curVideoIp");
            items.add(new SuperManagerItemInfo("当前视频IP", curVideoIp + " : " + jsonObject.optString("VideoPort")));//当前视频IP
            if (null != adapter) adapter.notifyDataSetChanged();

            RequestParams params = new RequestParams();
            String url = ApiUrls.getIpInfoUrl() + curVideoIp;
            HttpHelper.httpGetWithParams(url, "", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                    super.onFailure(statusCode, headers, res, throwable);
                    showInfo(jsonObject);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    LogUtil.debug("getIp", "response: " + response);
                    // This service signals success with code 0, unlike the user-detail request; a
                    // blank location adds no row.
                    if (response != null && response.optInt("code") == 0) {
                        JSONObject dataObject = response.optJSONObject("data");
                        if (dataObject != null) {
                            String ipPos = dataObject.optString("region", "") + dataObject.optString("city", "") + " " + dataObject.optString("isp", "");
                            if (!TextUtils.isEmpty(ipPos.trim())) {
                                items.add(new SuperManagerItemInfo("视频IP归属地", ipPos));
                            }
                        }
                    }
                    showInfo(jsonObject);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    showInfo(jsonObject);
                }
            });


        }

        void showInfo(JSONObject jsonObject) {

            // Keys and labels are paired by index, so both arrays must keep the same order and
            // length.
            String keys[] = {"firstVideoIp", "rate", "roomIp", "resolution", };
            String keyNames[] = {"第一次视频IP", "丢包率", "房间IP", "分辨率"};
            for (int i = 0; i < keys.length; i++) {
                addInfo(jsonObject, keys[i], keyNames[i]);
            }

            JSONObject appInfo = jsonObject.optJSONObject("appInfo");
            if (appInfo != null) {
                String appkeys[] = {"pName", "pModel", "ptype", "pVer", "appName", "appVersion", "appBuildVersion"};
                String appKeyNames[] = {"手机名", "手机型号", "手机系统", "系统版本", "应用名", "应用版本", "编译版本"};
                for (int i = 0; i < appkeys.length; i++) {
                    addInfo(appInfo, appkeys[i], appKeyNames[i]);
                }
            }

            // The dialog opens before the IP list is filled, but filling is synchronous, so the
            // list is complete before the change button can be tapped.
            show();

            ipList.clear();
            // Dropping the picker forces `showIpSelect` to build a new one from the fresh list,
            // since the picker copies the list only when constructed.
            ipSelectDialog = null;
            if (jsonObject.has("iplist")) {
                try {
                    JSONArray iplist = jsonObject.getJSONArray("iplist");
                    // A non-empty `iplist` in the response wins and returns early; otherwise,
                    // including after a parse error, the socket's known server IPs are used.
                    if (iplist != null && iplist.length() > 0) {
                        for (int i = 0; i < iplist.length(); i++) {
                            ipList.add(iplist.get(i).toString());
                        }
                        return;
                    }
                } catch (JSONException e) {
                    LogUtil.logException(e);
                }
            }

            if (activity.m_Socket != null && !activity.m_Socket.serverIps.isEmpty()) {
                ipList.addAll(activity.m_Socket.serverIps);
            }

        }

        public void setIp(String ip) {
            // Places the cursor after the inserted address so the viewer can edit from its end.
            ipEdit.setText(ip);
            ipEdit.setSelection(ip.length());
        }
    }


    /**
     * Labels an IP by exact string match against four hosts from the stored `HostCheack` config,
     * checked in a fixed order; a missing config or no match gives the fallback label.
     */
    public String getIspName(String ip) {
        JSONObject hostCheckInfo = BaseConfigNew.getConfigObject(activity, "HostCheack");

        if (null == hostCheckInfo) return "其他";

        String dianxin = hostCheckInfo.optString("Dianxin");
        String wangTong = hostCheckInfo.optString("WangTong");
        String yiDong = hostCheckInfo.optString("YiDong");
        String bgp = hostCheckInfo.optString("BGP");

        if (ip.equals(dianxin)) {
            return "电信";
        } else if (ip.equals(wangTong)) {
            return "网通";
        } else if (ip.equals(yiDong)) {
            return "移动";
        } else if (ip.equals(bgp)) {
            return "BGP小网络";
        } else {
            return "其他";
        }
    }


    /**
     * Reuses an existing picker, whose list was copied when it was built; `showInfo` clears it so
     * the next open uses current data.
     */
    void showIpSelect(ArrayList<String> ips) {
        if (ipSelectDialog == null) {
            ipSelectDialog = new IpSelectDialog(activity, ips);
        }
        ipSelectDialog.show();
    }

    class IpSelectDialog extends ListDialog {

        String[] ips;

        public IpSelectDialog(Context context, ArrayList<String> ips) {
            super(context);

            // An empty or null list becomes a one-entry array holding a placeholder message, so
            // the picker always has a row to show.
            if (ips == null || ips.isEmpty()) {
                this.ips = new String[1];
                this.ips[0] = "没有获取到推流节点列表";
            } else {
                this.ips = new String[ips.size()];
                for (int i = 0; i < this.ips.length; i++) {
                    this.ips[i] = ips.get(i);
                }
            }
        }

        @Override
        public void clickItem(int index) {
            // Picks apply unless the list is the one-entry placeholder, so the placeholder
            // is never written into the IP field.
            if (ips.length > 1 || !"没有获取到推流节点列表".equals(ips[0])) {
                if (null != superManagerDialog) {
                    superManagerDialog.setIp(ips[index]);
                }
            }
        }

        @Override
        public ListInfo getDialogInfo() {
            ListInfo info = new ListInfo();
            info.title = "更改视频IP";
            info.items = ips;
            return info;
        }
    }


    /**
     * Closes the card and each child dialog that has been created; ones never opened are still
     * null and are skipped.
     */
    public void dismissAll() {
        dismiss();
        if (null != manageMenu) manageMenu.dismiss();
        if (null != muteConfirmDialog) muteConfirmDialog.dismiss();
        if (null != kickDialog) kickDialog.dismiss();
        if (null != superManagerDialog) superManagerDialog.dismiss();
        if (null != ipSelectDialog) ipSelectDialog.dismiss();
    }

}
