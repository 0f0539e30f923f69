/*
 * Stand-in for com.mob.tools.utils.Strings of the MobSDK (com.mob.sdk), which no registry serves.
 * Only getString(resId): it reads the string from the application context that MobSDK keeps.
 */
package com.mob.tools.utils;

import com.mob.MobSDK;

public class Strings {

    public static String getString(int resId) {
        return MobSDK.getContext().getString(resId);
    }
}
