/*
 * Copies model files (.zip or .model) from an assets folder into app storage and lists the copies.
 * The storage root is the external files directory, falling back to internal storage, with a
 * subfolder named after the asset path. copyAndListModels creates that folder, copies each
 * matching asset with copyAssetFile, which skips files already present, then lists the folder.
 * listModelFiles lists without copying, and isModelDirComplete checks a folder's entry count.
 */
package happy.util;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import sensetime.senseme.com.effects.utils.LogUtils;

public class ModelFileUtil {

    /** 从assets拷贝模型到内置存储  */
    public static HashMap<String,String> copyAndListModels(Context context, String path){
        HashMap<String,String> paths = new HashMap<>();
        String[] modelNames = null;
        try {
            // Returns only the names inside the asset folder, not full paths.
            modelNames = context.getAssets().list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        //同步assets模型文件到内置存储
        String modelDir = null;
        {
            // Falls back to internal storage when external storage is unavailable.
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir == null) {
                externalFilesDir = context.getFilesDir();
            }
            if (externalFilesDir != null) {
                modelDir = externalFilesDir.getAbsolutePath() + File.separator + path;
                File file = new File(modelDir);
                if (!file.exists()) {
                    // mkdir creates only the last path segment; its parent is the files directory,
                    // which already exists.
                    file.mkdir();
                }
            }
        }
        // 优先拷贝内置模型到sd卡
        for (int i = 0; i < modelNames.length; i++) {
            String modelName = modelNames[i];
            // indexOf matches anywhere in the name, so "a.model.bak" is copied, yet the endsWith
            // test below leaves it out of the result.
            if (modelName.indexOf(".zip") !=-1 || modelName.indexOf(".model") !=-1){
                copyAssetFile(context, modelName, path);
            }
        }

        // Lists the folder whether or not each copy succeeded, so files placed there in other ways
        // also appear.
        File[] files = new File(modelDir).listFiles();

        if (files==null || files.length==0)
            return paths;

        for (int i=0;i<files.length;i++){
            if (files[i].isDirectory())
                continue;
            String filePath = files[i].getAbsolutePath();
            String moduleDir = files[i].getPath();
            // Case-insensitive suffix test, e.g. "Face.MODEL" passes; the map key is the bare file
            // name and the value its absolute path.
            if (filePath.trim().toLowerCase().endsWith(".zip") || filePath.trim().toLowerCase().endsWith(".model")) {
                paths.put(files[i].getName(),filePath);
            }
        }
        return paths;
    }

    /** 获取外部存储目录路径 */
    public static String getExternalDirPath(Context context, String modelDir) {
        Context applicationContext = context.getApplicationContext();
        File modelFile = applicationContext.getExternalFilesDir(null);
        // Returns null when external storage is unavailable; there is no internal fallback here,
        // so callers must handle null.
        return modelFile != null ? modelFile.getAbsolutePath() + File.separator + modelDir : null;
    }

    /** 列出内置存储模型文件 */
    public static HashMap<String,String> listModelFiles(Context context,String path){
        // Same folder setup and filter as copyAssetFile's caller, without copying from assets.
        HashMap<String,String> modelFiles = new HashMap<>();

        String modelDir = null;
        {
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir == null) {
                externalFilesDir = context.getFilesDir();
            }
            if (externalFilesDir != null) {
                modelDir = externalFilesDir.getAbsolutePath() + File.separator + path;
                File file = new File(modelDir);
                if (!file.exists()) {
                    file.mkdir();
                }
            }
        }

        File[] files = new File(modelDir).listFiles();

        if (files==null || files.length==0)
            return modelFiles;

        for (int i=0;i<files.length;i++){
            if (files[i].isDirectory())
                continue;
            String filePath = files[i].getAbsolutePath();
            String moduleDir = files[i].getPath();
            if (filePath.trim().toLowerCase().endsWith(".zip") || filePath.trim().toLowerCase().endsWith(".model")) {
                modelFiles.put(files[i].getName(),filePath);
            }
        }
        return modelFiles;
    }

    /** 拷贝assets文件到内置存储 */
    public static boolean copyAssetFile(Context context, String src, String dstPath) {

        // Target is <files dir>/<dstPath>/<src>, matching the folder that copyAndListModels lists.
        String dst = getExternalDirPath(context, dstPath + File.separator + src);
        if (dst == null){
            dst = context.getFilesDir().getAbsolutePath() + File.separator + dstPath + File.separator + src;
        }

        File dstFile = new File(dst);
        // Any existing file counts as already copied, whatever its size, so a changed asset is not
        // copied again.
        if (dstFile.exists()){
            return true;
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            if (dstFile.exists()) {
                dstFile.delete();
            }
            // Needs the parent folder to exist; copyAndListModels creates it before calling here.
            dstFile.createNewFile();
            String assetsModelPath = dstPath + java.io.File.separator + src;
            is = context.getAssets().open(assetsModelPath);
            if (is == null) {
                LogUtils.error("copyMode", "the src is not existed");
                return false;
            }
            os = new FileOutputStream(dstFile);
            // Copies in 4096-byte chunks; read returns -1 at end of stream, which ends the loop.
            byte[] buf = new byte[4096];
            int cnt = 0;
            while ((cnt = is.read(buf)) > 0) {
                os.write(buf, 0, cnt);
            }
            is.close();
            os.close();
        } catch (IOException e) {
            closeQuietly(is);
            closeQuietly(os);
            // Removes the partial file so the exists check above does not treat it as complete on
            // the next call.
            dstFile.delete();
            return false;
        }
        return true;
    }

    /**
     * Ignores close failures so cleanup after an error cannot throw a second exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * 检查模型文件夹是否下载完整
     *
     * @param modelDir 模型文件夹
     * @param fileCount 文件总数
     * @return 文件数与 fileCount 一致时为 true
     */
    public static boolean isModelDirComplete(Context context, String modelDir, int fileCount) {
        // Checks only external storage, so it returns false when only internal storage is
        // available.
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir != null) {
            File file = new File(externalFilesDir.getAbsolutePath() + File.separator + modelDir);
            if (file.exists()) {
                File[] arrays = file.listFiles();
                if (arrays == null || arrays.length == 0) {
                    return false;
                }

                File[] files = file.listFiles();
                // Needs an exact match that counts subfolders too, e.g. 4 entries with fileCount 3
                // gives false.
                if (files.length != fileCount) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

}
