/*
 * A singleton that writes app info and the system log into per-session directories under the app's
 * files directory, and uploads or deletes older ones. start() runs one background thread: it first
 * handles leftover logs with cleanLogs(false), then, while AppStatus.writeLog is true, creates a
 * timestamped subdirectory in currentLogDir, writes an info file via writeInfoLog and streams
 * `logcat -v time` into segment files via saveLogcat. Both writers XOR every byte with 125 before
 * writing. currentLogDir is shared state set by the loop and read by both writers, and turning
 * AppStatus.writeLog false stops both the copy and the loop.
 */
package happy.util;

import android.os.Build;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

import happy.application.AppStatus;
import happy.entity.UserInformation;
import happy.util.prefs.UserSession;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 日志收集器
 */
public class LogCollector {
    private final String TAG =LogCollector.class.getSimpleName();

    /**
     * Created eagerly, so AppStatus.mContext must already be set when the class is first used.
     */
    private static final LogCollector INSTANCE = new LogCollector();
    private String logDir = null;
    private String currentLogDir = null;
    private String logcatFileName = null;

    private ExecutorService executor;

    private LogCollector() {
        logDir = initLogDir();
    }
    private String initLogDir() {
        // initLogDir assigns logDir itself as well as returning it.
        logDir = AppStatus.mContext.getFilesDir() + "/live/.log/";
        File file = new File(logDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return logDir;
    }

    public static LogCollector getInstance() {
        return INSTANCE;
    }

    /**
     * 获取系统日志并将它写入到文件中
     */
    private void writeLogcat() {
        LogUtil.info("writeLogcat");
        Process process = null;
        try {
            // logcat streams continuously; saveLogcat returns only at stream end, when writeLog
            // turns false or on error, and the process is then destroyed so the next loop pass
            // starts a fresh one.
            process = Runtime.getRuntime().exec("logcat -v time");
            InputStream is = process.getInputStream();
            // 把原始日志写入文件
            saveLogcat(is);
            is.close();
        } catch (IOException e) {
            LogUtil.logException(e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
    /**
     * 获取当前程序相关信息并写入到文件中
     */
    private void writeInfoLog() {
        LogUtil.debug("writeMyInfoLog");
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("# 版本信息 #\n");
            sb.append("versionName = " + AppStatus.versionName);
            sb.append(", versionCode = " + AppStatus.versionCode);

            // 获取用户信息
            String prefix = null;
            // The user section and the user-index prefix are added only for a logged-in user (id >
            // 0); otherwise the prefix is "time-" plus HHmmss, for example "time-143005".
            if (UserInformation.getInstance().getUserId() > 0) {
                sb.append("\n# 用户信息 #\n");
                sb.append("mine = " + UserInformation.getInstance().toString());

                prefix = UserSession.getUserIdx();
            }
            if (TextUtils.isEmpty(prefix)) {
                prefix = "time-"
                        + (new SimpleDateFormat("HHmmss"))
                        .format(new Date(System.currentTimeMillis()));
            }
            // 使用反射来收集设备信息.在Build类中包含各种设备信息, 例如: 系统版本号,设备生产商 等帮助调试程序的有用信息
            Field[] fields = Build.class.getDeclaredFields();
            sb.append("\n# 手机信息 #\n");
            Properties info = new Properties();
            // Every declared field of Build is read by reflection with a null receiver; fields
            // that fail are logged and skipped.
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    info.put(field.getName(), "" + field.get(null));
                } catch (Exception e) {
                    LogUtil.error("Error while collect device info---" + e);
                }
            }
            sb.append("phone = " + info.toString());

            // The info file is written only once start() has set currentLogDir.
            if (currentLogDir != null) {
                try {
                    String fileName = currentLogDir + "info-" + prefix + ".log";
                    File file = new File(fileName);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    if (file.exists() && !TextUtils.isEmpty(sb)) {
                        InputStream is = new ByteArrayInputStream(sb.toString().getBytes());
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            int b = is.read();
                            while (b != -1) {
                                // Each byte is XORed with 125, the same as in saveLogcat, so
                                // applying the XOR again recovers the text.
                                fos.write(b ^ 125);
                                b = is.read();
                            }
                        } finally {
                            is.close();
                            fos.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            LogUtil.error("Error while collect error info---" + e);
        }

    }

    /**
     * 开启日志收集线程
     */
    public void start() {
        // Each call creates a new single-thread executor and stores it in the shared field.
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // 程序启动时上传之前写的日志
                LogCollector.this.cleanLogs(false);
                while (AppStatus.writeLog) {
                    // Each pass gets its own directory named by the current millisecond time under
                    // logDir.
                    currentLogDir = logDir + System.currentTimeMillis() + "/";
                    File file = new File(currentLogDir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    LogUtil.debug("writeMyLog directory:" + currentLogDir);
                    writeInfoLog();
                    writeLogcat();
                }

                // The task shuts down its own executor once writeLog turns false and clears the
                // field.
                executor.shutdown();
                executor = null;
            }
        });
    }

    /**
     * 将Logcat写入文件
     *
     * @throws IOException
     */
    private void saveLogcat(InputStream is) throws IOException {
        LogUtil.debug("logcat fileName:" + logcatFileName);
        boolean newFileCreated = false;

        String date = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
        if (!TextUtils.isEmpty(date)) {
            // File name is "log-<userIdx>-yyyyMMdd-HHmmss.log", taken from the time each segment
            // starts.
            logcatFileName = "log-" + UserSession.getUserIdx() + "-" + date + ".log";
        }
        File file = new File(currentLogDir + logcatFileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(file);
        try {
            while (AppStatus.writeLog) {
                try {
                    int b = is.read();
                    if (b == -1) {
                        break;
                    }
                    fos.write(b ^ 125);
                    // The file length is checked after every byte; reaching over 5 * 1024 * 1024 =
                    // 5,242,880 bytes ends this segment.
                    if (file.length() > 5 * 1024 * 1024) { // 5MB
                        newFileCreated = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A read or write error turns off AppStatus.writeLog globally, which also ends
                    // the loop in start().
                    AppStatus.writeLog = false;
                    break;
                }
            }
        } finally {
            fos.close();
        }
        LogUtil.debug("LogCat", "LOGCAT = ok");
        // Continues the same logcat stream in a new segment file; each segment adds one recursion
        // level.
        if (AppStatus.writeLog && newFileCreated) { // 文件太大需要分段
            saveLogcat(is);
        }
    }

    /**
     * 处理旧日志文件：上传或删除
     *
     * @param flag 为 true 时删除日志，否则在写日志开启时上传日志
     */
    public void cleanLogs(boolean flag) {
        if (logDir == null) {
            initLogDir();
        }

        File logDirFile = new File(logDir);
        if (logDirFile.exists() && logDirFile.isDirectory()) {
            File[] files = logDirFile.listFiles();
            if (files != null && files.length > 0) {
                try {
                    // Expects two levels, logDir/<timestamp>/<files>: files are uploaded only when
                    // writeLog is true and flag false, and deleted with their directory when flag
                    // is true. Empty directories, and top-level entries for which listFiles
                    // returns null, are deleted in every mode.
                    for (File dir : files) {
                        LogUtil.info(TAG,"日志目录 dir=>"+dir.getName());
                        File[] subFiles = dir.listFiles();
                        if (subFiles != null && subFiles.length > 0) {
                            LogUtil.info(TAG, "日志目录 subFiles.length=>" + subFiles.length);
                            for (File subFile : subFiles) {
                                if (AppStatus.writeLog && !flag) {
                                    uploadLogFile(subFile);
                                } else if (flag) {
                                    subFile.delete();
                                }
                            }
                            if (flag)
                                dir.delete();// 删除日志目录
                        } else {
                            dir.delete();
                        }
                    }
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
            }

        }
    }


    private void uploadLogFile(final File logFile){
        LogUtil.info(TAG,"上传日志文件 filename =>" + logFile.getName());
        RequestParams params = new RequestParams();
        try {
            // The file is sent as the multipart part "log"; if it is missing the exception is
            // printed and the post is still sent without it.
            params.put("log", logFile, "multipart/form-data");
            LogUtil.error(TAG, "file path : " + logFile.getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        String key = LiveSettings.getLiveKey();
        String uploadUrl = ApiUrls.getUploadFileUrl();
        LogUtil.error(TAG, "uploadUrl : " + uploadUrl);

        // The post is asynchronous, so cleanLogs returns before any upload finishes.
        HttpHelper.httpPost(uploadUrl, key, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bs, Throwable e) {
                LogUtil.error(TAG, "======Throwable======" + e);
                if (headers != null) {
                    for (Header header : headers) {
                        LogUtil.error(TAG, header.getName() + " / " + header.getValue());
                    }
                }
                LogUtil.error(TAG, "upload err : " + e.toString() + " arg0 : " + statusCode);
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] binaryData) {
                try {
                    String responseStr = new String(binaryData, "utf-8");
                    LogUtil.info("上传日志文件成功：" + responseStr);
                    JSONObject json = new JSONObject(responseStr);

                    int error = json.getInt("code");
                    // The local file is deleted only when the response JSON has code 1; any other
                    // code or a parse error keeps it for the next start, and the then-empty
                    // directory is removed by a later cleanLogs.
                    if (error == 1) {
                        logFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
