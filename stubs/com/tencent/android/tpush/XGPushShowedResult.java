/*
 * Stand-in for com.tencent.android.tpush.XGPushShowedResult of Tencent XG push (TPNS), which no
 * registry serves: a push notification that arrived, with its title, text and action type.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {
    private final String title;
    private final String content;
    private final int notificationActionType;

    XGPushShowedResult(String title, String content, int notificationActionType) {
        this.title = title;
        this.content = content;
        this.notificationActionType = notificationActionType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }
}
