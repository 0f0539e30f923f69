/*
 * Stand-in for com.tencent.android.tpush.XGPushClickedResult of Tencent XG push (TPNS), which no
 * registry serves: a push notification the user tapped.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final String title;
    private final String content;

    XGPushClickedResult(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
