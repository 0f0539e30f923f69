/*
 * Models one gift, built either from a JSON configuration entry with a root URL or from a binary
 * record plus position JSON. The JSON constructor copies string fields, lets the Mark value decide
 * which picture key is read and whether level, effect and full image URL are filled, and prefixes
 * relative SVGA and image paths with the root URL. The record constructor fills only the index,
 * nJsonLen and ShowPos. getIndex, getMark and isMobileGift parse the stored strings on demand.
 */
package happy.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import happy.application.AppStatus;
import happy.socket.ByteCodec;
import happy.util.EmptyUtils;
import happy.util.StringUtils2;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 礼物网络数据model
 *
 */
public class GiftItemEntity implements Serializable {

    private static final long serialVersionUID = 6668862554313836127L;

    public String sIndex; // 礼物index
    public String sPicname; // 礼物图片url
    public String sItemname; // 礼物名字
    public String sItemvalue; // 礼物价格
    public String sUnitname; // 礼物单位
    public String isLuxurious; // 是否高级
    public String sScore; // 礼物Score
    public String sType; // 礼物Type
    public String sSort; // 礼物Sort
    public String sMark; // 礼物Mark
    // Mark==0 或者 Mark==2 时，mobilepicname为对应的图片
    public String TypeDB;
    public int level;
    public String EffectId;
    public String EffNum;
    public String GiftImg; // 礼物图片
    private int index; // 礼物图片Index
    private String platid; // 平台标识
    public String tip;
    public String brushMobLevel; // 礼物刷新等级
    public List<GiftNames> NameAll;
    public String PhoneSortID;
    public String PhoneType;
    private String draw;
    private String drawGift;

    // SVGA 礼物信息
    public int nJsonLen; // SVGA {x,y} 坐标信息的json字节长度
    public GiftArrayIndex ShowPos;
    public String SvgaUrl; // SVGA 礼物路径
    public boolean isPlaySVGA; // SVGA 是否播放

    public String SvgaAudio;

    public String rootUrl; // 根地址
    public String webp; // 新动效
    public int GuradType;// 守护类型
    public boolean isKissGift;
    public boolean isAcross;

    public GiftItemEntity() {

    }

    /**
     * optString yields "" for a missing key, so absent string fields become empty, not null. sMark
     * is assigned before the first getMark call, and rootUrl before GiftImg and SvgaUrl are built
     * from it.
     */
    public GiftItemEntity(JSONObject json, String rootUrl) {

        this.rootUrl = rootUrl;
        sIndex = json.optString("index");
        sItemname = json.optString("itemname");
        sItemvalue = json.optString("itemvalue");
        sUnitname = json.optString("unitname");
        sType = json.optString("type");
        sSort = json.optString("sort");
        isLuxurious = json.optString("luxurious");
        sScore = json.optString("score");
        platid = json.optString("platid");
        tip = json.optString("tip");
        // A missing BrushMobLevel defaults to "0"; a present but empty value stays empty.
        if (json.has("BrushMobLevel")) {
            brushMobLevel = json.optString("BrushMobLevel");
        } else {
            brushMobLevel = "0";
        }
        PhoneSortID = json.optString("PhoneSortID");
        PhoneType = json.optString("PhoneType");
        sMark = json.optString("Mark");
        // Mark 0 or 2 reads mobilepicname and the extra fields; any other mark reads picname and
        // leaves TypeDB, EffectId, EffNum, level and GiftImg unset. For example, rootUrl "r/" and
        // mobilepicname "a.png" give GiftImg "r/a.png".
        if (getMark() == 0 || getMark() == 2) {
            sPicname = json.optString("mobilepicname");
            TypeDB = json.optString("TypeDB");
            EffectId = json.optString("EffectId");
            EffNum = json.optString("EffNum");
            String levelStr = json.optString("Level");
            // A missing or non-digit Level leaves level at 0.
            if (!TextUtils.isEmpty(levelStr) && TextUtils.isDigitsOnly(levelStr)) {
                level = Integer.valueOf(levelStr);
            }
            GiftImg = rootUrl + sPicname;
        } else {
            sPicname = json.optString("picname");
        }

        // SVGA 礼物信息
        SvgaUrl = json.optString("SvgaUrl");
        SvgaAudio = json.optString("SvgaAudio");
        // An empty SvgaUrl turns SVGA playback off and stays unprefixed; otherwise the root URL is
        // prepended.
        if (EmptyUtils.isEmpty(SvgaUrl)) {
            isPlaySVGA = false;
        } else {
            isPlaySVGA = true;
            SvgaUrl = rootUrl + SvgaUrl;
        }
        draw = json.optString("draw");
        webp = json.optString("webp");
        GuradType = json.optInt("GuradType");
        Gson gson = new Gson();
        String namesJsonStr = json.optString("NameAll");
        // NameAll holds a JSON array in string form; Gson returns null for the empty string a
        // missing key gives.
        NameAll = gson.fromJson(namesJsonStr, new TypeToken<List<GiftNames>>() {
        }.getType());
        String kissValue = json.optString("kiss");
        // The flag is set only for a positive digit string such as "1"; "0", "" or "-1" leave it
        // false.
        if (!TextUtils.isEmpty(kissValue) && TextUtils.isDigitsOnly(kissValue) && Integer.parseInt(kissValue) > 0) {
            isKissGift = true;
        }
        String acrossValue = json.optString("across");
        if (!TextUtils.isEmpty(acrossValue) && TextUtils.isDigitsOnly(acrossValue) && Integer.parseInt(acrossValue) > 0) {
            isAcross = true;
        }
    }

    /**
     * Only sIndex, nJsonLen and ShowPos are set; rootUrl and every other field stay null or zero.
     * jsonData is decoded with the platform default charset and trimmed before Gson maps it to
     * GiftArrayIndex.
     */
    public GiftItemEntity(ByteCodec.ExtendedConfigRecord svgaInfoBean, byte[] jsonData) {
        sIndex = String.valueOf(svgaInfoBean.id);
        nJsonLen = svgaInfoBean.y5;

        String tempJson = new String(jsonData);
        Gson gson = new Gson();
        ShowPos = gson.fromJson(tempJson.trim(), GiftArrayIndex.class);
    }

    /**
     * Integer.valueOf throws NumberFormatException when the resulting string is not a decimal int.
     */
    private int getPlatId() {
        String platId = StringUtils2.emptyToDefault(platid, "0");
        return Integer.valueOf(platId);
    }

    public String getDraw() {
        return draw;
    }

    public String getDrawGift() {
        return drawGift;
    }

    /**
     * Caches the parsed sIndex only while the cache is positive: a parsed value of 0 or below is
     * parsed again on each call, and a null or non-numeric sIndex throws NumberFormatException.
     */
    public int getIndex() {
        if (index <= 0) {
            index = Integer.parseInt(sIndex);
        }
        return index;
    }

    /**
     * Parsed again on every call; nothing is cached.
     */
    public int getMark() {
        String str = StringUtils2.emptyToDefault(sMark, "0");
        return Integer.valueOf(str);
    }

    public String getTypeDB() {
        return TypeDB;
    }

    public String getsIndex() {
        return sIndex;
    }

    public String getsItemname() {
        return sItemname;
    }

    /**
     * True only when the platform id equals AppStatus.ALL_PLATE_ID or AppStatus.PLATE_ID, the type
     * is not "10000", and the mark is 0 or 2.
     */
    public boolean isMobileGift() {
        return (AppStatus.ALL_PLATE_ID == getPlatId() || AppStatus.PLATE_ID == getPlatId()) && !"10000".equals(sType)
                && (getMark() == 0 || getMark() == 2);
    }

    public void setDrawGift(String drawGift) {
        this.drawGift = drawGift;
    }

    public void setTypeDB(String typeDB) {
        TypeDB = typeDB;
    }

    public void setsIndex(String sIndex) {
        this.sIndex = sIndex;
    }

    public void setsItemname(String sItemname) {
        this.sItemname = sItemname;
    }

    /**
     * Omits tip and isAcross.
     */
    @Override
    public String toString() {
        return "GiftItemEntity{" + "sIndex='" + sIndex + '\'' + ", sPicname='" + sPicname + '\''
                + ", sItemname='" + sItemname + '\'' + ", sItemvalue='" + sItemvalue + '\''
                + ", sUnitname='" + sUnitname + '\'' + ", isLuxurious='" + isLuxurious + '\''
                + ", sScore='" + sScore + '\'' + ", sType='" + sType + '\'' + ", sSort='" + sSort
                + '\'' + ", sMark='" + sMark + '\'' + ", TypeDB='" + TypeDB + '\'' + ", level="
                + level + ", EffectId='" + EffectId + '\'' + ", EffNum='" + EffNum + '\''
                + ", GiftImg='" + GiftImg + '\'' + ", index=" + index + ", platid='" + platid
                + '\'' + ", NameAll=" + NameAll + ", brushMobLevel='" + brushMobLevel + '\''
                + ", PhoneSortID='" + PhoneSortID + '\'' + ", PhoneType='" + PhoneType + '\''
                + ", draw='" + draw + '\'' + ", drawGift='" + drawGift + '\'' + ", nJsonLen="
                + nJsonLen + ", ShowPos=" + ShowPos + ", SvgaUrl='" + SvgaUrl + '\''
                + ", isPlaySVGA=" + isPlaySVGA + ", SvgaAudio='" + SvgaAudio + '\''
                + ", rootUrl='" + rootUrl + '\'' + ", webp='" + webp + '\'' + ", GuradType="
                + GuradType + ", isKissGift=" + isKissGift + '}';
    }

    /**
     * Element type for NameAll, filled by Gson with an id and a name per entry.
     */
    public class GiftNames implements Serializable {

        private static final long serialVersionUID = 2389402015402216111L;

        public int id;
        public String name;

    }

}
