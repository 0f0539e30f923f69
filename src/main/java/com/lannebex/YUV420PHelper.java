/*
 * Wraps native methods from the yuv420p library, loaded at class initialization; rotate_it
 * allocates rotate's output and returns null on a negative result.
 */
package com.lannebex;

public class YUV420PHelper {
	static {
		System.loadLibrary("yuv420p");
	}

	public static native int swapUV(byte[] input, int width_in, int height_in);

	public native static int rotate(byte[] output,
			byte[] input, int width_in, int height_in, int rotate);

	public static byte[] rotate_it(byte[] input, int width_in, int height_in,
			int rotate) {
		// Fits a YUV 4:2:0 frame: 640x480 gives 460800 bytes.
		byte[] yuvReverse = new byte[width_in * height_in * 3 / 2];
		if (rotate(yuvReverse, input, width_in, height_in, rotate) < 0) {
			return null;
		}
		return yuvReverse;
	}

	public native static int resize(byte[] input, int width_in,
			int height_in, byte[] output, int dx, int dy);
	public native static int resizeclip(byte[] input, int width_in,
			int height_in, byte[] output, int dx, int dy);
}
