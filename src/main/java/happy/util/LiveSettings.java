/*
 * Keeps live-room preferences in SpHelper: a per-user live key, the saved X and Y of the zan
 * layout (default 0), and a gift audio switch that defaults to on. getLiveKey builds the key on
 * first use and afterwards returns the stored copy.
 */
package happy.util;

import android.text.TextUtils;

import happy.application.AppStatus;
import happy.util.prefs.UserSession;

import java.net.URLEncoder;

public class LiveSettings {
    public static void saveLiveKey(int userId, String key) {
        SpHelper.putString(AppStatus.packageName + "live_key" + userId, key);
    }

    /**
     * 获取key，首次生成后保存到本地。
     */
    public static String getLiveKey() {
        // When logged out, userId stays 0 and loginName stays empty, so every logged-out call
        // shares the key stored for id 0.
        int userId = 0;
        String loginName = "",key = "";
        if (!TextUtils.isEmpty(UserSession.getLoginAccount())) {
            userId = UserSession.getUserIdxInt();
            loginName = UserSession.getLoginAccount();
        }
        // The storage key is packageName followed by live_key and the user id, e.g. live_key42 for
        // user 42, the same key saveLiveKey writes.
        key = SpHelper.getString3(AppStatus.packageName + "live_key" + userId, null);
        if (TextUtils.isEmpty(key)) {
            String time = System.currentTimeMillis() + "";
            key = loginName + "_" + userId + "" + time + "_" +
                    AppStatus.getUserInfo().m_sName + "_" + Md5Util.md5(AppStatus.getUserInfo().GetPassword());
            // Encrypts with DES, encodes via Base642, drops newlines and URL-encodes; if any step
            // throws, nothing is saved, so the next call builds the key again.
            try {
                key = DesCrypto.decodeBytes(DesCrypto.desEncrypt(key));
                key = key.replace("\n", "");
                key = URLEncoder.encode(key,"UTF-8");
                saveLiveKey(userId, key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return key;
    }

    /**
     * 获取点赞布局的X坐标位置
     */
    public static int getZanLayoutX() {
        return SpHelper.getInt3("live_zan_layout_x", 0);
    }

    /**
     * 获取点赞布局的Y坐标位置
     */
    public static int getZanLayoutY() {
        return SpHelper.getInt3("live_zan_layout_y", 0);
    }

    /**
     * 保存点赞布局的X坐标位置
     */
    public static void setZanLayoutX(int x) {
        SpHelper.putInt("live_zan_layout_x", x);
    }

    /**
     * 礼物音效的开関
     */
    public static boolean isGiftAudioOn() {
        return SpHelper.getBoolean3( "GiftAudioStatic",true);
    }

    public static void setGiftAudioOn(boolean b) {
        SpHelper.putBoolean( "GiftAudioStatic",b);
    }

    /**
     * 保存点赞布局的Y坐标位置
     */
    public static void setZanLayoutY(int x) {
        SpHelper.putInt("live_zan_layout_y", x);
    }

}
