/*
 * Stand-in for com.tencent.android.tpush.XGPushConfig of Tencent XG push (TPNS), which no registry
 * serves. enableDebug switches the stand-in's logcat output on or off.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static volatile boolean debug;

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }
}
