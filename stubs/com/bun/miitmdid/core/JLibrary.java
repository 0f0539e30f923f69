/*
 * Stand-in for com.bun.miitmdid.core.JLibrary of the MSA (MIIT) OAID SDK, which no registry
 * serves. In the SDK it loads the native library before the first MdidSdkHelper call; the stand-in
 * has no native part, so there is nothing to load.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
