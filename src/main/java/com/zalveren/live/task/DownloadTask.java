/*
 * Downloads the file at path into saveDir, on whatever thread runs it, through a FileLoader built
 * in run, and reports any exception with a toast. The progress listener treats a reported size
 * equal to the loader's file size as completion and then hands the file to the package installer.
 */
package com.zalveren.live.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalveren.live.net.download.DownloadPathUtil;
import com.zalveren.live.net.download.DownloadProgressListener;
import com.zalveren.live.net.download.FileLoader;
import happy.util.ToastUtil;

import java.io.File;

public class DownloadTask implements Runnable {
	private String path; //下载路径
	private File saveDir;//保存下载文件路径
	private FileLoader loader;
	Context mContext;
	
	DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {
		@Override
		public void onDownloadSize(int size) {
			
			// loader is assigned in run before download starts, so it is set by the time sizes are
			// reported.
			if(loader.getFileSize()==size){
				ToastUtil.showToast("下载完成");
				installApk();
			}
		}
	};
	
	protected void installApk() {
		File apkfile = new File(saveDir, DownloadPathUtil.getDownloadApkPath(path));
		if (!apkfile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),"application/vnd.android.package-archive"); 
		mContext.startActivity(intent);
		// The installer is started first because killing this process ends the app at once.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public DownloadTask(String path, File saveDir, Context mContext) {
		this.path = path;
		this.saveDir = saveDir;
		this.mContext = mContext;
	}
	
	@Override
	public void run() {
		try {
			loader = new FileLoader(mContext, path, saveDir, 3);
			loader.download(downloadProgressListener);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast("下载失败");
		}
	}
}
