/*
 * Stand-in for com.tencent.android.tpush.XGPushBaseReceiver of Tencent XG push (TPNS), which no
 * registry serves: the broadcast receiver the app subclasses to get push events. onReceive turns
 * an intent into the matching callback; the stand-in push service sends none by itself, so the
 * intents come from whoever hands them over (a test, or a broadcast):
 *   action com.tencent.android.tpush.action.PUSH_MESSAGE          -> onTextMessage
 *          com.tencent.android.tpush.action.NOTIFICATION_SHOWED   -> onNotifactionShowedResult
 *          com.tencent.android.tpush.action.NOTIFICATION_CLICKED  -> onNotifactionClickedResult
 *          com.tencent.android.tpush.action.REGISTER_RESULT       -> onRegisterResult
 *          com.tencent.android.tpush.action.UNREGISTER_RESULT     -> onUnregisterResult
 *          com.tencent.android.tpush.action.SET_TAG_RESULT        -> onSetTagResult
 *          com.tencent.android.tpush.action.DELETE_TAG_RESULT     -> onDeleteTagResult
 *   extras "title", "content", "custom_content" (String), "action_type" (int), "token" (String),
 *          "tag" (String), "error_code" (int, 0 = success).
 * Other actions are ignored.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    private static final String ACTION_PREFIX = "com.tencent.android.tpush.action.";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null || !action.startsWith(ACTION_PREFIX)) {
            return;
        }
        int errorCode = intent.getIntExtra("error_code", 0);
        switch (action.substring(ACTION_PREFIX.length())) {
            case "PUSH_MESSAGE":
                onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"),
                        intent.getStringExtra("content"), intent.getStringExtra("custom_content")));
                break;
            case "NOTIFICATION_SHOWED":
                onNotifactionShowedResult(context, new XGPushShowedResult(intent.getStringExtra("title"),
                        intent.getStringExtra("content"), intent.getIntExtra("action_type", 0)));
                break;
            case "NOTIFICATION_CLICKED":
                onNotifactionClickedResult(context, new XGPushClickedResult(intent.getStringExtra("title"),
                        intent.getStringExtra("content")));
                break;
            case "REGISTER_RESULT":
                onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra("token")));
                break;
            case "UNREGISTER_RESULT":
                onUnregisterResult(context, errorCode);
                break;
            case "SET_TAG_RESULT":
                onSetTagResult(context, errorCode, intent.getStringExtra("tag"));
                break;
            case "DELETE_TAG_RESULT":
                onDeleteTagResult(context, errorCode, intent.getStringExtra("tag"));
                break;
            default:
                break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
