package happy.entity;

import happy.util.Base642;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomVoiceInfo {
    /*管理使用的变量*/
    private static final String CHARSET_GB2312 = "GB2312";// 内容编码
    public String url; //voice的下载地址
    public String date; //生成的时间
    public String seconds; //总时间
    public String level; //级别
    public Boolean isread; //是否是未看过的新语音
    /**
     * The chained assignment sets both isread and myRead to false, so neither starts as null.
     */
    public Boolean myRead = isread = false;
    public int cash = 0;            //金额
    //voiceinfo 的字段
    public String topicID = "0";    //号码
    public String voiceindex;    //语音索引
    public String userusername; //用户名称
    public String useruseridx; //用户号码
    /**
     * setVoiceInfo sets this to 0 for unread, 1 for read, and 2 when type is 1000; setCommentInfo
     * sets 1.
     */
    public int state = 0;            //用来共用view的w
    //保存上传一些信息，可以不传
    public String txt;				//文字聊
    public int type = 1;			//1表示语音在正常范围内否则超时
    public int isDown = 0;
    public String faceurl = "";     //用户头像
    public String AtUseridx = ""; //被@用户索引
    public String AtUserName = "";//被@用户呢称

    public String parent;

    public RoomVoiceInfo() {
    }

    /**
     * Fills comment fields from plain, unencoded strings. getString throws JSONException on a
     * missing key. That exception is caught and printed, so fields read before the failure stay
     * set and the rest keep their old values.
     */
    private void setCommentInfo(JSONObject jsonobj) {
        try {
            userusername = jsonobj.getString("username");
            voiceindex = jsonobj.getString("index");
            useruseridx = jsonobj.getString("useridx");
            url = jsonobj.getString("voiceurl");
            date = jsonobj.getString("date");
            seconds = jsonobj.getString("seconds");
            level = jsonobj.getString("level");
            // Comment items always count as read, with state 1 and type 1.
            isread = true;
            state = 1;
            type = 1;
            if (!jsonobj.isNull("faceurl")) {
                faceurl = jsonobj.getString("faceurl");
                faceurl = faceurl.trim().substring(0, 4).equals("http") ? faceurl : "http://" + faceurl;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public int getCash() {
        return cash;
    }

    public String getDate() {
        return date;
    }

    public String getImgHeight() {
        return imgHeight;
    }

    public String getImgWidth() {
        return imgWidth;
    }

    public Boolean getIsread() {
        return isread;
    }

    public String getLevel() {
        return level;
    }

    public String getParent() {
        return parent;
    }

    public String getSeconds() {
        return seconds;
    }

    public int getState() {
        return state;
    }

    public String getTopicID() {
        return topicID;
    }

    public String getTxt() {
        return txt;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUseruseridx() {
        return useruseridx;
    }

    public String getUserusername() {
        return userusername;
    }

    public String getVoiceindex() {
        return voiceindex;
    }

    public void setCash(int cash) {
        this.cash = cash;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setImgHeight(String imgHeight) {
        this.imgHeight = imgHeight;
    }

    public void setImgWidth(String imgWidth) {
        this.imgWidth = imgWidth;
    }

    public void setIsread(Boolean isread) {
        this.isread = isread;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public void setSeconds(String seconds) {
        this.seconds = seconds;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTopicID(String topicregID) {
        this.topicID = topicregID;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUseruseridx(String useruseridx) {
        this.useruseridx = useruseridx;

    }

    public void setUserusername(String userusername) {
        this.userusername = userusername;
    }

    /**
     * Every key read with getString or getInt is required. The first missing one ends the fill
     * through the JSONException catch, so later fields keep their earlier values. voiceindex is
     * taken from sidx.
     */
    public void setVoiceInfo(JSONObject itemData) {
        try {

            byte[] buf = Base642.decode(itemData.getString("username"));
            userusername = new String(buf, CHARSET_GB2312);
            voiceindex = itemData.getString("sidx");//没有voiceindex 传个sidx

            useruseridx = itemData.getString("useridx");
            url = itemData.getString("voiceurl");
            txt = itemData.getString("txt");
            // An empty txt stays empty; only non-empty text is Base64 decoded and read as GB2312.
            if (txt.length() > 0) {
                buf = Base642.decode(txt);
                txt = new String(buf, CHARSET_GB2312);
            }


            date = itemData.getString("date");
            seconds = itemData.getString("seconds");
            cash = itemData.getInt("cash");
            level = itemData.getString("level");
            // Only the exact string "1" marks the item as read, with state 1. Any other value
            // gives unread with state 0.
            if (itemData.getString("isread").equals("1")) {
                isread = true;
                state = 1;
            } else {
                isread = false;
                state = 0;
            }

            if (!itemData.isNull("type")) {
                type = itemData.getInt("type");
                // type 1000 overrides the read state with 2; other types keep the state set above.
                if (type == 1000) state = 2;
            }

            if (!itemData.isNull("faceurl")) {
                faceurl = itemData.getString("faceurl");
                faceurl = faceurl.trim().substring(0, 4).equals("http") ? faceurl : "http://" + faceurl;
            }

        } catch (JSONException e) {
            e.printStackTrace();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    public void setVoiceindex(String voiceindex) {
        this.voiceindex = voiceindex;
    }

    @Override
    public String toString() {
        return "RoomVoiceInfo [topicID=" + topicID + ", voiceindex=" + voiceindex + ", parent=" + parent + ", useruseridx=" + useruseridx + ", userusername=" + userusername
                + ", url=" + url + ", date=" + date + ", seconds=" + seconds + ", isread=" + isread + ", cash=" + cash + ", level=" + level + ", txt=" + txt + ", state=" + state
                + ", type=" + type + ", faceurl=" + faceurl + "]";
    }

    /**
     * Image size strings reached through the getters and setters; neither JSON fill sets them.
     */
    public String imgWidth;
    public String imgHeight;


    /**
     * orivieinfo = 1 时是voiceinfo,否则是commentinfo
     * */
    public RoomVoiceInfo(JSONObject itemData, int oriVoiceInfo) {
        // Every exception is caught, including a runtime one from substring when a face URL is
        // shorter than four characters. A bad payload therefore leaves a partly filled object
        // instead of failing.
        try {
            // Any value other than 1, such as 0 or 2, selects the comment layout.
            if (oriVoiceInfo == 1) setVoiceInfo(itemData);
            else setCommentInfo(itemData);

        } catch (Exception ex) {
        }
    }
}
