// Stand-in for com.lzy.imagepicker.ImagePicker (lzy ImagePicker), which no registry serves. Only the members the
// app uses.
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;

/** The picker's settings, shared by the app and ImageGridActivity. */
public class ImagePicker {

    private static final ImagePicker INSTANCE = new ImagePicker();

    private ImageLoader imageLoader;
    private boolean multiMode = true;
    private boolean crop = true;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** false: one image is returned. */
    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    /** Whether a single picked image is to be cropped (this stand-in has no cropping screen). */
    public void setCrop(boolean crop) {
        this.crop = crop;
    }
}
