/*
 * Publishes camera video with beauty effects to an RTMP URL through LiveStreamer. onViewCreated
 * builds the streamer inside live_root and starts the preview. Stored beauty settings are applied
 * 200 ms later, and pushing starts if a URL was set earlier; setVideoUrl starts it at once when
 * the view is ready. The push itself is posted 200 ms after the shared RTMPDeliver.pushUrl is
 * written. Status callbacks start publishing on connect or restart the streamer. A short probe
 * then warns once if the peak frame rate stays below 15.
 */
package happy.ui.live;

import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalveren.deliver.RTMPDeliver;
import com.zalveren.live.R;

import live.stream.push.LiveStreamer;

import happy.ui.base.BaseBeautyVideoFragment;
import happy.util.ToastUtil;
import happy.util.LogUtil;

public class VideoRtmpPushFragment extends BaseBeautyVideoFragment {
    private FrameLayout rootLayout = null;
    private LiveStreamer rtmpClient = null;

    private String pushUrl;
    private boolean viewReady;
    /**
     * Set when startPush runs. pauseVideo and resumeVideo act only while it is true.
     */
    private boolean pushing = false;


    // 检测推流情况
    private int maxFrameRate;
    /**
     * Once true, every later checkPushStatus call returns at once, so the warning shows at most
     * once per instance.
     */
    private boolean lowFrameWarned;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already true while the base class's
        // onCreate runs.
        isAllScreen = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.live_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootLayout = view.findViewById(R.id.live_root);

        // 540 x 960
        rtmpClient = new LiveStreamer(getActivity(), rootLayout, 540,
                960, 800, 15);
        rtmpClient.setFrameRate(15);
        rtmpClient.setStatusListener(new LiveStreamer.StatusListener() {
            @Override
            public void onRtmpStatus(int i) {
                LogUtil.error(TAG, "initPushData onRtmpStatus = " + i);

                // The null checks cover callbacks that arrive after close has released and cleared
                // the streamer.
                if (i == LiveStreamer.STATUS_CONNECTED) {
                    // 连上后开始发送画面
                    if (rtmpClient != null) {
                        rtmpClient.startPublish();
                    }
                } else if (i == LiveStreamer.STATUS_RESTART) {
                    if (rtmpClient != null) {
                        rtmpClient.restart();
                    }
                } else if (i == LiveStreamer.STATUS_LOAD_FAIL) {
                    ToastUtil.showResource(R.string.load_fail);
                } else if (i == LiveStreamer.STATUS_CONNECT_ERROR) {
                    ToastUtil.showResource(R.string.connect_error);
                }
            }

            @Override
            public void onMediaStatus(int i) {
                LogUtil.error(TAG, "initPushData OnMediaStatus" + i);
            }
        });

        // 打开摄像头，开始实现预览
        rtmpClient.startPreview();
        // The stored beauty values are applied 200 ms after preview starts. applyConfig returns if
        // the streamer is gone by then.
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyConfig();
            }
        }, 200);

        viewReady = true;

        LogUtil.error(TAG, "onViewCreated pushUrl: " + pushUrl);

        // Starts a push for a URL that setVideoUrl stored before the view was ready.
        if (pushUrl != null) {
            startLive();
        }

    }

    @Override
    public void setVideoUrl(String url) {
        LogUtil.error(TAG, "start liveUrl：" + url);
        // Whitespace around the URL is trimmed before it is stored.
        pushUrl = url.trim();
        if (viewReady) {
            startLive();
        }
    }

    private void startLive() {
        LogUtil.error(TAG, "startLive");
        // The delayed push below reads this shared field, not pushUrl, so whatever the field holds
        // when the Runnable runs is pushed.
        RTMPDeliver.pushUrl = pushUrl;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.error(TAG, "startLive 开始推流 url：" + RTMPDeliver.pushUrl);
                if (rtmpClient != null) {
                    rtmpClient.startPush(RTMPDeliver.pushUrl);
                    // Starts the frame-rate probe at sample zero.
                    checkPushStatus(0);
                    pushing = true;
                }

            }
        }, 200);
    }

    /**
     * Samples getFrameRate for times 0 to 4, 100 ms apart, then checks the peak at times 5.
     * Example: samples 12, 14, 13, 9 and 14 give a peak of 14, which is below 15, so the toast
     * shows once. If the streamer becomes null mid-probe, the chain stops without a warning.
     */
    public void checkPushStatus(int times) {
        if (lowFrameWarned) {
            return;
        }
        if (times >= 5) {
            if (maxFrameRate < 15) {
                lowFrameWarned = true;
                ToastUtil.showResource(R.string.room_frame_lower);
            }
        } else {
            if (rtmpClient != null) {
                int currentFrame = rtmpClient.getFrameRate();
                if (currentFrame > maxFrameRate) {
                    maxFrameRate = currentFrame;
                }
                final int pTime = times + 1;
                rootLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkPushStatus(pTime);
                    }
                }, 100);
            }
        }
    }

    @Override
    public void close() {
        pushing = false;
        if (rtmpClient != null) {
            // The push is paused before release, and the field is nulled so later calls skip the
            // streamer.
            rtmpClient.pausePush();
            rtmpClient.release();
            rtmpClient = null;
        }
    }

    @Override
    public void pauseVideo() {
        // Acts only once the view is ready and a push has started; resumeVideo uses the same rule.
        if (viewReady && pushing && rtmpClient != null) {
            rtmpClient.pausePush();
        }
    }

    @Override
    public void resumeVideo() {
        if (viewReady && pushing && rtmpClient != null) {
            rtmpClient.resumePush();
        }
    }

    @Override
    public void setFlashOn(boolean flashOn) {
        if (rtmpClient != null) {
            rtmpClient.setFlash(flashOn);
        }
    }

    @Override
    public void switchCamera(boolean fromFront) {
        if (fromFront) {
            setFlashOn(false);
        }
        if (rtmpClient != null) {
            rtmpClient.switchCamera();
        }
    }

    /**
     * Maps each stored beauty value to its streamer setter: rosiness to red level, slimFace to
     * cheek thin, bigEye to enlarge eye, whitening to color level and smoothness to blur level.
     */
    private void applyConfig() {
        if (rtmpClient == null) {
            return;
        }
        rtmpClient.setSharpness(sharpness);
        rtmpClient.setRedLevel(rosiness);
        rtmpClient.setCheekThin(slimFace);
        rtmpClient.setEnlargeEye(bigEye);
        rtmpClient.setColorLevel(whitening);
        rtmpClient.setBlurLevel(smoothness);
        rtmpClient.setFilter(filterName);
    }

    @Override
    public void setFilter(String name) {
        // The base class receives the value first. Each setter below forwards only the level,
        // never the mode, to the streamer.
        super.setFilter(name);
        if (rtmpClient != null) {
            rtmpClient.setFilter(name);
        }
    }

    @Override
    public void setSmoothness(float smoothness, int mode) {
        super.setSmoothness(smoothness, mode);
        if (rtmpClient != null) {
            rtmpClient.setBlurLevel(smoothness);
        }
    }

    @Override
    public void setRosiness(float rosiness, int mode) {
        super.setRosiness(rosiness, mode);
        if (rtmpClient != null) {
            rtmpClient.setRedLevel(rosiness);
        }
    }

    @Override
    public void setWhitening(float whitening, int mode) {
        super.setWhitening(whitening, mode);
        if (rtmpClient != null) {
            rtmpClient.setColorLevel(whitening);
        }
    }

    @Override
    public void setBigEye(float bigEye, int mode) {
        super.setBigEye(bigEye, mode);
        if (rtmpClient != null) {
            rtmpClient.setEnlargeEye(bigEye);
        }
    }

    @Override
    public void setSlimFace(float slimFace, int mode) {
        super.setSlimFace(slimFace, mode);
        if (rtmpClient != null) {
            rtmpClient.setCheekThin(slimFace);
        }
    }

    @Override
    public void setSharpness(float sharpness, int mode) {
        super.setSharpness(sharpness, mode);
        if (rtmpClient != null) {
            rtmpClient.setSharpness(sharpness);
        }
    }
}
