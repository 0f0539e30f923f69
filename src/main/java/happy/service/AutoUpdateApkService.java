/*
 * Downloads an APK from the "url" extra and then hands it to the system installer. onHandleIntent
 * makes sure the download folder exists and calls downloadApk. downloadApk fetches the whole body
 * with a blocking client. onSuccess writes the bytes to live.apk and calls installApk, which
 * starts an ACTION_VIEW intent for that file. Download failures are ignored and write errors are
 * only logged, so nothing is reported back to the sender.
 */
package happy.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;

import happy.application.AppStatus;
import happy.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;

public class AutoUpdateApkService extends IntentService {

    private static final String TAG = AutoUpdateApkService.class.getSimpleName();
    /**
     * Fixed folder on external storage; every download is written to the same live.apk here.
     */
    private final static String DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + "/live/download/";
    /**
     * Declared as AsyncHttpClient but built as SyncHttpClient. Because get blocks until the
     * handler has run, the whole download and install finish inside onHandleIntent, before the
     * IntentService stops itself.
     */
    AsyncHttpClient client = new SyncHttpClient();

    public AutoUpdateApkService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String url = intent.getStringExtra("url");
        LogUtil.info(TAG, "url = " + url);
        // A missing or empty url does nothing, not even create the folder.
        if (!TextUtils.isEmpty(url)) {
            File fileDir = new File(DOWNLOAD_DIR);
            if (!fileDir.exists()) {
                // mkdirs creates both the live and the download levels when neither exists.
                fileDir.mkdirs();
            }
            downloadApk(url);
        }
    }

    private void downloadApk(String url) {
        RequestParams params = new RequestParams();
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                InputStream is = null;
                OutputStream os = null;
                File file = new File(DOWNLOAD_DIR, "live.apk");
                LogUtil.info(TAG, "download onSuccess = " + file.getPath());
                try {
                    // Any earlier non-empty live.apk is deleted before the new bytes are written.
                    if (file.exists() && file.length() > 0) {
                        file.delete();
                    }
                    is = new ByteArrayInputStream(binaryData);
                    os = new FileOutputStream(file);
                    // The body is copied in 4096-byte chunks: a 10,000-byte APK is written as
                    // 4096, 4096 and then 1808 bytes.
                    byte buff[] = new byte[1024 * 4];
                    int len;
                    while ((len = is.read(buff)) != -1) {
                        os.write(buff, 0, len);
                    }
                    os.flush();
                    // Installation starts only after the flush, so the installer reads the
                    // complete file. It uses AppStatus.mContext rather than this service.
                    installApk(AppStatus.mContext, file.getPath());
                } catch (IOException e) {
                    LogUtil.info(TAG, "download write failed = " + e);
                } finally {
                    // A failure while closing is swallowed, so it cannot undo a download that
                    // already succeeded.
                    try {
                        if (is != null) is.close();
                        if (os != null) os.close();
                    } catch (IOException e) {
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {

            }
        });
    }

    private void installApk(Context context, String path) {
        LogUtil.info(TAG, "installApk = " + path);
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(this, AppStatus.packageName + ".fileProvider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        // NEW_TASK was added above because this Context is not an Activity.
        context.startActivity(intent);
    }
}
