/*
 * Converts pixels back to dp with rounding, and strips a window's background and padding so its
 * content fills the window edge to edge.
 */
package happy.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * 像素换算和窗口尺寸工具（dp 转 px 见 DeviceInfo.dpToPx，屏幕宽高见 ScreenUtil）
 */
public class DensityUtil {

    /**
     * px 转 dp，四舍五入
     */
    public static int pxToDp(Context context, int pxValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest, e.g. 100px at density 2.75 gives 36.36
        // + 0.5 = 36.86, which becomes 36.
        return (int) (pxValue / density + 0.5f);
    }

    /**
     * 去掉窗口背景和内边距，让内容铺满整个窗口
     */
    public static void setupWindow(Window window) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
    }
}
