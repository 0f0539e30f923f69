/*
 * Wraps a camera preview with beauty effects and an RTMP pusher, sending each processed frame as a
 * custom video texture. The constructor puts a GLSurfaceView in the container, hands it to
 * CameraDisplay, and routes every finished texture to onTexture. Callers must follow a fixed
 * order: startPreview, then startPush(url), then wait for STATUS_CONNECTED, then call
 * startPublish. Until startPublish sets the shared publishing flag, frames are dropped. A network
 * disconnect clears that flag, so the caller has to call restart and publish again after the next
 * STATUS_CONNECTED.
 */
package live.stream.push;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;

import sensetime.senseme.com.effects.display.CameraDisplay;
import sensetime.senseme.com.effects.utils.Constants;

/**
 * 主播推流：摄像头预览与美颜（CameraDisplay）放在给定的容器里，处理后的画面经 TXLivePusher 推到 RTMP 地址。
 * <p>
 * 流程：startPreview 打开预览；startPush(url) 开始连接，连上后回调 onRtmpStatus(STATUS_CONNECTED)；
 * 收到后调用 startPublish 才开始发送画面。
 */
public class LiveStreamer {

    private static final String TAG = "LiveStreamer";

    /** 推流无法开始（地址无效） */
    public static final int STATUS_LOAD_FAIL = 3;
    /** 已连上服务器，可以 startPublish */
    public static final int STATUS_CONNECTED = 4;
    /** 连接失败，正在重连 */
    public static final int STATUS_CONNECT_ERROR = 5;
    /** 连接已断开，需要 restart */
    public static final int STATUS_RESTART = 6;

    /**
     * Status callbacks come from the push listener, or from startPush on the caller's thread; the
     * code does not switch them to the main thread.
     */
    public interface StatusListener {
        /** 连接状态，STATUS_* 之一 */
        void onRtmpStatus(int status);

        /** 推流器的其他事件码（TXLiveConstants） */
        void onMediaStatus(int status);
    }

    private final FrameLayout container;
    private final GLSurfaceView surfaceView;
    private final CameraDisplay display;
    private final TXLivePushConfig pushConfig = new TXLivePushConfig();
    private final TXLivePusher pusher;
    private StatusListener statusListener;

    private String pushUrl;
    /**
     * This flag is written by the caller and by the push listener, and read on the GL thread in
     * onTexture, so it is volatile.
     */
    private volatile boolean publishing;

    private int userId;
    private String serverIp;
    private String channel;

    // 发送帧率统计
    private int frameCount;
    /**
     * The start of the current one-second counting window; it is 0 until the first successful
     * send.
     */
    private long countStart;
    private int frameRate;

    /**
     * @param width   画面宽
     * @param height  画面高
     * @param bitrate 码率 kbps
     * @param fps     帧率
     */
    public LiveStreamer(FragmentActivity activity, FrameLayout container, int width, int height, int bitrate,
                        int fps) {
        this.container = container;
        surfaceView = new GLSurfaceView(activity);
        container.addView(surfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // 摄像头是横向的，第二组尺寸高宽互换
        display = new CameraDisplay(activity, null, surfaceView, null, width, height, height, width, bitrate, fps);
        display.enableBeautify(true);
        display.enableFilter(true);
        display.setTextureListener(this::onTexture);

        // Custom video capture mode makes the pusher take frames from sendCustomVideoTexture
        // instead of opening its own camera.
        pushConfig.setCustomModeType(TXLiveConstants.CUSTOM_MODE_VIDEO_CAPTURE);
        pushConfig.setVideoBitrate(bitrate);
        pushConfig.setVideoFPS(fps);
        pusher = new TXLivePusher(activity);
        pusher.setConfig(pushConfig);
        // The pushListener field initializer has already run here, because field initializers run
        // before the constructor body even when they appear later in the class.
        pusher.setPushListener(pushListener);
    }

    /**
     * 记录推流身份，推流开始时写入日志。
     */
    public void init(int userId, String serverIp, String key, int mode, String channel) {
        // These values are only used in the startPush log line; key and mode are not stored.
        this.userId = userId;
        this.serverIp = serverIp;
        this.channel = channel;
    }

    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    public void startPreview() {
        display.onResume();
    }

    public void startPush(String url) {
        pushUrl = url;
        Log.i(TAG, "startPush " + url + " user " + userId + " server " + serverIp + " channel " + channel);
        // A non-zero return means the push could not even start, so STATUS_LOAD_FAIL is reported
        // at once and no connect event follows.
        if (pusher.startPusher(url) != 0) {
            notifyRtmpStatus(STATUS_LOAD_FAIL);
        }
    }

    /**
     * 开始发送画面
     */
    public void startPublish() {
        publishing = true;
    }

    /**
     * 停止后按原地址重新推流
     */
    public void restart() {
        // Clearing the flag first stops onTexture from sending during reconnection; frames resume
        // only after the caller calls startPublish again.
        publishing = false;
        pusher.stopPusher();
        startPush(pushUrl);
    }

    public void pausePush() {
        // The pusher is paused before the camera display, and resumePush restores them in the
        // reverse order.
        pusher.pausePusher();
        display.onPause();
    }

    public void resumePush() {
        display.onResume();
        pusher.resumePusher();
    }

    public void release() {
        publishing = false;
        pusher.stopPusher();
        // With the listener detached, late events from the stopped pusher no longer reach the
        // status listener.
        pusher.setPushListener(null);
        display.onDestroy();
        container.removeView(surfaceView);
    }

    public void switchCamera() {
        display.switchCamera();
    }

    public void setFlash(boolean on) {
        display.setFlashOn(on);
    }

    public void setFrameRate(int fps) {
        // The same config object given to the pusher is changed and set again; bitrate and capture
        // mode are kept.
        pushConfig.setVideoFPS(fps);
        pusher.setConfig(pushConfig);
    }

    /**
     * 最近一秒实际发送的帧数
     */
    public int getFrameRate() {
        // The result reads as 0 once no window has closed for over 2 s. For example, 25 frames
        // counted at t=1000 then publishing stopping gives 25 until t=3000, and 0 after that.
        return SystemClock.elapsedRealtime() - countStart > 2000 ? 0 : frameRate;
    }

    public void setFilter(String filter) {
        display.setFilterStyle(filter);
    }

    public void setSticker(String sticker) {
        display.setShowSticker(sticker);
    }

    public void setStickerEnabled(boolean enabled) {
        display.enableSticker(enabled);
    }

    /**
     * @param type Constants.beautyTypes 之一
     */
    public void setBeautyParam(int type, float value) {
        display.setBeautyParam(type, value);
    }

    public void setRedLevel(float level) {
        // Indices 0 to 5 of Constants.beautyTypes are used by the six setters here.
        display.setBeautyParam(Constants.beautyTypes[0], level);
    }

    public void setBlurLevel(float level) {
        display.setBeautyParam(Constants.beautyTypes[1], level);
    }

    public void setColorLevel(float level) {
        display.setBeautyParam(Constants.beautyTypes[2], level);
    }

    public void setEnlargeEye(float level) {
        display.setBeautyParam(Constants.beautyTypes[3], level);
    }

    public void setCheekThin(float level) {
        display.setBeautyParam(Constants.beautyTypes[4], level);
    }

    public void setSharpness(float level) {
        display.setBeautyParam(Constants.beautyTypes[5], level);
    }

    /** GL 线程：美颜处理后的一帧 */
    private void onTexture(int textureId) {
        // Runs on the GL thread for every rendered frame, but nothing is sent before startPublish.
        if (!publishing) return;
        // Only frames the pusher accepts (return 0) count toward the frame rate.
        if (pusher.sendCustomVideoTexture(textureId, display.getFrameWidth(), display.getFrameHeight()) == 0) {
            long now = SystemClock.elapsedRealtime();
            if (countStart == 0) countStart = now;
            frameCount++;
            // The frame that crosses 1000 ms still counts in the closing window. With frames every
            // 40 ms from t=0, the frames at 0, 40, …, 1000 give frameRate 26.
            if (now - countStart >= 1000) {
                frameRate = frameCount;
                frameCount = 0;
                countStart = now;
            }
        }
    }

    /**
     * A status raised before setStatusListener, or with no listener, is dropped.
     */
    private void notifyRtmpStatus(int status) {
        if (statusListener != null) statusListener.onRtmpStatus(status);
    }

    private final ITXLivePushListener pushListener = new ITXLivePushListener() {
        @Override
        public void onPushEvent(int event, Bundle param) {
            switch (event) {
                case TXLiveConstants.PUSH_EVT_CONNECT_SUCC:
                    notifyRtmpStatus(STATUS_CONNECTED);
                    break;
                case TXLiveConstants.PUSH_WARNING_RECONNECT:
                    notifyRtmpStatus(STATUS_CONNECT_ERROR);
                    break;
                // The pusher has given up, so sending stops and the caller is told to call
                // restart.
                case TXLiveConstants.PUSH_ERR_NET_DISCONNECT:
                    publishing = false;
                    notifyRtmpStatus(STATUS_RESTART);
                    break;
                default:
                    // Every other pusher event, including warnings and errors not listed above, is
                    // forwarded unchanged as a TXLiveConstants code.
                    if (statusListener != null) statusListener.onMediaStatus(event);
                    break;
            }
        }

        // Network statistics are ignored.
        @Override
        public void onNetStatus(Bundle status) {
        }
    };
}
