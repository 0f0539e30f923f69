/*
 * Stand-in for com.tencent.rtmp.TXLivePlayConfig of the Tencent LiteAV SDK
 * (LiteAVSDK_Professional): player cache and echo-cancellation settings. Only the setters the app
 * calls; the values are kept.
 */
package com.tencent.rtmp;

public class TXLivePlayConfig {
    boolean autoAdjustCacheTime;
    float minAutoAdjustCacheTime;
    float maxAutoAdjustCacheTime;
    boolean aecEnabled;

    public void setAutoAdjustCacheTime(boolean enabled) {
        autoAdjustCacheTime = enabled;
    }

    public void setMinAutoAdjustCacheTime(float seconds) {
        minAutoAdjustCacheTime = seconds;
    }

    public void setMaxAutoAdjustCacheTime(float seconds) {
        maxAutoAdjustCacheTime = seconds;
    }

    public void enableAEC(boolean enabled) {
        aecEnabled = enabled;
    }
}
