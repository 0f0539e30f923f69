/*
 * Runs one side of a two-user PK video session. The local camera renders into leftBoard through
 * BeautyVideoRenderer, and the opponent's video goes into rightBoard once that user joins the
 * channel. getExtraData decides who the opponent is, and onViewCreated decides which layout view
 * is local; updateTranscoding orders the two ids the same way for the pushed stream. initEngine
 * adds the listener, sets up publishing early for engine type 1, then joins after a token load.
 * onJoinChannelSuccess refreshes the layout, publishes for other engine types and sets joined,
 * which start() and close() later check.
 */
package happy.ui.live;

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

public class PkVideoFragment extends BaseRtcBeautyFragment {

    private boolean joined;
    /**
     * True when this user is the pk_from side, so the opponent is the pk_to id.
     */
    private boolean pkFrom;
    private boolean pkVersion;
    /**
     * False only when both pkFrom and pkVersion are false. The board fields are then swapped, and
     * the local user comes second in the transcoding layout.
     */
    private boolean useLeftBoard;

    private EngineAdapterFractory engineAdapter;

    private BeautyVideoRenderer livePusher;

    private String channelName;

    private int myId;

    private int remoteId;

    private String pullUrl;


    /**
     * Whichever layout views they map to, leftBoard holds the local video and rightBoard the
     * remote.
     */
    private AspectFrameLayout leftBoard;
    private AspectFrameLayout rightBoard;

    private SurfaceView remoteView;

    private void initEngine() {
        LogUtil.info(TAG, "initEngine channel： " + channelName);
        engineAdapter.getEngine().addListener(rtcListener);
        engineAdapter.initEngine(false, 1);

        // For engine type 1 the URL falls back to AVConfig.PushFlowUrl when empty, and the layout
        // and publish target are set before joining; publishStream skips this engine type.
        if (AVConfig.engineType == 1) {
            if (EmptyUtils.isEmpty(pullUrl))
                pullUrl = AVConfig.PushFlowUrl;
            updateTranscoding();
            engineAdapter.getEngine().addPublishStreamUrl(pullUrl, true);
        }

        joinChannel4();

        // Created in every mode, so onUserJoined can attach it as soon as the opponent appears.
        remoteView = engineAdapter.getEngine().CreateRendererView(getActivity());
    }

    private void joinChannel4() {
        // The join is passed as the loadTxToken callback, so AVConfig.txToken is read when that
        // callback runs, not at this call.
        engineAdapter.loadTxToken(this, () -> engineAdapter.getEngine().joinChannel(AVConfig.txToken, channelName, "", myId));
    }

    private void publishStream() {
        if (engineAdapter == null || engineAdapter.getEngine() == null) return;
        if (AVConfig.engineType == 1) return;
        engineAdapter.getEngine().addPublishStreamUrl(pullUrl, true);
    }

    private void updateTranscoding() {
        if (engineAdapter == null || engineAdapter.getEngine() == null) return;

        // With myId 10 and remoteId 20, useLeftBoard true gives left 10 and right 20; false gives
        // left 20 and right 10.
        int left = useLeftBoard ? myId : remoteId;
        int right = useLeftBoard ? remoteId : myId;

        engineAdapter.getEngine().setLiveTranscoding(engineAdapter.updateLiveTranscoding(left, right));
    }

    @Override
    public void close() {
        LogUtil.info(TAG, "close");
        // The renderer is closed and its publish URL removed whatever the live flag. The engine
        // then turns off local video, leaves only after a completed join, drops the listener and
        // is destroyed. The nulled fields make a repeat call only log.
        if (livePusher != null) {
            stopPublish();
            livePusher.close();
            livePusher = null;
        }
        if (engineAdapter != null) {
            engineAdapter.getEngine().enableLocalVideo(false);
            if (joined) engineAdapter.getEngine().leaveChannel();
            engineAdapter.getEngine().removeListener(rtcListener);
            engineAdapter.getEngine().destory();
            engineAdapter = null;
        }
    }

    @Override
    protected void getExtraData(Bundle bundle) {
        // pk_from and pk_version default to true when absent.
        pkFrom = bundle.getBoolean("pk_from", true);
        pkVersion = bundle.getBoolean("pk_version", true);
        channelName = bundle.getString("pk_channel");
        myId = bundle.getInt("my_id");
        int fromUser = bundle.getInt("pk_from_id");
        int toUser = bundle.getInt("pk_to_id");
        // Example: with a from id of 5 and a to id of 9, remoteId is 9 when pkFrom is true and 5
        // otherwise.
        remoteId = pkFrom ? toUser : fromUser;
        pullUrl = bundle.getString("pk_pull_url");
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

    public void stopPublish() {
        if (engineAdapter != null && engineAdapter.getEngine() != null)
            engineAdapter.getEngine().removePublishStreamUrl(pullUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pk_video1, container, false);
    }

    /**
     * The renderer is paused and resumed from the fragment's own lifecycle here; the pause() and
     * resume() methods below do nothing.
     */
    @Override
    public void onPause() {
        LogUtil.info(TAG, "onPause");
        super.onPause();
        if (livePusher != null)
            livePusher.onPause();
    }

    @Override
    public void onResume() {
        LogUtil.info(TAG, "onResume");
        super.onResume();
        if (livePusher != null)
            livePusher.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        useLeftBoard = pkFrom || pkVersion;

        if (useLeftBoard) {
            leftBoard = (AspectFrameLayout) view.findViewById(R.id.pk_board_left);
            rightBoard = (AspectFrameLayout) view.findViewById(R.id.pk_board_right);
        } else {
            leftBoard = (AspectFrameLayout) view.findViewById(R.id.pk_board_right);
            rightBoard = (AspectFrameLayout) view.findViewById(R.id.pk_board_left);
        }

        // The adapter is created before the renderer, which takes it. The renderer draws into
        // leftBoard, which is the local board after any swap.
        engineAdapter = new EngineAdapterFractory(getActivity());
        livePusher = new BeautyVideoRenderer(getActivity(), engineAdapter, leftBoard);

        initBeautyParams();

        initEngine();

        LogUtil.error(TAG, "onViewCreated ");
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void start(String pullUrl) {
        this.pullUrl = pullUrl;
        // Publishes immediately only after the join; before that, onJoinChannelSuccess uses the
        // stored URL.
        if (joined) publishStream();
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
            // The opponent's view is attached as soon as remoteId joins; onFirstRemoteVideoDecoded
            // below does nothing.
            if (uid == remoteId) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.info(TAG, "onUserJoined runOnUiThread");
                        showRemoteView(remoteId);
                    }
                });
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            LogUtil.info(TAG, "onUserOffline uid = " + uid);
            if (uid == remoteId) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        removeRemoteView();
                    }
                });
            }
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
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // Masking with 0xFFFFFFFFL logs the id as unsigned, so -1 prints as 4294967295.
            LogUtil.info(TAG, "onJoinChannelSuccess channel = " + channel + " uid = " + (uid & 0xFFFFFFFFL));
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.info(TAG, "onJoinChannelSuccess runOnUiThread ");
                    // The layout is refreshed for every engine type. Publishing then runs when a
                    // URL exists, though publishStream returns early for type 1. joined is set
                    // last.
                    updateTranscoding();
                    if (!TextUtils.isEmpty(pullUrl)) {
                        publishStream();
                    }
                    joined = true;
                }
            });
        }
    };


    /**
     * videoOrAudio is stored under "pk_version", which feeds useLeftBoard; every key matches
     * getExtraData.
     */
    public static PkVideoFragment newInstance(
            boolean pkFrom,
            boolean videoOrAudio,
            String channelName,
            int myId,
            int pkFromId,
            int pkToId,
            String pullUrl) {

        PkVideoFragment f = new PkVideoFragment();

        Bundle args = new Bundle();
        args.putBoolean("pk_from", pkFrom);
        args.putBoolean("pk_version", videoOrAudio);
        args.putString("pk_channel", channelName);
        args.putInt("my_id", myId);
        args.putInt("pk_from_id", pkFromId);
        args.putInt("pk_to_id", pkToId);
        args.putString("pk_pull_url", pullUrl);
        f.setArguments(args);
        return f;
    }


    /**
     * The parameter shadows the field, and the listener passes the field. rightBoard is cleared
     * first so remoteView is never added while it still has a parent.
     */
    public void showRemoteView(int remoteId) {
        if (rightBoard.getChildCount() > 0) {
            rightBoard.removeAllViews();
        }

        rightBoard.addView(remoteView);
        // Setup remote video to render
        if (engineAdapter == null || engineAdapter.getEngine() == null) return;
        engineAdapter.getEngine().setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, remoteId));

    }


    public void removeRemoteView() {
        if (rightBoard.getChildCount() > 0) {
            rightBoard.removeAllViews();
        }
    }


}
