/*
 * Static helpers shared across screens, covering language selection and locale checks, channel and
 * device checks, number and date formatting, level, VIP and guard icons, network state tracking,
 * and saving login state. The static fields languageCode, languageType and networkType act as
 * global state. languageCode starts from the system locale. The network receiver and
 * checkNetWorkState keep networkType current for any reader. Network receivers are tracked per
 * Context, so registering and unregistering must use the same Context.
 */
package happy.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.application.language.LanguageSwitcher;
import happy.application.language.SupportLanguageUtil;
import happy.entity.GiftItemEntity;
import happy.entity.GuardBeanSocket;
import happy.entity.RoomInfo;
import happy.entity.UserInformation;
import happy.event.ExtendedEvent;
import happy.event.ValueEvent;
import happy.socket.RoomBufferWorker;

import org.greenrobot.eventbus.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用工具：语言、渠道、数字和日期格式、等级/守护图标、网络状态、设备信息等
 */
public class Utility {

    /**
     * 当前语言代码，如 zh-cn、en-us、ar-ae；LanguageSwitcher.initLanguage 从设置中读出
     */
    public static String languageCode = getDefaultLanguage();

    /**
     * 服务端的语言类型：1 泰语，2 中文，3 英语，4 阿拉伯语，5 en-ph，6 印尼语；由 LanguageSwitcher.initLanguage 设置
     */
    public static int languageType = 0;

    /**
     * 当前网络类型：0 无网络，11 wifi，22 移动网络
     */
    public static int networkType = 0;

    /**
     * 礼物配置已从缓存读出
     */
    public static boolean isReady = false;

    /**
     * 已注册的网络监听，按注册时的 Context 保存
     */
    private static final Map<Context, BroadcastReceiver> netWorkReceivers = new WeakHashMap<>();

    // ------ 语言 --------------

    /**
     * 读出设置的语言，返回服务端多语言数组（礼物名 NameAll 等）的下标：
     * 0 泰语，1 中文，2 英语，3 阿拉伯语；en-ph 和印尼语与房间协议一样按英语处理
     */
    public static int initLanguage() {
        // Language setup runs first so languageType is current before it is mapped.
        LanguageSwitcher.initLanguage(AppStatus.mContext);
        // Types above 4 fold to 3 (English), then the 1-based type becomes a 0-based index: type 5
        // gives 3 and then 2, and type 2 (Chinese) gives 1.
        int type = languageType > 4 ? 3 : languageType;
        return type - 1;
    }

    public static String getLanguageCode() {
        return languageCode;
    }

    /**
     * 没有设置语言时按系统语言选择的语言代码，不支持的语言用英语
     */
    public static String getDefaultLanguage() {
        Locale locale = Locale.getDefault();
        // Builds a lowercase tag such as zh-cn from the default locale; a tag that is supported
        // exactly is returned as is.
        String tag = (locale.getLanguage() + "-" + locale.getCountry()).toLowerCase(Locale.ROOT);
        if (SupportLanguageUtil.isSupported(tag)) {
            return tag;
        }
        // Otherwise the language alone picks a default region, so an unsupported zh variant falls
        // back to zh-cn.
        switch (locale.getLanguage()) {
            case "zh":
                return "zh-cn";
            case "ar":
                return "ar-ae";
            case "th":
                return "th-th";
            // Locale.getLanguage may return the legacy code in for Indonesian, so both in and id
            // are mapped.
            case "in":
            case "id":
                return "in-id";
        }
        return "en-us";
    }

    /**
     * 阿拉伯语，界面从右到左
     */
    public static boolean isArabicLanguage() {
        return "ar-ae".equals(languageCode);
    }

    /**
     * 中文（简体或繁体）
     */
    public static boolean isChineseLocale() {
        return languageCode.startsWith("zh");
    }

    /**
     * 网页地址加上当前语言参数
     */
    public static String appendLanguageParam(String url) {
        // Uses & when the URL already has a query, e.g. a.html?x=1 becomes
        // a.html?x=1&language=en-us.
        return url + (url.contains("?") ? "&" : "?") + "language=" + languageCode;
    }

    // ------ 渠道和包 --------------

    /**
     * 应用自己的包（不是换包发布的版本）
     */
    public static boolean isSelfPackage(Context context) {
        return "com.zalveren.live".equals(context.getPackageName());
    }

    /**
     * 不提供青少年模式的渠道：非中文，或自己的包（与设置页隐藏青少年模式的条件一致）
     */
    public static boolean isRestrictedChannel() {
        return !isChineseLocale() || isSelfPackage(AppStatus.mContext);
    }

    /**
     * 从 Google Play 安装，充值只能走 Google 支付
     */
    public static boolean isGooglePayChannel(Context context) {
        // The installer name is null when no installer is recorded; the constant-first equals then
        // returns false.
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return "com.android.vending".equals(installer);
    }

    public static boolean isVivoOrOppo() {
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        return manufacturer.contains("vivo") || manufacturer.contains("oppo");
    }

    /**
     * 全面屏：屏幕实际高宽比不小于 18:9
     */
    public static boolean isFullScreenEnabled(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        // Cross-multiplying avoids division: 1080x2160 gives 19440 >= 19440, which is true;
        // 1080x1920 gives 17280, which is false.
        return longSide * 9 >= shortSide * 18;
    }

    // ------ 格式 --------------

    /**
     * 数字缩写，保留一位小数（.0 省略）：中文 1 万起用 w，如 123456 为 12.3w；
     * 其他语言 1000 起用 K，100 万起用 M，如 1234567 为 1.2M
     */
    public static String formatNumberFixed(Context context, long number) {
        // In Chinese, numbers under 10000 fall through to the plain value; other languages switch
        // units at 1000 and 1000000.
        if (isChineseLocale()) {
            if (number >= 10000) {
                return oneDecimal(number / 10000.0) + "w";
            }
        } else if (number >= 1000000) {
            return oneDecimal(number / 1000000.0) + "M";
        } else if (number >= 1000) {
            return oneDecimal(number / 1000.0) + "K";
        }
        return String.valueOf(number);
    }

    private static String oneDecimal(double value) {
        // Locale.US fixes the decimal point whatever the device locale is; e.g. 1234567 gives 1.2,
        // and 1000 gives 1.0, which is trimmed to 1.
        String text = String.format(Locale.US, "%.1f", value);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text;
    }

    public static String formatDate(Date date, String pattern) {
        // A new formatter per call; the pattern follows SimpleDateFormat syntax, and the device
        // locale supplies month and day names.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 解析失败返回 null
     */
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            LogUtil.logException(e);
            return null;
        }
    }

    /**
     * 播放地址加上用户和会话参数
     */
    public static String buildPlayUrl(String url, int userId, String sessionKey) {
        return url + "?user=" + userId + "&key=" + sessionKey;
    }

    public static boolean isJsonObject(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * 网卡地址等字节转为 aa:bb:cc 形式，空数组返回 null
     */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return CryptoUtil.toHex(bytes);
    }

    /**
     * 按位把数字的图片接到文字后面，如 120 为 1、2、0 三张图
     */
    public static void appendDigitImages(Context context, SpannableStringBuilder builder, int number) {
        int[] digitRes = {R.drawable.icon_cocos_num0, R.drawable.icon_cocos_num1, R.drawable.icon_cocos_num2,
                R.drawable.icon_cocos_num3, R.drawable.icon_cocos_num4, R.drawable.icon_cocos_num5,
                R.drawable.icon_cocos_num6, R.drawable.icon_cocos_num7, R.drawable.icon_cocos_num8,
                R.drawable.icon_cocos_num9};
        Vector digits = DigitsConverter.splitDigits(number);
        // splitDigits 从个位开始，所以倒序追加
        for (int i = digits.size() - 1; i >= 0; i--) {
            // Each element indexes digitRes, so it must be a digit from 0 to 9.
            Drawable drawable = ContextCompat.getDrawable(context, digitRes[(Integer) digits.get(i)]);
            // Every digit image is 10 by 19 dp, converted with the device density.
            drawable.setBounds(0, 0, PixValue.dip.valueOf(10), PixValue.dip.valueOf(19));
            // The span covers a one-character string holding the digit, so copied text still reads
            // as the number.
            SpannableString digit = new SpannableString(String.valueOf(digits.get(i)));
            digit.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(digit);
        }
    }

    public static void setViewVisibleState(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // ------ 等级、VIP、守护 --------------

    public static Bitmap getLevelBitmap(Context context, int level) {
        return BitmapFactory.decodeResource(context.getResources(), LevelIconUtil.levelToIconRes(level));
    }

    public static Drawable getLevelDrawable(Context context, int level) {
        return ContextCompat.getDrawable(context, LevelIconUtil.levelToIconRes(level));
    }

    /**
     * 有等级时才显示等级文字
     */
    public static boolean isLevelTextShown() {
        return UserInformation.getInstance().getBaseLevel() > 0;
    }

    /**
     * 等级文字，如 LV.12
     */
    public static String getLevelText(Context context, int level, int type) {
        return "LV." + level;
    }

    /**
     * VIP 图标按等级取 level-list 中对应的图
     */
    public static void setVipImage(ImageView imageView, int vipLevel) {
        // The image must be a level-list drawable; setImageLevel selects the item whose range
        // covers vipLevel.
        imageView.setImageLevel(vipLevel);
    }

    /**
     * 守护等级图标：1 白银，2 黄金，3 王者；没有守护返回 0
     */
    public static int getGuardIconId(Context context, int guardLevel) {
        switch (guardLevel) {
            case 1:
                return R.drawable.icon_sh_1;
            case 2:
                return R.drawable.icon_sh_2;
            case 3:
                return R.drawable.icon_sh_3;
        }
        return 0;
    }

    /**
     * 守护等级名称，没有守护返回空串
     */
    public static String getGuardName(int guardLevel) {
        String[] names = AppStatus.mContext.getResources().getStringArray(R.array.guard_names);
        // Level 1 maps to the first array entry; levels outside 1..length, including 0, return the
        // empty string.
        if (guardLevel < 1 || guardLevel > names.length) {
            return "";
        }
        return names[guardLevel - 1];
    }

    /**
     * 当前房间守护列表中该用户的守护，没有返回 null
     */
    public static GuardBeanSocket findGuardBean(int userId) {
        // Returns null when no room info has been loaded yet.
        RoomInfo roomInfo = RoomBufferWorker.getInstance().getRoomInfo();
        if (roomInfo == null) {
            return null;
        }
        // Holds guardList's monitor while scanning, so it shuts out only code that locks the same
        // list.
        synchronized (roomInfo.guardList) {
            for (GuardBeanSocket bean : roomInfo.guardList) {
                if (bean.nIdx == userId) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * 礼物按 PhoneSortID 从小到大排序，非数字的排在最后
     */
    public static void sortGiftList(List<GiftItemEntity> gifts) {
        // Collections.sort is stable, so gifts with equal ids, including all non-numeric ones,
        // keep their relative order.
        Collections.sort(gifts, new Comparator<GiftItemEntity>() {
            @Override
            public int compare(GiftItemEntity o1, GiftItemEntity o2) {
                // Integer.compare avoids the overflow that a subtraction could hit when MAX_VALUE
                // is involved.
                return Integer.compare(sortId(o1), sortId(o2));
            }
        });
    }

    private static int sortId(GiftItemEntity gift) {
        try {
            // trim lets ids with surrounding spaces still parse.
            return Integer.parseInt(gift.PhoneSortID.trim());
        } catch (Exception e) {
            // A missing or non-numeric id, null included, gets MAX_VALUE, so it sorts last.
            return Integer.MAX_VALUE;
        }
    }

    // ------ 网络 --------------

    public static int getNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            // No active network, or one that is not yet connected, reports 0.
            return 0;
        }
        // Any connected type other than WiFi, not only mobile data, reports 22.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 11 : 22;
    }

    public static void checkNetWorkState() {
        // Refreshes networkType on demand, e.g. before a receiver has been registered.
        networkType = getNetType(AppStatus.mContext);
    }

    /**
     * 注册网络变化广播，收到时更新 networkType（注册时会立即收到一次当前状态）; each change is posted
     * as ExtendedEvent 101 for MainSocketCenter (subCode 10 = lost, else the new type: reconnect
     * after a loss) and a loss also as ValueEvent 101/10 for the room.
     */
    public static void startNetWorkReceiver(Context context) {
        // A second call with the same Context is ignored, so at most one receiver exists per
        // Context.
        if (netWorkReceivers.containsKey(context)) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                networkType = getNetType(c);
                // networkType is updated before posting, so subscribers that read it see the new
                // value.
                EventBus.getDefault().post(new ExtendedEvent(101, networkType == 0 ? 10 : networkType));
                if (networkType == 0) {
                    EventBus.getDefault().post(new ValueEvent(101, 10));
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Entries are weakly keyed by Context; unregistering still requires stopNetWorkReceiver
        // with the same Context.
        netWorkReceivers.put(context, receiver);
    }

    public static void stopNetWorkReceiver(Context context) {
        // Removing first means a second stop finds nothing and skips unregisterReceiver, which
        // throws for a receiver that is not registered.
        BroadcastReceiver receiver = netWorkReceivers.remove(context);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public static boolean isNetWorkReceiverRegistered(Context context) {
        return netWorkReceivers.containsKey(context);
    }

    /**
     * 查询本机公网 IP，成功时存入 AppStatus.ipAddress
     */
    public static void fetchPublicIp() {
        HttpHelper.httpGetWithParams(ApiUrls.getIpInfoUrl() + "myip", "", new RequestParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // optInt gives 0 when code is absent, so only a present non-zero code is treated
                // as failure.
                if (response != null && response.optInt("code") == 0) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        // optString yields an empty string when ip is missing.
                        AppStatus.ipAddress = data.optString("ip");
                    }
                }
            }
        });
    }

    // ------ 设备和登录 --------------

    /**
     * 读取设备标识：IMEI（或 OAID），唯一 ID（作为 mac 上报），网卡 MAC
     */
    public static void initDeviceInfo(Context context) {
        AppStatus.IMEI = DeviceInfo.getDeviceId(context);
        AppStatus.MAC = DeviceInfo.getUniqueId(context);
        AppStatus.MAC_ONLY = DeviceInfo.getMacAddress2(context);
    }

    /**
     * 登录成功后保存登录号和全局变量，进程被回收后可以还原
     */
    public static void syncLoginSettings() {
        SharedPreferences.Editor editor = AppStatus.mContext.getSharedPreferences("happy88Properties", Context.MODE_PRIVATE).edit();
        editor.putInt("login_number", AppStatus.myLoginNumber);
        // apply writes to disk asynchronously, and the in-memory preferences see the value at
        // once.
        editor.apply();
        new GlobalStateStore(AppStatus.mContext).saveGlobalState();
    }

    /**
     * Appends a line to a log file under the app's log folder (LogUtil.writeLogFile); declared with
     * IOException for the callers written against this form.
     */
    public static void writeLogFile(String fileName, String content) throws java.io.IOException {
        // LogUtil handles its own IOExceptions, so this delegate does not raise the declared
        // exception.
        LogUtil.writeLogFile(fileName, content);
    }
}
