package happy.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileUtils {
    /**
     * @param p_strPath 文件或目录路径
     * @param p_iUnit   1:byte 2:KB 3:MB 4:GB
     * @return 文件长度
     */
    public static double getFormattedSize(String p_strPath, int p_iUnit) {
        File f = new File(p_strPath);
        long ll = 0;
        try {
            if (f.isDirectory()) {
                ll = getDirectorySize(f);

            } else {
                ll = getFileLength(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatSize(ll, p_iUnit);
    }

    private static long getDirectorySize(File f) throws Exception {
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirectorySize(flist[i]);
            } else {
                size = size + getFileLength(flist[i]);
            }
        }
        return size;
    }




    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     *
     * @param context The context.
     * @param uri     The Uri to query.
     * @param selection     (Optional) Filter used in the query.
     * @param selectionArgs (Optional) Selection arguments used in the query.
     * @return The value of the _data column, which is typically a file path.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = {
                column
        };

        try {

            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     *
     * @param cr  The context.
     * @param uri The Uri to query.
     * @return The value of the _data column, which is typically a file path.
     */
    private static String getDataColumnSimple(Context cr, Uri uri) {
        return getDataColumn(cr, uri, null, null);
    }

    /**
     * @param p_uriAuthority 要判定的authority
     * @return 是否为media authority
     */
    private static boolean isMediaDocument(Uri p_uriAuthority) {
        return "com.android.providers.media.documents".equals(p_uriAuthority.getAuthority());
    }
    /**
     * @param p_uriAuthority 要判定的authority
     * @return 是否为downloads authority
     */
    private static boolean isDownloadsDocument(Uri p_uriAuthority) {
        return "com.android.providers.downloads.documents".equals(p_uriAuthority.getAuthority());
    }
    /**
     * 文件不存在时会创建空文件并返回0
     *
     * @param p_strPath 文件
     * @return 文件长度
     * @throws Exception
     */
    private static long getFileLength(File p_strPath) throws Exception {
        long size = 0;
        File file = p_strPath;
        if (file.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
        } else {
            file.createNewFile();

        }
        return size;
    }
    /**
     * @param p_lSize 大小
     * @param p_iUnit 单位
     * @return 文件大小
     */
    private static double formatSize(long p_lSize, int p_iUnit) {
        double convertedSize = 0;
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));

        switch (p_iUnit) {
            case 1:
                convertedSize =Double.valueOf(df.format(p_lSize * 1d));
                break;
            case 2:
                convertedSize =Double.valueOf(df.format(p_lSize / 1024d));
                break;
            case 3:
                convertedSize =Double.valueOf(df.format(p_lSize / 1048576d));
                break;
            case 4:
                convertedSize =Double.valueOf(df.format(p_lSize / 1073741824d));
                break;
        }
        return convertedSize;
    }
    /**
     * @param context
     * @param uri
     * @return 文件绝对路径
     */
    @SuppressLint("NewApi")
    private static String getPathFromDocumentUri(Context context, Uri uri) {
        String filePath = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String wholeID= DocumentsContract.getDocumentId(uri);

            if (isMediaDocument(uri)) {
                String id[] = wholeID.split(":");
                String idd = id[0];
                String selection = MediaStore.Images.Media._ID + "=?";
                String selectionArgs[] = {wholeID.split(":")[1]};
                Uri contentUri = null;
                if ("image".equals(idd)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(idd)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(idd)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                filePath = getDataColumn(context, contentUri, selection, selectionArgs);

            //DocumentProvider
            } else if (isDownloadsDocument(uri)) {
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(wholeID));
                    filePath = getDataColumn(context, contentUri,null,null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            //ExternalStorageProvider
            } else if (isExternalStorageDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
        //MediaStore
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            filePath=getDataColumn(context,uri,null,null);

        //FileManager
        } else if ("file".equals(uri.getScheme())) {
            filePath=uri.getPath();
        }
        return filePath;

    }

    /**
     * @param context 参数
     * @param uri     要解析的uri
     * @return 文件绝对路径
     */
    public static String getPath(Context context, Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return getDataColumnSimple( context, uri);
            } else {
                return getPathFromDocumentUri(context, uri);
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * @param p_uriAuthority 当前authority
     * @return 是否为ExternalStorage authority
     */
    private static boolean isExternalStorageDocument(Uri p_uriAuthority) {
        return "com.android.externalstorage.documents".equals(p_uriAuthority.getAuthority());
    }

    /**读取内部存储中的私有文件
     * @param t_ctContext 参数
     * @param t_lpFilePath 文件路径
     * @return 文件内容，读取失败时为空字符串
     */
    /*FileInputStream
     * 用来从文件系统读取文件。FileInputStream的构造函数将抛出
     * 如果文件不存在,或者指定的路径名是一个目录，FileNotFoundException。
     * */
            /* 通过openFileInput(String file)来设定访问的路径，
    再由read（data）的方法将文件读取到data 这个byte[]变量中*/
    public static String readFile(Context t_ctContext,String t_lpFilePath){
        String l_lpStr="";

        try {
            FileInputStream l_fisStream = t_ctContext.openFileInput(t_lpFilePath);
            byte[] data = new byte[l_fisStream.available()];

            l_fisStream.read(data);
            l_lpStr = new String(data, "UTF-8");
            l_fisStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        } catch (IOException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
        return l_lpStr;
    }
    /*写入内部存储中的私有文件*/
    public static void writeFile(Context t_ctContext,String t_lpFilePath,String t_lpContent){

        try {
            /*MODE_PRIVATE：为默认操作模式，代表该文件是私有数据，只能被应用本身访问，在
    该模式下，写入的内容会覆盖原文件的内容*/
            FileOutputStream l_foFileinput=t_ctContext.openFileOutput(t_lpFilePath,Context.MODE_PRIVATE);
            /*通过openFileOutput(String filename,int mode)来设置文件名称及读取方式，
    再使用write(byte[])，将byte[]类型数据写入文件*/
            try {
                l_foFileinput.write(t_lpContent.getBytes());
            } finally {
                l_foFileinput.close();
            }
            /*最后使用close()关闭FileOutputStream*/

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        } catch (IOException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

}
