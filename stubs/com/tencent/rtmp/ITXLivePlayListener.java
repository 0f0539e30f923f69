/*
 * Stand-in for com.tencent.rtmp.ITXLivePlayListener of the Tencent LiteAV SDK
 * (LiteAVSDK_Professional), whose native player cannot load here.
 */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {

    /** event is a play event code (e.g. 2004 playback began); the bundle holds "EVT_MSG". */
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
