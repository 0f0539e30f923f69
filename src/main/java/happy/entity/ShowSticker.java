/*
 * Builds on Sticker from the same JSON object: super reads the shared keys first, then the
 * position and text are added.
 */
package happy.entity;

import org.json.JSONObject;

/**
 * 正在显示的贴纸：位置是屏幕宽高的比例，text 是文字贴纸的 Base64 文本。
 */
public class ShowSticker extends Sticker {
    public float origin_x;
    public float origin_y;
    public String text;

    public ShowSticker(JSONObject json) {
        super(json);
        // Missing positions default to 0, which is the top-left corner, and a missing text becomes
        // an empty string.
        origin_x = (float) json.optDouble("origin_x", 0);
        origin_y = (float) json.optDouble("origin_y", 0);
        text = json.optString("text");
    }
}
