/*
 * Read-only bean: no setters, so values arrive only by deserialization into the private fields.
 */
package happy.entity;

import java.util.List;

/**
 * 手绘礼物模板（assets/gift_position.json 的一项），坐标是画布宽高的比例。
 */
public class GiftPosition {
    private List<LocationBean> location;

    public List<LocationBean> getLocation() {
        return location;
    }

    public static class LocationBean {
        /**
         * x and y are fractions, so multiply by the canvas size: x 0.5 on a 400-wide canvas is
         * 200.
         */
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }
}
