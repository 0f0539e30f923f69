package happy.entity;

import android.text.TextUtils;

import happy.util.Base642;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class RoomUserSimpleInfo {
    /**
     * userIdx
     **/
    public int uid;
    /**
     * 昵称
     **/
    public String nickname;
    //美分
    public int cutenumber;

    public int effectsubtype;
    /**
     * 特效id
     **/
    public int effectlevel;
    /**
     * 挂件等级
     **/
    public int effexttype;
    /**
     * 头像
     **/
    public String headurl;
    /**
     * 消费等级
     **/
    public int sependLevel;
    /**
     * 是否在麦
     **/
    public boolean isVoiceRoom;

    /**
     * 福利等级 或者会员等级
     **/
    public int cutelevel;

    /**
     * 我的靓号
     */
    public int cutecolor;


    public String nLineHead;
    public String nLineIdx;
    public int nLineType;
    /**
     * 基本等级
     **/
    public int baseLevel;
    /**
     * 对应身份证 0 ：官方、1 ：教官 ， 2 ：管理员 ， 3 ：主播 ， 4 ：观众
     */
    public int identification;

    /**
     * 禁言状态
     */
    public int talkStatus;

    /**
     * 打开打折弹框后需要穿进去的值
     */
    public int sale;

    public int nsdk;


    public RoomUserSimpleInfo(UserInfo userContrshow, UserEffect ueffecShow) {
        uid = Integer.valueOf(userContrshow.GetID());
        nickname = userContrshow.GetName();
        headurl = userContrshow.getM_sUserPhoto() == null ? "" : userContrshow.getM_sUserPhoto();
        if (!headurl.startsWith("http")) {
            headurl = "http://" + headurl;
        }
        sependLevel = userContrshow.getSependLevel();//消费等级
        // Stores the effect's item ID as cutelevel.
        cutelevel = ueffecShow.itemIdX;//挂件等级
        baseLevel = userContrshow.GetLevel();
    }

    public RoomUserSimpleInfo() {
    }

    public RoomUserSimpleInfo(String nLineHead) {
        this.nLineHead = nLineHead;
    }



    /**
     * Sets nothing unless useridx is present and not null. nameutf8 is decoded by Base642 and read
     * as UTF-8. useridx, nLevel and nleader go through Integer.parseInt on optString, so a missing
     * key yields "" and the resulting NumberFormatException leaves the constructor.
     */
    public RoomUserSimpleInfo(JSONObject itemData, boolean isvoiceroom) {
        if (itemData != null && !itemData.isNull("useridx")) {
            uid = Integer.parseInt(itemData.optString("useridx"));
            nickname = new String(Base642.decode(itemData.optString("nameutf8")), StandardCharsets.UTF_8);
            headurl = itemData.optString("Head");
            if (!headurl.startsWith("http")) {
                headurl = "http://" + headurl;
            }
            sependLevel = Integer.parseInt(itemData.optString("nLevel"));
            baseLevel = Integer.parseInt(itemData.optString("nleader"));//基本等级
            nLineType = itemData.optInt("nLineType");
            nLineIdx = itemData.optString("nLineIdx");
            nLineHead = itemData.optString("nLineHead");
            nsdk = itemData.optInt("nsdk");
        }
    }


    public RoomUserSimpleInfo(JSONObject itemData) {
        if (itemData != null && !itemData.isNull("userid")) {
            uid = itemData.optInt("userid");
            nickname = itemData.optString("nickName");
            headurl = itemData.optString("headImg");
            if (!headurl.startsWith("http")) {
                headurl = "http://" + headurl;
            }
            sependLevel = itemData.optInt("consumptionLevel");
            identification = itemData.optInt("userRole");
            cutelevel = itemData.optInt("NumberLevel");
            talkStatus = itemData.optInt("talkStatus");
            String cutecolorStr = itemData.optString("NumberColor");
            // Only six hex digits give an opaque colour, since subtracting 0x1000000 sets the top
            // byte to 0xFF. For example, "FF0000" is 16711680, minus 16777216 gives -65536, which
            // is 0xFFFF0000. An empty value, or one that cannot be parsed, leaves cutecolor at 0.
            if (!TextUtils.isEmpty(cutecolorStr)) {
                // 十六进制RGB转为不透明的ARGB颜色值
                try {
                    cutecolor = Integer.valueOf(cutecolorStr, 16) - 0x100 * 0x100 * 0x100;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            baseLevel = itemData.optInt("BaseLevel");
        }

    }
}
