/*
 * Stand-in for com.tencent.connect.common.UIListenerManager of the QQ Open SDK
 * (com.tencent.tauth:qqopensdk), which no registry serves. In the SDK onActivityResult hands the
 * result of a QQ login screen to the listener; the stand-in's login starts no screen and answers
 * the listener directly, so there is never a result to hand over.
 */
package com.tencent.connect.common;

import android.content.Intent;

import com.tencent.tauth.IUiListener;

public class UIListenerManager {
    private static final UIListenerManager INSTANCE = new UIListenerManager();

    public static UIListenerManager getInstance() {
        return INSTANCE;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
