/*
 * Reports the screen height and width in pixels, read from the display metrics of the given
 * Context's resources.
 */
package happy.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class ScreenUtil {
    /**
     * 获得屏幕高度
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        
        return dm.heightPixels;
    }
    /**
     * 获得屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        
        return dm.widthPixels;
    }
}
