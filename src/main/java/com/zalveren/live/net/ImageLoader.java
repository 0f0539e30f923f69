/*
 * Loads item images off the main thread and reports completion on it. asyncLoadIcon marks a
 * Condition as loading and submits a LoadImageRunnable to ThreadPool. The runnable tries the
 * shared ImageCache first, then a web download, then an icon from the APK at mFilePath, then the
 * installed app's icon, and it caches any bitmap it finds. It then records status 2 or 3 and posts
 * a message back to the main-thread handler, which forwards it to the listener.
 */
package com.zalveren.live.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zalveren.live.cache.ImageCache;
import com.zalveren.live.entry.AppUtil;
import com.zalveren.live.entry.Condition;
import com.zalveren.live.exception.DataException;
import com.zalveren.live.readpool.ThreadPool;

public class ImageLoader {
	private IImageLoaderListener mListener;
	public final static int IMAGE_WHAT = 0;
	public final static int IMAGE_WHAT_PIC = 1;
	private int imageWhat = IMAGE_WHAT;

	/**
	 * Bound to the main looper, so the listener always runs on the UI thread; mListener is read
	 * when the message is delivered, so a listener set after submission still receives it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {			
			if (mListener != null) {
				mListener.onImageLoaded(msg);
			}
		}
	};

	/**
	 * Static, so every ImageLoader shares the context and cache of the most recently constructed
	 * instance.
	 */
	private static Context sContext;
	private static ImageCache mImageCache;

	public ImageLoader(Context context) {
		sContext = context.getApplicationContext();
		mImageCache = ImageCache.getInstance(sContext);
	}

	public void setImageWhat(int what) {
		imageWhat = what;
	}

	public void setImageLoaderListener(IImageLoaderListener listener) {
		mListener = listener;
	}

	public void asyncLoadIcon(int start, Condition itemInfo) {

		// 状态: 1 加载中, 2 已加载, 3 加载失败
		int imageState = itemInfo.mImageStatus;
		// Only an item that is already loading is skipped; loaded or failed items are submitted
		// again.
		if (imageState != 1) {
			itemInfo.mImageStatus = 1;

			LoadImageRunnable loadImage = new LoadImageRunnable(mHandler,
					itemInfo, start, imageWhat);
			ThreadPool.submit(loadImage);
		}
	}

	private static class LoadImageRunnable implements Runnable {

		Condition mInfo;
		int mPosition;
		int mImageWhat;
		Handler mHandler;

		public LoadImageRunnable(Handler handler, Condition info, int position,
				int imageWhat) {
			mInfo = info;
			mPosition = position;
			mImageWhat = imageWhat;
			mHandler = handler;
		}

		@Override
		public void run() {
			loadIcon();
			// Sent even when loading failed; arg1 and arg2 both carry the position, and what is
			// the imageWhat captured at submission.
			mHandler.obtainMessage(mImageWhat, mPosition, mPosition).sendToTarget();
		}

		private void loadIcon() {
			if (mInfo != null) {
				try {
					loadImageFromCacheOrWeb();
					// Also reached when the key is empty or no bitmap was found, so status 2 does
					// not guarantee a cached image; only an exception escaping the load gives 3.
					mInfo.mImageStatus = 2;
				} catch (Exception e) {
					e.printStackTrace();
					mInfo.mImageStatus = 3;
				}
			}
		}

		private void loadImageFromCacheOrWeb() {
			String imageKey = mInfo.getImageKey();
			if (TextUtils.isEmpty(imageKey)) {
				return;
			}
			Bitmap bitmap = (Bitmap) mImageCache.get(imageKey);
			if (bitmap == null) {
				try {

					// Load icon from web.
					if (mInfo.computeImageUrl()) {
						byte[] imageData = ImageDownloadHttpUtil
								.recvBufWithDoGet(mInfo.getImageUrl());

						if (imageData != null && imageData.length > 0) {
							bitmap = BitmapFactory.decodeByteArray(imageData, 0,imageData.length);
						}
					}

				} catch (DataException e) {
					e.printStackTrace();
				}

				if (bitmap == null) {

					if (mInfo.mFilePath != null) {

						BitmapDrawable bitmapDrawable = (BitmapDrawable) AppUtil
								.loadIconFromApk(sContext, mInfo.mFilePath);
						
						if (bitmapDrawable != null) {
							bitmap = bitmapDrawable.getBitmap();
						}
					}

					if (bitmap == null) {
						bitmap = AppUtil.loadIconFromApp(
								sContext.getPackageManager(),
								mInfo.mPackageName);
					}
				}

				// Only a non-null result is cached, so a total miss is retried from the web on the
				// next load.
				if (bitmap != null) {
					mImageCache.put(imageKey, bitmap);
				}
			}
		}
	}
}
