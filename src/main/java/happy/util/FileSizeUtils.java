/*
 * Reports a path's size as text. A directory's size is the recursive sum of its files, and a
 * file's size is the byte count its input stream reports as available. formatSize then scales the
 * total to B, KB, MB or GB with two decimals, and any exception is logged and yields "0B".
 */
package happy.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

public class FileSizeUtils {

    /**
     * 获取文件大小
     */
    public static String getFileSize(String path) {
        try {
            File file = new File(path);
            long size = 0;
            if (file.isDirectory()) {
                size = getDirSize(file);
            } else {
                size = getFileLength(file);
            }
            return formatSize(size);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
            return "0B";
        }
    }

    /**
     * <p>
     * 获取指定文件夹
     * </p>
     */
    private static long getDirSize(File f) throws Exception {
        long size = 0;
        File flist[] = f.listFiles();
        // Recurses into each subdirectory and adds each file's length, accumulating the total in a
        // long.
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirSize(flist[i]);
            } else {
                size = size + getFileLength(flist[i]);
            }
        }
        return size;
    }

    /**
     * 
     * <p>
     * 　　　　获取文件大小,这里的file不可能是文件夹
     * </p>
     */
    private static long getFileLength(File f) throws Exception {
        // fis.available() stands in for the file length here; a missing file is created empty and
        // counts as zero.
        long size = 0;
        if (f.exists()) {
            try (FileInputStream fis = new FileInputStream(f)) {
                size = fis.available();
            }
        } else {
            f.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    /**
     * 
     * <p>
     * 　　将文件大小转化为带有单位的形式
     * </p>
     */
    private static String formatSize(long size) {
        // Units step by 1024. For example, 1536 bytes gives 1536 / 1024 = 1.5, which formats as
        // "1.50KB", and 500 bytes gives "500.00B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size == 0) {
            return "0B";
        } else if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "GB";
        }
        return fileSizeString;
    }

}
