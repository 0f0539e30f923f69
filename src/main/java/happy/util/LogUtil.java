/*
 * Thin wrappers send messages to logcat at each level, using a default tag when none is given. A
 * separate append-only writer keeps timestamped lines in per-name files when the static enabled
 * flag is on. Logcat output does not depend on enabled; only writeLogFile checks it.
 */
package happy.util;

import android.util.Log;

import happy.application.AppStatus;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具：按级别输出到 logcat。
 * enabled 跟随 AppStatus.writeLog（是否保存log），打开时 writeLogFile 才把内容写入日志文件。
 */
public class LogUtil {

    /**
     * 只传内容时使用的 tag
     */
    private static final String TAG = "LogUtil";

    /**
     * 是否保存log，AppStatus.onCreate 中按设置赋值
     */
    public static boolean enabled = false;

    public static void verbose(String msg) {
        verbose(TAG, msg);
    }

    public static void verbose(String tag, String msg) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String msg) {
        warn(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * 输出异常及其堆栈
     */
    public static void logException(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }

    /**
     * 保存log打开时，把一行带时间的内容追加到日志目录下的 fileName 文件。
     * 文件放在 LogCollector 日志目录的子目录里，随日志一起上传。
     */
    public static void writeLogFile(String fileName, String content) {
        if (!enabled) {
            return;
        }
        // If the folder cannot be created, the FileWriter below throws, and the error is logged
        // instead.
        File dir = new File(AppStatus.mContext.getFilesDir() + "/live/.log/file/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A new formatter is made per call because SimpleDateFormat is not thread-safe to share.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        FileWriter writer = null;
        try {
            // The true flag opens the file in append mode, so each call adds one line and earlier
            // lines stay.
            writer = new FileWriter(new File(dir, fileName), true);
            writer.write(time + " " + content + "\n");
        } catch (IOException e) {
            logException(e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    logException(e);
                }
            }
        }
    }
}
