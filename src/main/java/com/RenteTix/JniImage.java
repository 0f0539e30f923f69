package com.RenteTix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import happy.util.ImageUtil;

public class JniImage {

	protected native static void FastZoom(int[] pixels,  int  width,  int  height, 
			 int[] dst_pixels,  int  dst_width,  int  dst_height);

	protected native static void blurBitmap(Bitmap bitmap,  int  radius);

	protected native static void blurPixels( int[] pixels,  int  width,
			 int  height,  int  radius);

	protected native static void FastBlurNative(Bitmap destBitmap, int radius);

	/**
	 * Blurred copies are drawn at this fraction of the view size, which also widens the blur.
	 */
	private static final int BLUR_DOWN_SCALE = 8;
	private static final int BLUR_RADIUS = 8;

	/**
	 * Sets a blurred copy of bitmap, cropped to the view's shape, as the view's background and
	 * returns that drawable. A view that has no size yet is taken to be as large as the screen.
	 */
	public static Drawable blurBitmapToView(Bitmap bitmap, View view, Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int viewWidth = view.getWidth() > 0 ? view.getWidth() : dm.widthPixels;
		int viewHeight = view.getHeight() > 0 ? view.getHeight() : dm.heightPixels;
		int width = Math.max(1, viewWidth / BLUR_DOWN_SCALE);
		int height = Math.max(1, viewHeight / BLUR_DOWN_SCALE);

		// Centre crop: the largest part of the bitmap with the view's aspect ratio.
		int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();
		Rect src;
		if (srcWidth * height > srcHeight * width) {
			int cropWidth = srcHeight * width / height;
			src = new Rect((srcWidth - cropWidth) / 2, 0, (srcWidth + cropWidth) / 2, srcHeight);
		} else {
			int cropHeight = srcWidth * height / width;
			src = new Rect(0, (srcHeight - cropHeight) / 2, srcWidth, (srcHeight + cropHeight) / 2);
		}
		Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(blurred).drawBitmap(bitmap, src, new Rect(0, 0, width, height),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		// The box blur of happy.util.ImageUtil, which does what the native blurBitmap does.
		Drawable drawable = new BitmapDrawable(context.getResources(), ImageUtil.blur(blurred, BLUR_RADIUS, true, true));
		view.setBackground(drawable);
		return drawable;
	}

	static {
		// Loads libMImage.so once when the class initializes, before any native method runs; a
		// load failure is only logged.
		try {
			System.loadLibrary("MImage");// libName: libxxx.so->xxx
		} catch (UnsatisfiedLinkError e) {
			Log.e("Native", "at jni load lib failed!!!");
		}
	}
}
