/*
 * Mutable bean with one getter and one setter per field; nothing is validated, so apk_url and
 * update_log may be null.
 */
package happy.entity;

/**
 * 版本升级信息：下载地址、更新日志和是否强制升级。
 */
public class AutoUpdateInfo {
    private String apk_url;
    private String update_log;
    /**
     * Defaults to false when never set.
     */
    private boolean FORCIBLY;

    public String getApk_url() {
        return apk_url;
    }

    public void setApk_url(String apk_url) {
        this.apk_url = apk_url;
    }

    public String getUpdate_log() {
        return update_log;
    }

    public void setUpdate_log(String update_log) {
        this.update_log = update_log;
    }

    public boolean isFORCIBLY() {
        return FORCIBLY;
    }

    public void setFORCIBLY(boolean FORCIBLY) {
        this.FORCIBLY = FORCIBLY;
    }
}
