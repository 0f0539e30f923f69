/*
 * Stand-in for com.tencent.rtmp.TXLivePushConfig of the Tencent LiteAV SDK
 * (LiteAVSDK_Professional): pusher settings. Only the setters the app calls; the values are kept.
 */
package com.tencent.rtmp;

public class TXLivePushConfig {
    boolean nearestIP = true;
    boolean touchFocus = true;
    boolean aecEnabled;
    boolean frontCamera = true;
    int customModeType;
    int videoBitrate;
    int videoFPS;

    public void enableNearestIP(boolean enabled) {
        nearestIP = enabled;
    }

    public void setTouchFocus(boolean enabled) {
        touchFocus = enabled;
    }

    public void enableAEC(boolean enabled) {
        aecEnabled = enabled;
    }

    public void setFrontCamera(boolean front) {
        frontCamera = front;
    }

    /** @param type 0, or TXLiveConstants.CUSTOM_MODE_VIDEO_CAPTURE */
    public void setCustomModeType(int type) {
        customModeType = type;
    }

    /** @param bitrate kbps */
    public void setVideoBitrate(int bitrate) {
        videoBitrate = bitrate;
    }

    public void setVideoFPS(int fps) {
        videoFPS = fps;
    }
}
