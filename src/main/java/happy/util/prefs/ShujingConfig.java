/*
 * Lazily created singleton that keeps app-level settings in the SharedPreferences file
 * shujing_config through the inherited PrefsHelper helpers, so PrefsHelper.init must have run
 * first. The gift head value is stored under giftHeadTest or giftHead depending on
 * AppStatus.isTEST, which keeps the two modes' values apart.
 */
package happy.util.prefs;

import happy.application.AppStatus;

public class ShujingConfig extends PrefsHelper {
    private static ShujingConfig instance;

    private ShujingConfig() {
    }

    public static ShujingConfig getInstance() {
        // Locking on the class stops two threads from each creating an instance on the first call.
        synchronized (ShujingConfig.class) {
            if (instance == null) {
                instance = new ShujingConfig();
            }
        }
        return instance;
    }

    public String getGiftHead() {
        return getString2("shujing_config", AppStatus.isTEST ? "giftHeadTest" : "giftHead", "");
    }

    /**
     * 获取表情本地版本号
     *
     * @return
     */
    public int getStickerVersion() {
        return getInt2("shujing_config", "StickerVersion", 0);
    }

    public void setGiftHead(String giftHead) {
        putString2("shujing_config", AppStatus.isTEST ? "giftHeadTest" : "giftHead", giftHead);
    }

    public boolean isTaskRed() {
        return getBoolean2("shujing_config", "taskRed", false);
    }

    public void markTaskRed() {
        putBoolean2("shujing_config", "taskRed", true);
    }

    public void setPermissionDialog(boolean PermissionDialog) {
        putBoolean2("shujing_config", "PermissionDialog", PermissionDialog);
    }

    /**
     * Free-form keys share the file with the fixed ones, so passing a key such as taskRed here
     * would overwrite that entry.
     */
    public void putConfig(String key, String value) {
        putString2("shujing_config", key, value);
    }

    public boolean isPermissionDialog() {
        return getBoolean2("shujing_config", "PermissionDialog", false);
    }

    /**
     * 设置表情本地版本号
     *
     * @param memberVipShow 版本号
     */
    public void setStickerVersion(int memberVipShow) {
        putInt2("shujing_config", "StickerVersion", memberVipShow);
    }

    public String getConfig(String key, String def) {
        return getString2("shujing_config", key, def);
    }
}
