/*
 * Stand-in for com.tencent.rtmp.ITXLivePushListener of the Tencent LiteAV SDK
 * (LiteAVSDK_Professional), whose native pusher cannot load here.
 */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {

    /** event is a push event code (TXLiveConstants.PUSH_*); the bundle holds "EVT_MSG". */
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
