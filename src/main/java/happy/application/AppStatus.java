/*
 * Application subclass that loads saved settings and package version into public static fields at
 * startup. In the main process only, it then sets up sharing, device-id lookup, language, image
 * loading, the channel, a thread pool, notification channels, the anti-fraud and trade SDKs, and
 * HTTP. Any other process instead gets its own WebView data directory on Android P and later.
 * Nearly all app-wide state lives in these static fields, and mContext is set first in onCreate so
 * later steps and static helpers such as getUserInfo can use it. exit releases activities, the
 * executor and the socket center, then kills the process.
 */
package happy.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.bun.miitmdid.core.JLibrary;
import com.ishumei.smantifraud.SmAntiFraud;
import com.meituan.android.walle.WalleChannelReader;
import com.mob.MobApplication;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import happy.application.language.LanguageSwitcher;
import happy.entity.Attribute;
import happy.entity.GiftHead;
import happy.entity.GiftItemEntity;
import happy.entity.Room;
import happy.entity.UserEffect;
import happy.entity.UserIcon;
import happy.entity.UserInfo;
import happy.https.HttpManager;
import happy.socket.MainSocketCenter;
import happy.ui.live.LiveShowActivity;
import happy.util.BaseConfigNew;
import happy.util.DateUtil2;
import happy.util.DeviceInfo;
import happy.util.LogUtil;
import happy.util.NotificationHelper;
import happy.util.OaidHelper;
import happy.util.GlobalStateStore;
import happy.util.Utility;
import happy.util.prefs.PrefsHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AppStatus extends MobApplication {

    /**
     * Handed to OaidHelper in onCreate. It only writes the result to the log and does not store it
     * in oaid.
     */
    private OaidHelper.OaidCallback logger = new OaidHelper.OaidCallback() {
        @Override
        public void onOaidResult(@NonNull String s) {
            Log.e("Appstatus======>", s);

        }
    };

    public static boolean isNewYear = false;
    public static boolean isFirst;
    public static boolean showgetcoin ;
    public static int showlotteryNB;
    public static boolean isOnHook = false;

    /**
     * Matches the current pid against the running app processes and returns that entry's name, or
     * null when no entry matches. It reads mContext, so it only works after onCreate has assigned
     * it.
     */
    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }

    /**
     * Wechat settings are registered with ShareSDK only when Utility.isSelfPackage returns true.
     * Otherwise no platform info is set here.
     */
    private void initShareSdk() {
        //只有自己的包设置微信平台信息
        boolean selfPackage=Utility.isSelfPackage(this);

        if(selfPackage){
            HashMap<String,Object> map=new HashMap<>();
            map.put("AppId","YOUR_WECHAT_APP_ID");
            map.put("AppSecret","YOUR_WECHAT_APP_SECRET");
            map.put("userName","YOUR_MINI_PROGRAM_USERNAME");
            map.put("path","pages/index/index.html?id=1");
            map.put("BypassApproval","false");
            map.put("WithShareTicket","true");
            map.put("MiniprogramType","2");
            map.put("Enable","true");
            ShareSDK.setPlatformDevInfo(Wechat.NAME,map);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The saved language is read from the raw base context, because this Application's own
        // context is not attached until super.attachBaseContext runs below.
        String newLanguage = base.getSharedPreferences("setting_language", Context.MODE_PRIVATE).getString("language", "");
        LogUtil.debug("new language===>" + newLanguage);
        LanguageSwitcher.initLanguage(base);
        JLibrary.InitEntry(base);
        // The context handed up is the one LanguageSwitcher.wrapContext returns for the saved
        // language, so every later call on this Application goes through it.
        super.attachBaseContext(LanguageSwitcher.wrapContext(base, newLanguage));
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first because getCurrentProcessName, the preferences read below and static
        // helpers like getUserInfo all go through mContext.
        mContext = this;

        //无可见
        defaultName = this.getString(R.string.invisible_name);

        LogUtil.debug("Main", "isTEST:" + isTEST);

        // 读取配置
        BaseConfigNew.loadBaseConfig(this);
        SharedPreferences sp = AppStatus.mContext.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        // When the Setting file has no writeLog entry, the current static value is kept as the
        // default, and LogUtil is switched to match.
        AppStatus.writeLog = sp.getBoolean("writeLog", AppStatus.writeLog);
        LogUtil.enabled = writeLog;
        try {
            PackageInfo packageInfo;
            // packageName is assigned before the lookup, so it is set even if getPackageInfo
            // throws. In that case versionName and versionCode keep their previous values and
            // startup continues.
            packageName = mContext.getPackageName();
            packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only the process whose name equals the package name runs the setup below. Any other
        // process takes the else branch, including when the name lookup returns null, since
        // equals(null) is false.
        if (getPackageName().equals(getCurrentProcessName())) {
            isNewYear=DateUtil2.getInstance().isWithinRange("2021-01-21","2021-02-21", "yyyy-MM-dd");
            initShareSdk();
            new OaidHelper(logger).fetchOaid(getApplicationContext());
            // 初始化多语言
            LanguageSwitcher.initLanguage(mContext);
            LogUtil.debug("Apps_l", Utility.initLanguage() + " ");
            initImageLoader(getApplicationContext());
            // Must run before the anti-fraud setup below, because option.setChannel reads
            // ChannelCode.
            initChannel();
            // Created only in the main process, so this field stays null in other processes and
            // again after exit clears it.
            mCacheExecutor = Executors.newCachedThreadPool();
            NotificationHelper.createChannels(this);

            // The anti-fraud SDK gets a fixed organization and the ChannelCode resolved just
            // above.
            SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
            option.setOrganization("sjlive");
            option.setChannel(ChannelCode);
            SmAntiFraud.create(this, option);


            /***************************************阿里******************************************/
            AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    LogUtil.info("初始化失败 " + msg);
                }

                @Override
                public void onSuccess() {
                    LogUtil.info("初始化成功");
                }
            });
            AlibcTradeCommon.turnOnDebug();
            /**************************************阿里END*****************************************/
            HttpManager.init();

        } else {
            // webview多进程时为每个进程设置数据目录后缀
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On Android P and later, WebView cannot share one data directory across
                // processes. Each non-main process therefore gets a suffix taken from its own
                // command line.
                WebView.setDataDirectorySuffix(DeviceInfo.getProcessCmdline(android.os.Process.myPid()));
            }
                }

        // 新版存储方式
        PrefsHelper.init(this);

        // Runs in every process. It installs an HTTP response cache of 128*1024*1024 = 134217728
        // bytes in the SVG folder under the app cache dir; an install failure is printed and
        // ignored.
        try {
            File cacheDir = new File(getCacheDir(), "SVG");
            long maxSize = 128 * 1024 * 1024;
            HttpResponseCache.install(cacheDir, maxSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化渠道，没有渠道时使用测试
     */
    private void initChannel() {

        // ChannelCode is the channel the Walle reader finds in the installed package. A null or
        // empty result falls back to the fixed code below.
        ChannelCode = WalleChannelReader.getChannel(this);
        if (TextUtils.isEmpty(ChannelCode)) {
            ChannelCode = "134";
        }

        // Channel is not read from the package here. Unless other code has set it earlier, it
        // always gets the fixed label below.
        if (TextUtils.isEmpty(Channel)) {
            Channel = "测试";
        }
        Log.e("qd", ChannelCode);
    }

    private void initImageLoader(Context context) {
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(
                context);
        // Memory cache is a 4194304-byte (4 MiB) LRU and the disk cache is 50*1024*1024 bytes with
        // MD5 file names. Only one decoded size per image URI is kept in memory, and LIFO means
        // the most recently queued image loads first.
        config.threadPriority(3);
        config.memoryCache(new LruMemoryCache(4194304));
        config.memoryCacheSize(4194304);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);// 设置执行图片下载任务的执行顺序为后进先出
        config.memoryCache(new LruMemoryCache(4194304));

        com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration = config.build();

        // options is the shared display setting other code passes to ImageLoader. defaulthead
        // shows while loading, for an empty URI and on failure. RGB_565 decodes at 2 bytes per
        // pixel instead of the 4 used by ARGB_8888.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.defaulthead);
        builder.showImageForEmptyUri(R.drawable.defaulthead);
        builder.showImageOnFail(R.drawable.defaulthead);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565); // 设置图片的解码类型
        options = builder.build();
        // ImageLoader has to be initialised before any display call uses it, so this happens
        // during main-process startup.
        ImageLoader.getInstance().init(configuration);
    }

    /**
     * startApp is cleared, then activities, the executor and the socket center are released, and
     * killProcess comes last. shutdown only refuses new tasks, and nothing waits for running ones
     * before the process ends.
     */
    public static void exit () {
        startApp = false;
        ActivityStack.finishAll();
        if ( mCacheExecutor != null ) {
            mCacheExecutor.shutdown();
            mCacheExecutor = null;
        }
        MainSocketCenter.getInstance().onDestroy();
        android.os.Process.killProcess ( android.os.Process.myPid() );
    }

    /**
     * oaid is reachable only through these accessors. Because the OAID callback above only logs
     * its result, the field stays null until setOaid is called.
     */
    public static String getOaid() {
        return oaid;
    }

    public static void setOaid(String oaid) {
        AppStatus.oaid = oaid;
    }

    /**
     * Reloads saved global state when m_UserInfo is null or lacks an ID or password, then returns
     * whatever m_UserInfo holds after that. It needs mContext from onCreate.
     */
    public static UserInfo getUserInfo() {
        if (m_UserInfo == null || TextUtils.isEmpty(m_UserInfo.GetID())
                || TextUtils.isEmpty(m_UserInfo.GetPassword())) {
            // 账号信息不完整时重新加载
            new GlobalStateStore(mContext).restoreGlobalState();
        }
        return m_UserInfo;
    }

    public static Boolean isRecording = false;// 是否正在直播
    public static boolean startApp =false;//当前app是否在前台
    public static boolean inRoomIsLiving =false;//在房间里主播是否开直播
    public static boolean isTEST = false;//是否测试
    public static final boolean isOverseas = false;
    public static final String SD_ROOT = "/happy88/";
    public static final String XML_NAME = "happy88Properties";
    public static final String ACCOUNT_NAME = "account";
    public static final String ACCOUNT_PASSWORD = "password";
    public static final String NEW_ACCOUNT = "new_account";
    public static final String PAY_FOR="payfor";//充值还是充值红豆
    public static final String COME_FROM="com_from"; //哪个界面进入
    public static final String MASTERID = "masterid";

    final static public int nInsideVersion = 300; // 内置版本号

    public static boolean appRunningEnvironment = false; // 记录app是否后台
    public static boolean isTeenSetPws = false; // 是否设置了密码的青少年模式
    public static int oddAtion;
    public static String videoPlayKey = null; // 点击播放录播连接
    public static int effectStartSependLevel = 0;// 动画特效开始的等级
    public static boolean isMACPermission = false;
    public static int nRet = 0; // 记录域名以使用到了第几个,为负表示无法连接转码盘或者返回的回应包有问题
    public static String Channel="";
    private static String oaid;
    public static String versionName;
    public static int versionCode;
    public static boolean isCanSecret=false;//是否可以偷拍
    public static String ChannelCode="";
    public static boolean writeLog = false; // 是否保存log
    public static String packageName="";
    public static long MYID = -1;
    public static boolean isLogined=false; // 是否已登陆，用于多点登陆
    public static int myLoginNumber=-1; // 最后一次登陆号,1表示第一次登陆号，-1表示未登陆过
    public static String IMEI=null;
    public static String MAC=null;
    public static String MAC_ONLY=null;
    public static String MARK_TYPE;
    public static long logintime=0;
    public static String registID = null;
    public static boolean ROOMMANAGE=false;
    @Deprecated
    public static int ServerPort=0;         //具体服务器端口
    public static JSONObject BaseConfigJson;
    public static Attribute setAttribute;
    public static boolean isTeenagerMode = false; //是否青少年模式
    @Deprecated
    public static List<String> loginiplist=new ArrayList<>();

    public static boolean isEveryDayOpenFirst;//每日首次打开付费直播间 弹版提示内容
    public static boolean isLoginChange=false;//比较上次登录和当前登录账号是否相同，不同则请求历史直播接口

    public static Room INTENT_ROOM=null; //游戏需要获取的当前房间数据


    public static String yyShop=null;
    public static int yyShopCurrent=1;


    public static int netType = 0;
    public static int PLATE_ID = 11;
    public static int ALL_PLATE_ID = 0;
    /**
     * Starts as a fresh object; until its ID and password are filled, each getUserInfo call
     * triggers a restore.
     */
    public static UserInfo m_UserInfo=new UserInfo(); // 当前登陆没的账号

    /**
     * A stateless Object whose only use is as a shared monitor for synchronized blocks.
     */
    public static Object SQL_LOCK=new Object();
    public static int roomSoftVersion = 0; // 开房间的软件版本
    public static int m_nLoginType = 0; // 0 表示用户登陆，1表示游客登陆
    public static String SERVERIP=null;	// sever IP
    public static int SERVERPORT=9001;		// sever Port

    public static String mainIp = null;		// 官网
    public static String room_anchor=null; //房间列表点击悬浮窗时，当前主播ID
    public static int showgiftNB;

    public static Map<String, UserIcon> m_IconsMap = new HashMap<String, UserIcon>();
    public static String city="";
    public static String province="";
    public static String country="";

    public static Map<Integer, String> phoneGiftURL=new HashMap<Integer, String>();
    public static List<GiftItemEntity> phoneGiftList=new ArrayList<>();
    public static List<GiftItemEntity> allGiftList=new ArrayList<>();
    public static Map<Integer,GiftItemEntity> allGiftListIndex= new HashMap<>();
    public static List<Integer> acrossGiftIds=new ArrayList<>();
    public static List<GiftHead> giftHeads=new ArrayList<>();
    public static String DEFAULT_TYPE="12";
    public static SparseArray<Integer> cocosIDSp=new SparseArray<>();//列表上车效果 值0表示第二个车不滚动

    public static int showLevel=0;//显示登入医签到弹窗

    public static List<UserEffect> sependEffects=new ArrayList<>();
    public static LiveShowActivity roomApplication=null;
    public static String curVideoIp=null;
    public static String firstVideoIp=null;
    /**
     * Null outside the main process and after exit, so callers cannot assume a live executor.
     */
    public static ExecutorService mCacheExecutor;
    /**
     * Null until onCreate runs.
     */
    public static Application mContext;
    public static DisplayImageOptions options;
    public static String ipAddress = "";
    public static String defaultName = "";
    public static int messageContentReadingFromId = 0;
    public static int isMessageContentReadingFromId() {
        return messageContentReadingFromId;
    }
    public static void setMessageContentReading(int id) {
        messageContentReadingFromId = id;
    }
    public static void setIsSupportOaid(boolean isOaid) {
    }
}
