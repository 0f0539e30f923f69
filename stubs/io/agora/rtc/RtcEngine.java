/*
 * Stand-in for io.agora.rtc.RtcEngine of the Agora RTC SDK 3.x (io.agora.rtc:full-sdk), whose
 * native engine cannot load here. Only the members the app calls (AgoraEngineThread,
 * RTCAdapterEngine, PKVideoFragment2).
 *
 * No media leaves the process. Channels are kept in this process: joinChannel reports
 * onJoinChannelSuccess, every other engine already in the same channel reports onUserJoined for the
 * newcomer (and the newcomer for each of them), and leaveChannel reports onLeaveChannel here and
 * onUserOffline to the others. A custom video source (setVideoSource) is started while video runs
 * (preview or channel) and its frames are passed through to the local renderer
 * (setLocalVideoRenderer). Publishing a CDN url reports onStreamPublished / onStreamUnpublished.
 * Callbacks arrive on one event thread, as the real SDK calls back off the main thread.
 * Setters return 0 (accepted); the values the app reads back are kept.
 */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.internal.LastmileProbeConfig;
import io.agora.rtc.live.LiveInjectStreamConfig;
import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSink;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.models.UserInfo;
import io.agora.rtc.video.AgoraImage;
import io.agora.rtc.video.AgoraVideoFrame;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.CameraCapturerConfiguration;
import io.agora.rtc.video.ChannelMediaRelayConfiguration;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtc.video.WatermarkOptions;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Imitates the SDK's engine with each engine in the process standing for one user, so several
 * engines can meet in one channel. The SDK keeps a single engine per app, while create here makes
 * a new engine on every call.
 */
public class RtcEngine {

    private static final int ERR_FAILED = -1;
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_REFUSED = -5;
    private static final int ERR_NOT_IN_CHANNEL = -113;

    private static final int CONNECTION_STATE_DISCONNECTED = 1;
    private static final int CONNECTION_STATE_CONNECTED = 3;

    private static final int USER_OFFLINE_QUIT = 0;

    /** Engines alive in this process. */
    private static final List<RtcEngine> engines = new CopyOnWriteArrayList<>();
    /** channel name -> engines joined to it. */
    private static final Map<String, List<RtcEngine>> channels = new HashMap<>();
    private static Handler eventHandler;

    private final List<IRtcEngineEventHandler> handlers = new CopyOnWriteArrayList<>();

    private String channel;
    private int uid;
    private long joinTime;
    private String callId;
    private String localUserAccount;
    private int nextDataStreamId = 1;

    private boolean videoEnabled;
    private boolean localVideoEnabled = true;
    private boolean previewing;

    private IVideoSource videoSource;
    private boolean sourceStarted;
    private IVideoSink localRenderer;

    private final Set<String> publishedUrls = new HashSet<>();
    private final JSONObject parameters = new JSONObject();

    private boolean speakerphoneEnabled;
    private int audioMixingPlayoutVolume = 100;
    private int audioMixingPublishVolume = 100;

    private int volumeInterval;
    private final Runnable volumeReport = new Runnable() {
        @Override
        public void run() {
            if (volumeInterval <= 0 || channel == null) return;
            // Nothing is captured here, so the report names no speaker.
            for (IRtcEngineEventHandler h : handlers) {
                h.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[0], 0);
            }
            events().postDelayed(this, volumeInterval);
        }
    };

    /** Hands the frames of the custom video source on to the local renderer. */
    private final IVideoFrameConsumer consumer = new IVideoFrameConsumer() {
        @Override
        public void consumeByteBufferFrame(ByteBuffer buffer, int format, int width, int height, int rotation,
                                           long timestamp) {
            IVideoSink sink = localRenderer;
            if (sourceStarted && sink != null) {
                sink.consumeByteBufferFrame(buffer, format, width, height, rotation, timestamp);
            }
        }

        @Override
        public void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation,
                                          long timestamp) {
            IVideoSink sink = localRenderer;
            if (sourceStarted && sink != null) {
                sink.consumeByteArrayFrame(data, format, width, height, rotation, timestamp);
            }
        }

        @Override
        public void consumeTextureFrame(int textureId, int format, int width, int height, int rotation,
                                        long timestamp, float[] matrix) {
            IVideoSink sink = localRenderer;
            if (sourceStarted && sink != null) {
                sink.consumeTextureFrame(textureId, format, width, height, rotation, timestamp, matrix);
            }
        }
    };

    private RtcEngine(IRtcEngineEventHandler handler) {
        if (handler != null) handlers.add(handler);
    }

    private static synchronized Handler events() {
        if (eventHandler == null) {
            HandlerThread thread = new HandlerThread("RtcEngine-events");
            thread.start();
            eventHandler = new Handler(thread.getLooper());
        }
        return eventHandler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler)
            throws Exception {
        if (context == null || appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("context and appId are required");
        }
        RtcEngine engine = new RtcEngine(handler);
        engines.add(engine);
        return engine;
    }

    /** Leaves the channel and releases every engine. */
    public static synchronized void destroy() {
        for (RtcEngine engine : engines) {
            engine.leaveChannel();
            engine.stopSource();
            if (engine.videoSource != null) engine.videoSource.onDispose();
            engine.videoSource = null;
            engine.setLocalVideoRenderer(null);
            engine.handlers.clear();
        }
        engines.clear();
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    // ------------------------------------------------------------------ handlers

    public void addHandler(IRtcEngineEventHandler handler) {
        if (handler != null) handlers.add(handler);
    }

    public void removeHandler(IRtcEngineEventHandler handler) {
        handlers.remove(handler);
    }

    // ------------------------------------------------------------------ channel

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) return ERR_INVALID_ARGUMENT;
        if (channel != null) return ERR_REFUSED;
        final List<RtcEngine> others;
        synchronized (channels) {
            List<RtcEngine> members = channels.get(channelName);
            if (members == null) {
                members = new ArrayList<>();
                channels.put(channelName, members);
            }
            others = new ArrayList<>(members);
            members.add(this);
        }
        channel = channelName;
        // A uid of 0 is kept and reported as 0. The SDK instead assigns a uid of its own and
        // reports that uid in onJoinChannelSuccess.
        uid = optionalUid;
        joinTime = SystemClock.elapsedRealtime();
        callId = UUID.randomUUID().toString();
        final String joined = channelName;
        final int myUid = uid;
        events().post(() -> {
            for (IRtcEngineEventHandler h : handlers) {
                h.onJoinChannelSuccess(joined, myUid, 0);
            }
            for (RtcEngine other : others) {
                for (IRtcEngineEventHandler h : handlers) {
                    h.onUserJoined(other.uid, 0);
                }
                for (IRtcEngineEventHandler h : other.handlers) {
                    h.onUserJoined(myUid, 0);
                }
            }
        });
        startSourceIfRunning();
        if (volumeInterval > 0) events().postDelayed(volumeReport, volumeInterval);
        return 0;
    }

    public int joinChannelWithUserAccount(String token, String channelName, String userAccount) {
        if (userAccount == null || userAccount.isEmpty()) return ERR_INVALID_ARGUMENT;
        localUserAccount = userAccount;
        return joinChannel(token, channelName, "", 0);
    }

    public int switchChannel(String token, String channelName) {
        // This works for any role, because setClientRole is ignored here. The SDK allows switching
        // channels only for the audience of a live broadcast.
        if (channel == null) return ERR_NOT_IN_CHANNEL;
        int myUid = uid;
        leaveChannel();
        return joinChannel(token, channelName, "", myUid);
    }

    public int leaveChannel() {
        if (channel == null) return 0;
        final List<RtcEngine> others;
        synchronized (channels) {
            List<RtcEngine> members = channels.get(channel);
            members.remove(this);
            others = new ArrayList<>(members);
            if (members.isEmpty()) channels.remove(channel);
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.users = others.size() + 1;
        final int myUid = uid;
        final Set<String> unpublished = new HashSet<>(publishedUrls);
        publishedUrls.clear();
        channel = null;
        events().removeCallbacks(volumeReport);
        if (!previewing) stopSource();
        events().post(() -> {
            for (String url : unpublished) {
                for (IRtcEngineEventHandler h : handlers) {
                    h.onStreamUnpublished(url);
                }
            }
            for (IRtcEngineEventHandler h : handlers) {
                h.onLeaveChannel(stats);
            }
            for (RtcEngine other : others) {
                for (IRtcEngineEventHandler h : other.handlers) {
                    h.onUserOffline(myUid, USER_OFFLINE_QUIT);
                }
            }
        });
        return 0;
    }

    public int renewToken(String token) {
        return channel == null ? ERR_NOT_IN_CHANNEL : 0;
    }

    public int getConnectionState() {
        // Only the disconnected and connected states are reported here. The SDK also reports
        // connecting, reconnecting and failed.
        return channel == null ? CONNECTION_STATE_DISCONNECTED : CONNECTION_STATE_CONNECTED;
    }

    public String getCallId() {
        return callId;
    }

    public int rate(String callId, int rating, String description) {
        return callId == null ? ERR_INVALID_ARGUMENT : 0;
    }

    public int complain(String callId, String description) {
        return callId == null ? ERR_INVALID_ARGUMENT : 0;
    }

    public int registerLocalUserAccount(String appId, String userAccount) {
        if (userAccount == null || userAccount.isEmpty()) return ERR_INVALID_ARGUMENT;
        localUserAccount = userAccount;
        return 0;
    }

    /** User records are not kept here, so no user is found. */
    public int getUserInfoByUid(int uid, UserInfo userInfo) {
        return ERR_FAILED;
    }

    public int getUserInfoByUserAccount(String userAccount, UserInfo userInfo) {
        return ERR_FAILED;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setClientRole(int role) {
        return 0;
    }

    public long getNativeHandle() {
        // This gives 0, where the SDK returns the handle of its native engine.
        return 0;
    }

    // ------------------------------------------------------------------ CDN push

    public int addPublishStreamUrl(String url, boolean transcodingEnabled) {
        if (url == null || url.isEmpty()) return ERR_INVALID_ARGUMENT;
        if (channel == null) return ERR_NOT_IN_CHANNEL;
        publishedUrls.add(url);
        events().post(() -> {
            for (IRtcEngineEventHandler h : handlers) {
                h.onStreamPublished(url, 0);
            }
        });
        return 0;
    }

    public int removePublishStreamUrl(String url) {
        if (url == null || !publishedUrls.remove(url)) return ERR_INVALID_ARGUMENT;
        events().post(() -> {
            for (IRtcEngineEventHandler h : handlers) {
                h.onStreamUnpublished(url);
            }
        });
        return 0;
    }

    public int setLiveTranscoding(LiveTranscoding transcoding) {
        return transcoding == null ? ERR_INVALID_ARGUMENT : 0;
    }

    public int addInjectStreamUrl(String url, LiveInjectStreamConfig config) {
        return url == null ? ERR_INVALID_ARGUMENT : 0;
    }

    public int removeInjectStreamUrl(String url) {
        return url == null ? ERR_INVALID_ARGUMENT : 0;
    }

    public int startChannelMediaRelay(ChannelMediaRelayConfiguration configuration) {
        return configuration == null ? ERR_INVALID_ARGUMENT : 0;
    }

    public int updateChannelMediaRelay(ChannelMediaRelayConfiguration configuration) {
        return configuration == null ? ERR_INVALID_ARGUMENT : 0;
    }

    public int stopChannelMediaRelay() {
        return 0;
    }

    // ------------------------------------------------------------------ video

    public int enableVideo() {
        videoEnabled = true;
        startSourceIfRunning();
        return 0;
    }

    public int disableVideo() {
        videoEnabled = false;
        stopSource();
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        if (enabled) startSourceIfRunning(); else stopSource();
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        return 0;
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        return 0;
    }

    public int setDefaultMuteAllRemoteVideoStreams(boolean muted) {
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return config == null ? ERR_INVALID_ARGUMENT : 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return 0;
    }

    public int setVideoProfile(int width, int height, int frameRate, int bitrate) {
        return width <= 0 || height <= 0 ? ERR_INVALID_ARGUMENT : 0;
    }

    public int setVideoQualityParameters(boolean preferFrameRateOverImageQuality) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        // Nothing is ever drawn into the canvas view here. Local frames reach only the renderer
        // set through setLocalVideoRenderer.
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        // The uid's video is never drawn here, unlike the SDK, which renders that remote user into
        // the canvas view.
        return remote == null ? ERR_INVALID_ARGUMENT : 0;
    }

    public int setLocalRenderMode(int mode) {
        return 0;
    }

    public int setRemoteRenderMode(int uid, int mode, int mirrorMode) {
        return 0;
    }

    public int setLocalVideoMirrorMode(int mode) {
        return 0;
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        return 0;
    }

    public int setRemoteDefaultVideoStreamType(int streamType) {
        return 0;
    }

    public int setRemoteUserPriority(int uid, int userPriority) {
        return 0;
    }

    public int setLocalPublishFallbackOption(int option) {
        return 0;
    }

    public int setRemoteSubscribeFallbackOption(int option) {
        return 0;
    }

    public int startPreview() {
        previewing = true;
        startSourceIfRunning();
        return 0;
    }

    public int stopPreview() {
        previewing = false;
        if (channel == null) stopSource();
        return 0;
    }

    /** The previous source, if any, is stopped and disposed. */
    public int setVideoSource(IVideoSource source) {
        stopSource();
        if (videoSource != null) videoSource.onDispose();
        videoSource = source;
        if (source != null) {
            source.onInitialize(consumer);
            startSourceIfRunning();
        }
        return 0;
    }

    /** The previous renderer, if any, is stopped and disposed. */
    public int setLocalVideoRenderer(IVideoSink render) {
        if (localRenderer != null) {
            localRenderer.onStop();
            localRenderer.onDispose();
        }
        localRenderer = render;
        if (render != null && render.onInitialize()) {
            render.onStart();
        }
        return 0;
    }

    /** Remote users send no frames here, so the renderer is accepted and never fed. */
    public int setRemoteVideoRenderer(int uid, IVideoSink render) {
        return 0;
    }

    public void setExternalVideoSource(boolean enable, boolean useTexture, boolean pushMode) {
    }

    /** External frames are not sent anywhere here. */
    public boolean pushExternalVideoFrame(AgoraVideoFrame frame) {
        return false;
    }

    public boolean isTextureEncodeSupported() {
        return false;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }

    public int addVideoWatermark(AgoraImage watermark) {
        return watermark == null ? ERR_INVALID_ARGUMENT : 0;
    }

    public int addVideoWatermark(String watermarkUrl, WatermarkOptions options) {
        return watermarkUrl == null ? ERR_INVALID_ARGUMENT : 0;
    }

    public int clearVideoWatermarks() {
        return 0;
    }

    public int startDumpVideoReceiveTrack(int uid, String dumpFile) {
        return 0;
    }

    public int stopDumpVideoReceiveTrack() {
        return 0;
    }

    private boolean videoRunning() {
        return videoEnabled && localVideoEnabled && (previewing || channel != null);
    }

    private void startSourceIfRunning() {
        if (videoSource != null && !sourceStarted && videoRunning()) {
            sourceStarted = videoSource.onStart();
        }
    }

    private void stopSource() {
        if (videoSource != null && sourceStarted) {
            sourceStarted = false;
            videoSource.onStop();
        }
    }

    // ------------------------------------------------------------------ camera (no camera is driven here)

    public int switchCamera() {
        return 0;
    }

    public int setCameraCapturerConfiguration(CameraCapturerConfiguration config) {
        return 0;
    }

    /**
     * This and the other camera checks return false whatever the device offers, where the SDK asks
     * the camera.
     */
    public boolean isCameraZoomSupported() {
        return false;
    }

    public boolean isCameraTorchSupported() {
        return false;
    }

    public boolean isCameraFocusSupported() {
        return false;
    }

    public boolean isCameraExposurePositionSupported() {
        return false;
    }

    public boolean isCameraAutoFocusFaceModeSupported() {
        return false;
    }

    public float getCameraMaxZoomFactor() {
        return 1.0f;
    }

    public int setCameraZoomFactor(float factor) {
        return ERR_FAILED;
    }

    public int setCameraFocusPositionInPreview(float positionX, float positionY) {
        return ERR_FAILED;
    }

    public int setCameraExposurePosition(float positionXinView, float positionYinView) {
        return ERR_FAILED;
    }

    public int setCameraTorchOn(boolean isOn) {
        return ERR_FAILED;
    }

    public int setCameraAutoFocusFaceModeEnabled(boolean enabled) {
        return ERR_FAILED;
    }

    // ------------------------------------------------------------------ audio

    public int enableAudio() {
        return 0;
    }

    public int disableAudio() {
        return 0;
    }

    public int pauseAudio() {
        return 0;
    }

    public int resumeAudio() {
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int setHighQualityAudioParameters(boolean fullband, boolean stereo, boolean fullBitrate) {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        return 0;
    }

    public int setDefaultMuteAllRemoteAudioStreams(boolean muted) {
        return 0;
    }

    /** Reports every interval ms, while in a channel, who is speaking (here: nobody). 0 or less stops it. */
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        events().removeCallbacks(volumeReport);
        volumeInterval = interval;
        if (interval > 0 && channel != null) events().postDelayed(volumeReport, interval);
        return 0;
    }

    public int enableAudioQualityIndication(boolean enabled) {
        return 0;
    }

    public int enableSoundPositionIndication(boolean enabled) {
        return 0;
    }

    public int setRemoteVoicePosition(int uid, double pan, double gain) {
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        return volume < 0 || volume > 400 ? ERR_INVALID_ARGUMENT : 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        return volume < 0 || volume > 400 ? ERR_INVALID_ARGUMENT : 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        // Only the flag is kept here, and the audio route does not change as it does in the SDK.
        speakerphoneEnabled = enabled;
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphoneEnabled;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        speakerphoneEnabled = defaultToSpeaker;
        return 0;
    }

    public void setPreferHeadset(boolean enabled) {
    }

    public void monitorHeadsetEvent(boolean monitor) {
    }

    public int enableInEarMonitoring(boolean enabled) {
        return 0;
    }

    public int setInEarMonitoringVolume(int volume) {
        return volume < 0 || volume > 100 ? ERR_INVALID_ARGUMENT : 0;
    }

    public int setLocalVoicePitch(double pitch) {
        return pitch < 0.5 || pitch > 2.0 ? ERR_INVALID_ARGUMENT : 0;
    }

    public int setLocalVoiceEqualization(int bandFrequency, int bandGain) {
        return 0;
    }

    public int setLocalVoiceReverb(int reverbKey, int value) {
        return 0;
    }

    public int setLocalVoiceChanger(int voiceChanger) {
        return 0;
    }

    public int setLocalVoiceReverbPreset(int preset) {
        return 0;
    }

    /** Audio effects cannot be played here; there is no effect manager. */
    public IAudioEffectManager getAudioEffectManager() {
        return null;
    }

    /** Audio files cannot be decoded here, so mixing is refused. */
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        return ERR_FAILED;
    }

    public int stopAudioMixing() {
        return 0;
    }

    public int pauseAudioMixing() {
        return ERR_FAILED;
    }

    public int resumeAudioMixing() {
        return ERR_FAILED;
    }

    public int adjustAudioMixingVolume(int volume) {
        audioMixingPlayoutVolume = volume;
        audioMixingPublishVolume = volume;
        return 0;
    }

    public int adjustAudioMixingPlayoutVolume(int volume) {
        audioMixingPlayoutVolume = volume;
        return 0;
    }

    public int adjustAudioMixingPublishVolume(int volume) {
        audioMixingPublishVolume = volume;
        return 0;
    }

    public int getAudioMixingPlayoutVolume() {
        return audioMixingPlayoutVolume;
    }

    public int getAudioMixingPublishVolume() {
        return audioMixingPublishVolume;
    }

    public int getAudioMixingDuration() {
        return 0;
    }

    public int getAudioMixingCurrentPosition() {
        return 0;
    }

    public int setAudioMixingPosition(int pos) {
        return ERR_FAILED;
    }

    public int startAudioRecording(String filePath, int quality) {
        return ERR_FAILED;
    }

    public int startAudioRecording(String filePath, int sampleRate, int quality) {
        return ERR_FAILED;
    }

    public int stopAudioRecording() {
        return 0;
    }

    public int setExternalAudioSource(boolean enabled, int sampleRate, int channels) {
        return 0;
    }

    public int pushExternalAudioFrame(byte[] data, long timestamp) {
        return data == null ? ERR_INVALID_ARGUMENT : 0;
    }

    public int setExternalAudioSink(boolean enabled, int sampleRate, int channels) {
        return 0;
    }

    /** Nothing is played back here, so nothing is pulled. */
    public int pullPlaybackAudioFrame(byte[] data, int lengthInByte) {
        return ERR_FAILED;
    }

    public int useExternalAudioDevice() {
        return 0;
    }

    public int registerAudioFrameObserver(IAudioFrameObserver observer) {
        return 0;
    }

    public int setRecordingAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall) {
        return 0;
    }

    public int setPlaybackAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall) {
        return 0;
    }

    public int setMixedAudioFrameParameters(int sampleRate, int samplesPerCall) {
        return 0;
    }

    // ------------------------------------------------------------------ tests, data streams, misc

    public int startEchoTest() {
        return 0;
    }

    public int startEchoTest(int intervalInSeconds) {
        return 0;
    }

    public int stopEchoTest() {
        return 0;
    }

    public int enableLastmileTest() {
        return 0;
    }

    public int disableLastmileTest() {
        return 0;
    }

    public int startLastmileProbeTest(LastmileProbeConfig config) {
        return 0;
    }

    public int stopLastmileProbeTest() {
        return 0;
    }

    public int createDataStream(boolean reliable, boolean ordered) {
        // Ids count up from 1 here with no limit. The SDK lets each user create at most five data
        // streams and returns an error after that.
        return nextDataStreamId++;
    }

    public int sendStreamMessage(int streamId, byte[] message) {
        if (channel == null) return ERR_NOT_IN_CHANNEL;
        // An accepted message is delivered to no one here. The SDK sends it to the channel's other
        // users, who receive it through onStreamMessage.
        return streamId <= 0 || streamId >= nextDataStreamId ? ERR_INVALID_ARGUMENT : 0;
    }

    public int registerMediaMetadataObserver(IMetadataObserver observer, int type) {
        return 0;
    }

    public boolean enableHighPerfWifiMode(boolean enable) {
        return true;
    }

    public int enableWebSdkInteroperability(boolean enabled) {
        return 0;
    }

    public int setEncryptionSecret(String secret) {
        return 0;
    }

    public int setEncryptionMode(String encryptionMode) {
        return 0;
    }

    public int setLogFile(String filePath) {
        return 0;
    }

    public int setLogFilter(int filter) {
        return 0;
    }

    public int setLogFileSize(int fileSizeInKBytes) {
        return 0;
    }

    /** Takes a JSON object of parameters, e.g. {"che.audio.enable.aec":false}, and keeps them. */
    public synchronized int setParameters(String parameters) {
        if (parameters == null) return ERR_INVALID_ARGUMENT;
        try {
            JSONObject json = new JSONObject(parameters);
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                this.parameters.put(key, json.get(key));
            }
            return 0;
        } catch (JSONException e) {
            return ERR_INVALID_ARGUMENT;
        }
    }

    /** The value last set for parameter through setParameters, or null. */
    public synchronized String getParameter(String parameter, String args) {
        Object value = parameter == null ? null : parameters.opt(parameter);
        return value == null ? null : String.valueOf(value);
    }
}
