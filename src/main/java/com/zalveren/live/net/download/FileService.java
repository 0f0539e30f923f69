package com.zalveren.live.net.download;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, per download address, how far a {@link FileLoader} download got:
 * 0 never started, 1 started but not finished, 2 fully downloaded.
 */
public class FileService {
	static final int STATUS_NONE = 0;
	static final int STATUS_LOADING = 1;
	static final int STATUS_DONE = 2;

	private final SharedPreferences prefs;

	public FileService(Context context) {
		prefs = context.getSharedPreferences("download_status", Context.MODE_PRIVATE);
	}

	public int getStatus(String path) {
		return prefs.getInt(path, STATUS_NONE);
	}

	void setStatus(String path, int status) {
		prefs.edit().putInt(path, status).apply();
	}
}
