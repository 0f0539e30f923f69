/*
 * Downloads remote configuration as queued background work and stores the results in AppStatus's
 * shared static collections and in local caches. Callers pass an action to downBaseConfig.
 * DOWNLOAD_COCOS does nothing and DOWNLOAD_GIFTS refreshes only the gift list. Any other action
 * also fetches star info, animation config and quick chat config, and initialises sticker effects.
 * Each download reads its URL with BaseConfigNew.getConfigString, fetches JSON through
 * HttpManager.getJSONObjectOnIO, and passes either the result or a fallback to a BaseConfigNew
 * loader. The gift path fills the phone list, the full list, their index maps and the header tabs,
 * then sorts and saves them. Afterwards it reloads the gift map whether parsing succeeded or not.
 */
package happy.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import happy.application.AppStatus;
import happy.entity.GiftHead;
import happy.entity.GiftItemEntity;
import happy.https.HttpManager;
import happy.env.ServerAddress;
import happy.util.BaseConfigNew;
import happy.util.EmptyUtils;
import happy.util.FileCache;
import happy.util.SenseStickerUtils;
import happy.util.Utility;
import happy.util.prefs.ShujingConfig;
import happy.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownBaseConfigService extends JobIntentService {
    public static final String DOWNLOAD_COCOS = "download_cocos";
    public static final String DOWNLOAD_GIFTS = "download_gifts";
    /**
     * Job ID given to enqueueWork; JobIntentService expects the same ID every time this class is
     * enqueued.
     */
    public static final int DOWNBASECONGIFID = 1;
    /**
     * Language index set at the start of each job; applyGiftItemName keeps the gift name whose id
     * matches it.
     */
    private int langIndex;

    /**
     * 下载配置
     *
     * @param context 上下文
     */
    public static void downBaseConfig(Context context, String action) {
        // The action string is the only data carried, and onHandleWork branches on it.
        enqueueWork(context, DownBaseConfigService.class, DOWNBASECONGIFID, new Intent(action));
    }

    public static boolean isDownDoneGift() {
        // True only when all four gift collections are non-empty and Utility.isReady is set; in
        // that case parseGiftListJson skips parsing.
        return !AppStatus.phoneGiftList.isEmpty()
                && !AppStatus.allGiftList.isEmpty()
                && !AppStatus.phoneGiftURL.isEmpty()
                && !AppStatus.allGiftListIndex.isEmpty()
                && Utility.isReady;
    }

    public static void pareGiftHead(JSONArray giftHeadArr) {

        try {
            // Cleared first so a new parse replaces the headers instead of appending. A null array
            // leaves the list empty.
            AppStatus.giftHeads.clear();
            if (giftHeadArr != null) {
                for (int i = 0; i < giftHeadArr.length(); i++) {
                    JSONObject jobj = giftHeadArr.getJSONObject(i);
                    GiftHead giftHead = new GiftHead();
                    JSONArray NameAll = jobj.getJSONArray("NameAll");
                    // The localized name is chosen by array position from Utility.initLanguage().
                    // If NameAll has no entry at that position, the JSONException ends the loop
                    // and only the headers parsed so far are kept.
                    JSONObject nameJson = NameAll.getJSONObject(Utility.initLanguage());
                    giftHead.setName(nameJson.getString("name"));
                    giftHead.setSort(jobj.getString("sort"));
                    giftHead.setType(jobj.getString("type"));
                    AppStatus.giftHeads.add(giftHead);
                    if (i == 0) {
                        // The first header's type becomes AppStatus.DEFAULT_TYPE.
                        AppStatus.DEFAULT_TYPE = jobj.getString("type");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean isStopped() {
        return super.isStopped();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Set before branching, so each job compares names against the current language.
        langIndex = Utility.initLanguage();
        String action = intent.getAction();
        if (DOWNLOAD_COCOS.equals(action)) {
            // nothing to do for this action
        } else if (DOWNLOAD_GIFTS.equals(action)) {
            downloadGiftsJson();
        } else {
            downloadGiftsJson();
            downloadStarInfo();
            downloadAnimationInfo();
            downloadQuickChatConfig("QuickChatConfigUrl");
            //下载特效相关数据
            SenseStickerUtils.INSTANCE.initStickers(AppStatus.mContext, "sticker_effect", 5);
        }
    }

    private void downloadStarInfo() {
        String starInfo = BaseConfigNew.getConfigString(this, "StarInfo");
        if (TextUtils.isEmpty(starInfo)) {
            LogUtil.error("DownBaseConfigService", "StarInfo地址居然没有！！！");
            return;
        }
        LogUtil.info("DownBaseConfigService", "downloadStarInfo url : " + starInfo);
        HttpManager
                .getJSONObjectOnIO(starInfo)
                .subscribe(jsonObject -> {
                    // A failed request only logs; saveUserEffects is called only with a received
                    // object.
                    BaseConfigNew.saveUserEffects(AppStatus.mContext, jsonObject);
                }, throwable -> {
                    LogUtil.error("DownBaseConfigService", "downloadStarInfo failed : " + throwable.getMessage());
                });
    }

    private void downloadAnimationInfo() {
        String animationInfo = BaseConfigNew.getConfigString(this, "AnimationInfo");
        if (TextUtils.isEmpty(animationInfo)) {
            LogUtil.error("DownBaseConfigService", "AnimationInfo地址居然没有！！！");
            return;
        }
        LogUtil.info("DownBaseConfigService", "downloadAnimationInfo url : " + animationInfo);
        HttpManager
                .getJSONObjectOnIO(animationInfo)
                .subscribe(jsonObject -> {
                    BaseConfigNew.loadAnimationConfig(AppStatus.mContext, jsonObject);
                }, throwable -> {
                    // On failure loadAnimationConfig is still called, with a null object.
                    BaseConfigNew.loadAnimationConfig(AppStatus.mContext, (JSONObject) null);
                });
    }

    private void downloadQuickChatConfig(String key) {
        String quickChatConfig = BaseConfigNew.getConfigString(this, key);
        // the configured address is replaced by a fixed one
        quickChatConfig = ServerAddress.get("http://static.example") + "/ClientConfigX/item/QuickChatConfig.json";
        if (TextUtils.isEmpty(quickChatConfig)) {
            LogUtil.error("DownBaseConfigService", key + " 地址居然没有！！！");
            return;
        }
        LogUtil.info("DownBaseConfigService", "downloadOtherConfig url : " + quickChatConfig);

        String finalQuickChatConfig = quickChatConfig;
        HttpManager
                .getJSONObjectOnIO(finalQuickChatConfig)
                .subscribe(jsonObject -> {
                    // The result is cached under the config key; on failure null is cached under
                    // the same key.
                    BaseConfigNew.cacheJsonValue(key, jsonObject);
                }, throwable -> {
                    BaseConfigNew.cacheJsonValue(key, null);
                });
    }

    private void downloadGiftsJson() {
        String giftsJson = BaseConfigNew.getConfigString(this, "ItemConfigURL");
        if (TextUtils.isEmpty(giftsJson)) {
            LogUtil.error("DownBaseConfigService", "ItemConfigURL地址居然没有！！！");
            return;
        }
        LogUtil.info("DownBaseConfigService", "downloadsGiftsJson url : " + giftsJson);
        HttpManager
                .getJSONObjectOnIO(giftsJson)
                .subscribe(jsonObject -> {
                    parseGiftListJson(jsonObject);
                }, throwable -> {
                    // If the download fails, the gift map is loaded from what BaseConfigNew
                    // already has, without parsing.
                    BaseConfigNew.loadGiftMap(this);
                });
    }

    private void parseGiftListJson(JSONObject jsonObject) {
        LogUtil.info("DownBaseConfigService", "parseGiftListJson");
        try {
            // Parsing runs only while the in-memory gift data is incomplete. For example, if an
            // earlier run filled all four collections and isReady is true, the downloaded JSON is
            // ignored, but the finally block still reloads the gift map.
            if (!isDownDoneGift()) {
                if (!AppStatus.phoneGiftList.isEmpty()
                        || !AppStatus.allGiftList.isEmpty()
                        || !AppStatus.phoneGiftURL.isEmpty()
                        || !AppStatus.allGiftListIndex.isEmpty()) {
                    // Partly filled leftovers are cleared first so the loop below does not add
                    // duplicate entries.
                    AppStatus.phoneGiftURL.clear();
                    AppStatus.phoneGiftList.clear();
                    AppStatus.allGiftList.clear();
                    AppStatus.allGiftListIndex.clear();
                }
                String url = BaseConfigNew.getConfigString(this,
                        "ItemPicRootURL");
                // Only null switches to the default picture root; an empty string is kept as it
                // is.
                if (url == null) {//防止拿到空的地址
                    url = ServerAddress.get("https://media.example") + "/clientconfigx/item/";
                }
                JSONArray itemArr = jsonObject.getJSONArray("item");
                JSONArray gheadphones = jsonObject.getJSONArray("gheadphone");
                // Headers are parsed and stored before the items, and the items do not depend on
                // them.
                pareGiftHead(gheadphones);
                for (int i = 0; i < itemArr.length(); i++) {
                    JSONObject jobj = itemArr.getJSONObject(i);
                    GiftItemEntity gf = new GiftItemEntity(jobj, url);
                    applyGiftItemName(gf);
                    // A gift whose sMark is empty or "1" goes only into the full list and index.
                    // For example, sMark "2" also puts it into phoneGiftList and its image into
                    // phoneGiftURL.
                    if (!TextUtils.isEmpty(gf.sMark) && !gf.sMark.equals("1")) {//过滤掉这个
                        AppStatus.phoneGiftURL.put(gf.getIndex(),
                                gf.GiftImg);
                        AppStatus.phoneGiftList.add(gf);
                    }
                    AppStatus.allGiftList.add(gf);
                    AppStatus.allGiftListIndex.put(gf.getIndex(),
                            gf);
                    if (gf.isAcross) {
                        // Indexes of gifts flagged isAcross are collected separately.
                        AppStatus.acrossGiftIds.add(gf.getIndex());
                    }
                }
                //礼物排序
                Utility.sortGiftList(AppStatus.phoneGiftList);
                Utility.sortGiftList(AppStatus.allGiftList);
                // The raw header JSON is saved to preferences so the tabs can be rebuilt from it.
                ShujingConfig.getInstance().setGiftHead(gheadphones.toString());
                //全部保存
                FileCache.saveGiftList(AppStatus.mContext, AppStatus.phoneGiftList);
                FileCache.saveGiftMap(AppStatus.mContext, AppStatus.phoneGiftURL);
                // Cache names include versionCode and switch to a Test variant when isTEST is set.
                // A test build with versionCode 42 saves under "GiftTotleListTest42".
                FileCache.saveCachedObject(AppStatus.mContext, AppStatus.allGiftList,
                        AppStatus.isTEST ? ("GiftTotleListTest" + AppStatus.versionCode) : ("GiftTotleList" + AppStatus.versionCode));
                FileCache.saveCachedObject(AppStatus.mContext,
                        AppStatus.allGiftListIndex, AppStatus.isTEST ? ("GiftIndexTest" + AppStatus.versionCode) : ("GiftIndexList" + AppStatus.versionCode));
                LogUtil.info("DownBaseConfigService", "礼物列表加载完成");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.info("DownBaseConfigService", "礼物列表加载失败" + e.getMessage());
        } finally {
            LogUtil.info("DownBaseConfigService", "礼物列表finally");
            // Runs after success, failure or a skipped parse, so the gift map is reloaded every
            // time parsing is attempted.
            BaseConfigNew.loadGiftMap(AppStatus.mContext);
        }


    }

    private void applyGiftItemName(GiftItemEntity gif) {
        if (gif == null) {
            return;
        }
        // Without localized names the gift keeps the sItemname it was built with.
        if (EmptyUtils.isEmpty(gif.NameAll)) {
            return;
        }
        for (GiftItemEntity.GiftNames name : gif.NameAll) {
            if (EmptyUtils.isEmpty(name)) {
                continue;
            }
            // If several entries share the id, the last one wins; if none matches, sItemname is
            // left unchanged.
            if (name.id == langIndex) {
                gif.sItemname = name.name;
            }
        }
    }
}
