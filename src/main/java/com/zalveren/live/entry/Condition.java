/*
 * Holds one item's image state, package, tag and paths; the image cache key is derived lazily from
 * the URL, and setPath builds a colon-joined access path.
 */
package com.zalveren.live.entry;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class Condition implements Serializable{
	public static final long serialVersionUID = 1L;
	public static final int IMAGE_STATUS_NOINIT = 0;
	public static final int IMAGE_STATUS_DOWNLOADING = 1;
	public static final int IMAGE_STATUS_FINISH = 2;
	public static final int IMAGE_STATUS_ERROR = 3;

    public boolean isSelected;
    /**
     * 图片的状态,0表示t显示本地资源，1表示下载网络图片，2表示下载成功，3表示下载失败
     */
    public int mImageStatus = IMAGE_STATUS_NOINIT;

    public String mPackageName;

    public Object mTag;

	public String mFilePath;

	public String mLastAccessPath;

	/**
	 * 由 setPath 以 ":" 拼接的路径
	 */
	public String mAccessPath;

    /**
     * 图片url，初始默认为空
     */
    private String imageUrl;

    /**
     * 图片缓存key
     */
    private String imageKey;

	public String getImageKey() {
		if (TextUtils.isEmpty(imageKey)){
			// Computed once and cached: later setImageUrl calls do not change a non-empty key.
			imageKey = getFileNameFromUrl(imageUrl);
		}
		return imageKey;
	}

	public static String getFileNameFromUrl(String url){
		return  TextUtils.isEmpty(url)?url:url.replaceAll("[.:/,%?&= ]", "+").replaceAll("[+]+", "+");
	}

	/**
	 * 判断图片url是否为http地址。
	 */
	public boolean computeImageUrl(){
		if (TextUtils.isEmpty(imageUrl)){
			return false;
		}else if (imageUrl.startsWith("http")){
			return true;
		}
		return false;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setPath(String...appendPath) {
        StringBuilder path = new StringBuilder();
        for (String ap : appendPath) {
            if (!TextUtils.isEmpty(ap)){
                path.append(ap).append(":");
            }
        }
        // Drops the trailing colon: ("a", null, "b") gives "a:b"; all-empty input gives an empty
        // string.
        if (path.length() > 1)
            path.deleteCharAt(path.length() - 1);
        this.mAccessPath = path.toString();
    }

	private static SimpleDateFormat sDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
}
