/*
 * Stand-in for com.faceunity.wrapper.faceunity of the FaceUnity Nama SDK, which no registry serves
 * and whose native library cannot load here. Only the static calls the app makes
 * (com.android.zalveren.display.FaceRecognition).
 *
 * No face is tracked and nothing is drawn: items get handles but change nothing, and each frame
 * passes through (fuDualInputToTexture returns the input texture).
 */
package com.faceunity.wrapper;

import java.util.HashSet;
import java.util.Set;

public class faceunity {

    private static final Set<Integer> items = new HashSet<>();
    private static int nextItem = 1;

    public static void fuSetup(byte[] data, byte[] reserved, byte[] authPack) {
    }

    public static void fuSetMaxFaces(int maxFaces) {
    }

    /** @return the handle of the new item */
    public static synchronized int fuCreateItemFromPackage(byte[] data) {
        int item = nextItem++;
        items.add(item);
        return item;
    }

    public static synchronized void fuDestroyItem(int item) {
        items.remove(item);
    }

    public static void fuItemSetParam(int item, String name, double value) {
    }

    public static void fuItemSetParam(int item, String name, String value) {
    }

    /** @return 0: no face is tracked here */
    public static int fuIsTracking() {
        return 0;
    }

    /** @return 0: no error */
    public static int fuGetSystemError() {
        return 0;
    }

    public static String fuGetSystemErrorString(int error) {
        return "error " + error;
    }

    /** @return the input texture, unchanged */
    public static int fuDualInputToTexture(byte[] img, int texIn, int flags, int w, int h, int frameId,
                                           int[] items) {
        return texIn;
    }

    public static void fuOnDeviceLost() {
    }
}
