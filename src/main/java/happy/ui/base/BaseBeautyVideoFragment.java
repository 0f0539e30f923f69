/*
 * Holds the current beauty-effect values for a video fragment and mirrors every change into the
 * shared static BeautyConfig store. Values are read from BeautyConfig on creation and scaled into
 * floats; each setter stores the scaled float locally and the raw integer level in BeautyConfig.
 * Subclasses supply close(), which runs when the view is destroyed.
 */
package happy.ui.base;

import android.os.Bundle;

import happy.dialog.beauty.BeautyConfig;
import happy.dialog.beauty.BeautyListener;

public abstract class BaseBeautyVideoFragment extends BaseVideoFragment implements BeautyListener {

    public float smoothness;

    public float rosiness;

    public float whitening;

    public float bigEye;

    public float slimFace;

    public float sharpness;

    public String filterName = "origin";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadSettings();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        close();
    }

    protected void loadSettings() {
        // The load must come first, or the levels below would be read before BeautyConfig is
        // refreshed.
        BeautyConfig.load();
        // Smoothness alone is scaled by 6, so a level of 50 gives 3.0, whereas the other levels
        // divide by 100 only (50 gives 0.5).
        smoothness = BeautyConfig.smoothnessLevel * 6f / 100;
        rosiness = BeautyConfig.rosinessLevel * 1f / 100;
        // Sharpness is inverted: a level of 30 gives 0.7 and a level of 0 gives 1.0.
        sharpness = 1 - BeautyConfig.sharpnessLevel * 1f / 100;
        whitening = BeautyConfig.whiteningLevel * 1f / 100;
        slimFace = BeautyConfig.slimFaceLevel * 1f / 100;
        bigEye = BeautyConfig.bigEyeLevel * 1f / 100;
        filterName = BeautyConfig.filterName;
    }

    /**
     * Only the stored levels are reset; the fields here keep their old values until loadSettings
     * runs again.
     */
    public void resetBeauty() {
        BeautyConfig.reset();
    }

    public void setFilter(String filter) {
        filterName = filter;
        BeautyConfig.filterName = filterName;
    }

    /**
     * The caller passes both the scaled float and its raw level, and nothing here checks that the
     * two agree.
     */
    @Override
    public void setSmoothness(float smoothness, int value) {
        this.smoothness = smoothness;
        BeautyConfig.smoothnessLevel = value;
    }

    @Override
    public void setRosiness(float rosiness, int value) {
        this.rosiness = rosiness;
        BeautyConfig.rosinessLevel = value;
    }

    @Override
    public void setWhitening(float whitening, int value) {
        this.whitening = whitening;
        BeautyConfig.whiteningLevel = value;
    }

    @Override
    public void setBigEye(float bigEye, int value) {
        this.bigEye = bigEye;
        BeautyConfig.bigEyeLevel = value;
    }

    @Override
    public void setSlimFace(float slimFace, int value) {
        this.slimFace = slimFace;
        BeautyConfig.slimFaceLevel = value;
    }

    @Override
    public void setSharpness(float sharpness, int value) {
        this.sharpness = sharpness;
        BeautyConfig.sharpnessLevel = value;
    }

    @Override
    public abstract void close();
}
