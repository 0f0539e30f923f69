/*
 * Three constructors cover one server form (text, image address, link) and two local forms (text
 * or text resource id, each with an image resource id); anything a constructor leaves out stays 0
 * or null.
 */
package happy.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 更多菜单的一项。本地项用 ImageID（图片资源）和 T_Name_id（文字资源）或 T_Name；
 * 服务端项（ID -1）带 name、img、link。
 */
public class MoreItemEntity {
    public int ID;
    public int ImageID;
    /**
     * Gson fills ImageStr from the JSON key img and T_Name from name, not from the field names.
     */
    @SerializedName("img")
    public String ImageStr;
    @SerializedName("name")
    public String T_Name;
    /**
     * Stays 0 when the text is given as a string.
     */
    public int T_Name_id;
    public String link;

    public MoreItemEntity(int ID, String T_Name, String ImageStr, String link) {
        this.ID = ID;
        this.T_Name = T_Name;
        this.ImageStr = ImageStr;
        this.link = link;
    }

    public MoreItemEntity(int ID, String T_Name, int ImageID) {
        this.ID = ID;
        this.T_Name = T_Name;
        this.ImageID = ImageID;
    }

    public MoreItemEntity(int ID, int T_Name_id, int ImageID) {
        this.ID = ID;
        this.T_Name_id = T_Name_id;
        this.ImageID = ImageID;
    }
}
