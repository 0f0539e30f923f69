/*
 * Runs a two-party video session over an RTC engine. It joins a channel under the local id, feeds
 * camera frames from CameraEncoder into the engine through a custom video source, and shows the
 * other party's stream in the second board. After the join succeeds, it forwards the mixed stream
 * to a publish URL. The Bundle arguments decide which board is local and which uid is remote.
 * onViewCreated joins the channel and installs the source before starting the encoder. A frame
 * reaches the engine only once the source has received its consumer and sourceActive is true.
 * close stops frame delivery, unpublishes, leaves the channel and releases the manager.
 */
package happy.ui.live;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalveren.live.R;

import happy.ui.base.BaseVideoFragment;
import happy.video.CameraEncoder;
import happy.video.VideoManager;
import happy.video.VideoEventListener;
import happy.video.engine.EngineAdapterFractory;
import happy.util.LogUtil;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSink;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.mediaio.MediaIO;

import java.nio.ByteBuffer;

public class PKVideoFragment2 extends BaseVideoFragment {

    private SurfaceView renderView;
    private FrameLayout primaryBoard;
    private FrameLayout secondaryBoard;
    private VideoManager liveManager;
    private CameraEncoder encoder;
    /**
     * Set on the UI thread after a successful join. Until then setVideoUrl only stores the URL,
     * and the join callback publishes it.
     */
    private boolean joined;
    private String publishUrl;
    /**
     * Given by the engine in the source's onInitialize. It is null until then, and onFrame drops
     * frames while it is null.
     */
    private IVideoFrameConsumer frameConsumer;
    /**
     * Set by the source's onStart and the encoder's onReady. Cleared by the source's onStop and
     * onDispose and by close. It gates every frame push.
     */
    private boolean sourceActive;

    // 进入pk时的参数
    private boolean fromPk;

    private String channel;
    private int myId;

    /**
     * Uid of the other party, derived in getExtraData and passed to showRemoteView whenever any
     * user joins.
     */
    private int remoteUid;
    // 主播的id
    private int pkFromId;
    private int pkToId;

    @Override
    protected void getExtraData(Bundle data) {
        // A missing "pk_from" defaults to true. Example: pk_from true, pk_from_id 11, pk_to_id 22
        // gives local id 11, remote 22 and the local board on the left. With pk_from false the
        // local id is 22, the remote is 11 and the local board is on the right.
        fromPk = data.getBoolean("pk_from", true);
        channel = data.getString("pk_channel");
        myId = data.getInt("my_id");
        pkFromId = data.getInt("pk_from_id");
        pkToId = data.getInt("pk_to_id");
        remoteUid = fromPk ? pkToId : pkFromId;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already false while the base class's
        // onCreate runs.
        isAllScreen = false;
        super.onCreate(savedInstanceState);
        // Created here because startChannel, called from onViewCreated, needs it.
        liveManager = new VideoManager(getActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pk_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // primaryBoard is handed to CameraEncoder for the local camera; secondaryBoard receives
        // the remote render view.
        if (fromPk) {
            primaryBoard = view.findViewById(R.id.pk_board_left);
            secondaryBoard = view.findViewById(R.id.pk_board_right);
        } else {
            primaryBoard = view.findViewById(R.id.pk_board_right);
            secondaryBoard = view.findViewById(R.id.pk_board_left);
        }

        // The channel and custom source are set up before the encoder starts producing frames.
        // Frames that arrive before the consumer exists are dropped by onFrame's null check.
        startChannel();
        startEncoder();
        LogUtil.debug(TAG, "onViewCreated ");
    }

    @Override
    public void pauseVideo() {

    }

    @Override
    public void resumeVideo() {

    }

    private void startChannel() {
        // The listener is registered before joinChannel, so the join-success callback that sets up
        // publishing has a receiver.
        liveManager.getEventDispatcher().addListener(rtcListener);

        // 配置音视频参数
        liveManager.getRtcEngine().setChannelProfile(1);


        // 开始通话
        liveManager.getEngine().joinChannel(channel, fromPk ? pkFromId : pkToId);

        // 对方窗口
        renderView = RtcEngine.CreateRendererView(getActivity());

        // 自定义视频源
        setupVideoSource();
    }

    /**
     * The source only stores the consumer and tracks start and stop; frames are pushed from the
     * encoder callback, not pulled here. The local renderer sink accepts the engine's local frames
     * and discards them.
     */
    private void setupVideoSource() {
        IVideoSource source = new IVideoSource() {
            @Override
            public boolean onInitialize(IVideoFrameConsumer consumer) {
                LogUtil.debug(TAG, "IVideoSource nInitialize " + consumer);
                frameConsumer = consumer;
                return true;
            }

            @Override
            public boolean onStart() {
                LogUtil.debug(TAG, "IVideoSource onStart ");
                sourceActive = true;
                return true;
            }

            @Override
            public void onStop() {
                LogUtil.debug(TAG, "IVideoSource onStop ");
                sourceActive = false;
            }

            @Override
            public void onDispose() {
                LogUtil.debug(TAG, "IVideoSource onDispose ");
                sourceActive = false;
            }

            @Override
            public int getBufferType() {
                LogUtil.debug(TAG, "IVideoSource getBufferType ");
                // Matches onFrame, which hands frames over as byte arrays through
                // consumeByteArrayFrame.
                return MediaIO.BufferType.BYTE_ARRAY.intValue();
            }
        };

        // 设置视频的原数据
        liveManager.getRtcEngine().setVideoSource(source);

        liveManager.getRtcEngine().setLocalVideoRenderer(new IVideoSink() {
            @Override
            public boolean onInitialize() {
                LogUtil.debug(TAG, "IVideoSink onInitialize ");
                return true;
            }

            @Override
            public boolean onStart() {
                LogUtil.debug(TAG, "IVideoSink onStart ");

                return true;
            }

            @Override
            public void onStop() {
                LogUtil.debug(TAG, "IVideoSink onStop ");
            }

            @Override
            public void onDispose() {

            }

            @Override
            public int getBufferType() {
                return 0;
            }

            @Override
            public int getPixelFormat() {
                return 0;
            }

            @Override
            public void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp) {

            }

            @Override
            public void consumeByteBufferFrame(ByteBuffer buffer, int format, int width, int height, int rotation, long timestamp) {

            }

            @Override
            public void consumeTextureFrame(int textureId, int format, int width, int height, int rotation, long timestamp, float[] matrix) {

            }

            @Override
            public long getEGLContextHandle() {
                return 0;
            }
        });

    }

    // 主播主动获取camera数据推给sdk
    private void startEncoder() {
        // The 360 x 640 size here must agree with the width and height sent with each frame in
        // onFrame.
        encoder = new CameraEncoder(getActivity(), primaryBoard, 360,
                640, 800, new CameraEncoder.EncoderListener() {

                    @Override
                    public void onReady() {
                        // Setting sourceActive here lets frames flow as soon as a consumer exists,
                        // even before the source's onStart.
                        encoder.startEncoding();
                        sourceActive = true;
                    }

                    @Override
                    public void onFrame(byte[] frame) {
                        // Frames are pushed as NV21 at 360 x 640 with rotation 270 and a
                        // wall-clock millisecond timestamp.
                        if (sourceActive && frameConsumer != null) {
                            // 填数据给sdk
                            frameConsumer.consumeByteArrayFrame(frame, MediaIO.PixelFormat.NV21.intValue(),
                                    360, 640,
                                    270, System.currentTimeMillis());
                        }
                    }

                    @Override
                    public void onEncodeStatus(int status) {
                        LogUtil.error(TAG, "OnEncodeStatus status: " + status);
                    }
                });
        // Frame rate is set before start.
        encoder.setFrameRate(15);
        encoder.start();
    }

    @Override
    public void setVideoUrl(String url) {
        // The URL is always stored, so a call before the join is published later by
        // onJoinChannelSuccess.
        publishUrl = url;
        if (joined) {
            addPublishUrl();
        }
    }

    @Override
    public void close() {
        LogUtil.debug(TAG, "close");
        // Cleared first, so encoder frames stop reaching the engine before the channel is left.
        sourceActive = false;
        // liveManager is nulled afterwards, so a second close skips the engine teardown.
        if (liveManager != null) {
            // Unpublishing needs the engine, so it runs before leaveChannel and release.
            removePublishUrl();
            liveManager.getEngine().leaveChannel();
            liveManager.release();
            liveManager = null;
        }
    }

    /**
     * Detaching renderView from any previous parent clears every child of that parent. The
     * secondary board is then emptied, so it only ever holds this one view before the uid is bound
     * to it.
     */
    public void showRemoteView(int uid) {
        if (renderView.getParent() != null) {
            ((ViewGroup) renderView.getParent()).removeAllViews();
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Keeps the remote surface behind the window rather than on top, so views drawn over the
        // board stay visible.
        renderView.setZOrderOnTop(false);
        renderView.setZOrderMediaOverlay(false);
        renderView.setLayoutParams(params);

        if (secondaryBoard.getChildCount() > 0) {
            secondaryBoard.removeAllViews();
        }
        secondaryBoard.addView(renderView);

        liveManager.getEngine().setRemoteVideo(renderView, uid);
    }

    private void updateTranscoding() {
        // The transcoding layout is built from both party ids, and it is applied after the join
        // has succeeded.
        liveManager.getRtcEngine().setLiveTranscoding(new EngineAdapterFractory(getActivity()).updateLiveTranscoding(pkFromId, pkToId));
    }

    private void addPublishUrl() {
        liveManager.getRtcEngine().addPublishStreamUrl(publishUrl, true);
    }

    public void removePublishUrl() {
        liveManager.getRtcEngine().removePublishStreamUrl(publishUrl);
    }

    private VideoEventListener rtcListener = new VideoEventListener() {

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // Masking with 0xFFFFFFFFL prints the uid as unsigned. Example: -1 is logged as
            // 4294967295.
            LogUtil.debug(TAG, "onJoinChannelSuccess channel = " + channel + " uid = " + (uid & 0xFFFFFFFFL));

            // The work is posted to the UI thread, so transcoding, publishing and the joined flag
            // are handled there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.debug(TAG, "onJoinChannelSuccess runOnUiThread ");
                    updateTranscoding();

                    // 推流合并
                    if (!TextUtils.isEmpty(publishUrl)) {
                        addPublishUrl();
                    }
                    // joined becomes true only after the stored URL is handled. From then on
                    // setVideoUrl publishes directly.
                    joined = true;
                }
            });
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            // 某个用户从pk界面离开回调
            LogUtil.debug(TAG, "onUserOffline uid = " + uid);
        }

        @Override
        public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
            LogUtil.debug(TAG, "onLeaveChannel.");
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            LogUtil.debug(TAG, "onUserJoined uid = " + (uid & 0xFFFFFFFFL));
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the stored remoteUid, whichever uid the callback reports.
                    showRemoteView(remoteUid);
                }
            });
        }

        @Override
        public void onStreamPublished(String url, int error) {
            LogUtil.debug(TAG, "onStreamPublished. url = " + url);
            LogUtil.debug(TAG, "onStreamPublished. error = " + error);
        }

        @Override
        public void onStreamUnpublished(String url) {

        }

        @Override
        public void onError(int err) {
            LogUtil.error(TAG, "onError err = " + err);
        }
    };
}
