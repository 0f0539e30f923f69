/*
 * Turns image files into bounded JPEG byte arrays and converts between Bitmap and bytes, with two
 * static slots to cache a head picture. decodeBitmap first reads only the image bounds. It then
 * picks a power-of-two or multiple-of-eight sample size through computeSampleSize, decodes, and
 * rescales the result to about 600*1024 pixels before compressing at quality 100.
 */
package com.zalveren.live.surface.dao;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class HeadPictureBitmap {
	/**
	 * 缓存使用的头像【byte 数组】
	 */
	public static byte[] headByte = null;

	/**
	 * 获得的头像【bitmap】
	 */
	public static Bitmap headPicture = null;

	private static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {

		double w = options.outWidth;

		double h = options.outHeight;

		// lowerBound is the smallest sample that fits maxNumOfPixels. Example: 4000x3000 with
		// 819200 gives sqrt(14.65), about 3.83, which ceil makes 4.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w
				* h / maxNumOfPixels));

		// Passing -1 turns off a limit: -1 for pixels gives lowerBound 1, and -1 for side gives
		// upperBound 128.
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
				Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		// Small sizes round up to a power of two (5 becomes 8). Larger ones round up to a multiple
		// of 8 (12 becomes 16).
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	public static byte[] decodeBitmap(String path) {
		byte[] bitmapBytes = null;

		BitmapFactory.Options opfs = new BitmapFactory.Options();
		opfs.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opfs);
		// The pixel cap is 800*1024, with no side limit. For 4000x3000 this gives an initial size
		// of 4, which stays 4.
		opfs.inSampleSize = computeSampleSize(opfs, -1, 800 * 1024);
		opfs.inJustDecodeBounds = false;
		opfs.inPurgeable = true;
		opfs.inInputShareable = true;
		opfs.inDither = false;
		opfs.inPurgeable = true;
		opfs.inTempStorage = new byte[16 * 1024];

		FileInputStream fs = null;
		ByteArrayOutputStream baos = null;

		try {
			// Decoding with inJustDecodeBounds false overwrites outWidth and outHeight with the
			// sampled size, which the scale below uses.
			fs = new FileInputStream(path);
			Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(),
					null, opfs);
			// Example: 1000x750 is 750000 pixels, and sqrt(614400/750000) is about 0.905, giving
			// 905x678. Images under 600*1024 pixels get a factor above 1 and are enlarged.
			double scale = getScaling(opfs.outWidth * opfs.outHeight,
					600 * 1024);
			Bitmap bmp = Bitmap.createScaledBitmap(bitmap,
					(int) (opfs.outWidth * scale),
					(int) (opfs.outHeight * scale), true);
			bitmap.recycle();
			baos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			bmp.recycle();
			bitmapBytes = baos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fs != null) {
					fs.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.gc();
		}

		return bitmapBytes;
	}

	/**
	 * Compresses as JPEG at quality 100. Reading the bytes after close still works, because
	 * closing a ByteArrayOutputStream has no effect on its buffer.
	 */
	public static byte[] getBitmapByte(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	public static Bitmap getBitmapFromByte(byte[] temp) {
		// A null array gives a null bitmap instead of a decode call.
		if (temp != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
			return bitmap;
		} else {
			return null;
		}
	}

	/**
	 * Takes the square root because scaling both sides by f scales the pixel count by f squared.
	 */
	private static double getScaling(int src, int des) {
		return Math.sqrt((double) des / (double) src);

	}
}
