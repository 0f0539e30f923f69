/*
 * Stand-in for com.mob.MobSDK of the MobSDK (com.mob.sdk), which no registry serves. It keeps the
 * application context that MobApplication hands over; com.mob.tools.utils.Strings reads it.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
