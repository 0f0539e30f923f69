/*
 * Extracts every file entry of a zip archive into a target directory. unzip wraps extractEntries
 * and turns an IOException into a toast and a false result. extractEntries skips directory entries
 * and rejects any entry with a '..' path segment. It streams each file through a shared 1 KB
 * buffer to the path built by resolveEntryFile, which creates the parent folders and re-decodes
 * each name segment as GB2312.
 */
package happy.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip解压
 */
public class ZipExtractor
{
	public static ZipExtractor instance;
	
	public static ZipExtractor getInstance()
	{
		// Created lazily on the first call and shared afterwards.
		if (instance == null)
		{
			instance = new ZipExtractor();
		}
		return instance;
	}
	
	/**
	 * 解压文件
	 * @param string 解压后的路径
	 * @param string1 Zip文件路径
	 * @return true: 正确解压
	 */
	public boolean unzip(String string, String string1) {
		// Files written before a failing entry stay on disk even when false is returned.
		boolean b = true;
		File file = new File(string1);
		try {
			extractEntries(file, string);//解压
		} catch (IOException e) {
			e.printStackTrace();
			ToastUtil.showToast("解压失败"+e.getMessage());
			b = false;
		}

		return b;
	}
	
	/**
	 * 解压ZIP文件
	 * 
	 * @param file    : Zip文件
	 * @param targetDir : 解压后的路径
	 * @throws IOException 
	 */
	private void extractEntries(File file, String targetDir) throws IOException {
		ZipFile zipFile = new ZipFile(file);
		try {
		Enumeration<?> entriesEnum = zipFile.entries();
		byte[] bytes = new byte[1024];
		while (entriesEnum.hasMoreElements()) {
			ZipEntry zipEntry = (ZipEntry) entriesEnum.nextElement();
			// Directory entries need no output; resolveEntryFile creates the folders when files
			// inside them are written.
			if (zipEntry.isDirectory()) {  
				continue;
			}
			// Stops at the first entry with a '..' segment, such as 'a/../../x', and the throw
			// reaches unzip as a failure.
			if (hasParentSegment(zipEntry.getName())) {
				zipFile.close();
				throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
			}
			
			OutputStream os = new BufferedOutputStream(new FileOutputStream(
					resolveEntryFile(targetDir, zipEntry.getName())));
			try {
				InputStream is = new BufferedInputStream(
						zipFile.getInputStream(zipEntry));
				try {
					int readLen = 0;
					while ((readLen = is.read(bytes, 0, 1024)) != -1)
						os.write(bytes, 0, readLen);
				} finally {
					is.close();
				}
			} finally {
				os.close();
			}
		}
		} finally {
			zipFile.close();
		}
	}
	
	private static boolean hasParentSegment(String entryName) {
		for (String part : entryName.split("/")) {
			if (part.equals("..")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 中文目录设置中文名称
	 * @param string
	 * @param string1
	 * @return
	 */
	public File resolveEntryFile(String string, String string1) {
		// Example: 'img/a/b.png' under target T creates T/img/a and returns T/img/a/b.png.
		String[] nameList = string1.split("/");

		File file = new File(string);
		File file1;
		// A name without '/' resolves to a file directly inside the target directory.
		if (nameList.length > 1) { // 建立文件路径
			for (int i = 0; i < nameList.length - 1; i++) {
				String name = nameList[i];
				try {
					// Re-reads the name's ISO-8859-1 bytes as GB2312 when it fits ISO-8859-1, so
					// names stored in GB2312 come back as Chinese text.
					if (Charset.forName("ISO-8859-1").newEncoder().canEncode(name))
						name = new String(name.getBytes("8859_1"), "GB2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				file1 = new File(file, name);
				file = file1;
			}
			if (!file.exists()) {
				file.mkdirs();
			}
			String lastFolder = nameList[nameList.length - 1];//最后的名字
			
			try {
				if (Charset.forName("ISO-8859-1").newEncoder().canEncode(lastFolder))
					lastFolder = new String(lastFolder.getBytes("8859_1"), "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			file1 = new File(file, lastFolder);
		} else {
			file1 = new File(file, string1);
		}
		return file1;
	}

}
