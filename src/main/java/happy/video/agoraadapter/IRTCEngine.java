/*
 * Lists the engine calls the live and PK code makes: joining and leaving channels, client role,
 * audio and video switches, local and remote rendering, a custom video source, and publishing with
 * transcoding. Its parameters use Agora SDK classes, so any engine behind it must accept those
 * types.
 */
package happy.video.agoraadapter;

import android.content.Context;
import android.view.SurfaceView;

import happy.video.VideoEventListener;

import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.mediaio.IVideoSink;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * 连麦/PK 使用的音视频引擎接口，由 EngineAdapterFractory 按 AVConfig.engineType 创建。
 * int 返回值是引擎的状态码，0 为成功。
 */
public interface IRTCEngine {

    /**
     * The name keeps its capital letter as declared. The returned SurfaceView is the kind of view
     * a VideoCanvas wraps for setupRemoteVideo.
     */
    SurfaceView CreateRendererView(Context context);

    void addListener(VideoEventListener listener);

    int addPublishStreamUrl(String url, boolean transcodingEnabled);

    void destory();

    int disableAudio();

    int disableVideo();

    int enableAudio();

    int enableAudioVolumeIndication(int interval, int smooth, boolean report_vad);

    int enableDualStreamMode(boolean enable);

    int enableLocalAudio(boolean enabled);

    int enableLocalVideo(boolean enabled);

    int enableVideo();

    /**
     * Takes an int uid; string accounts go through AgoraAdapterBase.joinChannelWithUserAccount
     * instead.
     */
    int joinChannel(String token, String channelName, String optionalInfo, int optionalUid);

    int leaveChannel();

    int muteLocalAudioStream(boolean muted);

    void removeListener(VideoEventListener listener);

    int removePublishStreamUrl(String url);

    int setAudioProfile(int profile, int scenario);

    int setChannelProfile(int profile);

    int setClientRole(int role);

    int setLiveTranscoding(LiveTranscoding transcoding);

    int setLocalVideoRenderer(IVideoSink render);

    int setParameters(String parameters);

    int setRemoteRenderMode(int uid, int mode, int mirrorMode);

    int setVideoEncoderConfiguration(VideoEncoderConfiguration config);

    /**
     * Supplies frames from an IVideoSource in place of the engine's own capture.
     */
    int setVideoSource(IVideoSource source);

    int setupRemoteVideo(VideoCanvas remote);
}
