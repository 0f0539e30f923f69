/*
 * Serializable bean with plain get and set only; the canvas width and height are stored as text,
 * so readers must parse them.
 */
package happy.entity;

import android.graphics.PointF;

import java.io.Serializable;
import java.util.List;

/**
 * 手绘礼物的排列：各点坐标和绘制时画布的宽高（字符串），以 JSON 收发。
 */
public class GiftArrayIndex implements Serializable {
    private List<PointF> location;
    /**
     * Text, not a number; drawHeight is the same, so parse both before scaling.
     */
    private String drawWidth;
    private String drawHeight;

    public List<PointF> getLocation() {
        return location;
    }

    public void setLocation(List<PointF> location) {
        this.location = location;
    }

    public String getDrawWidth() {
        return drawWidth;
    }

    public void setDrawWidth(String drawWidth) {
        this.drawWidth = drawWidth;
    }

    public String getDrawHeight() {
        return drawHeight;
    }

    public void setDrawHeight(String drawHeight) {
        this.drawHeight = drawHeight;
    }
}
