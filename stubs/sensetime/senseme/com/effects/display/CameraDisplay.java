/*
 * Stand-in for the camera display of the SenseTime effects SDK demo code
 * (sensetime.senseme.com.effects.display; decompiled as a_2), which no registry serves: it shows
 * the camera in a GLSurfaceView with beauty, filter and sticker effects applied and hands each
 * processed texture to a listener. Only the members the app calls (BeautyVideoRenderer,
 * LiveStreamer).
 *
 * Devices and renderers are not rebuilt here: no camera is opened and nothing is drawn, so no
 * texture is ever reported. The effect settings are kept (and can be read back), and they change
 * nothing in a frame: frames would pass through unchanged.
 */
package sensetime.senseme.com.effects.display;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class CameraDisplay {

    /** Receives each processed frame, as a GL texture id, on the GL thread. */
    public interface OnTextureReadyListener {
        void onTextureReady(int textureId);
    }

    private GLSurfaceView surfaceView;
    private final int frameWidth;
    private final int frameHeight;

    private OnTextureReadyListener textureListener;
    private Handler handler;
    private boolean beautifyEnabled;
    private boolean filterEnabled;
    private boolean stickerEnabled;
    private final Map<Integer, Float> beautyParams = new HashMap<>();
    private String filterStyle;
    private String sticker;
    private boolean frontCamera = true;
    private boolean flashOn;
    private boolean resumed;

    /**
     * @param sizeListener   not used here (the app passes null)
     * @param sharedContext  not used here (the app passes null)
     * @param frameWidth     width of the frames handed on
     * @param frameHeight    height of the frames handed on
     * @param cameraWidth    camera preview width (landscape)
     * @param cameraHeight   camera preview height
     * @param bitrate        kbps of the encoded stream
     * @param frameRate      frames per second
     */
    public CameraDisplay(Context context, Object sizeListener, GLSurfaceView surfaceView, Object sharedContext,
                         int frameWidth, int frameHeight, int cameraWidth, int cameraHeight, int bitrate,
                         int frameRate) {
        this.surfaceView = surfaceView;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public void setTextureListener(OnTextureReadyListener listener) {
        this.textureListener = listener;
    }

    /** Handler on which the display posts its messages for the UI. */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void enableBeautify(boolean enabled) {
        beautifyEnabled = enabled;
    }

    public void enableFilter(boolean enabled) {
        filterEnabled = enabled;
    }

    public void enableSticker(boolean enabled) {
        stickerEnabled = enabled;
    }

    /** @param type one of Constants.beautyTypes */
    public void setBeautyParam(int type, float value) {
        beautyParams.put(type, value);
    }

    /** The value last set for a beauty type; null if none was. */
    public Float getBeautyParam(int type) {
        return beautyParams.get(type);
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    /** @param style path of the filter model; null for none */
    public void setFilterStyle(String style) {
        filterStyle = style;
    }

    /** @param sticker path or url of the sticker; null or empty for none */
    public void setShowSticker(String sticker) {
        this.sticker = sticker;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void setFlashOn(boolean on) {
        flashOn = on;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    /** Lets go of the camera. */
    public void releaseCamera() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        textureListener = null;
        handler = null;
        surfaceView = null;
    }
}
