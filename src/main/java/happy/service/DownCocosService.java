/*
 * Downloads the gift catalogue and star-level data, and can sync a versioned set of Cocos zip
 * packages, all on the IntentService worker thread. onHandleIntent picks the work by action, and
 * each download calls the shared SyncHttpClient, whose callbacks run before get returns, so steps
 * finish in order. Parsed gifts are written into static AppStatus collections, cached with
 * FileCache, and then handed to BaseConfigNew.loadGiftMap. Cocos packages are checked against a
 * JSON manifest stored in dir, and only new or changed entries are fetched and unzipped there.
 */
package happy.service;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;

import happy.application.AppStatus;
import happy.entity.GiftHead;
import happy.entity.GiftItemEntity;
import happy.https.LoginFailureHandler;
import happy.util.BaseConfigNew;
import happy.util.EmptyUtils;
import happy.util.FileCache;
import happy.util.LogUtil;
import happy.util.ObjectStore;
import happy.util.Utility;
import happy.util.ZipExtractor;
import happy.util.prefs.ShujingConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
@Deprecated
public class DownCocosService extends IntentService {
    private static final String LOG_TAG = DownCocosService.class.getSimpleName();
    public static final String DOWNLOAD_COCOS = "download_cocos";
    public static final String DOWNLOAD_GIFTS = "download_gifts";
    /**
     * Folder for the stored Cocos manifest and the extracted zip contents; it is shared by every
     * instance because it is static.
     */
    static File dir;

    /**
     * A SyncHttpClient blocks until its response handler has run, so each request completes inside
     * onHandleIntent before the next one starts.
     */
    AsyncHttpClient client = new SyncHttpClient();
    /**
     * Language index set at the start of each onHandleIntent and read by applyLocalizedName.
     */
    private int langId;

    public DownCocosService() {
        super(LOG_TAG);
    }

    /**
     * 礼物列表
     *
     * @param jsonRet
     */
    private void parseGiftList(JSONObject jsonRet) {
        LogUtil.info(LOG_TAG, "parseGiftListJson");
        try {
            // Parsing is skipped once all four gift collections are filled and Utility.isReady is
            // set; the finally block still reloads the gift map.
            if (!isDownDoneGift()) {
                // Only these four collections are reset before a full parse; giftHeads and
                // acrossGiftIds are appended to further down.
                if (!AppStatus.phoneGiftList.isEmpty() || !AppStatus.allGiftList.isEmpty() || !AppStatus.phoneGiftURL.isEmpty() || !AppStatus.allGiftListIndex.isEmpty()) {
                    AppStatus.phoneGiftURL.clear();
                    AppStatus.phoneGiftList.clear();
                    AppStatus.allGiftList.clear();
                    AppStatus.allGiftListIndex.clear();
                }
                String rootUrl = BaseConfigNew.getConfigString(this, "ItemPicRootURL");
                Application context = AppStatus.mContext;
                String itemPicRootUrl = rootUrl == null ? happy.env.ServerAddress.get("https://img.example") + "/clientconfigx/item/" : rootUrl;
                JSONArray jsonArray = jsonRet.getJSONArray("item");
                JSONArray gHeadJsonArr = jsonRet.getJSONArray("gheadphone");
                pareGiftHead(gHeadJsonArr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    GiftItemEntity sgi = new GiftItemEntity(json, itemPicRootUrl);
                    applyLocalizedName(sgi);
                    // A gift goes into the phone list and URL map only when sMark is non-empty and
                    // not "1", so "0" qualifies but "" and "1" do not; every gift still goes into
                    // the full list and index below.
                    if (!TextUtils.isEmpty(sgi.sMark) && !sgi.sMark.equals("1")) {// 将值类型添加到数组中
                        AppStatus.phoneGiftURL.put(sgi.getIndex(), sgi.GiftImg);
                        AppStatus.phoneGiftList.add(sgi);
                    }
                    AppStatus.allGiftList.add(sgi);
                    AppStatus.allGiftListIndex.put(sgi.getIndex(), sgi);
                    if(sgi.isAcross ){
                        AppStatus.acrossGiftIds.add(sgi.getIndex());
                    }
                }
                Utility.sortGiftList(AppStatus.phoneGiftList);// 进行排序
                Utility.sortGiftList(AppStatus.allGiftList);
                ShujingConfig.getInstance().setGiftHead(gHeadJsonArr.toString());
                FileCache.saveGiftList(context, AppStatus.phoneGiftList);
                FileCache.saveGiftMap(context, AppStatus.phoneGiftURL);
                // Cache keys combine a test or live prefix with the version code, so a live build
                // with versionCode 120 writes "GiftTotleList120" and "GiftIndexList120".
                FileCache.saveCachedObject(context, AppStatus.allGiftList,
                        (AppStatus.isTEST ? "GiftTotleListTest" : "GiftTotleList")
                                + AppStatus.versionCode);
                FileCache.saveCachedObject(context, AppStatus.allGiftListIndex,
                        (AppStatus.isTEST ? "GiftIndexTest" : "GiftIndexList")
                                + AppStatus.versionCode);
                LogUtil.info(LOG_TAG, "礼物列表加载完成");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.info(LOG_TAG, "礼物列表加载失败" + e.getMessage());
        } finally {
            LogUtil.info(LOG_TAG, "礼物列表finally");
            // Runs on success, on a skipped parse and on any exception, so the gift map is loaded
            // from whatever was saved most recently.
            BaseConfigNew.loadGiftMap(AppStatus.mContext);
        }
    }

    /**
     * downloads中接收到礼物的数据
     */
    private void downloadGifts() {
        final String url = BaseConfigNew.getConfigString (this, "ItemConfigURL");
        if (TextUtils.isEmpty(url)) {
            LogUtil.error(LOG_TAG, "ItemConfigURL地址居然没有！！！");
            return;
        }

        LogUtil.info(LOG_TAG, "downloadsGiftsJson url : " + url);
        String urlc = url;
        // On devices where Utility.isVivoOrOppo() is true, the request goes over http instead of
        // https.
        if (Utility.isVivoOrOppo()) {
            urlc = urlc.replace("https:", "http:");
        }
        client.get(urlc, new LoginFailureHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                // When the request fails, the gift map is loaded from the existing cache rather
                // than left unloaded.
                BaseConfigNew.loadGiftMap(DownCocosService.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonRet) {
                super.onSuccess(statusCode, headers, jsonRet);
                parseGiftList(jsonRet);
            }
        });
    }

    /**
     * True only when all four gift collections hold data and Utility.isReady is set.
     */
    public static boolean isDownDoneGift() {
        return (!AppStatus.phoneGiftList.isEmpty() && !AppStatus.allGiftList.isEmpty() && !AppStatus.phoneGiftURL.isEmpty() && !AppStatus.allGiftListIndex
                .isEmpty()) && Utility.isReady;
    }

    /**
     * Adds one GiftHead per array entry, taking its name from NameAll at the position returned by
     * Utility.initLanguage(). The first entry's type becomes AppStatus.DEFAULT_TYPE. A null array
     * does nothing, and a JSONException ends the loop, so any heads after the bad entry are not
     * added.
     */
    public static void pareGiftHead(JSONArray gheadArray){
        try {
            if (gheadArray != null) {
                for (int i = 0; i < gheadArray.length(); i++) {
                    JSONObject obj = gheadArray.getJSONObject(i);
                    JSONArray NameAll = obj.getJSONArray("NameAll");
                    GiftHead gh = new GiftHead();
                    JSONObject nameObj = NameAll.getJSONObject(Utility.initLanguage());
                    gh.setName(nameObj.getString("name"));
                    gh.setSort(obj.getString("sort"));
                    gh.setType(obj.getString("type"));
                    AppStatus.giftHeads.add(gh);
                    if(i == 0){
                        AppStatus.DEFAULT_TYPE = obj.getString("type");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no manifest stored yet, the new manifest is saved and every listed zip is downloaded.
     * Otherwise the downloads run only when the top-level "ver" differs. In that case a
     * cocosID-to-ver map is built from the stored list, and each remote item is fetched if its id
     * is missing or its version differs. For example, stored {id 3, ver 2} against remote {id 3,
     * ver 3} and {id 5, ver 1} fetches both items. The ids are loaded from the new manifest in
     * every case.
     */
    protected void checkCocosJson(JSONObject obj) {
        JSONArray array = obj.optJSONArray("list");
        Object data = ObjectStore.readObject(this, "json", dir);
        if (data == null) {
            ObjectStore.writeObject(this, obj.toString(), "json", dir);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                downloadCocosZip(item.optString("name"), item.optString("zipUrl"));
            }
        } else {
            JSONObject json = null;
            try {
                json = new JSONObject((String) ObjectStore.readObject(this, "json", dir));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.info(LOG_TAG, "CocosZipConfig ver： " + obj.optInt("ver"));
            if (json.optInt("ver") != obj.optInt("ver")) {
                SparseArray<Integer> localVersions = new SparseArray<Integer>();
                JSONArray localItems = json.optJSONArray("list");
                for (int i = 0; i < localItems.length(); i++) {
                    JSONObject item = localItems.optJSONObject(i);
                    localVersions.put(item.optInt("cocosID"), item.optInt("ver"));
                }
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject item = array.optJSONObject(i);
                    if (localVersions.get(item.optInt("cocosID")) == null
                            || localVersions.get(item.optInt("cocosID")) != item.optInt("ver")) {
                        downloadCocosZip(item.optString("name"), item.optString("zipUrl"));
                    }
                }
                ObjectStore.writeObject(this, obj.toString(), "json", dir);
            }
        }
        ObjectStore.loadCocosIds(obj);

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Set before any download because applyLocalizedName reads it while the gift list is
        // parsed.
        langId = Utility.initLanguage();
        final String action = intent.getAction();
        if (DOWNLOAD_COCOS.equals(action)) {
            // Cocos packages are not downloaded from here.
        } else if (DOWNLOAD_GIFTS.equals(action)) {
            downloadGifts();
        } else {
            // Any other action, including a null one, runs both downloads in turn.
            downloadGifts();
            downloadStarInfo();
        }
    }

    /**
     * Writes the response bytes to a file in dir named after the last path part of zipUrl, so
     * ".../res/pack1.zip" becomes "pack1.zip", and then unzips that file into dir. The copy runs
     * through a 4096-byte buffer, both streams are closed in finally, and a failed request does
     * nothing.
     */
    private void downloadCocosZip(String name, String zipUrl) {
        RequestParams params = new RequestParams();
        client.get(zipUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] b) {
                InputStream inputStream = null;
                OutputStream outputStream = null;
                File fullPathZipFile = null;
                try {
                    URL url = new URL(zipUrl);
                    File zipFile = new File(dir, new File(url.getFile()).getName());
                    fullPathZipFile = new File(zipFile.getAbsolutePath());
                    try {
                        byte[] buffer = new byte[4096];
                        int readBytes = 0;
                        inputStream = new ByteArrayInputStream(b);
                        outputStream = new FileOutputStream(fullPathZipFile);
                        while ((readBytes = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, readBytes);
                        }
                        outputStream.flush();
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    }
                } catch (IOException e) {
                }
                ZipExtractor.getInstance().unzip(dir.getAbsolutePath(), fullPathZipFile.getAbsolutePath());
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] b, Throwable throwable) {
            }
        });
    }

    //星级信息
    private void downloadStarInfo() {
        final String url = BaseConfigNew.getConfigString(this, "StarInfo");
        if (TextUtils.isEmpty(url)) {
            LogUtil.error(LOG_TAG, "StarInfo地址居然没有！！！");
            return;
        }
        String urlc = url;
        if (Utility.isVivoOrOppo()) {
            urlc = urlc.replace("https:", "http:");
        }
        LogUtil.info(LOG_TAG, "downloadStarInfo url : " + urlc);
        client.get(urlc, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonRet) {
                super.onSuccess(statusCode, headers, jsonRet);
                // The whole JSON response is handed to BaseConfigNew.saveUserEffects; a failed
                // request is not handled here.
                BaseConfigNew.saveUserEffects(AppStatus.mContext, jsonRet);
            }
        });
    }

    private void applyLocalizedName(GiftItemEntity sgi) {
        if (sgi == null) {
            return;
        }
        if (EmptyUtils.isEmpty(sgi.NameAll)) {
            return;
        }
        // The name of the entry whose id matches langId replaces sItemname, and the last match
        // wins. If no entry matches, the existing name stays, and empty entries are skipped.
        for (GiftItemEntity.GiftNames item : sgi.NameAll) {
            if (EmptyUtils.isEmpty(item)) continue;
            if (item.id == langId) {
                sgi.sItemname = item.name;
            }
        }
    }
}
