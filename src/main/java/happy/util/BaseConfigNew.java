/*
 * Downloads, stores and reads a remote JSON configuration kept in AppStatus.BaseConfigJson, and
 * derives server address, URL roots, carrier code, chat colours, gift caches, user effects and
 * animation settings from it. downloadConfig fetches the "Config" object and saves it to the
 * "base_config_new" preferences. It then calls onBaseConfigResult, which falls back to
 * loadBaseConfig on failure, fills ApiUrls and starts further downloads. getConfigString is the
 * shared accessor and loads the configuration lazily when none is in memory. Parsed lists and maps
 * are held in static fields and reused while non-empty, and AppStatus.isTEST switches preference
 * keys and bundled resources to their test variants.
 */
package happy.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.ChatColor;
import happy.entity.SVGAConfigInfo;
import happy.entity.SVGInfo;
import happy.entity.UserEffect;
import happy.https.HttpManager;
import happy.service.DownBaseConfigService;
import happy.util.prefs.ShujingConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseConfigNew {
    /**
     * Counts failed download attempts. It starts at 0, is raised to 1 by the single retry, and is
     * also passed to ApiUrls.getHostWithPathUrl to choose the host.
     */
    private static int configRetryCount;

    public static void downloadConfig() {
        // The current time as a query parameter makes every request URL distinct, so a cache
        // cannot answer with an older configuration.
        String url = ApiUrls.getHostWithPathUrl(configRetryCount) + "?time=" + System.currentTimeMillis();
        LogUtil.debug("BaseConfigNew", "downLoadConfigJson url = " + url);
        HttpManager.getOther(url, new HttpManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                LogUtil.debug("BaseConfigNew", "downLoadConfigJson onSuccess response = " + response);
                if (response != null) {
                    AppStatus.BaseConfigJson = response.optJSONObject("Config");
                    if (AppStatus.BaseConfigJson != null) {
                        saveBaseConfig(AppStatus.mContext, AppStatus.BaseConfigJson);
                    }
                }
                // Success here only means a response arrived. If it lacked "Config",
                // BaseConfigJson is now null, and the later getConfigString calls in loadUrls load
                // the stored or bundled copy lazily.
                onBaseConfigResult(response != null, AppStatus.mContext);
            }

            @Override
            public void onFailure() {
                LogUtil.debug("BaseConfigNew", "downLoadConfigJson onFail");
                // The first failure retries once with the count at 1. The second failure reports
                // false, so onBaseConfigResult loads the stored or bundled configuration instead.
                if (configRetryCount < 1) {
                    configRetryCount++;
                    downloadConfig();
                } else {
                    onBaseConfigResult(false, AppStatus.mContext);
                }
            }
        });
    }

    // 根据域名解析出的IP判断运营商
    public static int getCarrierCode(Context context) {
        // Resolves the host named in HostYu and compares its address with the per-carrier
        // addresses from HostCheack, returning 1 to 4. It returns 2 both when HostCheack is absent
        // and when nothing matches. The resolved address is also stored in AppStatus.mainIp.
        JSONObject hostCheck = getConfigObject(context, "HostCheack");
        if (hostCheck == null) return 2;
        String hostYu = hostCheck.optString("HostYu");
        String dianxin = hostCheck.optString("Dianxin");
        String wangTong = hostCheck.optString("WangTong");
        String yiDong = hostCheck.optString("YiDong");
        String bgp = hostCheck.optString("BGP");
        String sIP = "";
        try {
            sIP = InetAddress.getByName(hostYu).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        AppStatus.mainIp = sIP;
        LogUtil.debug("BaseConfigNew", "sIP = " + sIP);

        if (sIP.equals(dianxin)) {
            LogUtil.debug("BaseConfigNew", "getSPInfo 电信");
            return 1;
        } else if (sIP.equals(wangTong)) {
            LogUtil.debug("BaseConfigNew", "getSPInfo 网通");
            return 2;
        } else if (sIP.equals(yiDong)) {
            LogUtil.debug("BaseConfigNew", "getSPInfo 移动");
            return 3;
        } else if (sIP.equals(bgp)) {
            LogUtil.debug("BaseConfigNew", "getSPInfo BGP小网络");
            return 4;
        } else {
            LogUtil.debug("BaseConfigNew", "getSPInfo 其他");
            return 2;
        }
    }

    private static List<ChatColor.Level> chatLevels;
    private static List<ChatColor.Colors> chatColors;

    /**
     * Parses the "chatColor" config text with Gson and keeps its levels and colours.
     * Collections.sort requires ChatColor.Level to be Comparable, and the sorted order is what
     * getChatLevels returns.
     */
    private static void loadChatColor(Context context) {
        String json = getConfigString(context, "chatColor");
        if (!EmptyUtils.isEmpty(json)) {
            ChatColor chatColor = new Gson().fromJson(json, ChatColor.class);
            if (!EmptyUtils.isEmpty(chatColor)) {
                chatLevels = chatColor.levels;
                Collections.sort(chatLevels);
                chatColors = chatColor.colors;
            }
        }
    }

    /**
     * Rebuilds the four AppStatus gift collections from the file cache only when at least one of
     * them is empty. Otherwise it just marks Utility.isReady. Cache names include versionCode and
     * a test suffix, so a new app version reads different files. If no GiftMap cache exists, the
     * collections stay cleared and isReady is not set.
     */
    public static void loadGiftMap(Context context) {
        if (EmptyUtils.isEmpty(AppStatus.phoneGiftList) || EmptyUtils.isEmpty(AppStatus.phoneGiftURL)
                || EmptyUtils.isEmpty(AppStatus.allGiftList) || EmptyUtils.isEmpty(AppStatus.allGiftListIndex)) {

            AppStatus.phoneGiftURL.clear();
            AppStatus.phoneGiftList.clear();
            AppStatus.allGiftList.clear();
            AppStatus.allGiftListIndex.clear();

            Object cachedObject = FileCache.readCachedObject(context,
                    (AppStatus.isTEST ? "GiftMaptest" : "GiftMap") + AppStatus.versionCode);

            if (cachedObject != null) {
                AppStatus.phoneGiftURL.putAll((Map) FileCache.readCachedObject(context,
                        (AppStatus.isTEST ? "GiftMaptest" : "GiftMap") + AppStatus.versionCode));
                // phoneGiftList is replaced by the object readGiftConfig returns, not filled like
                // phoneGiftURL.
                AppStatus.phoneGiftList = (List) FileCache.readGiftConfig(context);
                List cachedTotalList = (List) FileCache.readCachedObject(context,
                        (AppStatus.isTEST ? "GiftTotleListTest" : "GiftTotleList") + AppStatus.versionCode);
                // When nothing is cached, the total list and the index map stay as the emptied
                // collections.
                if (cachedTotalList != null)
                    AppStatus.allGiftList = cachedTotalList;
                Map cachedIndexMap = (Map) FileCache.readCachedObject(context,
                        (AppStatus.isTEST ? "GiftIndexTest" : "GiftIndexList") + AppStatus.versionCode);
                if (cachedIndexMap != null)
                    AppStatus.allGiftListIndex = cachedIndexMap;

                // Gift head data saved in preferences is parsed again through pareGiftHead.
                // Invalid JSON is only logged, and isReady is still set afterwards.
                String headJson = ShujingConfig.getInstance().getGiftHead();
                if (!EmptyUtils.isEmpty(headJson)) {
                    try {
                        DownBaseConfigService.pareGiftHead(new JSONArray(headJson));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Utility.isReady = true;
            }
        } else {
            Utility.isReady = true;
        }
    }

    /**
     * Copies four ItemInfo integers into AppStatus. optInt makes a missing key 0. If ItemInfo is
     * absent or not an object, nothing changes.
     */
    public static void loadItemInfo(Context context) {
        JSONObject itemInfo = getConfigObject(context, "ItemInfo");
        if (itemInfo != null) {
            AppStatus.showgiftNB = itemInfo.optInt("Show");
            AppStatus.showlotteryNB = itemInfo.optInt("OddShow");
            AppStatus.showLevel = itemInfo.optInt("ShowLevel");
            AppStatus.oddAtion = itemInfo.optInt("OddAtion");
        }
    }

    /**
     * Sets the login server address and port from LoginDT. An empty Port falls back to 9011, but a
     * non-numeric Port makes Integer.parseInt throw NumberFormatException to the caller.
     */
    public static void loadLoginInfo(Context context) {
        JSONObject loginInfo = getConfigObject(context, "LoginDT");
        if (loginInfo != null) {

            AppStatus.SERVERIP = loginInfo.optString("Ip");
            String port = loginInfo.optString("Port");
            if (!TextUtils.isEmpty(port)) {
                AppStatus.SERVERPORT = Integer.parseInt(port);
            } else {
                AppStatus.SERVERPORT = 9011;
            }
        }
    }


    /**
     * Fills BaseConfigJson in this order. A saved copy from preferences is used only if it
     * contains HeadURL. Otherwise the bundled raw resource's "Config" object is used, but only
     * while BaseConfigJson is still null. Errors reading the saved copy are logged and fall
     * through to the resource.
     */
    public static void loadBaseConfig(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("base_config_new", Context.MODE_PRIVATE);
            String configStr = preferences.getString(AppStatus.isTEST ? "config_test" : "config", null);

            if (!TextUtils.isEmpty(configStr)) {
                JSONObject config = new JSONObject(configStr);
                if (config.has("HeadURL")) {
                    LogUtil.debug("BaseConfigNew", "有HeadURL， 取了保存文件里的配置文件");
                    AppStatus.BaseConfigJson = config;
                }
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        if (AppStatus.BaseConfigJson == null) {
            String json = readStream(context.getResources()
                    .openRawResource(AppStatus.isTEST ? R.raw.baseconfignew_test : R.raw.baseconfignew));
            if (TextUtils.isEmpty(json))
                return;
            try {
                AppStatus.BaseConfigJson = new JSONObject(json).optJSONObject("Config");
            } catch (JSONException e) {
                LogUtil.logException(e);
            }
        }

        // URL roots are set here only while ApiUrls has no base URL, so a later reload does not
        // overwrite them. onBaseConfigResult calls loadUrls without this check.
        if (AppStatus.BaseConfigJson != null && ApiUrls.getBaseUrl() == null) {
            loadUrls(context);
        }

    }

    /**
     * Each missing key comes back from getConfigString as "", never null, before being handed to
     * ApiUrls.
     */
    private static void loadUrls(Context context) {
        String mainUrl = BaseConfigNew.getConfigString(context, "MainUrl");
        String loginWeb = BaseConfigNew.getConfigString(context, "LoginWeb");
        String payInfo = BaseConfigNew.getConfigString(context, "PayInfo");
        String mainPage = BaseConfigNew.getConfigString(context, "MainPage");
        String headUrl = BaseConfigNew.getConfigString(context, "HeadURL");
        String mAdmin = BaseConfigNew.getConfigString(context, "MAdmin");
        ApiUrls.bagRoot = BaseConfigNew.getConfigString(context, "PackageUrl");
        ApiUrls.h5Root = BaseConfigNew.getConfigString(context, "SignUrl");
        ApiUrls.guardRoot = BaseConfigNew.getConfigString(context, "GuardUrl");
        ApiUrls.activityRoot = BaseConfigNew.getConfigString(context, "ApiUrl");
        ApiUrls.setRootUrls(mainUrl, loginWeb, payInfo, mainPage, headUrl, mAdmin);
    }


    /**
     * Returns null for a missing or empty value and for one that is not a JSON object, such as an
     * array or plain text.
     */
    public static JSONObject getConfigObject(Context context, String key) {
        String configString = getConfigString(context, key);
        if (TextUtils.isEmpty(configString))
            return null;
        try {
            return new JSONObject(configString);
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
        return null;
    }


    /**
     * Returns "" for an empty key, a missing key, or when no configuration can be loaded.
     * Non-string values come back as text: a number 5 gives "5" and a nested object gives its
     * JSON. The lazy reload runs only when BaseConfigJson is null, because getBaseConfigValue
     * returns null in that case alone.
     */
    public static String getConfigString(Context context, String key) {

        if (TextUtils.isEmpty(key)) return "";
        String baseConfigValue = getBaseConfigValue(key);

        if (baseConfigValue != null) {
            return baseConfigValue;
        }

        try {
            loadBaseConfig(context);
            baseConfigValue = getBaseConfigValue(key);
            if (baseConfigValue != null)
                return baseConfigValue;
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return "";
    }

    /**
     * 解析、保存User_Effect
     */
    public static void saveUserEffects(Context context, JSONObject jsonContent) {

        // Stores each item's raw JSON in "star_info" under its "index" value so getUserEffect can
        // rebuild it later. Items with itemType 5 are appended to AppStatus.sependEffects, so
        // calling this again adds them again. effectStartSependLevel keeps the smallest start
        // level, with 0 meaning unset: start levels 10, 3, 7 give 10, then 3, then 3.
        JSONArray jsonArray = jsonContent.optJSONArray("item");
        if (jsonArray != null && jsonArray.length() > 0) {

            SharedPreferences preferences = context.getSharedPreferences("star_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                //保存原始数据
                editor.putString(jsonObject.optString("index"), jsonObject.toString());
                UserEffect userEffect = new UserEffect(jsonObject);

                if (userEffect.itemType == 5) {
                    AppStatus.sependEffects.add(userEffect);
                    //记录最小的起始等级
                    if (AppStatus.effectStartSependLevel == 0) {
                        AppStatus.effectStartSependLevel = userEffect.startLevel;
                    } else if (AppStatus.effectStartSependLevel > userEffect.startLevel) {
                        AppStatus.effectStartSependLevel = userEffect.startLevel;
                    }
                }

            }
            // commit writes all queued entries at once and synchronously, after the whole array
            // has been processed.
            editor.commit();
        }
        LogUtil.debug("BaseConfigNew", "saveUserEffectInfo");
    }

    private static List<String> quickChats;

    /**
     * The fallback load must come first so loadUrls has a configuration to read. loadUrls always
     * runs here, so downloaded values replace the URL roots before the two follow-up downloads
     * start.
     */
    private static void onBaseConfigResult(boolean success, Context context) {
        if (!success) //下载配置文件失败就默认加载本地的
            loadBaseConfig(context);
        loadUrls(context);
        DownBaseConfigService.downBaseConfig(context, null);
        BaseConfigLoader.downloadConfig(context);
    }


    /**
     * Reads the stream as UTF-8 line by line and appends "\n" after every line, so non-empty
     * output always ends with a newline. On a read error it returns the text read so far.
     */
    private static String readStream(InputStream streamReader) {
        if (streamReader == null)
            return "";
        InputStreamReader in = null;
        try {
            in = new InputStreamReader(streamReader, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader bufReader = new BufferedReader(in);

        String line;
        StringBuffer result = new StringBuffer("");

        try {
            while ((line = bufReader.readLine()) != null) {
                result.append(line);
                result.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bufReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result.toString();
    }

    /**
     * Writes under the same key that loadBaseConfig reads. Only the "Config" object is stored, not
     * the whole response.
     */
    private static void saveBaseConfig(Context context, JSONObject config) {
        SharedPreferences sp = context.getSharedPreferences("base_config_new", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(AppStatus.isTEST ? "config_test" : "config", config.toString());
        edit.commit();
        LogUtil.debug("BaseConfigNew", "saveBaseConfig " + context.getFilesDir());
    }

    /**
     * Has three outcomes: null when no configuration is in memory, "" when the key is missing,
     * otherwise the value's toString. A JSON null value yields the text "null".
     */
    private static String getBaseConfigValue(String key) {
        if (AppStatus.BaseConfigJson != null) {
            if (AppStatus.BaseConfigJson.has(key)) {
                return AppStatus.BaseConfigJson.opt(key).toString();
            }
        } else {
            return null;
        }
        return "";
    }


    /**
     * Filled by loadAnimationConfig. getSvgaInfo returns null until then.
     */
    public static HashMap<String, SVGAConfigInfo> animationConfigs;
    /**
     * Cached after the first lookup in getItemPicRootUrl, so later config changes do not update
     * it.
     */
    public static String itemPicRootUrl;

    /**
     * Loads on demand, and parses again on every call while the list is empty. It can return null
     * when the configuration has no chatColor.
     */
    public static List<ChatColor.Colors> getChatColors(Context context) {
        if (!EmptyUtils.isEmpty(chatColors))
            return chatColors;

        loadChatColor(context);
        return chatColors;
    }

    /**
     * Shares loadChatColor with getChatColors, so one parse fills both lists.
     */
    public static List<ChatColor.Level> getChatLevels(Context context) {
        if (!EmptyUtils.isEmpty(chatLevels))
            return chatLevels;

        loadChatColor(context);
        return chatLevels;
    }

    /**
     * Rebuilds an effect from the raw JSON saved by saveUserEffects. Returns null when the key is
     * absent or the stored text does not parse.
     */
    public static UserEffect getUserEffect(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("star_info", Context.MODE_PRIVATE);
        String s = preferences.getString(key, null);

        if (TextUtils.isEmpty(s)) return null;

        try {
            JSONObject jsonObject = new JSONObject(s);
            return new UserEffect(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Linear search that returns the first colour whose index field equals the argument, or null
     * when none does.
     */
    public static ChatColor.Colors getChatColorByIndex(Context context, int index) {
        List<ChatColor.Colors> colors = getChatColors(context);
        if (EmptyUtils.isEmpty(colors)) return null;

        for (int i = 0; i < colors.size(); i++) {
            ChatColor.Colors colors1 = colors.get(i);
            if (index == colors1.index) {
                return colors1;
            }
        }
        return null;
    }

    /**
     * Parses the "data" field of the stored quick-chat JSON as a string list with fastjson. The
     * result is cached once non-empty, and null is returned when nothing is stored.
     */
    public static List<String> getQuickChats() {
        if (EmptyUtils.isEmpty(quickChats)) {
            String value = getPreferenceValue("QuickChatConfigUrl");
            if (!EmptyUtils.isEmpty(value)) {
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    quickChats = JSON.parseArray(jsonObject.optString("data"), String.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return quickChats;
    }


    /**
     * Acts as both writer and reader. A non-empty object is stored and its text returned. A null
     * or empty object returns the text stored before, or "". In test mode "test" is appended to
     * the key.
     */
    public static String cacheJsonValue(String key, JSONObject jsonObject) {
        if (AppStatus.isTEST) {
            key = key + "test";
        }
        String s;
        if (EmptyUtils.isEmpty(jsonObject)) {
            s = ShujingConfig.getInstance().getConfig(key, "");
        } else {
            s = jsonObject.toString();
            ShujingConfig.getInstance().putConfig(key, s);
        }
        return s;
    }

    /**
     * When the config lacks ItemPicRootURL, the root is built from ServerAddress plus
     * "/clientconfigx/item/".
     */
    public static String getItemPicRootUrl(Context context) {
        if (!EmptyUtils.isEmpty(itemPicRootUrl))
            return itemPicRootUrl;
        itemPicRootUrl = getConfigString(context, "ItemPicRootURL");
        if (TextUtils.isEmpty(itemPicRootUrl))
            itemPicRootUrl = happy.env.ServerAddress.get("https://img.live.example") + "/clientconfigx/item/";
        return itemPicRootUrl;
    }

    private static String getPreferenceValue(String key) {
        if (AppStatus.isTEST) {
            key = key + "test";
        }
        return ShujingConfig.getInstance().getConfig(key, "");
    }


    /**
     * Prefixes the item picture root to the entry's file names. With root "R/" and SvgaUrl
     * "a.svga", path is "R/a.svga". audioPath is set only when SvgaAudio is present, and null is
     * returned for an unknown index or an empty SvgaUrl.
     */
    public static SVGInfo getSvgaInfo(String index) {
        if (animationConfigs == null)
            return null;
        SVGAConfigInfo svgaConfigInfo = animationConfigs.get(index);
        if (EmptyUtils.isEmpty(svgaConfigInfo) || EmptyUtils.isEmpty(svgaConfigInfo.SvgaUrl))
            return null;
        SVGInfo svgInfo = new SVGInfo();
        svgInfo.path = BaseConfigNew.getItemPicRootUrl(AppStatus.mContext) + svgaConfigInfo.SvgaUrl;
        if (!EmptyUtils.isEmpty(svgaConfigInfo.SvgaAudio))
            svgInfo.audioPath = BaseConfigNew.getItemPicRootUrl(AppStatus.mContext) + svgaConfigInfo.SvgaAudio;
        return svgInfo;
    }


    /**
     * Uses the given object when non-empty, otherwise the copy stored in "Animation" preferences.
     * It parses that into the index-to-config map and writes the source back. Gson returns null
     * for empty text, so with nothing stored animationConfigs becomes null.
     */
    public static void loadAnimationConfig(Application context, JSONObject jsonObject) {
        String key = "animation";
        if (AppStatus.isTEST) {
            key = "animation_test";
        }
        SharedPreferences preferences = context.getSharedPreferences("Animation", Context.MODE_PRIVATE);
        String content = EmptyUtils.isEmpty(jsonObject) ? preferences.getString(key, "") : jsonObject.toString();
        animationConfigs = new Gson().fromJson(content, new TypeToken<HashMap<String, SVGAConfigInfo>>() {
        }.getType());

        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, jsonObject != null ? jsonObject.toString() : content);
        edit.commit();
    }


}
