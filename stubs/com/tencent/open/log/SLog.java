/*
 * Stand-in for com.tencent.open.log.SLog of the QQ Open SDK (com.tencent.tauth:qqopensdk), which no
 * registry serves: the SDK's logger, writing to logcat.
 */
package com.tencent.open.log;

import android.util.Log;

public class SLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
