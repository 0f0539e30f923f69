/*
 * Relaunches an app: two seconds after a start command, it opens the launch activity of the
 * package named in the "PackageName" extra in a fresh task and then stops itself.
 */
package happy.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;

import happy.util.LogUtil;

public class RestartService extends Service {
    /**
     * Created when the service is built, so the delayed relaunch runs on that thread's looper.
     */
    private Handler mHandler = new Handler();
    private String packageName;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives no package name to launch, so the service stops without scheduling
        // anything.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        packageName = intent.getStringExtra("PackageName");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.error("onStartCommand");
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                // NEW_TASK together with CLEAR_TASK starts the activity in a new task after
                // clearing any existing task for it.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(launchIntent);
                stopSelf();
            }
        }, 2000);
        // Returns the base Service start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
