/*
 * Callback that ImageLoader invokes on the main thread with the message announcing each finished
 * image load.
 */
package com.zalveren.live.net;

import android.os.Message;

public interface IImageLoaderListener {
	public void onImageLoaded(Message msg);
}
