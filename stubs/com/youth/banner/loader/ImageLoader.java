// Stand-in for com.youth.banner.loader.ImageLoader (Banner 1.4), which no registry serves. Only the members
// the app uses, plus the view factory Banner calls.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Fills the banner's page views from the items given to Banner.setImages. */
public abstract class ImageLoader {

    /** One page view; the banner calls displayImage on it with the page's item. */
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
