/*
 * Stand-in for org.cocos2dx.lib.Cocos2dxHelper of the Cocos2d-x engine, which no registry serves
 * and whose native engine cannot load here. Only getActivity (the activity the engine was set up
 * with), and init, by which the stand-in Cocos2dxUtils records it.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {

    private static Activity activity;

    public static void init(Activity activity) {
        Cocos2dxHelper.activity = activity;
    }

    public static Activity getActivity() {
        return activity;
    }
}
