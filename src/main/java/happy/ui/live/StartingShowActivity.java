/*
 * Runs the screen a host uses to prepare a broadcast: it picks video or voice mode, sets a title,
 * an optional four-digit room password, a share target and a voice-room background, then creates
 * the room on the server and opens RoomActivity. Starting follows a single chain: onClick sets
 * isChatRoom, then startLiveOrShare may share first, and the share callback re-enters
 * startLiveWithPermission; that leads to requestPermission, then createLiveRoom, then
 * IntentToLive. IntentToLive copies the server reply into static AVConfig fields before launching
 * the room. The fields isChatRoom, isPwRoom, password, shareType and AVConfig.curLivingRoomId
 * carry the user's choices to the request. A picked background image goes through
 * onActivityResult, compressAndUpload, uploadBackgroundImage and setBackgroundImage, which relies
 * on voiceRoomDialog having been opened.
 */
package happy.ui.live;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import happy.application.AppStatus;
import happy.dialog.CommonDF;
import happy.dialog.VoiceRoomBgDialog;
import happy.dialog.VoiceRoomSettingDialog;
import happy.dialog.beauty.BeautyDialogFragment;
import happy.entity.AVConfig;
import happy.entity.LiveInfoBean;
import happy.entity.UserInformation;
import happy.entity.VoiceRoomBgBean;
import happy.ui.base.BaseActivity;
import happy.ui.base.BaseBeautyFragment;
import happy.ui.base.BasePlayerFragment;
import happy.util.ApiUrls;
import happy.util.FileUtils;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.LogUtil;
import happy.util.PermissionHelper;
import happy.util.StringUtils2;
import happy.util.ToastUtil;
import happy.util.Utility;
import happy.util.WechatShareHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.SecureRandom;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 开始直播的页面
 * */
public class StartingShowActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate, so it exists before onResume reads its loadingDialog; its callback
     * starts the live flow once a share finishes.
     */
    WechatShareHelper msShareUtil;
    Button StartBtn;
    TextView tvIdx;
    /**
     * Shows the current title length as "n/15"; the TextWatcher in initView updates it.
     */
    TextView tvTitleCount;

    EditText editTxt;

    /**
     * These four boxes behave like a radio group: tags 1 to 4 set in initView become shareType,
     * and ShareChangeListener with setStatic keeps at most one checked.
     */
    private CheckBox shareWxBox;
    private CheckBox shareFriendsBox;
    private CheckBox shareQqBox;
    private CheckBox shareQzoneBox;

    Button btnLive; // 视频直播按钮
    Button btnVoice; // 语音直播按钮
    private View actionView; // 切换视频和声音的视图
    private VoiceRoomBgDialog voiceRoomDialog;
    private VoiceRoomSettingDialog liveSettingDialog;
    private FrameLayout videoRoot; // 显示视频界面
    ImageView ivBg; // 语音房背景
    private ImageView skinImage; // 美颜按钮


    private PermissionHelper permissionHelper;

    LinearLayout connect_linearlayout;
    ImageView connect_room_image;
    TextView connect_roomname_txt;
    String loc;//存储位置信息
    ToggleButton lockbtn;
    TextView passwordTxt;//密码
    BasePlayerFragment mVideoFragment;
    ConstraintLayout sl_password, userfaction; //密码，用户勋章父布局
    ImageView ivHead; //用户头像

    /**
     * Created in getMyLocationInfo and stopped either by LocationReceiver after the first non-null
     * fix or in onDestroy.
     */
    private LocationClient locationClient = null;//百度定位

    String showTitle; // 标题

    /**
     * 0 means no share. Otherwise it holds the tag of the checked box: 1 moments, 2 WeChat, 3 QQ,
     * 4 the Qzone box. startLiveOrShare branches on it.
     */
    int shareType = 0; // 分享类型
    /**
     * Set only by the lock toggle listener; when true, startLiveOrShare skips sharing entirely.
     */
    boolean isPwRoom = false;//ture是要加密的房间，默认是公开的
    /**
     * Sent as the pwd query parameter by createLiveRoom; an empty string means a public room.
     */
    String password = "";//密码


    // 定位信息接收器
    public class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if(location == null){
                return;
            }
            location.getCity();
            locationClient.stop();
        }
    }

    /**
     * Both must be granted through PermissionHelper before createLiveRoom is reached.
     */
    String[] permissions = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};

    /**
     * Order matters: setContentView must come before addVideoFragment, because the fragment is
     * added into R.id.video_root from this layout. initView also builds noBGoptions before any
     * background request can complete.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startingshow);
        initView();

        addVideoFragment();
        loadVoiceRoomBackground();

        // The share callback re-enters the start path, so after a share the flow continues to the
        // permission check and room creation.
        msShareUtil = new WechatShareHelper(this);
        msShareUtil.setCallback(new WechatShareHelper.WechatShareCallback() {
            @Override
            public void onShareDone() {
                startLiveWithPermission();
            }
        });

        getMyLocationInfo();
    }

    /**
     * Runs when the user comes back from the share app: it closes the share loading dialog and
     * keeps the soft keyboard hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 关闭分享时的加载框
        if (msShareUtil.loadingDialog != null) {
            msShareUtil.loadingDialog.dismiss();
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

    }

    /**
     * 获取定位信息
     */
    void getMyLocationInfo(){
        // Requests gcj02 coordinates with address details, GPS on and high-accuracy mode,
        // repeating every 1000 ms until LocationReceiver stops the client.
        locationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        LocationReceiver myListener = new LocationReceiver();
        locationClient.registerLocationListener(myListener);    //注册监听函数
        LocationClientOption  option = new LocationClientOption();
        option.setCoorType("gcj02");
        option.setScanSpan(1000);
        //设置定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIsNeedAddress(true);           //返回的定位结果包含地址信息
        option.setOpenGps(true);                 //打开GPS
        locationClient.setLocOption(option);

        //开始定位
        locationClient.start();
    }

    /**
     * Binds views and sets their initial state. The sync-room row, the privacy toggle and the
     * share boxes all write to fields or AVConfig statics that createLiveRoom reads later.
     */
    private void initView() {
        shareFriendsBox = findViewById(R.id.sharefriends);
        shareWxBox = findViewById(R.id.sharewx);
        shareQqBox = findViewById(R.id.shareqq);
        shareQzoneBox = findViewById(R.id.shareqzero);
        StartBtn = (Button) findViewById(R.id.ShowStartingBtn);
        editTxt = findViewById(R.id.startingshow_title);
        tvTitleCount = findViewById(R.id.tv_title_count);
        lockbtn = findViewById(R.id.private_btn);
        userfaction = findViewById(R.id.user_faction);
        passwordTxt = findViewById(R.id.passwordTxt);
        sl_password = findViewById(R.id.sl_password);
        connect_linearlayout = findViewById(R.id.connect_linearlayout);
        connect_room_image = findViewById(R.id.connect_room_image);
        connect_roomname_txt = findViewById(R.id.connect_roomname_txt);
        skinImage = findViewById(R.id.iv_skin);
        tvIdx = findViewById(R.id.tv_idx);
        ivHead = findViewById(R.id.iv_head);
        ivBg = findViewById(R.id.iv_bg);

        btnLive = findViewById(R.id.btn_live);
        btnVoice = findViewById(R.id.btn_voice);
        btnLive.setPivotX(btnLive.getWidth()/2);
        btnVoice.setPivotX(btnVoice.getWidth()/2);
        btnLive.setOnClickListener(this);
        // The video tab starts active, so only the inactive tab is clickable. switchLiveVoiceTab
        // swaps this on every switch, which keeps the relative indicator animation from moving
        // twice in one direction.
        btnLive.setClickable(false);
        btnVoice.setOnClickListener(this);
        actionView = findViewById(R.id.view_action);
        actionView.setPivotX(actionView.getWidth()/2);
        videoRoot = findViewById(R.id.video_root);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_setvoice).setOnClickListener(this);
        findViewById(R.id.bt_start_voice).setOnClickListener(this);
        findViewById(R.id.tv_setting).setOnClickListener(this);
        findViewById(R.id.iv_location).setOnClickListener(this);

        tvIdx.setText(getString(R.string.live_idx, UserInformation.getInstance().getUserId()));

        // With a stored room name, the sync row shows as selected and AVConfig.curLivingRoomId
        // defaults to that room; otherwise it is 0, which createLiveRoom sends as roomid.
        if (!TextUtils.isEmpty(UserInformation.getInstance().getRoomName())) {
            connect_linearlayout.setVisibility(View.VISIBLE);
            AVConfig.curLivingRoomId = UserInformation.getInstance().getRoomId();
            connect_room_image.setImageResource(R.drawable.camera_living_selected);
            connect_roomname_txt.setText(getString(R.string.startlive_synchronize, UserInformation.getInstance().getRoomName()));
        } else {
            connect_linearlayout.setVisibility(View.GONE);
            AVConfig.curLivingRoomId = 0;
        }

        // ShareChangeListener reads these tags back as the share type, so they must stay 1 to 4 to
        // match the cases in startLiveOrShare and setStatic.
        shareFriendsBox.setTag(1);
        shareWxBox.setTag(2);
        shareQqBox.setTag(3);
        shareQzoneBox.setTag(4);
        shareFriendsBox.setOnCheckedChangeListener(ShareChangeListener);
        shareWxBox.setOnCheckedChangeListener(ShareChangeListener);
        shareQqBox.setOnCheckedChangeListener(ShareChangeListener);
        shareQzoneBox.setOnCheckedChangeListener(ShareChangeListener);

        // The privacy toggle is wired only under a Chinese locale and when Utility.isSelfPackage
        // is false. Otherwise the lock and medal views are hidden and shareType is reset to 0.
        if (Utility.isChineseLocale() && !Utility.isSelfPackage(StartingShowActivity.this)) {
            lockbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        userfaction.setVisibility(View.INVISIBLE);
                        sl_password.setVisibility(View.VISIBLE);
                        // nextInt(9000) returns 0 to 8999, and adding 1000 gives a four-digit code
                        // from 1000 to 9999. For example, 0 becomes 1000 and 4321 becomes 5321.
                        // The same value is mirrored into AVConfig.userInputPassword.
                        Random random = new SecureRandom();
                        password = "" + (random.nextInt(9000) + 1000);
                        passwordTxt.setText(password);
                        AVConfig.userInputPassword = "" + password;
                        isPwRoom = true;
                        connect_linearlayout.setVisibility(View.GONE);//私密直播隐藏同步直播间
                    } else {
                        password = "";
                        AVConfig.userInputPassword = "";
                        userfaction.setVisibility(View.VISIBLE);
                        sl_password.setVisibility(View.INVISIBLE);
                        isPwRoom = false;
                        connect_linearlayout.setVisibility(TextUtils.isEmpty(UserInformation.getInstance().getRoomName()) ? View.GONE : View.VISIBLE);//公开直播显示同步直播间
                    }
                }
            });
        } else {
            lockbtn.setVisibility(View.INVISIBLE);
            userfaction.setVisibility(View.INVISIBLE);
            shareType = 0;
        }

        // The listener keeps its own selected flag. It starts true to match the selected image set
        // above, and each click toggles curLivingRoomId between the user's room id and 0.
        connect_linearlayout.setOnClickListener(new View.OnClickListener() {

            boolean selected = true;

            @Override
            public void onClick(View view) {
                if (selected) {
                    connect_room_image.setImageResource(R.drawable.camera_living_unselect);
                    AVConfig.curLivingRoomId = 0;
                    selected = false;
                } else {
                    connect_room_image.setImageResource(R.drawable.camera_living_selected);
                    AVConfig.curLivingRoomId = UserInformation.getInstance().getRoomId();
                    selected = true;
                }
            }
        });

        StartBtn.setOnClickListener(this);

        skinImage.setVisibility(View.VISIBLE);
        skinImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After removeVideoFragment has run, mVideoFragment is null, instanceof is false,
                // and the beauty dialog does not open.
                if(mVideoFragment instanceof BaseBeautyFragment){
                    BeautyDialogFragment dialogFragment = new BeautyDialogFragment();
                    dialogFragment.showDialog(getSupportFragmentManager(), (BaseBeautyFragment)mVideoFragment);
                }
            }
        });


        editTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only displays the count, for example "7/15" after seven characters; this watcher
                // does not cap the length.
                tvTitleCount.setText(String.valueOf(editable.length()) + "/15");
            }
        });

        ImageLoader.getInstance().displayImage( UserInformation.getInstance().getHeadImage(), ivHead, AppStatus.options);

        // Options for the voice-room background: memory and disk caching, EXIF orientation, and
        // RGB_565, which uses 2 bytes per pixel instead of 4 for ARGB_8888.
        // applyVoiceRoomBackground uses them.
        DisplayImageOptions.Builder ib = new DisplayImageOptions.Builder();
        ib.cacheInMemory(true);
        ib.cacheOnDisk(true);
        ib.considerExifParams(true);
        ib.bitmapConfig(Bitmap.Config.RGB_565);

        noBGoptions = ib.build();
    }

    // 点击分享类型
    CompoundButton.OnCheckedChangeListener ShareChangeListener = new CompoundButton.OnCheckedChangeListener() {

        // Checking a box sets shareType and calls setStatic, which unchecks the other boxes and
        // fires this listener again with isChecked false. Those calls leave shareType alone
        // because their tags differ. Unchecking the current box resets shareType to 0.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int tag = (Integer) buttonView.getTag();
            // If canClicked() returns false and the change is to the box that is already current,
            // the change is ignored and shareType stays as it is.
            if (!canClicked() && shareType == tag) {
                return;
            }

            if (isChecked) {
                shareType = tag;
                setStatic(tag);
            } else {
                if (shareType == tag) {
                    shareType = 0;
                }
            }
        }
    };

    /**
     * Stops location updates and releases the push preview; removeVideoFragment does nothing if
     * the fragment is already gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            locationClient.stop();
        }
        removeVideoFragment();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] requestedPermissions, @NonNull int[] grantResults) {
        // permissionHelper exists only after requestPermission has run, so results that arrive
        // earlier are ignored.
        if (permissionHelper != null) {
            LogUtil.info(TAG, "onRequestPermissionsResult");
            permissionHelper.onRequestPermissionsResult(requestCode, requestedPermissions, grantResults);
        }
    }

    /**
     * Read by createLiveRoom to pick the endpoint and privateType, and copied into LiveInfoBean.
     * Both start buttons and switchLiveVoiceTab set it.
     */
    private boolean isChatRoom = false; // 是否语音房

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ShowStartingBtn: // 直播
                isChatRoom = false;
                startLiveOrShare();
                break;
            case R.id.bt_start_voice: // 语音
                //开始语音房，移除全屏拍摄的区域
                removeVideoFragment();
                isChatRoom = true;
                startLiveOrShare();
                break;
            case R.id.btn_live:
                switchLiveVoiceTab(true);
                break;
            case R.id.btn_voice:
                switchLiveVoiceTab(false);
                break;
            case R.id.iv_close: {
                // Hides the keyboard only when the window has a decor view to supply a token, then
                // closes the screen.
                View view1 = this.getWindow().peekDecorView();
                if (view1 != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }
                finish();
                break;
            }
            case R.id.tv_setting:

                liveSettingDialog = new VoiceRoomSettingDialog(StartingShowActivity.this);
                liveSettingDialog.setCanceledOnTouchOutside(true);
                // The listener body is empty, so the settings dialog's state changes do not affect
                // this screen.
                liveSettingDialog.setListener(new StateChangeListener() {
                    @Override
                    public void onStateChanged(boolean voiceOn) {
                    }
                });
                liveSettingDialog.show();

                break;
            case R.id.tv_setvoice: {

                // Kept in a field because setBackgroundImage later calls loadBackgrounds on this
                // dialog to refresh its list after an upload.
                voiceRoomDialog = new VoiceRoomBgDialog(StartingShowActivity.this);
                voiceRoomDialog.setCanceledOnTouchOutside(true);
                voiceRoomDialog.setListener(new VoiceRoomBgListener() {
                    @Override
                    public void onBgChanged(VoiceRoomBgBean bg) {

                        // Status 1 applies the background; 0 shows the verifying toast; 2 shows
                        // the verify-failed toast; any other status does nothing.
                        if (bg.getStatus() == 1) {
                            applyVoiceRoomBackground(bg);
                        } else if (bg.getStatus() == 0) {
                            ToastUtil.showResource(R.string.verifying);
                        } else if (bg.getStatus() == 2) {
                            ToastUtil.showResource(R.string.verify_failed);
                        }
                    }
                });
                voiceRoomDialog.show();


                break;
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    private void switchLiveVoiceTab(boolean isLive) {
        // disX is the horizontal gap between the two tab buttons. translationXBy is relative, so
        // the indicator moves left by that gap for live and right by it for voice. Because only
        // the inactive tab is clickable, each switch moves it exactly once.
        float disX = btnVoice.getX() - btnLive.getX();
        actionView.animate().translationXBy(isLive ? -disX : disX).setDuration(50).start();
        btnLive.setAlpha(isLive ? 1 : 0.4f);
        btnVoice.setAlpha(isLive ? 0.4f : 1);
        btnLive.setClickable(!isLive);
        btnVoice.setClickable(isLive);
        findViewById(R.id.cl_live).setVisibility(isLive ? View.VISIBLE : View.GONE);
        findViewById(R.id.cl_voice).setVisibility(isLive ? View.GONE : View.VISIBLE);
        skinImage.setVisibility(isLive ? View.VISIBLE : View.GONE);

        // Video mode shows the camera container; voice mode shows the background image instead.
        ivBg.setVisibility(isLive ? View.GONE : View.VISIBLE);
        videoRoot.setVisibility(isLive ? View.VISIBLE : View.GONE);
        isChatRoom = !isLive;
    }

    private void addVideoFragment(){
        LogUtil.info(TAG, "initVideo");
        // Added with commitAllowingStateLoss so the transaction does not throw if state was
        // already saved. It is the fragment the beauty button and removeVideoFragment act on.
        mVideoFragment = new LivePushFragment();
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.video_root,mVideoFragment, "video");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Password rooms go straight to the permission step. Public rooms with a share type first need
     * READ_PHONE_STATE. A result other than 0 (PERMISSION_GRANTED) shows a dialog and stops. For
     * example, shareType 2 with the permission granted shares to WeChat, and onShareDone then
     * continues to room creation.
     */
    private void startLiveOrShare() {
        LogUtil.debug(TAG, "isPwRoom: " + isPwRoom);
        LogUtil.debug(TAG, "shareType: " + shareType);
        if (isPwRoom) {
            startLiveWithPermission();
        } else {
            if (shareType != 0) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != 0) {
                    new CommonDF(R.string.permission_forbidden_phone_state, false).showDialog(getSupportFragmentManager());
                } else {
                    switch (shareType) {
                        case 1:
                            msShareUtil.setPlatform(msShareUtil.getWechatMomentsPlatform());
                            // The share link is built from the user's own id and shows the user's
                            // photo; the live start waits for WechatShareHelper's callback.
                            msShareUtil.share(null, ApiUrls.getShareUrl((int) AppStatus.MYID), AppStatus.m_UserInfo.getM_sUserPhoto());
                            break;
                        case 2:
                            msShareUtil.setPlatform(msShareUtil.getWechatPlatform());
                            msShareUtil.share(null, ApiUrls.getShareUrl((int) AppStatus.MYID), AppStatus.m_UserInfo.getM_sUserPhoto());
                            break;
                        case 3:
                            msShareUtil.setPlatform(msShareUtil.getQqPlatform());
                            msShareUtil.share(null, ApiUrls.getShareUrl((int) AppStatus.MYID), AppStatus.m_UserInfo.getM_sUserPhoto());
                            break;
                        case 4:
                            // The Qzone box does not share here and goes straight to the
                            // permission step.
                            startLiveWithPermission();
                            break;
                    }
                }
            } else {
                startLiveWithPermission();
            }
        }
    }

    private void startLiveWithPermission() {
        requestPermission();
    }

    /**
     * Unchecks every box except the one for the given type; 0 unchecks all four, and values
     * outside 0 to 4 change nothing.
     */
    protected void setStatic(int shareType) {
        switch (shareType) {
            case 0:
                shareFriendsBox.setChecked(false);
                shareWxBox.setChecked(false);
                shareQzoneBox.setChecked(false);
                shareQqBox.setChecked(false);
                break;
            case 1:
                shareWxBox.setChecked(false);
                shareQzoneBox.setChecked(false);
                shareQqBox.setChecked(false);
                break;
            case 2:
                shareFriendsBox.setChecked(false);
                shareQzoneBox.setChecked(false);
                shareQqBox.setChecked(false);
                break;
            case 3:
                shareWxBox.setChecked(false);
                shareQzoneBox.setChecked(false);
                shareFriendsBox.setChecked(false);
                break;
            case 4:
                shareWxBox.setChecked(false);
                shareFriendsBox.setChecked(false);
                shareQqBox.setChecked(false);
                break;
            default:
                break;
        }

    }

    /**
     * Nulling the field makes repeated calls harmless. The voice start, IntentToLive and onDestroy
     * can all call it in one session.
     */
    private void removeVideoFragment(){
        LogUtil.info(TAG, "removeVideo");
        if(mVideoFragment != null){
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(mVideoFragment);
            transaction.commitAllowingStateLoss();
            mVideoFragment = null;
        }
    }

    /**
     * The helper is created once with request code 10, but its callback is replaced on each call.
     * Grant leads to createLiveRoom. Denial shows a toast, opens system settings and closes this
     * screen.
     */
    private void requestPermission() {
        LogUtil.info(TAG, "requestPermission. ");
        if(permissionHelper == null){
            permissionHelper = new PermissionHelper(this, 10);
        }
        permissionHelper.setCallback(new PermissionHelper.PermissionCallback2() {
            @Override
            public void onDenied() {
                LogUtil.debug(TAG, "permission onNoGrand");
                ToastUtil.showToast("请手动开启权限并重启APP");
                Intent intent = new Intent("android.settings.SETTINGS");
                startActivity(intent);
                finish();
            }

            @Override
            public void onGranted() {
                LogUtil.info(TAG, "permission onGrand");
                createLiveRoom();
            }
        });
        permissionHelper.requestPermissions(permissions);
    }

    /**
     * 创建直播间
     */
    private void createLiveRoom() {
        // All values travel in the query string and params stays empty. privateType is 100 for
        // voice and 10 for video. Only the title is Uri-encoded; cover, roomid and pwd are
        // appended as they are. On code "1", data becomes a LiveInfoBean tagged with isChatRoom,
        // then IntentToLive runs and this screen finishes; any other code shows msg.
        RequestParams params = new RequestParams();
        String url = LiveSettings.getLiveKey();
        final int privateType = isChatRoom ? 100 : 10;
        String httpURL = (isChatRoom ? ApiUrls.getCreateVoiceLiveUrl() : ApiUrls.getCreateLiveUrl())
                +"&cover="+ UserInformation.getInstance().getHeadImage()+"&location=&title="
                +Uri.encode(editTxt.getText().toString())+"&roomid="+AVConfig.curLivingRoomId+"&isandroid=1&pwd="+password+"&privateType="+privateType;
        HttpHelper.httpGetWithParams(httpURL, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.e("StartingShowActivity=>", responseString);
                ToastUtil.showToast(responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    try {
                        Log.e("StartingShowActivity=>", response.toString());
                        // code is compared as a string, so a numeric 1 from optString also matches
                        // "1".
                        if ((response.optString("code")).equals("1")) {
                            JSONObject object = response.getJSONObject("data");
                            LiveInfoBean liveInfo = new LiveInfoBean(object, true);
                            liveInfo.isChatRoom = isChatRoom;
                            IntentToLive(liveInfo);
                            finish();
                        } else {
                            ToastUtil.showToast(response.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fills the static AVConfig fields that RoomActivity reads. The server address depends on
     * AppStatus.yyShopCurrent: 1 gives RsIP, 2 gives WtRsIP with WtRsPort, 3 gives YdIp with
     * RsPort, 4 gives BgpIp with RsPort, and any other value gives RsIP.
     */
    public void IntentToLive(LiveInfoBean liveInfo) {

        AVConfig.m_nRoomID = liveInfo.roomID;

        if (AppStatus.yyShopCurrent == 1) {
            AVConfig.m_sIP = liveInfo.RsIP;
            AVConfig.m_nPort = liveInfo.RsPort;
        } else if (AppStatus.yyShopCurrent == 2) {
            AVConfig.m_sIP = liveInfo.WtRsIP;
            AVConfig.m_nPort = liveInfo.WtRsPort;
        } else if (AppStatus.yyShopCurrent == 3) {
            AVConfig.m_sIP = liveInfo.YdIp;
            AVConfig.m_nPort = liveInfo.RsPort;
        } else if (AppStatus.yyShopCurrent == 4) {
            AVConfig.m_sIP = liveInfo.BgpIp;
            AVConfig.m_nPort = liveInfo.RsPort;
        } else {
            AVConfig.m_sIP = liveInfo.RsIP;
            AVConfig.m_nPort = liveInfo.RsPort;
        }
        AVConfig.peerid = liveInfo.userID;
        AVConfig.peerHeadImg = liveInfo.imgHeadUrl;
        if (null != AVConfig.peerHeadImg && !AVConfig.peerHeadImg.startsWith("http")) {
            AVConfig.peerHeadImg = "http://" + AVConfig.peerHeadImg;
        }
        AVConfig.peerLevel = liveInfo.baseLevel;
        AVConfig.NikeName = liveInfo.nick;
        // "0" is passed to emptyToDefault as the fallback before parsing. Long.parseLong and
        // Long.valueOf throw NumberFormatException on non-numeric text.
        AVConfig.onlineCount = Long.parseLong(StringUtils2.emptyToDefault(liveInfo.onlineCount, "0"));
        AVConfig.baseLevel = liveInfo.baseLevel;
        AVConfig.livehome = liveInfo.roomName;
        AVConfig.Npos = liveInfo.Npos;
        AVConfig.VideoType = liveInfo.VideoType;
        AVConfig.Domain = liveInfo.Domain;
        AVConfig.SvIP = liveInfo.SvIP;
        AVConfig.Videoport = liveInfo.Videoport;
        AVConfig.intimacyDay = Long.valueOf(StringUtils2.emptyToDefault(liveInfo.Lovenum, "0"));
        AVConfig.PrivateType = liveInfo.PrivateType;
        AVConfig.PlayUrl = liveInfo.PlayUrl;
        AVConfig.PushFlowUrl = liveInfo.PushFlowUrl;
        // The push preview is released before RoomActivity starts, so the camera is not held by
        // two screens.
        removeVideoFragment();

        AVConfig.isLive = true; //区分直播和私密聊天
        AVConfig.isSecret = false;
        AVConfig.isVoiceRoom = liveInfo.isChatRoom;
        AVConfig.AssignCommonFromLiveBean(liveInfo);

        startActivity(new Intent(this, RoomActivity.class));
    }

    /**
     * 加载声音直播间背景
     */
    private void loadVoiceRoomBackground() {
        // Requests the list with opt=2 and shows the first entry whose status is 1, then returns.
        // If none matches, ivBg keeps its layout image.
        RequestParams params = new RequestParams();
        params.put("opt", 2);
        HttpHelper.httpGetWithParams(ApiUrls.getBackgroundListUrl(), LiveSettings.getLiveKey(), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    try {
                        if (response.optString("code").equals("1")) {
                            JSONArray array = response.optJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                if (array.getJSONObject(i) != null) {
                                    VoiceRoomBgBean voiceRoomBg = new VoiceRoomBgBean(array.getJSONObject(i));
                                    if (voiceRoomBg.getStatus() == 1) {
                                        ImageLoader.getInstance().displayImage(voiceRoomBg.getUrl(), ivBg, AppStatus.options);
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 设置背景图
     */
    private void setBackgroundImage(String backgroundImage) {
        // Registers an uploaded image URL under imgurl. On code 1 it tells voiceRoomDialog to
        // reload with argument 2, so it needs the dialog from the tv_setvoice click to exist.
        // Other codes toast msg when it is non-empty, and a missing msg key throws JSONException,
        // which is caught.
        RequestParams params = new RequestParams();
        params.put("imgurl", backgroundImage);

        String key = LiveSettings.getLiveKey();

        HttpHelper.httpPost(ApiUrls.getBgImgCallbackUrl(), key, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogUtil.debug(TAG, "======Throwable======" + error);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "utf-8");
                    JSONObject json = new JSONObject(result);
                    LogUtil.debug(TAG, "设置背景图片返回：" + json);
                    if (json.optInt("code") == 1) {
                        voiceRoomDialog.loadBackgrounds(2);
                    } else {

                        if (!TextUtils.isEmpty(json.getString("msg"))) {
                            ToastUtil.showToast(json.getString("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 选用语音房背景
     */
    private void applyVoiceRoomBackground(VoiceRoomBgBean bg) {
        RequestParams params = new RequestParams();
        params.put("imgid", bg.getId());
        HttpHelper.httpGetWithParams(ApiUrls.getBackgroundUseUrl(), LiveSettings.getLiveKey(), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    if (!response.optString("code").equals("1")) {
                        ToastUtil.showToast(response.optString("msg"));
                    } else {
                        ImageLoader.getInstance().displayImage(bg.getUrl(), ivBg, noBGoptions);
                    }
                }
            }
        });
    }

    /**
     * onActivityResult matches the image-pick result by this code, value 2.
     */
    private static final int REQUEST_SMART_MERGE = 0x02;

    /**
     * Static and assigned in initView, so each new instance of this screen rebuilds it.
     */
    public static DisplayImageOptions noBGoptions;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on a successful result for this request code. An empty resolved path skips
        // compression, and super is called in every case.
        if (requestCode == REQUEST_SMART_MERGE && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            String path = FileUtils.getPath(this, uri);
            if (!TextUtils.isEmpty(path)) {
                compressAndUpload(path);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传背景图片
     */
    private void uploadBackgroundImage(File file) {
        // A null file, such as a failed compression result, sends nothing.
        if (file == null) {
            return;
        }

        RequestParams params = new RequestParams();
        try {
            params.put("uid", AppStatus.getUserInfo().GetID());
            params.put("image", file, "application/octet-stream");

            LogUtil.debug(TAG, "uid : " + AppStatus.getUserInfo().GetID());
            LogUtil.debug(TAG, "file path : " + file.getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        String key = LiveSettings.getLiveKey();
        String uploadUrl = ApiUrls.getUploadFileUrl();

        LogUtil.debug(TAG, "uploadUrl : " + uploadUrl);

        HttpHelper.httpPost(uploadUrl, key, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogUtil.debug(TAG, "======Throwable======" + error);
                if (headers != null) {
                    for (Header h : headers) {
                        LogUtil.debug(TAG, h.getName() + " / " + h.getValue());
                    }
                }

                LogUtil.debug(TAG, "upload err : " + error.toString() + " arg0 : " + statusCode);

                ToastUtil.showResource(R.string.register_upload_fail);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "utf-8");
                    JSONObject json = new JSONObject(result);
                    LogUtil.debug(TAG, "上传背景图片返回 =》" + json);
                    // This endpoint replies with capitalised "Code", "Result" and "FileName",
                    // unlike the lower-case "code" the other endpoints in this screen use.
                    if (json.optInt("Code") == 1) {
                        JSONObject resultObj = json.getJSONObject("Result");
                        String fileName = resultObj.getString("FileName");

                        // A FileName not starting with "http:" or "https:" is treated as relative and
                        // gets the upload root prepended before it is stored as the background.
                        if (!fileName.startsWith("http:") && !fileName.startsWith("https:")) {
                            fileName = ApiUrls.getUploadRoot() + fileName;
                        }
                        // For example, a FileName of "a.jpg" becomes the upload root followed by
                        // "a.jpg" before it is registered as the background.
                        setBackgroundImage(fileName);

                        ToastUtil.showResource(R.string.uploadbgsuccess);

                    } else {

                        if (!TextUtils.isEmpty(json.getString("msg"))) {
                            ToastUtil.showToast(json.getString("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 压缩并上传图片
     */
    private void compressAndUpload(String filePath) {
        // Luban compresses the picked file into the external storage root. ignoreBy(100) sets the
        // size threshold below which files are not compressed. Only onSuccess continues, to
        // uploadBackgroundImage; onStart and onError do nothing.
        Luban.Builder mb = Luban.with(this);

        mb.load(filePath);
        mb.ignoreBy(100);
        mb.setTargetDir(Environment.getExternalStorageDirectory().getAbsolutePath());

        mb.setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                uploadBackgroundImage(file);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        // The compression runs asynchronously, and the upload starts only from the listener's
        // onSuccess.
        mb.launch();
    }

}
