/*
 * Stores Java-serialized objects as files in a private app directory and reads them back. The
 * fixed names for user info, gift list and gift map add a test suffix when AppStatus.isTEST is set
 * and end with AppStatus.versionCode. All reads and writes go through readFromFile and
 * writeToFile, which report failures only by printing them.
 */
package happy.util;

import android.content.Context;

import happy.application.AppStatus;
import happy.entity.GiftItemEntity;
import happy.entity.UserInformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;

/**
 * 缓存对象读取，存入
 * 
 */
public class FileCache {
    /**
     * Absolute path resolved from the first Context passed to getCacheDir and reused afterwards.
     */
    private static String cacheDir;

    public FileCache() {

    }

    /**
     * Deletes on a new thread and returns at once, so a read or write issued right after may still
     * see the old file.
     */
    public static void deleteCacheFile(final Context context, final String fileName) {
        new Thread() {

            @Override
            public void run() {
                File f = new File(getCacheDir(context), fileName);
                if (f.exists())
                    f.delete();
            }
        }.start();
    }

    /**
     * getDir with mode 0 creates a private directory. mkdirs recreates it if it was removed after
     * the path was cached.
     */
    public static File getCacheDir(Context context) {
        if (cacheDir == null) {
            cacheDir = context.getDir("local_cache", 0).getAbsolutePath();
        }
        File cacheDirectory = new File(cacheDir);
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs();
        }

        return cacheDirectory;
    }

    /**
     * 读取礼物列表
     */

    public static Object readGiftConfig(Context context) {

        // Uses the same name as saveGiftList, so it returns what that method last wrote. Because
        // versionCode is part of the name, a new version finds no file and gets null.
        return readFromFile(context, AppStatus.isTEST ? "GiftConfigBeantest"
                + AppStatus.versionCode
                : "GiftConfigBean" + AppStatus.versionCode);
    }

    /**
     * 读取用户信息
     */

    public static UserInformation readUserInfo(Context context) {
        // The cast is outside readFromFile's try, so a file holding another type throws
        // ClassCastException here. A missing or unreadable file gives null.
        return (UserInformation) readFromFile(context, AppStatus.isTEST ? "LiveingShowUserInfoTest"
                + AppStatus.versionCode
                : "LiveingShowUserInfo" + AppStatus.versionCode);
    }

    public static void saveUserInfo(Context context) {
        writeToFile(context, UserInformation.getInstance(),
                AppStatus.isTEST ? "LiveingShowUserInfoTest"
                        + AppStatus.versionCode : "LiveingShowUserInfo"
                        + AppStatus.versionCode);

    }

    public static Object readCachedObject(Context context, String key) {

        return readFromFile(context, key);
    }

    /**
     * The object must be Serializable. Failures are printed and swallowed, and because the output
     * stream truncates the file on open, an aborted write can leave a file that later reads back
     * as null.
     */
    public static void writeToFile(Context context, Object obj, String objName) {
        File file = null;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            file = new File(getCacheDir(context), objName);

            if (!file.exists())
                file.createNewFile();
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
            oos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns null when the file is absent or when opening or deserializing fails, for example
     * after a class has changed its serialized form.
     */
    public static Object readFromFile(Context context, String objName) {
        File file = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object result = null;
        try {
            file = new File(getCacheDir(context), objName);
            if (file.exists()) {
                fis = new FileInputStream(file);
                ois = new ObjectInputStream(fis);
                result = ois.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static void saveGiftList(Context c, List<GiftItemEntity> data) {
        writeToFile(c, data, AppStatus.isTEST ? "GiftConfigBeantest"
                + AppStatus.versionCode : "GiftConfigBean"
                + AppStatus.versionCode);

    }

    public static void saveGiftMap(Context c, Map<Integer, String> giftMap) {
        writeToFile(c, giftMap, AppStatus.isTEST ? "GiftMaptest"
                + AppStatus.versionCode : "GiftMap" + AppStatus.versionCode);

    }

    public static void clearUserInfo(Context context) {
        deleteCacheFile(context, AppStatus.isTEST ? "LiveingShowUserInfoTest"
                + AppStatus.versionCode
                : "LiveingShowUserInfo" + AppStatus.versionCode);
    }

    public static void saveCachedObject(Context c, Object obj, String key) {
        writeToFile(c, obj, key);
    }
}
