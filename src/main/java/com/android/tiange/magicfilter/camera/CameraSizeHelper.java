/*
 * Chooses one of the camera's supported sizes for a requested width and height by scanning the
 * list once and keeping the best candidate so far; a size replaces it on a closer aspect ratio, or
 * on an equal ratio with a closer area.
 */
package com.android.tiange.magicfilter.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * 摄像头尺寸选择
 */
public class CameraSizeHelper {

    /**
     * 从支持的尺寸中选出最接近 width x height 的一个：宽高比最接近者优先，比例相同时取面积最接近者。
     */
    public static Camera.Size getBestSize(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = null;
        double bestRatioDiff = Double.MAX_VALUE;
        long bestAreaDiff = Long.MAX_VALUE;
        // An empty list, or a zero height (infinite ratio, so no difference beats the start
        // value), leaves best null.
        double ratio = (double) width / height;
        for (Camera.Size size : sizes) {
            double ratioDiff = Math.abs((double) size.width / size.height - ratio);
            // Areas are computed in long so large sizes cannot overflow int.
            long areaDiff = Math.abs((long) size.width * size.height - (long) width * height);
            // For a 1280x720 request, 1920x1080 (ratio difference 0) beats 640x480 even though its
            // area is farther off.
            if (ratioDiff < bestRatioDiff || (ratioDiff == bestRatioDiff && areaDiff < bestAreaDiff)) {
                best = size;
                bestRatioDiff = ratioDiff;
                bestAreaDiff = areaDiff;
            }
        }
        return best;
    }
}
