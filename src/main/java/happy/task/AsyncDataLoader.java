/*
 * Gives the same callback sequence as AsyncCallBackTask without a dialog: onPrepare on the UI
 * thread, onStart on the worker thread, then onFinish on the UI thread.
 */
package happy.task;

import android.app.Activity;
import android.os.AsyncTask;

public class AsyncDataLoader extends AsyncTask<Void, Void, Object> {

	public interface LoaderCallback {
		public void onPrepare();
		public void onStart();
		public void onFinish();
	}
	
	/**
	 * 异步回调
	 */
	private LoaderCallback mCallback;

	public AsyncDataLoader(Activity con,LoaderCallback callback) {
		setCallback(callback);
	}
	
	public AsyncDataLoader(LoaderCallback callback) {
		setCallback(callback);
	}


	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		if (mCallback != null) {
			mCallback.onFinish();
		}
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mCallback != null) {
			mCallback.onPrepare();
		}
	}
	
	
	public void setCallback(LoaderCallback callback) {
		mCallback = callback;
	}


	@Override
	protected Object doInBackground(Void... params) {
		// Unlike AsyncCallBackTask, an exception from onStart is not caught here, so it escapes
		// the background step.
		if (mCallback != null) {
				mCallback.onStart();
		}
		
		return null;
	}

}
