/*
 * Stand-in for the log helper of the SenseTime effects SDK demo code
 * (sensetime.senseme.com.effects.utils; the decompiled app also calls it as c_2), which no registry
 * serves. Only the members the app calls; they write to android.util.Log.
 */
package sensetime.senseme.com.effects.utils;

import android.util.Log;

public class LogUtils {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
