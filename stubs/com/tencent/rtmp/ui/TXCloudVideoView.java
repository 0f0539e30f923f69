/*
 * Stand-in for com.tencent.rtmp.ui.TXCloudVideoView of the Tencent LiteAV SDK
 * (LiteAVSDK_Professional): the view a player or pusher draws into. Renderers are not rebuilt
 * here, so it is a plain FrameLayout (its background shows) and the lifecycle calls have nothing
 * to pause or free.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
