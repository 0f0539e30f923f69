/*
 * Stand-in for com.sina.weibo.sdk.api.BaseMediaObject of the old Sina Weibo Android SDK (3.x API), which no registry serves:
 * the common part of the things a Weibo message carries (id, title, description, link, thumbnail).
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public abstract class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    private Bitmap thumbImage;

    public void setThumbImage(Bitmap bitmap) {
        this.thumbImage = bitmap;
    }
}
