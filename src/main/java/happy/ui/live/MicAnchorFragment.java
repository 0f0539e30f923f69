/*
 * Runs one side of a two-user mic link over the RTC engine. onViewCreated finds the video
 * container, builds the engine adapter and, in live mode, a beauty renderer. It then applies any
 * stored background and calls initEngine to join the channel. In live mode the local stream is
 * mixed with the remote user through the transcoding layout and pushed to pullUrl; otherwise the
 * remote user's video is drawn into the same container once its first frame decodes. The joined
 * flag, set on the UI thread after the join succeeds, decides whether start() publishes and
 * whether close() leaves the channel.
 */
package happy.ui.live;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zalveren.live.R;

import happy.entity.AVConfig;
import happy.util.EmptyUtils;
import happy.util.StringUtils2;
import happy.video.AspectFrameLayout;
import happy.video.VideoEventListener;
import happy.video.engine.EngineAdapterFractory;
import happy.video.BeautyVideoRenderer;
import happy.util.LogUtil;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.video.VideoCanvas;

import org.jetbrains.annotations.Nullable;

public class MicAnchorFragment extends BaseRtcBeautyFragment {

    /**
     * Set only on the UI thread inside onJoinChannelSuccess; start() reads it so publishing waits
     * for the join, and close() reads it so leaveChannel is called only after a completed join.
     */
    private boolean joined;

    private EngineAdapterFractory engineAdapter;

    private BeautyVideoRenderer livePusher;

    private String channelName;

    private int myId;

    private int remoteId;

    /**
     * Read from the "pull_url" argument and replaced by start(); used as the publish target and,
     * through getPlayUrl, as the play URL.
     */
    private String pullUrl;

    /**
     * Kept so that an image set before onViewCreated can still be applied once videoContainer
     * exists.
     */
    private Drawable background;

    private AspectFrameLayout videoContainer;

    private SurfaceView remoteView;

    /**
     * The listener is added before the engine is initialized and joined, so the join callbacks
     * reach rtcListener.
     */
    private void initEngine() {
        LogUtil.info(TAG, "initEngine channel： " + channelName);
        engineAdapter.getEngine().addListener(rtcListener);
        engineAdapter.initEngine(false, 1);

        // With engine type 1 in live mode, the mixed layout and publish URL are set before
        // joining; other engine types do the same in publishStream once the join succeeds.
        if (AVConfig.isLive && AVConfig.engineType == 1) {
            engineAdapter.getEngine().setLiveTranscoding(engineAdapter.micLiveTranscoding(myId, remoteId));
            engineAdapter.getEngine().addPublishStreamUrl(pullUrl, true);
        }

        // Join success is reported through rtcListener.onJoinChannelSuccess, which publishes and
        // then sets joined.
        engineAdapter.getEngine().joinChannel(AVConfig.txToken, channelName, "", myId);

        // The renderer view is created only outside live mode, which is the only mode in which the
        // listener calls showRemoteView.
        if (!AVConfig.isLive) {
            remoteView = engineAdapter.getEngine().CreateRendererView(getActivity());
        }

    }

    /**
     * Sets the two-user transcoding layout and adds pullUrl as a publish target only for engine
     * types other than 1, which did this in initEngine. Returns quietly once close has cleared the
     * adapter.
     */
    private void publishStream() {
        if (engineAdapter == null || engineAdapter.getEngine() == null) return;
        if (AVConfig.engineType != 1) {
            engineAdapter.getEngine().setLiveTranscoding(engineAdapter.micLiveTranscoding(myId, remoteId));
            engineAdapter.getEngine().addPublishStreamUrl(pullUrl, true);
        }
    }

    private void applyBackground() {
        // Does nothing until both a background and the container exist; setImage and onViewCreated
        // each call it, so whichever runs last applies the image.
        if (EmptyUtils.isEmpty(background) || videoContainer == null)
            return;
        videoContainer.setBackgroundDrawable(background);
    }

    /**
     * Tears down in order. In live mode it removes the publish URL and closes the renderer. It
     * then disables video, leaves the channel only if the join completed, detaches the listener
     * and destroys the engine. Because both fields are nulled, a second call only logs.
     */
    @Override
    public void close() {
        LogUtil.info(TAG, "close");
        if (AVConfig.isLive && livePusher != null) {
            stopPublish();
            livePusher.close();
            livePusher = null;
        }
        if (engineAdapter != null) {
            engineAdapter.getEngine().disableVideo();
            if (joined) engineAdapter.getEngine().leaveChannel();
            engineAdapter.getEngine().removeListener(rtcListener);
            engineAdapter.getEngine().destory();
            engineAdapter = null;
        }
    }

    @Override
    protected void getExtraData(Bundle bundle) {
        // Keys must match those written by newInstance; a missing int reads as 0 and a missing
        // string as null.
        channelName = bundle.getString("channel");
        myId = bundle.getInt("myId");
        remoteId = bundle.getInt("remoteId");
        pullUrl = bundle.getString("pull_url");
    }

    @Nullable
    @Override
    public BeautyVideoRenderer getMLocalPush() {
        return livePusher;
    }

    @Override
    public String getPlayUrl() {
        return StringUtils2.emptyToBlank(pullUrl);
    }

    /**
     * Removes pullUrl from the engine's publish targets; close calls this before closing the
     * renderer.
     */
    public void stopPublish() {
        if (engineAdapter != null && engineAdapter.getEngine() != null) {
            engineAdapter.getEngine().removePublishStreamUrl(pullUrl);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mic_anchor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoContainer = (AspectFrameLayout) view.findViewById(R.id.anchor_video);

        // The adapter must exist before the renderer, which takes it as a constructor argument,
        // and before initEngine uses it.
        engineAdapter = new EngineAdapterFractory(getContext());

        if (AVConfig.isLive) {
            // The renderer is built only in live mode, at 540 by 960. Otherwise getMLocalPush
            // returns null, and pause, resume and switchCamera do nothing.
            livePusher = new BeautyVideoRenderer(getActivity(), engineAdapter, videoContainer, 540, 960);
            initBeautyParams();
        }

        applyBackground();
        initEngine();
    }

    @Override
    public void pause() {
        if (AVConfig.isLive && livePusher != null)
            livePusher.onPause();
    }

    @Override
    public void resume() {
        if (AVConfig.isLive && livePusher != null)
            livePusher.onResume();
    }

    @Override
    public void setImage(Drawable image) {
        super.setImage(image);
        background = image;
        applyBackground();
    }

    @Override
    public void start(String pullUrl) {
        // The URL is stored first; if the join has not finished, onJoinChannelSuccess later
        // publishes with this stored value.
        this.pullUrl = pullUrl;
        if (AVConfig.isLive && joined) publishStream();
    }

    @Override
    public void switchCamera(boolean isBack) {
        if (livePusher != null)
            livePusher.getEffectDisplay().switchCamera();
    }

    private VideoEventListener rtcListener = new VideoEventListener() {
        @Override
        public void onError(int err) {
            LogUtil.error(TAG, "onError err = " + err);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            LogUtil.info(TAG, "onUserJoined uid = " + uid);
            LogUtil.info(TAG, "onUserJoined remoteId = " + remoteId);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            LogUtil.info(TAG, "onUserOffline uid = " + uid);
            // Only the linked remote user's departure clears the container, and only outside live
            // mode; the view change is posted with runOnUiThread.
            if (!AVConfig.isLive && uid == remoteId)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        removeRemoteView();
                    }
                });
        }

        @Override
        public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
            LogUtil.info(TAG, "onLeaveChannel.");
        }

        @Override
        public void onStreamPublished(String url, int error) {
            LogUtil.info(TAG, "onStreamPublished. url = " + url);
            LogUtil.info(TAG, "onStreamPublished. error = " + error);
        }

        @Override
        public void onStreamUnpublished(String url) {
            LogUtil.info(TAG, "onStreamUnpublished. url = " + url);
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            // The remote view is attached on the first decoded frame from remoteId rather than
            // when that user joins.
            if (!AVConfig.isLive && uid == remoteId) {
                getActivity().runOnUiThread(() -> {
                    LogUtil.info(TAG, "onUserJoined runOnUiThread");
                    showRemoteView(remoteId);
                });
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // Masking with 0xFFFFFFFFL logs the id as unsigned, so a uid of -1 prints as
            // 4294967295.
            LogUtil.info(TAG, "onJoinChannelSuccess channel = " + channel + " uid = " + (uid & 0xFFFFFFFFL));
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.info(TAG, "onJoinChannelSuccess runOnUiThread ");
                    // Publishing is skipped while pullUrl is empty; a later start() publishes,
                    // because joined is true by then.
                    if (AVConfig.isLive && !TextUtils.isEmpty(pullUrl)) {
                        publishStream();
                    }
                    joined = true;
                }
            });
        }
    };


    /**
     * Packs the arguments under the same keys that getExtraData reads.
     */
    public static MicAnchorFragment newInstance(String channelName, int myId, int remoteId, String pullUrl) {
        MicAnchorFragment f = new MicAnchorFragment();
        Bundle args = new Bundle();
        args.putString("channel", channelName);
        args.putInt("myId", myId);
        args.putInt("remoteId", remoteId);
        args.putString("pull_url", pullUrl);
        f.setArguments(args);
        return f;
    }


    public void showRemoteView(int remoteId) {
        // Clearing first means repeated first-frame events never add remoteView twice; Android
        // refuses to add a view that already has a parent. The view is added even when the engine
        // is gone, but it is then left unbound.
        if (videoContainer.getChildCount() > 0) {
            videoContainer.removeAllViews();
        }

        // Add to the remote container
        videoContainer.addView(remoteView);
        // Setup remote video to render
        if (engineAdapter == null || engineAdapter.getEngine() == null) return;
        engineAdapter.getEngine().setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, remoteId));
        engineAdapter.getEngine().setRemoteRenderMode(remoteId, 1, 1);


    }


    public void removeRemoteView() {
        if (videoContainer.getChildCount() > 0) {
            videoContainer.removeAllViews();
        }
    }

}
