/*
 * Stand-in for the constants class of the SenseTime effects SDK demo code
 * (sensetime.senseme.com.effects.utils; decompiled as a_2 with the array b), which no registry
 * serves. beautyTypes are the ids of the beauty parameters that CameraDisplay.setBeautyParam
 * takes; in this stand-in the id of each entry is its index (the app also passes the literal 3
 * for beautyTypes[3]). Indexes the app uses, by the app's own names: 0 red level, 1 blur level,
 * 2 colour level, 3 enlarge eye, 4 cheek thinning, 5 sharpness, 8 dryness.
 */
package sensetime.senseme.com.effects.utils;

public class Constants {

    public static final int[] beautyTypes = {0, 1, 2, 3, 4, 5, 6, 7, 8};
}
