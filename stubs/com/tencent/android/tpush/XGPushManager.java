/*
 * Stand-in for com.tencent.android.tpush.XGPushManager of Tencent XG push (TPNS), which no registry
 * serves. There is no push service to register with, so registerPush reports onFail (no token) on
 * the main thread, and no message ever arrives by itself. Messages reach the app only when an
 * intent is handed to its XGPushBaseReceiver (see there).
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class XGPushManager {
    private static final int NO_PUSH_SERVICE = -1;

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        if (XGPushConfig.debug) {
            Log.d("XGPush", "registerPush: no push service in this build");
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(null, NO_PUSH_SERVICE, "no push service");
            }
        });
    }
}
