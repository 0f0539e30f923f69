/*
 * Holds the fields that are set by one of two constructors: one takes the values directly, the
 * other reads them from JSON. There are no setters, and type has no getter.
 */
package happy.entity;

import org.json.JSONObject;

/**
 * 语音房背景。type 1 是推荐背景，2 是最近使用。
 */
public class VoiceRoomBgBean {
    private int id;
    private String url;
    private int status;
    private int type;

    public VoiceRoomBgBean(int id, String url, int status, int type) {
        this.id = id;
        this.url = url;
        this.status = status;
        this.type = type;
    }

    /**
     * A missing key gives 0 for a number and an empty url. A missing type is 0, which matches
     * neither of the two listed types.
     */
    public VoiceRoomBgBean(JSONObject json) {
        id = json.optInt("id");
        url = json.optString("url");
        status = json.optInt("status");
        type = json.optInt("type");
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }
}
