/*
 * Publishes camera video to a URL with Tencent's TXLivePusher, previewed in a TXCloudVideoView.
 * onViewCreated configures the pusher and starts the preview with fixed beauty settings. It then
 * pushes if a URL was stored earlier; otherwise setVideoUrl starts the push. startLive posts the
 * actual startPusher call 200 ms later. Network status reports drive a watchdog that restarts
 * preview and pushing after a run of zero-bitrate reports. close stops preview and pushing,
 * detaches the listener and destroys the view.
 */
package happy.ui.live;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.zalveren.live.R;

import happy.ui.base.BaseVideoFragment;
import happy.util.LogUtil;

public class VideoTxPushFragment extends BaseVideoFragment {
    private TXCloudVideoView videoView;
    private Drawable background;
    private TXLivePushConfig pushConfig;
    private TXLivePusher pusher;


    private boolean viewReady;
    private String pushUrl;
    private int noDataCount = 0;
    /**
     * Set by restartLive and cleared only when a non-zero bitrate report arrives.
     */
    private boolean reconnecting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isAllScreen = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_player, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView = (TXCloudVideoView) view.findViewById(R.id.video_tx_view);
        if (background != null) {
            videoView.setBackground(background);
        }

        pusher = new TXLivePusher(getActivity());
        pushConfig = new TXLivePushConfig();
        pushConfig.enableNearestIP(false);
        pushConfig.setTouchFocus(false);
        pushConfig.enableAEC(true);
        pusher.setConfig(pushConfig);
        pusher.setPushListener(new ITXLivePushListener() {
            @Override
            public void onPushEvent(int i, Bundle bundle) {
                LogUtil.debug(TAG, "onPushEvent " + i);
                // Logs the event code together with the message the SDK puts under "EVT_MSG".
                String msg = "receive event: " + i + ", " + bundle.getString("EVT_MSG");
                LogUtil.debug(TAG, msg);
            }

            @Override
            public void onNetStatus(Bundle bundle) {
                // Every zero-bitrate report counts, and any non-zero report resets the count.
                // Only consecutive zeros add up, and the 11th one in a row triggers restartLive.
                // Further zeros during a restart are absorbed by the
                // reconnecting guard.
                int videoBitRate = bundle.getInt("VIDEO_BITRATE");
                if (videoBitRate == 0) {
                    noDataCount++;
                    LogUtil.debug(TAG, "onNetStatus 未采集到数据 " + noDataCount);
                } else if (reconnecting) {
                    noDataCount = 0;
                    reconnecting = false;
                    LogUtil.debug(TAG, "onNetStatus 重连成功" + noDataCount);
                } else {
                    noDataCount = 0;
                }

                if (noDataCount > 10) {
                    LogUtil.debug(TAG, "onNetStatus first" + noDataCount);
                    restartLive();
                }
            }
        });
        pusher.startCameraPreview(videoView);
        pusher.setBeautyFilter(1, 5, 5, 5);

        // From here on setVideoUrl starts pushing itself.
        viewReady = true;

        LogUtil.debug(TAG, "onViewCreated");

        // Pushes a URL that setVideoUrl stored before the view was ready.
        if (!TextUtils.isEmpty(pushUrl)) {
            startLive();
        }
    }

    @Override
    public void setBackground(Drawable background) {
        // Kept so that a call made before onViewCreated is applied there.
        this.background = background;
        if (videoView != null) {
            videoView.setBackground(background);
        }
    }

    /**
     * noDataCount is not reset here. Each further zero report calls this method again, and the
     * guard below turns those calls into no-ops.
     */
    private void restartLive() {
        LogUtil.debug(TAG, "reStartLive " + noDataCount);
        if (reconnecting) {
            return;
        }
        reconnecting = true;

        pusher.stopCameraPreview(true);
        pusher.stopPusher();
        // Reapplying pushConfig picks up any camera choice that switchCamera stored in it.
        pusher.setConfig(pushConfig);
        pusher.startCameraPreview(videoView);

        startLive();
    }

    @Override
    public void setVideoUrl(String url) {
        LogUtil.debug(TAG, "start pushUrl：" + viewReady);

        pushUrl = url;
        if (viewReady) {
            startLive();
        }

    }

    private void startLive() {
        LogUtil.debug(TAG, "startLive");
        // The Runnable reads pushUrl and checks pusher when it runs, so a close during the 200 ms
        // delay skips the push.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(TAG, "startLive 开始推流 url：" + pushUrl);
                if (pusher != null) {
                    pusher.startPusher(pushUrl);
                }

            }
        }, 200);
    }

    @Override
    public void close() {
        LogUtil.debug(TAG, "closeVideo");
        try {
            if (pusher != null) {
                pusher.stopCameraPreview(true);
                pusher.stopPusher();
                // Detaching the listener stops status reports from reaching the watchdog after
                // teardown.
                pusher.setPushListener(null);
                videoView.onDestroy();
                // With pusher null, pause, resume, flash and delayed pushes all skip the pusher.
                pusher = null;
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    @Override
    public void pauseVideo() {
        LogUtil.debug(TAG, "暂停推流");
        // The view and the pusher are paused independently, so either one may be absent.
        if (videoView != null) {
            videoView.onPause();
        }
        if (pusher != null) {
            pusher.pausePusher();
        }
    }

    @Override
    public void resumeVideo() {
        LogUtil.debug(TAG, "恢复推流");
        if (videoView != null) {
            videoView.onResume();
        }
        if (pusher != null) {
            pusher.resumePusher();
        }
    }

    @Override
    public void switchCamera(boolean fromFront) {
        if (fromFront) {
            setFlashOn(false);
        }
        // Switches the live camera only while pushing. pushConfig records the choice either way,
        // so the next setConfig in restartLive uses it.
        if (pusher != null && pusher.isPushing()) {
            pusher.switchCamera();
        }
        pushConfig.setFrontCamera(fromFront);
    }

    @Override
    public void setFlashOn(boolean flashOn) {
        if (pusher != null) {
            pusher.turnOnFlashLight(flashOn);
        }
    }
}
