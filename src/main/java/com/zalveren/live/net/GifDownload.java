/*
 * Downloads a file in the background and stores its bytes in ByteCache. getGif queues a task on a
 * shared cached thread pool. That task GETs BASEURL plus the given path and, on a 200 response,
 * reads the whole body through getByte. It stores the body under the key that a fresh Condition
 * reports once its image URL is set to that same path. Failures are only printed, so callers get
 * neither a result nor an error back.
 */
package com.zalveren.live.net;

import com.zalveren.live.LiveApplication;
import happy.cache.ByteCache;
import com.zalveren.live.entry.Condition;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GifDownload {
	/**
	 * A cached pool reuses idle threads and creates new ones as needed, so concurrent calls
	 * download in parallel.
	 */
	private static ExecutorService pools =  Executors.newCachedThreadPool();
	static ByteCache byteCache;
	static Condition mInfo;
	
	public static void getGif(final String urlstr){
		pools.execute(new Runnable() {
			@Override
			public void run() {
				
				try {
					URL url = new URL(DataLoader.BASEURL + urlstr);
							// This local shadows the static mInfo field, so each task derives its
							// own key.
							Condition mInfo = new Condition();
							mInfo.setImageUrl(urlstr);
					
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// Connecting and reading each give up after 10 seconds, and the exception is
					// then printed by the outer catch.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setRequestMethod("GET");
					try {
						if (conn.getResponseCode() == 200) {
							InputStream is = conn.getInputStream();
							try {
								byte[] buffer = getByte(is);
								byteCache = ByteCache.getInstance(LiveApplication.mContext);
								byteCache.put(mInfo.getImageKey(), buffer);
							} finally {
								is.close();
							}
						}
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		});
	}
	
	private static final byte[] getByte(InputStream inputStream){
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		try {
			// read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
			// bytes is appended in order.
			while ((len = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, len);
			}
			return outputStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
