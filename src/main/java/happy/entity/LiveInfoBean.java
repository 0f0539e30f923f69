/*
 * Builds a serializable snapshot of one live room from a server JSON object. The two-argument
 * constructor reads a Base64 nickname. The one-argument constructor reads the plain nickname and
 * adds family, PK, shop and tag fields, and it writes MainAvinfo into the static AVConfig. Each
 * JSON constructor calls parseCommon last, which derives the chat-room flag from PrivateType, so
 * PrivateType must already be assigned. An exception inside a constructor is printed, and every
 * field not yet reached keeps its declared default. Beans compare equal by userID and PrivateType.
 */
package happy.entity;

import android.text.TextUtils;

import happy.util.Base642;
import happy.util.EmptyUtils;
import happy.util.StringUtils2;

import java.io.Serializable;

import org.json.JSONObject;

public class LiveInfoBean implements Serializable {
    public String liveName;
    public String nick;
    public String imgHeadUrl;
    public String imgCoverUrl;
    public int userID;
    public String liveTitle;
    public String location;
    public int lrID;
    public String onlineCount;
    public int onlineUserNumber;
    /**
     * Starts as "0" so the default constructor also leaves a numeric string.
     */
    public String Lovenum = "0";
    public String totalCount;
    public String releaseTime;
    public int roomID;
    public String roomName;
    public long LiveingEarnings;
    public String Lrfronecover;
    public int RsPort;
    public String RsIP;
    public int PrivateType;

    public String WtRsIP;

    public String YdIp;
    public String BgpIp;

    public int Npos;
    public int VideoType;
    public String Domain;
    public String SvIP;
    public int Videoport;
    public boolean isEndliving;
    public int baseLevel;
    public int consumptionLevel;
    public int isNewAnchor = 0;
    /**
     * Stays null unless the JSON has the key, so null means absent and "" means present but empty.
     */
    public String RoomPwd = null;
    public int Checked = 0;
    public String userInputPassword = null;


    /**
     * Only the one-argument constructor changes this, setting it to 0 when it falls back to
     * DownRtmpUrl. The Base64 constructor leaves 2 even after that fallback.
     */
    public int PlayType = 2;
    public String PlayUrl = "";

    public boolean isChatRoom;//是否是聊天室
    public int engineType;
    public String txToken;
    public int cutelevel = 0;
    public int cutecolor = 0;

    public String PushFlowUrl = "";

    public String familyLevel;

    public int PkId;
    public int PkType;
    public String PkUserHeadimg;
    public String PKUserName;
    public int PkUserId;
    public int PKUserLevel;
    public int haveGoods;
    public int haveShop;
    public String shopUrl;
    public int tagId;
    public String tagName;
    public int WtRsPort;
    public AVModelConfigBean avBean;
    public int type;


    /**
     * Changing this value makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -1305235300463439912L;

    /**
     * Leaves every field at its declared default, including a null imgHeadUrl.
     */
    public LiveInfoBean() {

    }

    /**
     * 昵称以Base64编码的数据
     *
     * @param data
     * @param isBase64
     */
    public LiveInfoBean(JSONObject data, boolean isBase64) {
        // One try wraps the whole parse. A failure stops it midway, and the fields after that
        // point keep their defaults.
        try {
            imgHeadUrl = data.optString("Headimg");
            liveName = data.optString("Lrtitle");
            nick = data.optString("NicknameBase64");
            // nick is replaced only after a successful decode. If decoding fails, it keeps the raw
            // Base64 text.
            if (!EmptyUtils.isEmpty(nick)) {
                try {
                    byte[] buff = Base642.decode(nick);
                    nick = new String(buff, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            imgCoverUrl = data.optString("Lrfronecover");
            userID = data.optInt("Userid");
            liveTitle = data.optString("Lrtitle");
            location = data.optString("Lrlocation");
            lrID = data.optInt("Lrid");
            onlineCount = StringUtils2.emptyToDefault(
                    data.optString("Lrcurrent"), "0");
            onlineUserNumber = data.optInt("OnlineUserNum");
            Lovenum = StringUtils2.emptyToDefault(
                    data.optString("Lovenum"), "0");
            totalCount = data.optString("Lrtotal");
            releaseTime = data.optString("Lrstarttime");
            roomID = data.optInt("Roomid");
            roomName = data.optString("RoomName");
            LiveingEarnings = data.optLong("LiveingEarnings");
            Lrfronecover = data.optString("Lrfronecover");
            RsPort = data.optInt("RsPort");
            RsIP = data.optString("RsIP");
            PrivateType = data.optInt("PrivateType");
            // FlvUrl is preferred. An empty value falls back to DownRtmpUrl.
            PlayUrl = data.optString("FlvUrl");
            if (EmptyUtils.isEmpty(PlayUrl)) {
                PlayUrl = data.optString("DownRtmpUrl");
            }
            PushFlowUrl = data.optString("PushFlowUrl");


            // has() keeps these fields null, or 0 for WtRsPort, when the key is missing, instead
            // of the "" that optString would give.
            if (data.has("WtRsIP")) {
                WtRsIP = data.optString("WtRsIP");
            }

            if (data.has("WtRsPort")) {
                WtRsPort = data.optInt("WtRsPort");
            }


            if (data.has("YdIp")) {
                YdIp = data.optString("YdIp");
            }

            if (data.has("BgpIp")) {
                BgpIp = data.optString("BgpIp");
            }


            Npos = data.optInt("Npos");
            VideoType = data.optInt("VideoType");
            Domain = data.optString("Domain");
            SvIP = data.optString("SvIP");
            Videoport = data.optInt("Videoport");
            // optBoolean gives false when the key is missing.
            isEndliving = data.optBoolean("IsEndLiveing");
            baseLevel = data.optInt("Baselevel");
            consumptionLevel = data.optInt("ConsumptionLevel");
            isNewAnchor = data.optInt("IsNew");
            if (data.has("RoomPwd")) {
                RoomPwd = data.optString("RoomPwd");
            }
            if (data.has("Checked")) {
                Checked = data.optInt("Checked");
            }


            // This constructor does not read FamilyLevel, the PK, shop or tag fields, or
            // MainAvinfo, so they keep their defaults.
            cutelevel = data.optInt("NumberLevel");
            String colorstr = data.optString("NumberColor");
            // Same colour rule as HallRankInfo: "00FF00" becomes 0xFF00FF00. A value that cannot
            // be parsed leaves cutecolor at 0.
            if (!TextUtils.isEmpty(colorstr) && !colorstr.equals("null")) {
                try {
                    int color = Integer.valueOf(colorstr, 16) - 0x1000000;
                    cutecolor = color;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    cutecolor = 0;
                }
            } else {
                cutecolor = 0;
            }

            // Must run after PrivateType is assigned, because the chat-room flag is derived from
            // it.
            parseCommon(data);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the nickname as plain text and also parses the family, PK, shop and tag fields.
     */
    public LiveInfoBean(JSONObject data) {
        super();

        try {
            imgHeadUrl = data.optString("Headimg");
            liveName = data.optString("Lrtitle");
            nick = data.optString("Nickname");
            imgCoverUrl = data.optString("Lrfronecover");
            userID = data.optInt("Userid");
            liveTitle = data.optString("Lrtitle");
            location = data.optString("Lrlocation");
            lrID = data.optInt("Lrid");
            onlineCount = StringUtils2.emptyToDefault(
                    data.optString("Lrcurrent"), "0");
            onlineUserNumber = data.optInt("OnlineUserNum");
            Lovenum = StringUtils2.emptyToDefault(
                    data.optString("Lovenum"), "0");
            totalCount = data.optString("Lrtotal");
            releaseTime = data.optString("Lrstarttime");
            roomID = data.optInt("Roomid");
            roomName = data.optString("RoomName");
            LiveingEarnings = data.optLong("LiveingEarnings");
            Lrfronecover = data.optString("Lrfronecover");
            RsPort = data.optInt("RsPort");
            RsIP = data.optString("RsIP");
            PrivateType = data.optInt("PrivateType");
            PlayUrl = data.optString("FlvUrl");

            // PlayType 0 records that the stream address came from DownRtmpUrl and not FlvUrl.
            if (EmptyUtils.isEmpty(PlayUrl)) {
                PlayType = 0;
                PlayUrl = data.optString("DownRtmpUrl");
            }

            if (data.has("WtRsIP")) {
                WtRsIP = data.optString("WtRsIP");
            }


            if (data.has("WtRsPort")) {
                WtRsPort = data.optInt("WtRsPort");
            }

            if (data.has("YdIp")) {
                YdIp = data.optString("YdIp");
            }

            if (data.has("BgpIp")) {
                BgpIp = data.optString("BgpIp");
            }


            Npos = data.optInt("Npos");
            VideoType = data.optInt("VideoType");
            Domain = data.optString("Domain");
            SvIP = data.optString("SvIP");
            Videoport = data.optInt("Videoport");
            isEndliving = data.optBoolean("IsEndLiveing");
            baseLevel = data.optInt("Baselevel");
            consumptionLevel = data.optInt("ConsumptionLevel");
            isNewAnchor = data.optInt("IsNew");
            if (data.has("RoomPwd")) {
                RoomPwd = data.optString("RoomPwd");
            }
            if (data.has("Checked")) {
                Checked = data.optInt("Checked");
            }
            // familyLevel stays null when the key is missing.
            if (data.has("FamilyLevel")){
                familyLevel=data.getString("FamilyLevel");
            }

            // A colour that cannot be parsed leaves cutecolor at 0.
            cutelevel = data.optInt("NumberLevel");
            String colorstr = data.optString("NumberColor");
            if (!TextUtils.isEmpty(colorstr) && !colorstr.equals("null")) {
                try {
                    int color = Integer.valueOf(colorstr, 16) - 0x1000000;
                    cutecolor = color;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    cutecolor = 0;
                }
            } else {
                cutecolor = 0;
            }
            // optInt and optString give 0 and "" for any PK, shop or tag key that is missing.
            PkId = data.optInt("PkId");
            PkType = data.optInt("PkType");
            PkUserHeadimg = data.optString("PkUserHeadimg");
            PKUserName = data.optString("PKUserName");
            PkUserId = data.optInt("PkUserId");
            PKUserLevel = data.optInt("PKUserLevel");
            haveGoods = data.optInt("haveGoods");
            haveShop = data.optInt("haveShop");
            shopUrl = data.optString("shopUrl");

            //tagId TagName
            tagId=data.optInt("TagId");
            tagName=data.optString("TagName");
            parseCommon(data);

            // Writes a static value shared by the whole process, so the last bean built by this
            // constructor decides it. It runs after parseCommon, and an earlier exception skips
            // it.
            AVConfig.MainAvinfo = data.optString("MainAvinfo");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 解析聊天室标志、TxToken 和 EngineType
     *
     * @param data
     */
    private void parseCommon(JSONObject data) {
        // Only PrivateType 100 marks a chat room. Any other value, including the default 0, gives
        // false.
        if (this.PrivateType == 100) {
            isChatRoom = true;
        } else {
            isChatRoom = false;
        }

        // A missing TxToken gives "", and a missing EngineType gives 0.
        this.txToken = data.optString("TxToken");

        this.engineType = data.optInt("EngineType");


    }


    /**
     * Two beans for the same userID but a different PrivateType are not equal. A null or a
     * non-LiveInfoBean argument gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LiveInfoBean)) {
            return false;
        }

        LiveInfoBean liveinfo = (LiveInfoBean) o;
        return (this.userID == liveinfo.userID)
                && (this.PrivateType == liveinfo.PrivateType);
    }

    /**
     * Uses userID only, which stays consistent with equals because equal beans share a userID.
     * Example: userID 5 gives 37 * 17 + 5 = 634.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + userID;

        return result;
    }

    /**
     * Lists only the fields useful for tracing a stream address, plus some display fields.
     */
    @Override
    public String toString() {
        return "LiveInfoBean =>Npos:" + Npos + ", VideoType:" + VideoType
                + ", YdIp:" + YdIp + ", BgpIp:" + BgpIp + ", Domain:" + Domain
                + ", SvIP:" + SvIP + ", Videoport:" + Videoport + ", location:"
                + location + ", liveTitle:" + liveTitle + ", imgHeadUrl:"
                + imgHeadUrl + ", userID:" + userID + ", nick:" + nick
                + ", onlineCount:" + onlineCount + "" + "===";
    }

    public String getImgHeadUrl() {

        if (!imgHeadUrl.startsWith("http")) {
            imgHeadUrl = "http://" + imgHeadUrl;
        }
        return imgHeadUrl;
    }


}
