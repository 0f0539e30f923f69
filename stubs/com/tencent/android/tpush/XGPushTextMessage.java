/*
 * Stand-in for com.tencent.android.tpush.XGPushTextMessage of Tencent XG push (TPNS), which no
 * registry serves: a pass-through (non-notification) push message.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {
    private final String title;
    private final String content;
    private final String customContent;

    XGPushTextMessage(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }
}
