/*
 * Captures from the front camera and passes preview frames to an EncoderListener. start() adds a
 * full-size TextureView to the container; when its surface appears, openCamera starts the preview
 * and calls onReady. After startEncoding, each preview frame goes through onPreviewFrame, which
 * drops frames to hold frameRate and hands the rest to onFrame. Destroying the surface clears
 * encoding and releases the camera, so a later start() is needed to capture again.
 */
package happy.video;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.TextureView;
import android.widget.FrameLayout;

import app.camera.CameraProxy;

/**
 * 主播端摄像头采集：在给定的容器里预览前置摄像头，并把 NV21 画面按帧率交给 EncoderListener，
 * 由声网的自定义视频源（PKVideoFragment2）编码推出。
 */
public class CameraEncoder {

    public interface EncoderListener {
        /** 预览已开始，可以调用 startEncoding */
        void onReady();

        /** 一帧 NV21 画面，尺寸为构造时的宽高 */
        void onFrame(byte[] frame);

        void onEncodeStatus(int status);
    }

    /** 摄像头打开失败 */
    public static final int STATUS_CAMERA_FAILED = -1;

    private final Activity activity;
    private final FrameLayout container;
    private final int width;
    private final int height;
    private final EncoderListener listener;

    private final CameraProxy cameraProxy = new CameraProxy();
    /**
     * Frames per second passed to onFrame; zero or a negative value turns throttling off, because
     * the check in onPreviewFrame only runs when frameRate > 0.
     */
    private int frameRate = 15;
    /**
     * Volatile because startEncoding and the surface-destroyed callback write it while the preview
     * callback reads it.
     */
    private volatile boolean encoding;
    /**
     * Starts at 0, so the first frame passes as long as elapsedRealtime is already past one frame
     * interval.
     */
    private long lastFrameTime;

    /**
     * @param bitrate 目标码率（kbps）；画面交给引擎编码，这里不使用
     */
    public CameraEncoder(Activity activity, FrameLayout container, int width, int height, int bitrate,
                         EncoderListener listener) {
        this.activity = activity;
        this.container = container;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * 在容器中加入预览，预览画面就绪后打开摄像头；预览画面销毁时释放摄像头。
     */
    public void start() {
        TextureView preview = new TextureView(activity);
        preview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int w, int h) {
                openCamera(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int w, int h) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Encoding is cleared before the camera is released, so a late preview callback
                // returns early instead of passing a frame on. Returning true lets TextureView
                // release the SurfaceTexture itself.
                encoding = false;
                cameraProxy.releaseCamera();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        container.addView(preview, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 开始把画面交给 onFrame
     */
    public void startEncoding() {
        // Frames reach onFrame only after this call. If it is called before onReady, frames pass
        // as soon as the preview starts.
        encoding = true;
    }

    private void openCamera(SurfaceTexture surface) {
        cameraProxy.openCamera(frontCameraId());
        // On failure onReady is never called and no preview starts, so the listener sees only
        // STATUS_CAMERA_FAILED.
        if (cameraProxy.hasOpenFailed()) {
            listener.onEncodeStatus(STATUS_CAMERA_FAILED);
            return;
        }
        // 摄像头输出横向画面，宽高取长边 x 短边，字节数与 width x height 的 NV21 相同
        cameraProxy.setPreviewSize(Math.max(width, height), Math.min(width, height));
        cameraProxy.startPreview(surface, (data, camera) -> onPreviewFrame(data));
        listener.onReady();
    }

    private void onPreviewFrame(byte[] data) {
        if (!encoding) return;
        // 按帧率丢帧
        long now = SystemClock.elapsedRealtime();
        // Integer division gives the minimum gap. With 15 fps it is 1000 / 15 = 66 ms: a frame 30
        // ms after the last is dropped and one 70 ms after passes. Above 1000 fps the gap is 0 and
        // nothing is dropped.
        if (frameRate > 0 && now - lastFrameTime < 1000 / frameRate) return;
        lastFrameTime = now;
        listener.onFrame(data);
    }

    private int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < cameraProxy.getCameraCount(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return id;
        }
        // Falls back to camera 0 when no camera reports front-facing.
        return 0;
    }
}
