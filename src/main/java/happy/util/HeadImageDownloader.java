/*
 * Downloads a list of images into a cache directory and reports when all of them have finished.
 * downloadAll pairs urls and fileNames by position: a file already cached counts as done, and any
 * other is loaded through ImageLoader and saved as a PNG on success. Each outcome calls
 * onLoadFinished, which fires the listener once the count reaches the number of URLs and then
 * drops both lists. getLocalPath maps an id to its cached file and falls back to a default head
 * image.
 */
package happy.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.zalveren.live.R;

import happy.application.AppStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class HeadImageDownloader {
	private List<String> urls;
	private List<String> fileNames;
	private String cacheDirName = "handimg";
	private File cacheDir;
	private int loadedCount;
	private CompletionListener listener;
	private static String TAG = "DownloadImageUtils";

	public HeadImageDownloader(List<String> urls, List<String> fileNames) {
		this.urls = urls;
		this.fileNames = fileNames;
		// The cache sits in "live/handimg" on external storage when that storage is mounted, and
		// otherwise in the app's internal files directory.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(
					android.os.Environment.getExternalStorageDirectory()
							+ "/live/", cacheDirName);
		} else
			cacheDir = new File(AppStatus.mContext.getFilesDir()
					+ "/live/", cacheDirName);

		if (!cacheDir.exists())
			cacheDir.mkdirs();

	}

	private boolean onLoadFinished() {
		loadedCount++;
		Log.e(TAG, urls.toString() + " isLoadComplete ");
		// With three URLs, the first two calls return false. The third brings the count to three,
		// notifies the listener if one is set and clears the lists, so a later downloadAll returns
		// at once.
		if (loadedCount < urls.size()) {
			return false;
		} else if (listener != null) {
			listener.OnCompleted();
		}

		clearLists();
		return true;
	}

	private void clearLists() {
		urls = null;
		fileNames = null;
	}

	public void downloadAll() {
		if (EmptyUtils.isEmpty(urls) || EmptyUtils.isEmpty(fileNames)) {
			return;
		}
		int size = urls.size();
		for (int i = 0; i < size; i++) {
			final String fileName = fileNames.get(i);

			if (isCached(fileName)) {
				onLoadFinished();
				continue;
			}

			com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(
					urls.get(i), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							saveBitmap(loadedImage, fileName);
							onLoadFinished();
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							onLoadFinished();
						}
					});
		}
	}

	private boolean isCached(String fileName) {
		File file = new File(cacheDir, fileName);
		Log.e(TAG, file.exists() + "  " + file.length() + "  " + fileName);
		// A file under 1000 bytes is treated as missing, so it is downloaded again.
		return file.exists() && file.length() >= 1000;

	}

	public String getLocalPath(String id) {
		if (EmptyUtils.isEmpty(id))
			return "";

		File file = new File(cacheDir, id);
		// This uses the same 1000-byte threshold as isCached. The default image is written once
		// from resources, and its path is returned in place of the missing file.
		if (!file.exists() || file.length() < 1000) {
			if (!isCached("defaulthead.png")) {
				saveBitmap(BitmapFactory.decodeResource(
						AppStatus.mContext.getResources(),
						R.drawable.defaulthead), "defaulthead.png");
			}
			id = "defaulthead.png";
		}

		return cacheDir.getAbsolutePath() + "/" + id;
	}

	private void saveBitmap(Bitmap bitmap, String fileName) {
		if (bitmap == null)
			return;
		File file = new File(cacheDir, fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			// The bitmap is recycled after compression, so callers must not use it afterwards.
			bitmap.recycle();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setListener(CompletionListener listener) {
		this.listener = listener;
	}

	public interface CompletionListener {
		public void OnCompleted();
	}
}
