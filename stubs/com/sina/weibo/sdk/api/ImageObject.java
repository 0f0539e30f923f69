/*
 * Stand-in for com.sina.weibo.sdk.api.ImageObject of the old Sina Weibo Android SDK (3.x API), which no registry serves:
 * the picture of a Weibo message.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
    private Bitmap image;

    public void setImageObject(Bitmap bitmap) {
        this.image = bitmap;
    }
}
