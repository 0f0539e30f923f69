/*
 * Runs the launch screen. It shows a privacy web page or asks for permissions directly, and the
 * first permission callback starts everything else once: location, the cached splash ad and its
 * countdown, the saved account, a work thread for the config download and version checks, and the
 * socket login. Login is first awaited as a reply in onEvent; if none arrives it falls back to a
 * cached login JSON or stored credentials. Results come back as EventBus events and handler
 * messages. The screen moves to the main screen only when loginDone is set and the ad countdown
 * has run out or been skipped or clicked. Login failures lead to the login screen.
 */
package happy.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalveren.live.R;

import analytics.AppCounter;
import app.database.LocalDatabase;
import web.bridge.JsBridge;
import happy.application.AppStatus;
import happy.entity.Attribute;
import happy.entity.User;
import happy.event.ExtendedEvent;
import happy.event.StringEvent;
import happy.https.HttpManager;
import happy.socket.MainSocketCenter;
import happy.ui.base.BaseActivity;
import happy.ui.base.MessageHandler;
import happy.ui.main.MainActivity;
import happy.util.ADInformation;
import happy.util.ApiUrls;
import happy.util.BaseConfigNew;
import happy.util.GlobalStateStore;
import happy.util.LogCollector;
import happy.util.LogUtil;
import happy.util.PermissionHelper;
import happy.util.SpHelper;
import happy.util.ToastUtil;
import happy.util.Utility;
import happy.util.prefs.ShujingConfig;
import happy.util.prefs.UserSession;
import happy.view.webView.CrystalWebView;
import happy.event.NotifyEvent2;
import happy.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 启动页
 */
public class Start extends BaseActivity implements MessageHandler {

    /**
     * Built on the first showErrorDialog call and reused by every later call.
     */
    AlertDialog alerDialog;
    /**
     * Both intents are created in initAndStart, so goToMain and the login-failure cases in
     * doHandler must not run before it.
     */
    private Intent loginIntent, mainIntent;
    private LocalDatabase attributeDb = null;
    private User user;
    private HandlerThread workThread;
    private Handler workHandler;
    private Timer countdownTimer = null;
    private TimerTask countdownTask = null;
    private PermissionHelper permissionHelper;
    private TextView titleText;//加载提示语
    private LocationClient locationClient = null;//获取定位
    /**
     * Set by doHandler when it handles the login message. The ad countdown reads it to decide
     * whether it may leave the screen or must keep waiting.
     */
    private volatile boolean loginDone = false;//是否登录完成
    private ImageView adImage = null;//广告图片
    private Button skipButton = null;//跳过按钮
    /**
     * Remaining ad ticks. When no splash ad runs, as in test mode, it stays at -1, so a finished
     * login leaves at once. Otherwise showAdSplash sets it, and each countdown tick in doHandler
     * lowers it by one.
     */
    private int countdown_n = -1;//广告倒计时
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Set at the start of initAndStart. The permission callbacks check it, so only the first grant
     * or denial starts the launch and later results are ignored.
     */
    private boolean loginStarted;
    private final DisplayImageOptions options;//加载广告图片
    private TimerTask m_adtimertask = null;//广告定时任务
    private Timer m_AD_timer = null;//广告计数器
    /**
     * Set by a click on the ad image, which counts only when a cached ad exists. It ends the
     * countdown at the next tick and makes doHandler write the ad's jump target before leaving.
     */
    private boolean isClickAd = false;//是否点击了广告
    private boolean isClickSkip = false;// 是否点击了跳过
    /**
     * Read from the serialized cache that loadAdInfo wrote on an earlier launch. It is null when
     * nothing is cached.
     */
    private ADInformation adInformation;//广告对象
    private ActivityHandler messageHandler = new ActivityHandler(this, this);
    private int loadingImageRes = R.drawable.loading;

    /**
     * 构造函数
     */
    public Start() {
        new ArrayList<>();
        // Shared by the splash display and the ad preload. Images are stretched to the view's
        // exact size and cached on disk, so an image preloaded by loadAdInfo can be found again on
        // a later launch.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
        // 理论上来说ARGB_8888每个像素是四个字节，RGB_565每个像素占用两个字节
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.cacheOnDisc(true);
        options = builder.build();
    }

    /**
     * 返回键按下时清除通知栏
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event, with repeat count 0, clears this app's notifications,
        // including the ongoing one from showNotification. The key is then passed on for normal
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startpage);
        initView();
        LogUtil.debug("isNewYear", AppStatus.isNewYear + " ");
        // Only the view is set up here. The rest of startup waits until the permission flow calls
        // back into initAndStart.
        requestPermission();
    }

    /**
     * Called once from the permission callback. first is true when permissions were granted and
     * false when they were denied. The order matters: intents and preferences are prepared before
     * any login path can use them, and the wait for a login reply is started last.
     */
    private void initAndStart(boolean first) {
        loginStarted = true;
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // it is already active.
        if (!EventBus.getDefault().isRegistered(this)) {
            //重新注册
            EventBus.getDefault().register(this);
        }
        MainSocketCenter.getInstance().resolveServers(this);

        loginIntent = new Intent(this, NewLogin.class);
        mainIntent = new Intent(this, MainActivity.class);
        /*－－－重置MainActivity状态，由所在的旧semgement中获取－－－*/
        SharedPreferences mySharedPreferences = getSharedPreferences("happy88Properties", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        /*获取新的StartAction值*/
        editor.putInt("StartAction", getIntent().getIntExtra("StartAction", 0));
        editor.putString("jumpRoomidx", getIntent().getStringExtra("jumpRoomidx"));
        editor.commit();

        getMyLocationInfo();

        /**判断程序是在开启过程中，以免重复开启 */
        AppStatus.startApp = true;

        LogUtil.info(TAG, "onCreate TaskID:" + getTaskId() + "," + getLocalClassName());
        if (AppStatus.writeLog) {
            LogCollector.getInstance().start();
        }

        if (!AppStatus.isTEST) {
            // In test mode no ad countdown is started, so countdown_n stays -1 and a finished
            // login goes straight to the main screen.
            showAdSplash();// 更新带有广告的启动页
        }

        initAttribute();//读取属性

        showNotification();//添加禁止第二次程序启动按钮到通知栏

        // Device info is read when permissions were granted, or on Android 10 and later even after
        // a denial.
        if (first || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Utility.initDeviceInfo(this);
        }

        startWorkThread();//开启工作线程，将获取ac信息等步骤放到子线程

        // Queues the config download, carrier lookup and version checks on the work thread so they
        // stay off the main thread.
        workHandler.sendMessage(workHandler.obtainMessage(1038));

        // A daemon timer, so it does not keep the process alive. The login case and onDestroy
        // cancel it.
        countdownTimer = new Timer(true);
        // Gives onEvent about 3.8 s to report a reply. Without one, the fallback login in
        // waitImCheckResult runs.
        waitImCheckResult();
    }

    /**
     * 根据以前的登录记录直接登录
     */
    private void startLogin(boolean isAuto) {
        // This check comes first for every login path: with no network only the error dialog is
        // shown and nothing is sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // 没有网络,退出
            showErrorDialog("网络异常");
            return;
        }
        LogUtil.info("Main", "startLogin ====>" + isAuto);
        String token;
        // With isAuto true and a stored token of 1 to 49 characters, the method returns without
        // sending a login. An empty or longer token falls through to the credential login below.
        if (isAuto) {
            token = UserSession.getLoginToken();
            LogUtil.info("Main", "token ====>" + (token == null ? 0 : token.length()));
            if (!TextUtils.isEmpty(token) && token.length() < 50) {
                return;
            }
        }
        String loginAccount = UserSession.getLoginAccount();
        LogUtil.info("Main", "account ====>" + loginAccount);
        // Credentials kept in UserSession take priority over the last login stored in the local
        // database.
        if (!TextUtils.isEmpty(loginAccount)) {
            String pw = UserSession.getLoginPassword();
            if (TextUtils.isEmpty(loginAccount) || TextUtils.isEmpty(pw)) {
                goToLogin();
                return;
            }
            titleText.setText(getString(R.string.auto_login_msg2));
            // Expects the stored user index to be a decimal integer. parseInt throws on anything
            // else, including an empty value.
            AppStatus.MYID = Integer.parseInt(UserSession.getUserIdx());
            AppStatus.logintime = System.currentTimeMillis();
            AppStatus.m_UserInfo.SetID(UserSession.getUserIdx());
            AppStatus.m_UserInfo.SetUserName(loginAccount);
            AppStatus.m_UserInfo.SetPassword(pw);

            // Both branches send the same login event and differ only in where the credentials
            // come from. waitAutoLoginResult then gives onEvent about 3.8 s to answer before the
            // login screen opens.
            StringEvent loginEvent = new StringEvent(100, 66118,
                                                     0, loginAccount, pw);
            MainSocketCenter.getInstance().onEvent(this , loginEvent);
            waitAutoLoginResult();
        } else {
            // Fills user from the database. getSavedUser stays null when no record was read, which
            // sends the user to the login screen.
            loadSavedAccount();
            if (getSavedUser() == null ||
                    TextUtils.isEmpty(getSavedUser().login_name) ||
                    TextUtils.isEmpty(getSavedUser().password)) {
                startActivity(new Intent(this, NewLogin.class));
                finish();
            } else {
                String loginAccount_ = getSavedUser().login_name;
                String pw_ = getSavedUser().password;
                StringEvent loginEvent = new StringEvent(100, 66118,
                                                         0, loginAccount_, pw_);
                MainSocketCenter.getInstance().onEvent(this , loginEvent);
                waitAutoLoginResult();
            }
        }
    }

    //--检测版本和天数
    private void checkVersionAndDay() {
        // Runs on the work thread. It sets three AppStatus values from the preferences file: the
        // first-install flag, the first-open-of-the-day flag and the last login number. An
        // exception skips the remaining steps and leaves those values as they were.
        PackageManager manager = getPackageManager();
        PackageInfo info;

        try {
            //读取App版本信息
            info = manager.getPackageInfo(getPackageName(), 0);
            SharedPreferences happyPref = getSharedPreferences("happy88Properties", Context.MODE_PRIVATE);

            int localVersion = happyPref.getInt("LocalVersion", 0);

            int nowVersionCode = info.versionCode;
            LogUtil.info(TAG, "localVersion,info.versionCode : " + localVersion + ", " + nowVersionCode);

            // Only a stored value of 0 counts as a first install. The version code is written only
            // then, so a later upgrade is not recorded here and isFirst stays false.
            if (localVersion == 0) { //首次安装
                SharedPreferences.Editor editor = happyPref.edit();
                editor.putInt("LocalVersion", nowVersionCode);
                editor.commit();
                AppStatus.isFirst = true;
            } else {
                AppStatus.isFirst = false;
            }

            //判断是否是第一次启动
            Date date = new Date();
            // Today is formatted as eight digits (year, month, day) and parsed as a long, so a
            // stored number that differs means a new day. The default of 0 makes the very first
            // launch count as the first of the day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

            long today = Long.valueOf(sdf.format(date));
            long recordDay = happyPref.getLong("recordDay", 0);
            LogUtil.info(TAG, "today,recordDay: " + today + ", " + recordDay);
            if (today != recordDay) //每天第一次启动
            {
                SharedPreferences.Editor editor = happyPref.edit();
                editor.putLong("recordDay", today);
                editor.commit();
                AppStatus.isEveryDayOpenFirst = true;
            } else {
                AppStatus.isEveryDayOpenFirst = false;
            }
            // The default is -1 when nothing has been saved yet. goToMain writes the current value
            // back on each successful launch.
            AppStatus.myLoginNumber = happyPref.getInt("login_number", -1);
            LogUtil.verbose(TAG, "从xml中获取上次的登录接口号选择：" + AppStatus.myLoginNumber);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到首页
     */
    private void goToMain() {
        // Taken once login has finished and the countdown allows leaving. It saves the login
        // number for the next launch and the global state, then opens the main screen with the
        // start type and closes this one. mainIntent must already exist from initAndStart.
        AppCounter.record(4);
        NotifyEvent2.postRefresh();
        LogUtil.info(TAG, "登录成功后开始获取用户信息.");
        SharedPreferences happyPref = getSharedPreferences("happy88Properties", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = happyPref.edit();
        editor.putInt("login_number", AppStatus.myLoginNumber);
        editor.commit();

        GlobalStateStore globalStateStore = new GlobalStateStore(this);
        globalStateStore.saveGlobalState();

        LogUtil.info(TAG, "跳转到main");
        mainIntent.putExtra("type", MainActivity.START_TYPE_START);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Written on the main thread by onEvent and read by the polling thread. volatile makes the
     * write visible inside that loop.
     */
    volatile boolean isAutoLoginBack = false;

    private void waitAutoLoginResult() {
        isAutoLoginBack = false;
        AppStatus.mCacheExecutor.execute(() -> {
            int autoLoginCount = 0;
            // The counter starts at 0 and is pre-incremented, so the loop sleeps at most 19 times:
            // 19 × 200 ms = 3.8 s. A reply stops it at the next check.
            while (!isAutoLoginBack && (++autoLoginCount < 20)) {//最多运行4s
                LogUtil.info("Main", "AutoLogin count = " + autoLoginCount);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtil.info("Main", "isAutoLoginBack = " + isAutoLoginBack);
            // Without a reply in time, the login screen is opened through the main thread because
            // this code runs on an executor thread.
            if (!isAutoLoginBack) {
                runOnUiThread(() -> {
                    goToLogin();
                });
            }
        });
    }

    /*--获取我的位置信息--*/
    private void getMyLocationInfo() {

        // 定位初始化
        locationClient = new LocationClient(getApplicationContext());
        // The listener stores the address fields and stops the client after the first non-null
        // result. The options ask for an address and allow GPS.
        LocationListener myListener = new LocationListener();//继承了BDAbstractLocationListener
        locationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    /**
     * Same visibility rule as isAutoLoginBack. onEvent sets it when either of its two handled
     * event codes arrives.
     */
    volatile boolean isIMCheckBack = false;

    private void waitImCheckResult() {
        isIMCheckBack = false;
        AppStatus.mCacheExecutor.execute(() -> {
            int IMCheckCount = 0;
            // Same limit as the auto-login wait: at most 19 sleeps of 200 ms, about 3.8 s.
            while (!isIMCheckBack && (++IMCheckCount < 20)) {//最多运行4s
                LogUtil.info("Main", "IMCheck count = " + IMCheckCount);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtil.info("Main", "isIMCheckBack = " + isIMCheckBack);
            if (!isIMCheckBack) {
                runOnUiThread(() -> {
                    // Fallback when no reply arrived. If the user index, account or password is
                    // missing, the login screen opens. Otherwise the cached login JSON is resent
                    // over the socket; in test mode, or when no JSON is stored, the full
                    // credential login in startLogin runs instead.
                    if (TextUtils.isEmpty(UserSession.getUserIdx()) ||
                            TextUtils.isEmpty(UserSession.getLoginAccount()) ||
                            TextUtils.isEmpty(UserSession.getLoginPassword())) {
                        goToLogin();
                    } else {
                        if (AppStatus.isTEST) {
                            startLogin(false);
                        } else {
                            String json = UserSession.getLoginJson();
                            if (!TextUtils.isEmpty(json)) {
                                MainSocketCenter.getInstance().sendData(json);
                            } else {
                                startLogin(false);
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * Switches a manifest component off; enableComponent switches it on. DONT_KILL_APP keeps the
     * process running while the setting changes.
     */
    public void disableComponent(ComponentName comp) {
        getPackageManager().setComponentEnabledSetting(comp, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                                       PackageManager.DONT_KILL_APP);
    }

    public void enableComponent(ComponentName comp) {
        getPackageManager().setComponentEnabledSetting(comp, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                                       PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Both clicks post a countdown message right away, so doHandler reacts without waiting
            // up to a second for the next timer tick.
            case R.id.iv_ad_show:
                //1.保存广告对象
                //2.去广告详情页
                if (adInformation != null) {
                    isClickAd = true;
                    if (messageHandler != null) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(1039));
                    }
                }
                break;
            case R.id.bt_skip:
                isClickSkip = true;
                //跳过按钮跳过广告
                skipButton.setVisibility(View.GONE);
                if (messageHandler != null) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(1039));
                }
                break;
        }
    }

    /**
     * Besides binding the views, it starts the network receiver. A failure there is only logged
     * and does not stop startup; onDestroy unregisters the receiver.
     */
    private void initView() {
        titleText = (TextView) findViewById(R.id.textView1);
        adImage = (ImageView) findViewById(R.id.iv_ad_show);
        skipButton = (Button) findViewById(R.id.bt_skip);
        adImage.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        //开启网络监听
        try {
            Utility.startNetWorkReceiver(this);
            Utility.checkNetWorkState();
        } catch (Exception e) {
            LogUtil.info(TAG, "startNetWorkReceiver error.");
        }
    }

    /**
     * Null until loadSavedAccount has read a record.
     */
    private User getSavedUser() {
        return user;
    }

    // 从本地数据库读取上次登录的账号
    private void loadSavedAccount() {
        // Database access is serialized on AppStatus.SQL_LOCK. The commit and release in finally
        // run even when opening or reading throws.
        try {
            synchronized (AppStatus.SQL_LOCK) {
                attributeDb.open();
                attributeDb.beginTransaction();
                setUser(attributeDb.getLastLogin());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            attributeDb.commitTransaction();
            attributeDb.release();
        }
    }

    /**
     * 加载网络广告数据
     */
    private void loadAdInfo() {
        // The ad shown on this launch was already read from the cache in showAdSplash. This
        // request only refreshes that cache for later launches.
        String url = ApiUrls.getStartPageAdUrl();
        HttpManager.get(url, new HttpManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    int result = response.getInt("code");
                    if (result == 1) {
                        JSONObject jsonData = response.optJSONObject("data");
                        // Data without SpImg returns early and leaves the previously cached
                        // ad in place. A code other than 1, any exception (including missing data)
                        // or a failed request deletes the cache.
                        if (jsonData.isNull("SpImg")) {
                            return;
                        }
                        ADInformation info = new ADInformation(jsonData);
                        // Preloads the image into the loader's caches with no target view or
                        // listener, so a later launch can show it from cache.
                        Start.this.imageLoader.loadImage(info.getAd_img_path(), options, null);

                        // Stored under the same key that showAdSplash reads.
                        SpHelper.writeSerializable(info, "ADInformation");
                        LogUtil.debug(TAG, "write ad complate");
                    } else {
                        SpHelper.deleteFile("ADInformation");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SpHelper.deleteFile("ADInformation");
                }

            }

            @Override
            public void onFailure() {
                SpHelper.deleteFile("ADInformation");
            }
        });
    }

    /**
     * Unlike goToMain, it records no counter and saves neither the login number nor the global
     * state. onEvent uses it after a successful login reply.
     */
    private void goToMainActivity() {
        Intent mainIntent1 = new Intent(this, MainActivity.class);
        mainIntent1.putExtra("type", MainActivity.START_TYPE_START);
        startActivity(mainIntent1);
        finish();
    }

    /**
     * 显示广告启动页
     */
    private void showAdSplash() {
        // The task posts one countdown message each second, starting at delay 0. The daemon timer
        // does not keep the process alive.
        m_adtimertask = new TimerTask() {
            @Override
            public void run() {
                messageHandler.sendMessage(messageHandler.obtainMessage(1039));
            }
        };
        m_AD_timer = new Timer(true);

        //1.读取本地广告信息进行展示
        adInformation = (ADInformation) SpHelper.readSerializable("ADInformation");

        // With no cached ad, the loading image is shown and is not clickable, and the skip button
        // stays hidden. With countdown 2, the tick at 0 s leaves 1 and the tick at about 1 s
        // reaches 0 and ends the countdown.
        if (adInformation == null) {
            adImage.setBackgroundResource(loadingImageRes);
            adImage.setClickable(false);
            //第一次进入，没有广告图时
            countdown_n = 2;
            m_AD_timer.schedule(m_adtimertask, 0, 1000);
        } else {
            imageLoader.displayImage(adInformation.getAd_img_path(), adImage, options);
            // The extra 1 covers the immediate tick at delay 0. With a show time of 3, the ticks
            // leave 3, 2 and 1 on the skip button and reach 0 after about 3 s.
            countdown_n = adInformation.getAd_show_time() + 1;
            LogUtil.debug("devtag", countdown_n + "");
            LogUtil.debug("devtag", adInformation + "");
            m_AD_timer.schedule(m_adtimertask, 0, 1000);
            skipButton.setVisibility(View.VISIBLE);
        }

        loadAdInfo();
    }

    /**
     * Reads the network type, then the saved user's attributes under SQL_LOCK. With no saved user,
     * or on any exception, AppStatus.setAttribute gets a fresh Attribute instead.
     */
    private void initAttribute() {
        AppStatus.netType = Utility.getNetType(this);
        try {
            attributeDb = new LocalDatabase(this);
            loadSavedAccount();
            if (getSavedUser() == null) {
                AppStatus.setAttribute = new Attribute();
            } else {
                synchronized (AppStatus.SQL_LOCK) {
                    attributeDb.open();
                    AppStatus.setAttribute = attributeDb.getAttribute(getSavedUser().id);
                    attributeDb.release();
                }
            }
        } catch (Exception e) {
            LogUtil.info(TAG, "initAttribute error.");
            e.printStackTrace();
            attributeDb.release();
            AppStatus.setAttribute = new Attribute();
        }
    }

    /**
     * A dedicated looper thread: messages posted to workHandler run handleWorkMessage in order,
     * off the main thread. onDestroy quits it.
     */
    private void startWorkThread() {
        workThread = new HandlerThread("work_thread");
        workThread.start();

        workHandler = new Handler(workThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleWorkMessage(msg);
            }
        };
    }

    /**
     * The helper is built once with request code 10, and its callback is the only place that calls
     * initAndStart. If the privacy page has not been accepted yet, it is shown and its intoApp
     * callback requests permissions later. Otherwise permissions are requested at once.
     */
    private void requestPermission() {
        LogUtil.info(TAG, "requestPermission. ");
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(this, 10);
            permissionHelper.setCallback(new PermissionHelper.PermissionCallback2() {

                @Override
                public void onDenied() {
                    LogUtil.debug(TAG, "permission onNoGrand");
                    if (!loginStarted) {
                        initAndStart(false);
                    }
                }

                @Override
                public void onGranted() {
                    LogUtil.info(TAG, "permission onGrand");
                    if (!loginStarted) {
                        initAndStart(true);
                    }
                }
            });
        }
        if (!ShujingConfig.getInstance().isPermissionDialog()) {
            showPermissionPage();
        } else {
            permissionHelper.requestPermissions(PermissionHelper.phonePermissions);
        }
    }

    /**
     * Posts notification id 0 as ongoing and not clearable by the user. Tapping it sends the
     * launcher intent for this activity in a new task. onKeyDown removes it on back.
     */
    @SuppressLint("NewApi")
    private void showNotification() {
        //添加禁止第二次程序启动按钮到通知栏
        NotificationManager notif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String contentTitle = getString(R.string.app_name);
        String contentText = getString(R.string.app_notification);

        Intent intent1 = new Intent(Intent.ACTION_MAIN);
        intent1.addCategory(Intent.CATEGORY_LAUNCHER);
        intent1.setClass(this, Start.class);
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent1, 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setSmallIcon(R.drawable.ic_noti);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification);
        mBuilder.setLargeIcon(icon);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setAutoCancel(false);
        mBuilder.setOngoing(true);
        mBuilder.setContentTitle(contentTitle);
        mBuilder.setContentText((CharSequence) contentText);
        Notification mNotification = mBuilder.build();
        // The ongoing and no-clear flags are also set directly on the built notification, in
        // addition to setOngoing.
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotification.flags |= Notification.FLAG_NO_CLEAR;

        mNotification.defaults = Notification.DEFAULT_LIGHTS;
        notif.notify(0, mNotification);
    }

    /**
     * Inflated from the stub the first time the privacy page is shown, then reused.
     */
    CrystalWebView webView = null;
    ViewStub stub;

    private void showPermissionPage() {
        stub = findViewById(R.id.permission_stub);
        if (webView == null) {
            webView = (CrystalWebView) stub.inflate();
            // Exposed to the page as jsAndroid. intoApp is called off the main thread, so hiding
            // the view and requesting permissions go through runOnUiThread. Storing the acceptance
            // lets later launches skip the page.
            webView.getmWebView().addJavascriptInterface(new JsBridge(this, webView.getmWebView()) {

                @Override
                @JavascriptInterface
                public void intoApp() {
                    super.intoApp();
                    Start.this.runOnUiThread(() -> {
                        if (Start.this.webView != null) {
                            Start.this.webView.setVisibility(View.GONE);
                        }
                        ShujingConfig.getInstance().setPermissionDialog(true);
                        permissionHelper.requestPermissions(PermissionHelper.phonePermissions);
                    });
                }
            }, "jsAndroid");
        }
        webView.setVisibility(View.VISIBLE);
        // The privacy URL is loaded again each time the page is shown.
        webView.loadUrl(ApiUrls.getPrivacyUrl());
    }

    /**
     * 返回登录页
     */
    private void goToLogin() {
        startActivity(new Intent(this, NewLogin.class));
        finish();
    }

    @Override
    public void doHandler(Message msg) {
        // Any exception while handling a message is logged and the message is dropped.
        try {
            int what = msg.what;
            switch (what) {
                case 1238:
                    LogUtil.verbose(TAG, "更新提示:" + msg.obj);
                    // Shows the text carried in the message on the loading caption.
                    titleText.setText(msg.obj.toString());
                    break;
                case 1034:
                    LogUtil.info(TAG, "登录成功");
                    // If the ad is still counting down and skip was not pressed, this case only
                    // marks login as done and stops the countdown timer, and the next countdown
                    // tick leaves the screen. Otherwise it leaves at once.
                    loginDone = true;
                    if (countdown_n > 0 && !isClickSkip) {
                        LogUtil.info(TAG, "正在展示");
                        countdownTimer.cancel();
                        if (countdownTask != null) {
                            countdownTask.cancel();
                        }
                        countdownTimer = null;
                        countdownTask = null;
                    } else {
                        goToMain();
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                            if (countdownTask != null) {
                                countdownTask.cancel();
                            }
                            countdownTimer = null;
                            countdownTask = null;
                        }
                    }
                    break;
                case 1317:
                    startLogin(true);
                    break;
                case 1035:
                    String fault = (String) msg.obj;
                    // Only this one failure text leads to the login screen. Any other text in this
                    // case is ignored and the screen keeps waiting.
                    if (fault.equals(this.getString(R.string.fail_message2))) {
                        Toast.makeText(this, fault, Toast.LENGTH_SHORT).show();
                        startActivity(loginIntent);
                        finish();
                    }
                    break;
                case 1032:
                    Toast.makeText(this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    startActivity(loginIntent);
                    finish();
                    break;
                case 1037:
                    // 获取推荐人信息失败，不做任何处理.
                    LogUtil.verbose(TAG, "获取推荐人信息失败，不做任何处理.");
                    break;
                case 1039:
                    //加载广告页策略。2秒
                    //1.更新倒计时
                    //2.根据倒计时做不同的操作
                    countdown_n--;
                    LogUtil.verbose(TAG, "devtag at update WM_UPDATE_TIME" + countdown_n);
                    if (countdown_n <= 0 || isClickAd || isClickSkip) {
                        //定时器运行到0的时候  才切换成启动页
                        //2秒之后 进入首页，如果登录还没有结束，一直等到登录结束
                        if (loginDone) {
                            // For an ad click, the ad type becomes the StartAction read by the
                            // main screen. Type 1 gives 2 with the room id, type 2 gives 4 with
                            // the link and an empty title, and type 3 gives 3 with the user id.
                            // Other types write nothing and keep the values stored in
                            // initAndStart.
                            if (isClickAd) {
                                SharedPreferences.Editor editor = getSharedPreferences("happy88Properties", Context.MODE_PRIVATE).edit();
                                LogUtil.verbose(TAG, "devtag AD Type= " + adInformation.getAd_type());
                                switch (adInformation.getAd_type()) {
                                    case 1://直播间
                                        editor.putInt("StartAction", 2);
                                        editor.putString("jumpRoomidx", "" + adInformation.getAd_room_id());
                                        editor.commit();
                                        break;
                                    case 2://H5
                                        editor.putInt("StartAction", 4);
                                        editor.putString("webURL", adInformation.getAd_splink());
                                        editor.putString("webtitle", "");
                                        editor.commit();
                                        break;
                                    case 3://个人聊天
                                        editor.putInt("StartAction", 3);
                                        editor.putString("jumpUseridx", "" + adInformation.getAd_anchorid());
                                        editor.commit();
                                        break;
                                }
                            }
                            // Both timers are cancelled after leaving so that no further tick runs
                            // this case again.
                            goToMain();
                            Log.v(TAG, "doHandler:  m_AD_timer cancel " + m_AD_timer);
                            if (countdownTimer != null) {
                                countdownTimer.cancel();
                                if (countdownTask != null) {
                                    countdownTask.cancel();
                                }
                                countdownTask = null;
                                countdownTimer = null;
                            }

                            if (m_AD_timer != null) {
                                Log.v(TAG, "doHandler:  m_AD_timer cancel============ ");
                                m_AD_timer.cancel();
                                m_AD_timer = null;
                                m_adtimertask.cancel();
                                m_adtimertask = null;
                            }
                        } else {
                            //增加启动页
                            LogUtil.debug(TAG, "devtag 切换成启动页");
                            // Login is not finished yet: the ad is replaced by the loading image.
                            // The timer stops only at 0. After a skip or click before 0, ticks
                            // continue and the first one after loginDone leaves. Once stopped at
                            // 0, the login case leaves because countdown_n is no longer positive.
                            skipButton.setVisibility(View.GONE);
                            adImage.setImageResource(loadingImageRes);
                            //当登录成功再跳走
                            if (countdown_n <= 0) {
                                if (m_AD_timer != null) {
                                    m_AD_timer.cancel();
                                    m_AD_timer = null;
                                    m_adtimertask.cancel();
                                    m_adtimertask = null;
                                }
                            }
                        }
                    } else {
                        //2.正常展示
                        skipButton.setText(this.getString(R.string.skip) + countdown_n + this.getString(R.string.second));
                    }
                    break;
            }
        } catch (Exception e) {
            LogUtil.info(TAG, e.toString());
        }

    }

    // 处理工作线程消息
    private void handleWorkMessage(Message msg) {
        // Runs on the work thread. Exceptions are printed and the message is dropped.
        try {
            int what = msg.what;
            switch (what) {
                case 1038:
                    BaseConfigNew.downloadConfig();
                    AppStatus.yyShopCurrent = BaseConfigNew.getCarrierCode(this);
                    // 在这里也检查一下是否升级安装包了
                    checkVersionAndDay();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUser(User user) {
        this.user = user;
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Cancel ends the process; OK opens
     * the Wi-Fi settings and closes this screen.
     */
    private void showErrorDialog(String message) {
        if (alerDialog != null) {
            if (alerDialog.isShowing()) {
                alerDialog.dismiss();
            }
        } else {
            alerDialog = new AlertDialog.Builder(this)
                    .setTitle("服务异常")
                    .setMessage(message)
                    .setCancelable(false)
                    .setIcon(R.drawable.icon)
                    .setNegativeButton(getString(R.string.cancel),
                                       new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int which) {
                                               dialog.dismiss();
                                               System.exit(0);
                                           }
                                       }
                    )
                    .setPositiveButton(getString(R.string.ok),
                                       new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int which) {
                                               dialog.dismiss();
                                               Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                               startActivity(intent);
                                               finish();
                                           }
                                       }
                    )
                    .create();
        }
        alerDialog.show();
    }

    @Override
    protected void onPause() {
        LogUtil.info(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionHelper != null) {
            LogUtil.info(TAG, "onRequestPermissionsResult");
            // Passes the result to the helper whose callback was set in requestPermission, so
            // startup continues from there.
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStop() {
        LogUtil.info(TAG, "onStop()");
        if (webView != null) {
            // Loads an empty page into the privacy web view when the screen stops.
            webView.getmWebView().loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        }
        super.onStop();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!Utility.isNetWorkReceiverRegistered(this)) {
        }
    }

    @Override
    protected void onDestroy() {
        // Releases everything startup created: the web view, the network receiver, the work
        // thread, both timers, queued countdown messages and the EventBus registration. Removing
        // pending countdown messages keeps an already queued tick from being handled after
        // destroy.
        super.onDestroy();
        LogUtil.info(TAG, "onDestroy()");
        if (webView != null) {
            webView.destroyWebView(true);
        }
        try {
            Utility.stopNetWorkReceiver(this);
        } catch (Exception e) {
            LogUtil.info(TAG, "stopNetWorkReceiver error.");
        }
        if (workThread != null) {
            workThread.quit();
            workThread = null;
        }

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
            countdownTask = null;
        }

        if (m_AD_timer != null) {
            m_AD_timer.cancel();
            m_AD_timer = null;
            m_adtimertask.cancel();
            m_adtimertask = null;
        }
        messageHandler.removeMessages(1039);

        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /*MainEvent*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExtendedEvent mainEvent) {
        // Delivered on the main thread. A null event is ignored.
        if (mainEvent == null) {
            return;
        }
        LogUtil.info(TAG, "onEvent MainEvent action: " + mainEvent.code);
        LogUtil.info(TAG, "onEvent MainEvent result: " + Integer.toHexString(mainEvent.subCode));
        // A success of either code ends both waits, forwards the event and opens the main screen.
        // A failure of the second code only ends the first wait and retries the credential login.
        // A failure of the first code ends the login wait, shows the error as a resource or text,
        // and opens the login screen. That path casts the event to StringEvent. Events with other
        // codes are only forwarded to the socket center.
        if (mainEvent.code == 66119 ||
                mainEvent.code == 15728642) {
            if (mainEvent.subCode == 1) {
                //跳转到主界面
                isIMCheckBack = true;
                isAutoLoginBack = true;
                MainSocketCenter.getInstance().onEvent(this , mainEvent);
                goToMainActivity();

            } else {//不成功去登录，去登录
                if (mainEvent.code == 15728642) {
                    isIMCheckBack = true;
                    //重新获取线路
                    startLogin(false);
                    return;
                }
                isAutoLoginBack = true;
                StringEvent stringEvent1 = (StringEvent) mainEvent;
                if (stringEvent1.number != 0) {
                    ToastUtil.showResource(stringEvent1.number);
                } else if (!TextUtils.isEmpty(stringEvent1.text)) {
                    ToastUtil.showToast(stringEvent1.text);
                }
                goToLogin();
            }
        } else {
            MainSocketCenter.getInstance().onEvent(this , mainEvent);
        }
    }

    /**
     * Receives location results from the client started in getMyLocationInfo.
     */
    class LocationListener extends BDAbstractLocationListener {

        /**
         * 定位请求回调函数,这里面会得到定位信息
         *
         * @param location 百度定位类，封装了定位相关信息，该类的具体介绍，可以参考官网
         * {@link BDLocation}
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null results are skipped. The first non-null result fills AppStatus and stops the
            // client, so one result is used per launch.
            if (location == null) {
                return;
            }
            Log.i(TAG, "onReceiveLocation: " + location.getAdCode());

            AppStatus.country = location.getCountry();
            AppStatus.province = location.getProvince();
            AppStatus.city = location.getCity();
            LogUtil.debug(TAG,
                      "country: " + AppStatus.country + ", province: " + AppStatus.province + ", city: " + AppStatus.city);
            locationClient.stop();
        }

        /**
         * 定位诊断信息回调，将诊断结果写入日志
         */
        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
            super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);

            // Builds a diagnostic text that is only logged. Combinations of location type and
            // diagnostic type that are not listed leave just the prefix.
            StringBuffer message = new StringBuffer(256);
            message.append("诊断结果: ");

            if (locType == 161) {
                if (diagnosticType == 1) {
                    message.append("网络定位成功，没有开启GPS，建议打开GPS会更好");
                    message.append("\n" + diagnosticMessage);
                } else if (diagnosticType == 2) {
                    message.append("网络定位成功，没有开启Wi-Fi，建议打开Wi-Fi会更好");
                    message.append("\n" + diagnosticMessage);
                }
            } else if (locType == 67) {
                if (diagnosticType == 3) {
                    message.append("定位失败，请您检查您的网络状态");
                    message.append("\n" + diagnosticMessage);
                }
            } else if (locType == 62) {
                if (diagnosticType == 4) {
                    message.append("定位失败，无法获取任何有效定位依据");
                    message.append("\n" + diagnosticMessage);
                } else if (diagnosticType == 5) {
                    message.append(
                            "定位失败，无法获取有效定位依据，请检查运营商网络或者Wi-Fi网络是否正常开启，尝试重新请求定位");
                    message.append(diagnosticMessage);
                } else if (diagnosticType == 6) {
                    message.append("定位失败，无法获取有效定位依据，请尝试插入一张sim卡或打开Wi-Fi重试");
                    message.append("\n" + diagnosticMessage);
                } else if (diagnosticType == 7) {
                    message.append("定位失败，飞行模式下无法获取有效定位依据，请关闭飞行模式重试");
                    message.append("\n" + diagnosticMessage);
                } else if (diagnosticType == 9) {
                    message.append("定位失败，无法获取任何有效定位依据");
                    message.append("\n" + diagnosticMessage);
                }
            } else if (locType == 167) {
                if (diagnosticType == 8) {
                    message.append("定位失败，请确认您定位的开关打开状态，是否赋予APP定位权限");
                    message.append("\n" + diagnosticMessage);
                }
            }
            LogUtil.info(TAG, "onLocDiagnosticMessage: " + message.toString());
        }
    }
    @Override
    public void onBackPressed() {
        // While the privacy page is visible and webViewBack() returns true, the back press is
        // consumed. Otherwise the default handling runs.
        if (this.webView != null && this.webView.getVisibility() == View.VISIBLE && this.webView.webViewBack()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

}
