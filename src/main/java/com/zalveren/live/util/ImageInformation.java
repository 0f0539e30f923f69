/*
 * Constants for getting a picture from the camera or the gallery: two distinct request codes and
 * fixed file names.
 */
package com.zalveren.live.util;

public class ImageInformation {

	/** 使用照相机拍照获取图片 */
	public static final int PHOTO_REQUEST_CAMERA = 1;
	/** 使用相册中的图片 */
	public static final int PHOTO_REQUEST_GALLERY = 2;
	/** 照相机拍照头像图片名 */
	public static final String PHOTO_FILE_NAME = "image.jpg";
    public static final String PHOTO_CROP_FILE_NAME = "cropImage.jpg";
    /**
     * Equals the action string of Android's MediaStore.ACTION_IMAGE_CAPTURE.
     */
    public static final String IMAGE_CAPTURE = "android.media.action.IMAGE_CAPTURE";
}
