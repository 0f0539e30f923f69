/*
 * Ties a video fragment's playback or push stream to the fragment lifecycle, pausing it in onPause
 * and resuming it in onResume; subclasses supply the address, pause, resume and close, while the
 * background, camera and flash hooks do nothing unless overridden.
 */
package happy.ui.base;

import android.graphics.drawable.Drawable;

/**
 * 视频fragment（播放或推流），关联activity生命周期
 */
public abstract class BaseVideoFragment extends BaseFragment {

    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also runs on the first onResume, before any pause, so implementations must cope
        // with a resume that has no earlier pause.
        resumeVideo();
    }

    /**
     * 播放或推流的地址
     */
    public abstract void setVideoUrl(String url);

    /**
     * 暂停
     */
    public abstract void pauseVideo();

    /**
     * 恢复
     */
    public abstract void resumeVideo();

    /**
     * 关闭流
     */
    public abstract void close();

    /**
     * 视频背景
     */
    public void setBackground(Drawable background) {
    }

    /**
     * 切换相机
     */
    public void switchCamera(boolean fromFront) {
    }

    /**
     * 闪光灯
     */
    public void setFlashOn(boolean flashOn) {
    }
}
