/*
 * One user effect of a given item type, with its SVGA animation and audio file names and a level
 * range taken from SNum and ENum. The JSON constructor uses optInt and optString, so absent keys
 * become 0 and empty strings instead of errors. The two-int constructor fills only itemType and
 * itemIdX and leaves the names and file fields null.
 */
package happy.entity;


import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户特效
 */

public class UserEffect implements Serializable {
    private static final long serialVersionUID = 2360181110666884284L;
    public int index; //index
    /**
     * 1:挂件特效 2:礼物特效
     **/
    public int itemType;
    /**
     * id 礼物或者特效的id
     **/
    public int itemIdX;
    public String itemName;
    public int startLevel; //开始等级
    public int endLevel; //结束等级
    public String SvgaUrl;
    public String SvgaAudio;

    public UserEffect() {

    }

    public UserEffect(JSONObject jsonObject) {
        index = jsonObject.optInt("index");
        itemType = jsonObject.optInt("ItemType");
        itemIdX = jsonObject.optInt("ItemIdX");
        itemName = jsonObject.optString("itemname");
        startLevel = jsonObject.optInt("SNum");
        endLevel = jsonObject.optInt("ENum");
        SvgaUrl = jsonObject.optString("SvgaUrl");
        SvgaAudio = jsonObject.optString("SvgaAudio");
    }


    public UserEffect(int effectSubtype, int effectLevel) {
        this.itemType = effectSubtype;
        this.itemIdX = effectLevel;
    }

    @Override
    public String toString() {
        // SvgaUrl and SvgaAudio are not included in this text.
        return "UserEffect{" +
                "index=" + index +
                ", itemType=" + itemType +
                ", itemIdX=" + itemIdX +
                ", itemName='" + itemName + '\'' +
                ", startLevel=" + startLevel +
                ", endLevel=" + endLevel +
                '}';
    }
}
