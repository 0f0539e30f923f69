package happy.util;

import android.content.res.Resources;

/**
 * 尺寸换算：PixValue.dip.valueOf(dp) 返回像素值。
 * dip 用屏幕密度初始化，不需要 Context，类加载时即可使用。
 */
public class PixValue {

    /**
     * dp 转 px
     */
    public static final PixValue dip = new PixValue(Resources.getSystem().getDisplayMetrics().density);

    private final float scale;

    private PixValue(float scale) {
        this.scale = scale;
    }

    /**
     * 四舍五入到整数像素，如密度 2.75 时 10dp 为 28px
     */
    public int valueOf(float value) {
        return Math.round(value * scale);
    }
}
