/*
 * Stand-in for rxhttp.wrapper.utils.LogUtil of the RxHttp library
 * (com.github.liujingxing.rxhttp), which no registry serves. Logs responses when RxHttp.init
 * turned debug on.
 */
package rxhttp.wrapper.utils;

import android.util.Log;

import okhttp3.Response;

public class LogUtil {

    private static boolean debug;

    public static void setDebug(boolean debug) {
        LogUtil.debug = debug;
    }

    /** result may be null when the body has not been read yet. */
    public static void log(Response response, boolean onResultDecoder, String result) {
        if (!debug) return;
        String body = result == null ? "" : (onResultDecoder ? "\n(decoded) " : "\n") + result;
        Log.d("RxHttp", "<-- " + response.code() + " " + response.request().url() + body);
    }
}
