/*
 * Runs the broadcaster's camera preview and RTMP push through a LiveStreamer built in
 * onViewCreated. A push needs both a URL from start and a created view; whichever arrives second
 * calls startPushStream, which starts pushing after 200 ms. Beauty selections reach the streamer
 * after the base class handles them. Once close has released the streamer, every streamer call is
 * skipped.
 */
package happy.ui.live;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalveren.deliver.RTMPDeliver;
import com.zalveren.live.R;

import live.stream.push.LiveStreamer;

import happy.application.AppStatus;
import happy.dialog.beauty.BeautyFilters;
import happy.entity.AVConfig;
import happy.ui.base.BaseBeautyFragment;
import happy.util.EmptyUtils;
import happy.util.LogUtil;
import happy.util.StringUtils2;
import happy.util.ToastUtil;

import sensetime.senseme.com.effects.utils.Constants;

public class LivePushFragment extends BaseBeautyFragment {

    private FrameLayout liveRoot = null;
    private LiveStreamer streamer = null;

    /**
     * Kept so an image set before the view exists is applied in onViewCreated.
     */
    private Drawable backgroundDrawable;
    private String pushUrl;
    /**
     * Set at the end of onViewCreated; start checks it, and so do pause and resume.
     */
    private boolean viewCreated;
    /**
     * Becomes true only once the delayed startPush has run; pause and resume act only then.
     */
    private boolean streaming = false;

    private void updateBackground() {
        if (!EmptyUtils.isEmpty(backgroundDrawable) && liveRoot != null) {
            liveRoot.setBackgroundDrawable(backgroundDrawable);
        }
    }

    private void startPushStream() {
        LogUtil.debug(TAG, "startLive");
        // The delayed task reads this static, not the field; new Handler() binds to the calling
        // thread's Looper, so callers must run on a thread that has one.
        RTMPDeliver.pushUrl = pushUrl;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(TAG, "startLive 开始推流 url：" + RTMPDeliver.pushUrl);
                // If close ran during the delay, the streamer is null and streaming stays false.
                if (streamer != null) {
                    streamer.startPush(RTMPDeliver.pushUrl);
                    streaming = true;
                }
            }
        }, 200);
    }

    @Override
    public void close() {
        streaming = false;
        if (streamer != null) {
            streamer.pausePush();
            streamer.release();
            streamer = null;
        }
    }

    @Override
    public String getPlayUrl() {
        return StringUtils2.emptyToBlank(pushUrl);
    }

    @Override
    protected void initBeautyParams() {
        if (streamer == null) return;
        super.initBeautyParams();
        streamer.setColorLevel(beautyConvert.mFaceBeautyColorLevel);
        streamer.setBeautyParam(Constants.beautyTypes[8], beautyConvert.mFaceBeautyDrynessLevel);
        streamer.setEnlargeEye(beautyConvert.mFaceBeautyEnlargeEye);
        streamer.setCheekThin(beautyConvert.mFaceBeautyCheekThin);
        streamer.setRedLevel(beautyConvert.mFaceBeautyRedLevel);
        streamer.setBlurLevel(beautyConvert.mFaceBeautyBlurLevel);
        streamer.setBlurLevel(beautyConvert.mFaceBeautyBlurLevel);
        // filterSetting must be numeric, or parseInt throws NumberFormatException.
        streamer.setFilter(BeautyFilters.getFilterName(mContext, Integer.parseInt(beautyConvert.getBeautyInfo().filterSetting)));
    }

    @Override
    public void onBlurLevelSelected(float beauty, int position) {
        super.onBlurLevelSelected(beauty, position);
        if (streamer != null) streamer.setBlurLevel(beauty);
    }

    @Override
    public void onCheekThinSelected(float beauty, int position) {
        super.onCheekThinSelected(beauty, position);
        if (streamer != null) streamer.setCheekThin(beauty);
    }

    @Override
    public void onColorLevelSelected(float beauty, int position) {
        super.onColorLevelSelected(beauty, position);
        if (streamer != null) streamer.setColorLevel(beauty);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class already sees full-screen mode.
        isAllScreen = true;
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.live_fragment, container, false);
    }

    @Override
    public void onDrynessSelected(float beauty, int position) {
        super.onDrynessSelected(beauty, position);
        // Sends the level held in beautyConvert, not the argument.
        if (streamer != null) streamer.setBeautyParam(Constants.beautyTypes[8], beautyConvert.mFaceBeautyDrynessLevel);
    }

    @Override
    public void onEnlargeEyeSelected(float beauty, int position) {
        super.onEnlargeEyeSelected(beauty, position);
        if (streamer != null) streamer.setEnlargeEye(beauty);
    }

    @Override
    public void onFilterSelected(String filter, int position) {
        super.onFilterSelected(filter, position);
        if (streamer != null) streamer.setFilter(filter);
    }

    @Override
    public void onRedLevelSelected(float beauty, int position) {
        super.onRedLevelSelected(beauty, position);
        if (streamer != null) streamer.setRedLevel(beauty);
    }

    // =========================== 功能方法 ====================================
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        liveRoot = view.findViewById(R.id.live_root);
        streamer = new LiveStreamer(getActivity(), liveRoot,
                540, 960, 800, 30 / 2);
        streamer.init(AVConfig.m_nUserID, AVConfig.roomIP, null, 1, AppStatus.ChannelCode);
        streamer.setStatusListener(new LiveStreamer.StatusListener() {
            // 连续连接失败次数
            int OpenCount = 0;

            @Override
            public void onMediaStatus(int i) {
                LogUtil.debug(TAG, "initPushData OnMediaStatus" + i);
            }

            // Status 4 starts publishing and resets the count; 3 shows a load error. Each 5 adds
            // one, and the fourth 5 since the last reset shows a connection error and restarts the
            // count.
            @Override
            public void onRtmpStatus(int i) {
                LogUtil.debug(TAG, "initPushData onRtmpStatus = " + i);
                if (i == 4) {
                    if (streamer != null) streamer.startPublish();
                    OpenCount = 0;
                } else if (i == 3) {
                    ToastUtil.showResource(R.string.load_fail);
                } else if (i == 5) {
                    OpenCount++;
                    if (OpenCount > 3) {
                        ToastUtil.showResource(R.string.connect_video_socket_error);
                        OpenCount = 0;
                    }
                }
            }
        });
        streamer.startPreview();
        // Deferred 200 ms via the view's handler; initBeautyParams returns early if close has
        // cleared the streamer by then.
        liveRoot.postDelayed(new Runnable() {
            @Override
            public void run() {
                initBeautyParams();
            }
        }, 200);
        updateBackground();
        viewCreated = true;

        LogUtil.debug(TAG, "onViewCreated pushUrl: " + pushUrl);
        // start may have run before the view existed; its stored URL is pushed now.
        if (pushUrl != null) {
            startPushStream();
        }
    }

    @Override
    public void pause() {
        if (viewCreated && streaming && streamer != null) {
            LogUtil.info(TAG, "pause");
            streamer.pausePush();
        }
    }

    @Override
    public void resume() {
        if (viewCreated && streaming && streamer != null) {
            LogUtil.info(TAG, "resume");
            streamer.resumePush();
        }
    }

    @Override
    public void setImage(Drawable d) {
        super.setImage(d);
        backgroundDrawable = d;
        updateBackground();
    }

    @Override
    protected void setSticker(String sticker) {
        if (streamer == null) return;
        // An empty sticker disables stickers but is still passed to setSticker.
        if (EmptyUtils.isEmpty(sticker)) {
            streamer.setStickerEnabled(false);
        } else {
            streamer.setStickerEnabled(true);
        }
        streamer.setSticker(sticker);
    }

    @Override
    public void start(String liveUrl) {
        LogUtil.debug(TAG, "start liveUrl：" + liveUrl);
        // liveUrl must be non-null; without a view yet, onViewCreated starts the push later.
        this.pushUrl = liveUrl.trim();
        if (viewCreated) {
            startPushStream();
        }
    }

    @Override
    public void switchCamera(boolean supportBeautyAction) {
        // Flash is turned off before switching when the beauty flag is set.
        if (supportBeautyAction) switchFlash(false);
        if (streamer != null) streamer.switchCamera();
    }

    @Override
    public void switchFlash(boolean open) {
        if (streamer != null) streamer.setFlash(open);
    }
}
