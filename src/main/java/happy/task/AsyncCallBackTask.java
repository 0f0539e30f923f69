/*
 * Runs caller-supplied callbacks around one background step: onPrepare on the UI thread before the
 * work, onStart on the worker thread, and onFinish back on the UI thread. An optional
 * LoadingDialog covers the run. The constructors that take a hint or no hint show the dialog at
 * construction time, before execute is called, while the boolean constructor creates none.
 * Cancellation hides the dialog without calling onFinish.
 */
package happy.task;

import android.app.Activity;
import android.os.AsyncTask;

import happy.util.LogUtil;
import happy.ui.live.LoadingDialog;

public class AsyncCallBackTask extends AsyncTask<Void, Void, Object> {
	private static final String TAG = "AsyncCallBackTask";
	
	public static final String FLAG_UID = "uid";

	private Activity con;
	
	public interface TaskCallback  {
		public void onPrepare();
		public void onStart();
		public void onFinish();
	}
	/**
	 * 提示加载的dialog
	 */
	private LoadingDialog m_progressDialog;
	
	/**
	 * 异步回调
	 */
	private TaskCallback mCallback;

	public AsyncCallBackTask(Activity con, TaskCallback callback, String hint) {
		this.con = con;
		setCallback(callback);
		initSendingDialog(hint);
	}
	
	public AsyncCallBackTask(Activity con, TaskCallback callback, boolean showDialog) {
		this.con = con;
		setCallback(callback);
	}
	

	public AsyncCallBackTask(Activity con, TaskCallback callback) {
		this.con = con;
		setCallback(callback);
		initSendingDialog("正在加载数据...");
	}


	/**
	 * init Sending dialog
	 * 
	 */
	protected void initSendingDialog(String hint) {

		// Created and shown here, then hidden either on completion or on cancel.
		m_progressDialog = null;
		m_progressDialog = new LoadingDialog(con, hint);
		m_progressDialog.show();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		LogUtil.debug(TAG, "onCancelled");
		
		// The dialog is null when the task was built with the boolean constructor, hence the check
		// here and in onPostExecute.
		if (m_progressDialog != null) {
			m_progressDialog.hide();
		}
	}


	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		LogUtil.debug(TAG, "onPostExecute");
		
		// onFinish runs before the dialog is hidden, so the dialog is still visible while the
		// callback updates the UI.
		if (mCallback != null) {
			mCallback.onFinish();
		}
		
		if (m_progressDialog != null) {
			m_progressDialog.hide();
		}
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		LogUtil.debug(TAG, "onPreExecute");

		if (mCallback != null) {
			mCallback.onPrepare();
		}
	}
	
	
	public void setCallback(TaskCallback callback ) {
		mCallback = callback;
	}


	@Override
	protected Object doInBackground(Void... params) {
		if (mCallback != null) {
			// Exceptions from onStart are logged and swallowed, so onPostExecute and onFinish
			// still run as after a normal completion.
			try {				
				mCallback.onStart();
			} catch (Exception e) {
				LogUtil.error(TAG, "doInBackground error");
			}
		}
		LogUtil.debug(TAG, "doInBackground");

		return null;
	}

}
