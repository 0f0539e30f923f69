/*
 * Stand-in for com.tencent.rtmp.TXLivePusher of the Tencent LiteAV SDK (LiteAVSDK_Professional),
 * whose native pusher cannot load here. Only the members the app calls (VideoTxPushFragment,
 * LiveStreamer).
 *
 * No camera is opened and nothing is sent. startPusher accepts an rtmp:// url and reports, on the
 * main thread, that the connection is up and the push began (PUSH_EVT_CONNECT_SUCC,
 * PUSH_EVT_PUSH_BEGIN). Frames handed over in custom capture mode are accepted while pushing.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ITXLivePushListener listener;
    private TXLivePushConfig config = new TXLivePushConfig();
    private TXCloudVideoView previewView;
    private boolean pushing;
    private boolean paused;

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        previewView = view;
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        previewView = null;
    }

    public void setBeautyFilter(int style, int beautyLevel, int whiteningLevel, int ruddyLevel) {
    }

    /** @return 0, or -1 when url is not an rtmp:// url */
    public int startPusher(String url) {
        if (url == null || !url.startsWith("rtmp://")) return -1;
        mainHandler.removeCallbacksAndMessages(null);
        pushing = true;
        paused = false;
        report(TXLiveConstants.PUSH_EVT_CONNECT_SUCC, "connected: " + url);
        report(TXLiveConstants.PUSH_EVT_PUSH_BEGIN, "push begin: " + url);
        return 0;
    }

    public void stopPusher() {
        mainHandler.removeCallbacksAndMessages(null);
        pushing = false;
        paused = false;
    }

    public void pausePusher() {
        paused = true;
    }

    public void resumePusher() {
        paused = false;
    }

    public boolean isPushing() {
        return pushing;
    }

    public void switchCamera() {
        config.frontCamera = !config.frontCamera;
    }

    /** @return false: there is no camera, so no flash, here */
    public boolean turnOnFlashLight(boolean enable) {
        return false;
    }

    /**
     * A frame in custom capture mode (TXLiveConstants.CUSTOM_MODE_VIDEO_CAPTURE).
     *
     * @return 0 when taken, -1 when not pushing, paused or not in custom capture mode
     */
    public int sendCustomVideoTexture(int textureId, int width, int height) {
        if (!pushing || paused || config.customModeType != TXLiveConstants.CUSTOM_MODE_VIDEO_CAPTURE) return -1;
        return 0;
    }

    private void report(int event, String message) {
        mainHandler.post(() -> {
            ITXLivePushListener l = listener;
            if (pushing && l != null) {
                Bundle param = new Bundle();
                param.putString(TXLiveConstants.EVT_MSG, message);
                l.onPushEvent(event, param);
            }
        });
    }
}
