// Stand-in for com.lzy.imagepicker.bean.ImageItem (lzy ImagePicker), which no registry serves. Only the member
// the app uses.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

/** One picked image. */
public class ImageItem implements Serializable {
    /** The image file's path. */
    public String path;
}
