/*
 * Built from a JSONObject by copying nine keys into public fields of the same names, with no
 * checking of the values.
 */
package happy.entity;

import org.json.JSONObject;

/**
 * 动态贴纸。type 2 是文字贴纸，padding_* 是文字区域到贴纸边缘的距离。
 */
public class Sticker {
    public int id;
    public int type;
    public int width;
    public int height;
    public String img_url;
    public int padding_left;
    public int padding_top;
    public int padding_right;
    public int padding_bottom;

    public Sticker(JSONObject json) {
        // optInt and optString do not throw when a key is missing. A missing number becomes 0 and
        // a missing img_url becomes an empty string, so a partial object still builds a Sticker.
        id = json.optInt("id");
        type = json.optInt("type");
        width = json.optInt("width");
        height = json.optInt("height");
        img_url = json.optString("img_url");
        padding_left = json.optInt("padding_left");
        padding_top = json.optInt("padding_top");
        padding_right = json.optInt("padding_right");
        padding_bottom = json.optInt("padding_bottom");
    }
}
