/*
 * Downloads one bitmap from the URL text in the first execute parameter and passes it to onFinish
 * on the UI thread. onPrepare runs on the UI thread first, and onStart runs on the worker thread
 * just before the download.
 */
package happy.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import happy.util.ImageUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class AsyncSingleImageCallbackTask extends
		AsyncTask<String, Void, Object> {

	public interface ImageCallback {
		public void onPrepare();
		public void onStart();
		public void onFinish(Bitmap bitmap);
	}
	
	/**
	 * 异步回调
	 */
	private ImageCallback mCallback;
	
	public AsyncSingleImageCallbackTask(ImageCallback callback) {
		mCallback = callback;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		if (mCallback != null) {
			mCallback.onFinish((Bitmap) result);
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mCallback != null) {
				mCallback.onPrepare();
		}
	}

	@Override
	protected Object doInBackground(String... params) {

		if (mCallback != null) {
			mCallback.onStart();
		}
		String url = params[0];
		try {
			// A malformed URL is printed and the method returns null, so onFinish then receives a
			// null bitmap and must handle it.
			return ImageUtil.getBitmapFromUrl(new URL(url));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return null;
	}

}
