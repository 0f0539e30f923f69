/*
 * Renders the local camera through an effects CameraDisplay into a GLSurfaceView and feeds each
 * processed texture to Agora as a custom video source. Construction builds the view and display
 * and resumes the display. Each onResume then registers a new video source and a no-op local
 * renderer on the engine. The source's callbacks store the frame consumer and toggle running, and
 * the texture listener forwards frames only while running is true. onPause pauses the display,
 * close also releases the camera, and onDestroy destroys it.
 */
package happy.video;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import happy.dialog.beauty.BeautyFilters;
import happy.dialog.beauty.convert.STBeautyConvertAdapter;
import happy.util.EmptyUtils;
import happy.util.LogUtil;
import happy.video.engine.EngineAdapterFractory;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSink;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.mediaio.MediaIO;

import java.nio.ByteBuffer;

import sensetime.senseme.com.effects.display.CameraDisplay;
import sensetime.senseme.com.effects.utils.Constants;

/**
 * 本地视频流 render
 */
public class BeautyVideoRenderer {

    private static final String TAG = "happy.video.g";
    private Activity activity;

    private EngineAdapterFractory engineAdapter;
    private AspectFrameLayout frameLayout;

    private CameraDisplay effectDisplay;
    private GLSurfaceView surfaceView;

    /**
     * Defaults used by the three-argument constructor; the five-argument one overwrites them
     * before setupDisplay reads them.
     */
    private int videoWidth = 360;
    private int videoHeight = 640;

    public BeautyVideoRenderer(Activity activity, EngineAdapterFractory engineAdapter,
                               AspectFrameLayout frameLayout, int videoWidth,
                               int videoHeight) {
        this.activity = activity;
        this.engineAdapter = engineAdapter;
        this.frameLayout = frameLayout;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;

        setupDisplay();
    }

    public BeautyVideoRenderer(@NonNull Activity activity, @NonNull EngineAdapterFractory engineAdapter,
                               @NonNull AspectFrameLayout frameLayout) {
        this.activity = activity;
        this.engineAdapter = engineAdapter;
        this.frameLayout = frameLayout;

        setupDisplay();
    }

    private void setupDisplay() {
        surfaceView = new GLSurfaceView(activity);
        // The GL view is added to fill the given layout, so the preview appears wherever that
        // layout sits.
        frameLayout.addView(surfaceView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The width and height are passed both as given and swapped, so changing the defaults or
        // constructor arguments changes both pairs.
        effectDisplay = new CameraDisplay(activity, null, surfaceView, null, videoWidth, videoHeight, videoHeight, videoWidth, 800, 15);

        CameraDisplay recorder = effectDisplay;
        // Identity 4x4 transform sent with every texture frame, so each frame is passed on
        // untransformed.
        float[] mtx = new float[]{
                1.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f
        };
        // 处理后的纹理交给 Agora 的自定义视频源
        recorder.setTextureListener(texture -> {
            // Frames are forwarded only between the source's onStart and its onStop or onDispose;
            // those produced at other times are dropped.
            if (running) {
                // The size comes from the effect display, the rotation from the engine adapter,
                // and the timestamp is wall-clock milliseconds at delivery.
                frameConsumer.consumeTextureFrame(texture, MediaIO.PixelFormat.TEXTURE_2D.intValue(), effectDisplay.getFrameWidth(), effectDisplay.getFrameHeight(), engineAdapter.getRotateAngle(), System.currentTimeMillis(), mtx);
            }
        });
        // The no-argument Handler binds to the calling thread's Looper, so the constructors must
        // run on a thread that has one, such as the main thread.
        effectDisplay.setHandler(new Handler());
        effectDisplay.enableBeautify(true);
        effectDisplay.enableFilter(true);
        // The display is resumed once during construction; a later onResume resumes it again and
        // also registers the video source.
        effectDisplay.onResume();
    }

    public CameraDisplay getEffectDisplay() {
        return effectDisplay;
    }

    public void onDestroy() {
        if (effectDisplay != null) {
            effectDisplay.onDestroy();
        }
    }

    public void onPause() {
        LogUtil.debug(TAG, "onPause");
        if (effectDisplay != null) {
            effectDisplay.onPause();
        }
    }

    public void onResume() {
        LogUtil.debug(TAG, "onResume");
        if (effectDisplay != null) {
            effectDisplay.onResume();
        }
        // Runs on every resume, so each resume hands the engine a freshly built source and
        // renderer.
        setConfig();
    }

    public void close() {
        LogUtil.debug(TAG, "close");
        // Pauses first, then drops the view reference and releases the camera; effectDisplay
        // itself is kept and torn down only by onDestroy.
        onPause();
        surfaceView = null;

        if (effectDisplay != null) {
            effectDisplay.releaseCamera();
        }
    }


    /**
     * Written by the engine's source callbacks and read in the texture listener, which may run on
     * different threads, hence volatile.
     */
    private volatile IVideoFrameConsumer frameConsumer;
    private volatile boolean running;

    private void setConfig() {
        LogUtil.debug(TAG, "setConfig");
        IVideoSource source = new IVideoSource() {
            @Override
            public boolean onInitialize(IVideoFrameConsumer consumer) {
                // Saved so the texture listener can push frames into it; the listener checks only
                // running, not this field.
                frameConsumer = consumer;
                return true;
            }

            @Override
            public boolean onStart() {
                LogUtil.debug(TAG, "IVideoSource onStart");
                running = true;
                return true;
            }

            @Override
            public void onStop() {
                LogUtil.debug(TAG, "IVideoSource onStop");
                running = false;
            }

            @Override
            public void onDispose() {
                LogUtil.debug(TAG, "IVideoSource onDispose");
                // onDispose clears running as well, so forwarding stops even if onStop was never
                // called.
                running = false;
            }

            @Override
            public int getBufferType() {
                // Declares texture buffers, matching the consumeTextureFrame calls the texture
                // listener makes.
                return MediaIO.BufferType.TEXTURE.intValue();
            }

        };

        //设置video source
        engineAdapter.getEngine().setVideoSource(source);

        //设置本地视频渲染
        engineAdapter.getEngine().setLocalVideoRenderer(new IVideoSink() {
            // Every method of this sink accepts and ignores its input, so frames the engine hands
            // to the local renderer are discarded and the visible preview comes only from the
            // GLSurfaceView.
            @Override
            public boolean onInitialize() {
                return true;
            }

            @Override
            public void onDispose() {
            }

            @Override
            public void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation,
                                              long timestamp) {
            }

            @Override
            public void consumeByteBufferFrame(ByteBuffer buffer, int format, int width, int height, int rotation,
                                               long timestamp) {
            }

            @Override
            public boolean onStart() {
                return true;
            }

            @Override
            public void onStop() {
            }

            @Override
            public int getBufferType() {
                return 0;
            }

            @Override
            public int getPixelFormat() {
                return 0;
            }

            @Override
            public void consumeTextureFrame(int texId, int format, int width, int height, int rotation, long ts,
                                            float[] matrix) {
            }

            @Override
            public long getEGLContextHandle() {
                return 0;
            }
        });
    }

    /**
     * 设置贴纸
     */
    public void setSticker(String stickerUrl) {
        // When EmptyUtils reports the URL empty, stickers are turned off, yet the URL is still
        // passed to setShowSticker below in either case.
        if (EmptyUtils.isEmpty(stickerUrl)) {
            effectDisplay.enableSticker(false);
        } else {
            if (effectDisplay != null) {
                effectDisplay.enableSticker(true);
            }
        }
        effectDisplay.setShowSticker(stickerUrl);
    }

    /**
     * 设置美颜美型
     */
    public void setBeauty(STBeautyConvertAdapter beautyAdapter) {
        // 肤色
        effectDisplay.setBeautyParam(Constants.beautyTypes[2], beautyAdapter.mFaceBeautyColorLevel);
        // 磨皮
        effectDisplay.setBeautyParam(Constants.beautyTypes[1], beautyAdapter.mFaceBeautyBlurLevel);
        // 美白
        effectDisplay.setBeautyParam(Constants.beautyTypes[0], beautyAdapter.mFaceBeautyRedLevel);
        // 瘦脸
        effectDisplay.setBeautyParam(Constants.beautyTypes[4], beautyAdapter.mFaceBeautyCheekThin);
        // 大眼
        effectDisplay.setBeautyParam(3, beautyAdapter.mFaceBeautyEnlargeEye);
        // 亮眼
        effectDisplay.setBeautyParam(Constants.beautyTypes[8], beautyAdapter.mFaceBeautyDrynessLevel);
        // 滤镜
        effectDisplay.setFilterStyle(BeautyFilters.getFilterName(activity, Integer.parseInt(beautyAdapter.getBeautyInfo().filterSetting)));
    }
}
