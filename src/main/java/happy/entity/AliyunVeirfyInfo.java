/*
 * Holds certification fields; key is read from LiveSettings.getLiveKey() as each instance is
 * created.
 */
package happy.entity;

import happy.util.LiveSettings;

public class AliyunVeirfyInfo {

    public String key = LiveSettings.getLiveKey();
    public String certifyId;
    public String certifyUrl;
    public String cert_name;
    public String cert_no;

}
