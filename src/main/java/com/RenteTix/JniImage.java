package com.RenteTix;

import android.graphics.Bitmap;
import android.util.Log;

public class JniImage {

	protected native static void FastZoom(int[] pixels,  int  width,  int  height, 
			 int[] dst_pixels,  int  dst_width,  int  dst_height);

	protected native static void blurBitmap(Bitmap bitmap,  int  radius);

	protected native static void blurPixels( int[] pixels,  int  width,
			 int  height,  int  radius);

	protected native static void FastBlurNative(Bitmap destBitmap, int radius);

	static {
		// Loads libMImage.so once when the class initializes, before any native method runs; a
		// caught load failure is only logged.
		try {
			System.loadLibrary("MImage");// libName: libxxx.so->xxx
		} catch (Exception e) {
			Log.e("Native", "at jni load lib failed!!!");
		}
	}
}
