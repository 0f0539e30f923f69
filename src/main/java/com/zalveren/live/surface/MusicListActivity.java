/*
 * Fetches a music list from the server into a ListView and downloads a chosen track to external
 * storage, showing progress in its row. MusicAdapter calls startProgress with an item and row
 * position. That starts a DownloadTask on a new thread, which posts the file size (START) and the
 * downloaded length (PROCESSING) to a main-looper Handler. The handler updates only a row that is
 * on screen, found by position. onDestroy cancels the latest task and drops queued messages.
 */
package com.zalveren.live.surface;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import happy.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.zalveren.live.R;
import com.zalveren.live.base.BaseActivity;
import com.zalveren.live.net.ApiUrls;
import com.zalveren.live.net.HttpHelper;
import com.zalveren.live.net.download.DownloadProgressListener;
import com.zalveren.live.net.download.FileLoader;
import com.zalveren.live.listener.MusicStartListener;
import com.zalveren.live.surface.adapter.MusicAdapter;
import com.zalveren.live.surface.adapter.MusicViewHolder;
import com.zalveren.live.surface.dao.MusicItemInfo;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicListActivity extends BaseActivity implements MusicStartListener {
	/**
	 * Bound to the main looper so that messages sent from the download thread touch views on the
	 * UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case START:
				int position = msg.arg1;
				int max = msg.arg2;

				// Maps the adapter position to a child index. Example: first visible 5 and
				// position 7 give child 2; rows outside the visible range are skipped.
				int visiblefirst = listview.getFirstVisiblePosition();
				int visiblelast = listview.getLastVisiblePosition();

				if (position >= visiblefirst && position <= visiblelast) {
					View view = listview.getChildAt(position - visiblefirst);
					if (view.getTag() instanceof MusicViewHolder) {
						MusicViewHolder holder = (MusicViewHolder) view.getTag();
						holder.progressBar.setMax(max);
						// Can fire only if the bar's progress already equals the newly set max.
						if (holder.progressBar.getProgress() == holder.progressBar.getMax()) {
							ToastUtil.showToast(getString(R.string.ordermusic_download_finish));
						}
					}
				}
				break;
			case PROCESSING:
				int position1 = msg.arg1;
				int progress = msg.arg2;

				int visiblefirst1 = listview.getFirstVisiblePosition();
				int visiblelast1 = listview.getLastVisiblePosition();

				if (position1 >= visiblefirst1 && position1 <= visiblelast1) {
					View view = listview.getChildAt(position1 - visiblefirst1);

					if (view.getTag() instanceof MusicViewHolder) {
						MusicViewHolder holder = (MusicViewHolder) view.getTag();

						holder.progressBar.setVisibility(View.VISIBLE);
						holder.progressBar.setProgress(progress);

						// When progress reaches the max, the row shows the finish toast, hides the
						// bar, switches to the play icon and sets the tag to 1.
						if (holder.progressBar.getProgress() == holder.progressBar.getMax()) {
							ToastUtil.showToast(getString(R.string.ordermusic_download_finish));
							holder.progressBar.setVisibility(View.GONE);
							holder.playView.setBackgroundResource(R.drawable.play);
							holder.playView.setTag(1);
						}
					}

				}
				break;
			// The FAILURE message has no position, so no row is changed; only the toast appears.
			case FAILURE:
				ToastUtil.showToast(getString(R.string.ordermusic_download_fail));
				break;
			default:
				break;
			}
		}
	};

	private void download(String path, File savedir, int position) {
		// Replaces the field, so onDestroy can only cancel the most recent download.
		task = new DownloadTask(this, path, savedir, position);
		new Thread(task).start();
	}

	final class DownloadTask implements Runnable {
		DownloadProgressListener downloadProgressListener;
		private String path;
		private File saveDir;
		private FileLoader loader;
		final MusicListActivity activity;
		int position;

		public DownloadTask(MusicListActivity activity, String path, File saveDir, int position) {
			this.activity = activity;
			this.downloadProgressListener = new DownloadProgressListener() {

				@Override
				public void onDownloadSize(int size) {// 可以实时得到文件下载的长度

					Message msg = new Message();
					msg.what = PROCESSING;
					// Read when the callback fires, so it sees the position set in the constructor
					// below.
					msg.arg1 = DownloadTask.this.position;
					msg.arg2 = size;
					DownloadTask.this.activity.handler.sendMessage(msg);// 发送一条消息到UI线程更新
				}
			};
			this.path = path;
			this.saveDir = saveDir;
			this.position = position;
		}

		/**
		 * Does nothing if run has not yet created the loader.
		 */
		public final void exit() {
			if (loader != null) {
				loader.cancel();
			}
		}

		@Override
		public final void run() {
			try {
				loader = new FileLoader(activity.getApplicationContext(), path, saveDir, 3);
				Message msg = new Message();
				msg.what = START;
				msg.arg1 = position;
				// START is queued before download begins, so the max is set before any PROCESSING
				// message is handled.
				msg.arg2 = loader.getFileSize();
				activity.handler.sendMessage(msg);
				loader.download(downloadProgressListener);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, from building the loader or from download, ends in one FAILURE
				// message.
				activity.handler.sendMessage(activity.handler.obtainMessage(FAILURE));
			}
		}
	}

	private static final int START = 0;
	private static final int PROCESSING = 1;
	private static final int FAILURE = -1;
	ListView listview;
	List<MusicItemInfo> musiclist;
	MusicAdapter musicadapter;
	private DownloadTask task;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_musiclist);
		listview = (ListView) findViewById(R.id.music_listview);
		musiclist = new ArrayList<MusicItemInfo>();
		// The request is asynchronous; the adapter is only set once the list arrives.
		getData();
	}

	@Override
	protected void onDestroy() {
		if (task != null) {
			task.exit();
		}
		// A null token removes every pending callback and message, so no update reaches the
		// destroyed list.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void getData() {

		HttpHelper.request(ApiUrls.musicListUrl(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response);
				try {

					// A missing Result or a parse error lands in the empty catch, leaving the list
					// without an adapter. The opt calls give 0 or an empty string for missing
					// fields.
					JSONArray retArray = response.getJSONArray("Result");

					for (int i = 0; i < retArray.length(); i++) {

						MusicItemInfo mi = new MusicItemInfo();

						mi.setSid(retArray.getJSONObject(i).optInt("Sid"));

						mi.setSduration(retArray.getJSONObject(i).optInt("Sduration"));

						mi.setSname(retArray.getJSONObject(i).optString("Sname"));

						mi.setSextension(retArray.getJSONObject(i).optString("Sextension"));

						mi.setSsinger(retArray.getJSONObject(i).optString("Ssinger"));

						mi.setStitle(retArray.getJSONObject(i).optString("Stitle"));

						musiclist.add(mi);
					}

					musicadapter = new MusicAdapter(MusicListActivity.this, musiclist);
					musicadapter.setOnStartListener(MusicListActivity.this);

					listview.setAdapter(musicadapter);

				} catch (Exception e) {

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
				super.onFailure(statusCode, headers, string, throwable);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

		});
	}

	@Override
	public void startProgress(MusicItemInfo item, int position) {
		String musicPath = com.zalveren.live.net.download.DownloadPathUtil.getDownloadPath(item);
		// Downloads only when external storage is mounted, saving into the root external storage
		// directory.
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			File pathFile = Environment.getExternalStorageDirectory();
			download(musicPath, pathFile, position);

		} else {
			ToastUtil.showToast(getString(R.string.hometab_sd_unuse));
		}
	}
}
