package com.zalveren.live.net.download;

import com.zalveren.live.net.DataLoader;
import com.zalveren.live.surface.dao.MusicItemInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 下载地址的拼装
 * 
 */
public class DownloadPathUtil {

	/**
	 * 拼装下载地址
	 * 
	 * @param info 音乐信息
	 * @return 文件名已编码的下载地址
	 */
	public static String getDownloadPath(MusicItemInfo info) {
		String path = DataLoader.BASEURL + info.getSname()+info.getSextension();
		// Only the part after the last '/' is encoded, so "dir/a b.mp3" becomes "dir/a%20b.mp3".
		// Without any '/', the whole string is encoded.
		String filename = path.substring(path.lastIndexOf('/') + 1);
		try {
			filename = URLEncoder.encode(filename, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the file name stays unencoded.
			e.printStackTrace();
		}
		return path.substring(0, path.lastIndexOf("/") + 1) + filename;
	}
	
	public static String getDownloadApkPath(String url) {
		String path = url;
		String filename = path.substring(path.lastIndexOf('/') + 1);
		try {
			filename = URLEncoder.encode(filename, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return path.substring(0, path.lastIndexOf("/") + 1) + filename;
	}
}
