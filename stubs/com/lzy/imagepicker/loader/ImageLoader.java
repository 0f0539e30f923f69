// Stand-in for com.lzy.imagepicker.loader.ImageLoader (lzy ImagePicker), which no registry serves: the
// interface the app's ImagePickerLoader implements.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/** How the picker shows local image files (path is a file path). */
public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
