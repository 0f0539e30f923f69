/*
 * Reads id, name and photo from JSON once at construction and keeps a selection flag that only
 * setSelect changes.
 */
package happy.entity;

import org.json.JSONObject;

/**
 * 周星礼物。select 是列表中的选中状态。
 */
public class WeekStarInfo {
    private int id;
    private String name;
    private String photo;
    private boolean select;

    /**
     * select is not read from JSON, so it always starts false. Missing keys give id 0 and an empty
     * name and photo.
     */
    public WeekStarInfo(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        photo = json.optString("photo");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
