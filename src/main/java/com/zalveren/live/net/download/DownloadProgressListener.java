package com.zalveren.live.net.download;

/**
 * Description:下载数监听
 */
public interface DownloadProgressListener {

	/**
	 * 当前下载大小
	 * @param size
	 */
	public void onDownloadSize(int size);
}
