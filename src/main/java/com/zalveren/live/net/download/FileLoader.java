package com.zalveren.live.net.download;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads one file with several threads, each fetching its own byte range into the same file
 * in saveDir (named after the last part of the address). The constructor already asks the server
 * for the size, so a bad address or a server error throws there. The status is kept in
 * {@link FileService}.
 */
public class FileLoader {
	private final String downloadUrl;
	private final File saveFile;
	private final int threadNum;
	private final int fileSize;
	private final FileService fileService;
	private volatile boolean cancelled;

	public FileLoader(Context context, String downloadUrl, File saveDir, int threadNum) throws Exception {
		this.downloadUrl = downloadUrl;
		this.threadNum = threadNum;
		this.fileService = new FileService(context);
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		this.saveFile = new File(saveDir, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
		HttpURLConnection conn = open();
		try {
			if (conn.getResponseCode() != 200) {
				throw new RuntimeException("server response code " + conn.getResponseCode());
			}
			this.fileSize = conn.getContentLength();
			if (fileSize <= 0) {
				throw new RuntimeException("unknown file size");
			}
		} finally {
			conn.disconnect();
		}
	}

	private HttpURLConnection open() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod("GET");
		return conn;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void cancel() {
		cancelled = true;
	}

	/**
	 * Blocks until every thread is done; the listener gets the total bytes so far after each
	 * chunk. Returns the bytes downloaded; throws if any part fails.
	 */
	public int download(final DownloadProgressListener listener) throws Exception {
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		file.setLength(fileSize);
		file.close();
		fileService.setStatus(downloadUrl, FileService.STATUS_LOADING);
		final AtomicInteger downloaded = new AtomicInteger();
		final Exception[] failure = new Exception[1];
		int block = (fileSize + threadNum - 1) / threadNum;
		Thread[] threads = new Thread[threadNum];
		for (int i = 0; i < threadNum; i++) {
			final int start = i * block;
			final int end = Math.min(fileSize, start + block) - 1;
			threads[i] = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						loadRange(start, end, downloaded, listener);
					} catch (Exception e) {
						synchronized (failure) {
							failure[0] = e;
						}
					}
				}
			});
			threads[i].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		if (failure[0] != null) {
			throw failure[0];
		}
		if (!cancelled && downloaded.get() == fileSize) {
			fileService.setStatus(downloadUrl, FileService.STATUS_DONE);
		}
		return downloaded.get();
	}

	private void loadRange(int start, int end, AtomicInteger downloaded, DownloadProgressListener listener)
			throws Exception {
		if (start > end) {
			return;
		}
		HttpURLConnection conn = open();
		conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
		RandomAccessFile file = new RandomAccessFile(saveFile, "rwd");
		try {
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK && start != 0) {
				throw new RuntimeException("server ignored range request");
			}
			InputStream in = conn.getInputStream();
			file.seek(start);
			byte[] buffer = new byte[8192];
			int left = end - start + 1;
			int len;
			while (!cancelled && left > 0 && (len = in.read(buffer, 0, Math.min(buffer.length, left))) != -1) {
				file.write(buffer, 0, len);
				left -= len;
				listener.onDownloadSize(downloaded.addAndGet(len));
			}
			in.close();
		} finally {
			file.close();
			conn.disconnect();
		}
	}
}
