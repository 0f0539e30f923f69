/*
 * Wraps a legacy android.hardware.Camera. openCamera releases any earlier camera, opens the
 * requested id on a new HandlerThread while the caller waits, then reads its CameraInfo and
 * applies focus, flash and size settings. All methods share the camera, cameraInfo, cameraThread
 * and the opened and openFailed flags. The preview, flash and size calls return quietly while no
 * camera is held.
 */
package app.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.tiange.magicfilter.camera.CameraSizeHelper;

import java.io.IOException;
import java.util.List;

import sensetime.senseme.com.effects.utils.LogUtils;

public class CameraProxy {
    private Camera camera;
    private Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private boolean opened = false;
    private boolean openFailed = false;
    private HandlerThread cameraThread;

    /**
     * Continuous-picture focus and flash off are set only when the device lists them. Flash modes
     * are null-checked because a camera without flash reports no list.
     */
    private void configureParameters() {
        Camera.Parameters parameters = camera.getParameters();
        LogUtils.debug("CameraProxy", "parameters: " + parameters.flatten());
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }

        // CameraSizeHelper picks the preview size and the picture size from their supported lists
        // against a 1280x720 target. Both are then written in a single setParameters call.
        Camera.Size bestSize = CameraSizeHelper.getBestSize(
                parameters.getSupportedPreviewSizes(),
                1280,720);
        parameters.setPreviewSize(bestSize.width, bestSize.height);
        Camera.Size bestPictureSize = CameraSizeHelper.getBestSize(
                parameters.getSupportedPictureSizes(),
                1280,720);
        parameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);
        camera.setParameters(parameters);
        parameters.getMaxExposureCompensation();
        parameters.getMinExposureCompensation();
    }

    public Camera getCamera() {
        return camera;
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public int getCameraOrientation() {
        if (cameraInfo == null) {
            return 0;
        }
        return cameraInfo.orientation;
    }

    public Camera.Parameters getParameters() {
        return camera.getParameters();
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isFrontFacing() {
        if (cameraInfo == null) {
            return false;
        }
        return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * True when the sensor is mounted at 90 or 270 degrees, so frame width and height run across
     * the display's natural orientation. For example, a 1280x720 frame fills a 720x1280 portrait
     * view.
     */
    public boolean isOrientationSwapped() {
        if (cameraInfo == null) {
            return false;
        }
        return (cameraInfo.orientation == 90 || cameraInfo.orientation == 270);
    }


    /**
     * Clears the preview callback before stopping and releasing, so no frame reaches it
     * afterwards. Nulls camera so the next acquireCamera opens anew, and quits the opener thread.
     */
    public void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (cameraThread != null) {
            cameraThread.quit();
            cameraThread = null;
        }
        opened = false;
    }

    // Opens the camera on a separate handler thread and blocks until it is done
    public Camera acquireCamera(int camera) {
        // An existing camera is returned as is. openCamera releases first, so it always reaches
        // the open path.
        if (this.camera == null) {
            CameraHandlerThread cht = new CameraHandlerThread(camera, "camera thread");
            cameraThread = cht;
            // wait() needs this monitor. wakeUp synchronizes on the same object, so its notify
            // cannot run until wait has released the lock, and the wake-up is not missed.
            synchronized (cht) {
                cht.openAndWait();
            }
        }
        return this.camera;
    }

    private class CameraHandlerThread extends HandlerThread {
        private Handler handler;
        private int cameraId;

        /**
         * start() must come before getLooper(), which only returns a looper for a running thread.
         * The Handler then runs posted work on this thread.
         */
        public CameraHandlerThread(int cameraId, String name) {
            super(name);
            start();
            this.cameraId = cameraId;
            handler = new Handler(getLooper());
        }

        private void openCameraInThread() {
            try {
                // Opening here ties the camera's callbacks to this thread's looper. On failure
                // camera stays null.
                camera = Camera.open(cameraId);
            } catch (Exception e) {
                Log.d("CameraHandlerThread", "camera is not available");
            }
        }

        public void openAndWait() {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    CameraHandlerThread.this.openCameraInThread();
                    CameraHandlerThread.this.wakeUp();
                }
            };

            handler.post(runnable);

            try {
                // If interrupted, this returns without waiting for the open, and camera may still
                // be null.
                wait();
            } catch (InterruptedException e) {
                Log.w("CameraHandlerThread", "wait was interrupted");
            }
        }

        synchronized void wakeUp() {
            notify();
        }
    }

    public void openCamera(int cameraId) {
        try {
            releaseCamera();
            camera = acquireCamera(cameraId);
            // When the open failed, camera is null and this call throws, landing in the catch with
            // openFailed set.
            camera.getParameters();
            Camera.getCameraInfo(cameraId, cameraInfo);
            configureParameters();
            opened = true;
            openFailed = false;
        } catch (Exception e) {
            openFailed = true;
            camera = null;
            LogUtils.error("CameraProxy", "openCamera fail msg="+e.getMessage());
        }

    }

    public void startPreview(@NonNull SurfaceTexture surfaceTexture, Camera.PreviewCallback previewCallback) {
        try {
            if (camera == null) {
                return;
            }
            // An IOException from setPreviewTexture skips startPreview and is only printed.
            camera.setPreviewTexture(surfaceTexture);
            if (previewCallback != null) {
                camera.setPreviewCallback(previewCallback);
            }
            camera.startPreview();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void setFlashOn(boolean bFlash) {
        if (camera == null) {
            return;
        }

        Camera.Parameters p = camera.getParameters();
        if (null == p) {
            return;
        }
        List<String> flashModes= p.getSupportedFlashModes();
        if (flashModes==null){
            return;
        }
        String flashMode = p.getFlashMode();
        String newMode = flashModeName(bFlash);
        // Writes only when the target mode differs from the current one and is supported. For
        // example, true with mode off and torch listed sets torch, while a camera without torch is
        // left as it is.
        if (!newMode.equals(flashMode)&&flashModes.contains(newMode)){
            p.setFlashMode(newMode);
            camera.setParameters(p);
        }
    }

    public void setPreviewSize(int pWidth, int pHeight) {
        if (camera == null) {
            return;
        }

        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(pWidth, pHeight);

        if (camera == null) {
            return;
        }
        camera.setParameters(p);
    }


    /**
     * A failed openCamera sets this and a successful one clears it. releaseCamera does not reset
     * it.
     */
    public boolean hasOpenFailed() {
        return openFailed;
    }


    public String flashModeName(boolean bFlash) {
        return bFlash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
    }

}
