/*
 * Reads and writes per-user preferences through PrefUtil under fixed string keys: an encoded live
 * key, a crystal count, a gift image key, saved x/y coordinates, a keyboard location and several
 * boolean flags. Most methods are one-line get/save pairs over the same key. Only the live key is
 * computed, by saveKey from UserInformation, and getKey builds it on demand when none is stored.
 */
package com.zalveren.live.cache;

import android.text.TextUtils;

import com.zalveren.live.surface.dao.UserInformation;
import com.zalveren.live.util.DESCoder;

import java.net.URLEncoder;

/**
 * 用户偏好工具类
 */

public class CachePref {


    /**
     * Returns the stored live key. When the stored value is null or empty, it first builds and
     * commits one with saveKey, and the second read then picks up what saveKey wrote.
     */
    public static String getKey(){
        String liveKey= PrefUtil.getPrefStringValue("live_key", null);
        if(TextUtils.isEmpty(liveKey)){
            saveKey();
        }
        return PrefUtil.getPrefStringValue("live_key", null);
    }


    /**
     * Builds the key from the current user's id and private key: prefix plus private key,
     * DES-encrypted, Base64-encoded, with newlines removed, then URL-encoded as UTF-8. If any step
     * throws, the stack trace is printed and result keeps the output of the last step that
     * finished, which is still committed.
     */
    public static void saveKey(){
        final String privateKey = UserInformation.getInstance().getUserPrivatePkey();

        int userid = UserInformation.getInstance().getUserId();
        String prefix = "aaa_"+ userid + "_KEY_SALT_PLACEHOLDER_";
        String result = prefix + privateKey;
        try {
            byte[] data = DESCoder.encryptProcess(result);
            result = DESCoder.encryptBASE64(data);
            // Drops any newline characters from the Base64 text before URL encoding.
            result = result.replace("\n", "");
            result = URLEncoder.encode(result, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        PrefUtil.commitStringPref("live_key", result);
    }


    public static void saveCrystalNum(long total)
    {
        PrefUtil.commitLongPref("live_crystal_number", total);
    }

    public static long getCrystalNum()
    {
        // Returns -1 when no count has been saved.
        return PrefUtil.getPrefLongValue("live_crystal_number", -1);
    }




    public static void saveGiftKey(String giftKey) {
        PrefUtil.commitStringPref( "live_Gif_ImageKey", giftKey);
    }

    public static String getGiftKey() {
        return PrefUtil.getPrefStringValue( "live_Gif_ImageKey", null);

    }

    public static void saveZanx(int zanx) {
        PrefUtil.commitIntegerPref("live_zan_layout_x",zanx);
    }
    public static void saveZany(int zany) {
        PrefUtil.commitIntegerPref("live_zan_layout_y",zany);
    }

    public static int getZanx(){
        return PrefUtil.getPrefIntegerValue( "live_zan_layout_x", 0);
    }
    public static int getZany(){
        return PrefUtil.getPrefIntegerValue("live_zan_layout_y", 0);
    }



    public static void savekeybroad(int location) {
        PrefUtil.commitIntegerPref("live_keybroad_location",location);
    }

    public static int getkeybroad(){
        return PrefUtil.getPrefIntegerValue("live_keybroad_location", 0);
    }

    public static void saveIsFirstInit(boolean mb) {
        PrefUtil.commitBooleanPref("live_isFristInt",mb);
    }

    public static Boolean getIsFirstInit(){
        // Defaults to true, so the flag reads true until saveIsFirstInit(false) is called.
        return PrefUtil.getPrefBooleanValue("live_isFristInt", true);
    }



    public static void saveSettingInformation(boolean mb) {
        PrefUtil.commitBooleanPref("SettingInformation",mb);
    }

    public static Boolean getSettingInformation(){
        return PrefUtil.getPrefBooleanValue("SettingInformation", true);
    }


    public static void saveSettingLiving(boolean mb) {
        PrefUtil.commitBooleanPref("SettingLiving",mb);
    }

    public static Boolean getSettingLiving(){
        return PrefUtil.getPrefBooleanValue("SettingLiving", true);
    }

    public static void saveSettingNet(boolean mb) {
        PrefUtil.commitBooleanPref("SettingNet",mb);
    }

    public static Boolean getSettingNet(){
        return PrefUtil.getPrefBooleanValue("SettingNet", true);
    }

}
