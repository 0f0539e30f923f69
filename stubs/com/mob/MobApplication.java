/*
 * Stand-in for com.mob.MobApplication of the MobSDK / ShareSDK (com.mob.sdk), which no registry
 * serves. The app's Application class extends it. It only hands the application to MobSDK when
 * the process starts, so the other ShareSDK stand-ins can reach a Context.
 */
package com.mob;

import android.app.Application;

public class MobApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MobSDK.init(this);
    }
}
