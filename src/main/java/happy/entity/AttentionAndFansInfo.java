/*
 * Holds one entry of a follow or fan list, filled from a server JSON object and afterwards changed
 * through plain getters and setters. isAttention starts true and lrId starts 0, and neither is
 * read from the JSON; only setAttention and setLrId change them.
 */
package happy.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class AttentionAndFansInfo {

    private int fid = 0;

    private int userId = 0;

    private int fUserId = 0;

    private String userTrueName = null;

    private String faddTime = null;

    private String nickName = null;

    private String headImg = null;

    private int lrId = 0;

    private int getWafer = 0;

    private int crystal = 0;

    /**
     * Default kept when the JSON read stops before Usersex.
     */
    private int userSex = 2;

    private int baseLevel = 0;

    private int consumptionLevel = 0;

    private boolean isAttention = true;

    /**
     * Userid and the keys after the optional block are required: getInt and getString throw
     * JSONException when a key is missing or of the wrong type. Fields are read in order, so a
     * failure keeps every value already assigned and leaves the rest at their defaults; for
     * example, a missing Nickname leaves userId and the optional fields set but userSex at 2. The
     * has checks make GetWafer, Crystal, Fid, Fuserid and Faddtime optional without aborting the
     * read.
     */
    public AttentionAndFansInfo(JSONObject json) {
        try {
            userId = json.getInt("Userid");
            if (json.has("GetWafer")) {
                getWafer = json.getInt("GetWafer");
            }
            if (json.has("Crystal")) {
                crystal = json.getInt("Crystal");
            }
            if (json.has("Fid")) {
                fid = json.getInt("Fid");
            }
            if (json.has("Fuserid")) {
                fUserId = json.getInt("Fuserid");
            }
            if (json.has("Faddtime")) {
                faddTime = json.getString("Faddtime");
            }
            nickName = json.getString("Nickname");
            userSex = json.getInt("Usersex");
            baseLevel = json.getInt("Baselevel");
            userTrueName = json.getString("Usertruename");
            headImg = json.getString("Headimg");
            consumptionLevel = json.getInt("ConsumptionLevel");
        } catch (JSONException e) {

            // The exception is only printed, so the constructor returns normally, possibly with a
            // partly filled object.
            e.printStackTrace();
        }
    }

    public int getBaseLevel() {
        return baseLevel;
    }

    public int getConsumptionLevel() {
        return consumptionLevel;
    }

    public int getCrystal() {
        return crystal;
    }

    public String getFaddTime() {
        return faddTime;
    }

    public int getFid() {
        return fid;
    }

    public int getGetWafer() {
        return getWafer;
    }

    public String getHeadImg() {
        return headImg;
    }

    public boolean getIsAttention() {
        return isAttention;
    }

    public int getLrId() {
        return lrId;
    }

    public String getNickName() {
        return nickName;
    }

    public int getUserId() {
        return userId;
    }

    public int getUserSex() {
        return userSex;
    }

    public String getUserTrueName() {
        return userTrueName;
    }

    public int getfUserId() {
        return fUserId;
    }

    /**
     * The only writer of isAttention, which otherwise stays true.
     */
    public void setAttention(boolean isAtten) {
        isAttention = isAtten;
    }

    public void setBaseLevel(int baseLevel) {
        this.baseLevel = baseLevel;
    }

    public void setConsumptionLevel(int consumptionLevel) {
        this.consumptionLevel = consumptionLevel;
    }

    public void setCrystal(int crystal) {
        this.crystal = crystal;
    }

    public void setFaddTime(String faddTime) {
        this.faddTime = faddTime;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setGetWafer(int getWafer) {
        this.getWafer = getWafer;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setLrId(int lrId) {
        this.lrId = lrId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }

    public void setUserTrueName(String userTrueName) {
        this.userTrueName = userTrueName;
    }

    public void setfUserId(int fUserId) {
        this.fUserId = fUserId;
    }

}
