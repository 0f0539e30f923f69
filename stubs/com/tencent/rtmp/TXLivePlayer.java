/*
 * Stand-in for com.tencent.rtmp.TXLivePlayer of the Tencent LiteAV SDK (LiteAVSDK_Professional),
 * whose native player cannot load here. Only the members the app calls (LivePlayerFragment,
 * VideoPlayFragment).
 *
 * Nothing is fetched or decoded. startPlay accepts a non-empty url and reports, on the main
 * thread, that playback began (TXLiveConstants.PLAY_EVT_PLAY_BEGIN, the event the app waits for).
 * pause/resume/stopPlay only change the state isPlaying reports.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener listener;
    private TXLivePlayConfig config;
    private TXCloudVideoView view;
    private int renderMode;
    private boolean started;
    private boolean paused;
    private boolean muted;

    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    /** @return 0, or -1 for an empty url */
    public int startPlay(String url, int type) {
        if (url == null || url.isEmpty()) return -1;
        mainHandler.removeCallbacksAndMessages(null);
        started = true;
        paused = false;
        mainHandler.post(() -> {
            ITXLivePlayListener l = listener;
            if (started && l != null) {
                Bundle param = new Bundle();
                param.putString(TXLiveConstants.EVT_MSG, "play begin: " + url);
                l.onPlayEvent(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, param);
            }
        });
        return 0;
    }

    public void stopPlay(boolean clearLastFrame) {
        mainHandler.removeCallbacksAndMessages(null);
        started = false;
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPlaying() {
        return started && !paused;
    }

    public void setMute(boolean mute) {
        muted = mute;
    }
}
