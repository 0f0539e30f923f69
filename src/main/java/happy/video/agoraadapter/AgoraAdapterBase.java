/*
 * Declares, as abstract methods, the Agora RtcEngine operations that IRTCEngine leaves out, so a
 * subclass must implement both sets. AgoraEngineFactory returns RTCAdapterEngine typed as this
 * class, which lets callers reach every operation through one reference.
 */
package happy.video.agoraadapter;

import io.agora.rtc.IAudioEffectManager;
import io.agora.rtc.IAudioFrameObserver;
import io.agora.rtc.IMetadataObserver;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.internal.LastmileProbeConfig;
import io.agora.rtc.live.LiveInjectStreamConfig;
import io.agora.rtc.mediaio.IVideoSink;
import io.agora.rtc.models.UserInfo;
import io.agora.rtc.video.AgoraImage;
import io.agora.rtc.video.AgoraVideoFrame;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.CameraCapturerConfiguration;
import io.agora.rtc.video.ChannelMediaRelayConfiguration;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.WatermarkOptions;

/**
 * 声网 RtcEngine 的适配基类：在 IRTCEngine 之外，列出引擎的其余操作，由具体适配器（RTCAdapterEngine）逐个转发。
 */
public abstract class AgoraAdapterBase implements IRTCEngine {

    /**
     * Takes the SDK's own IRtcEngineEventHandler, unlike IRTCEngine.addListener, which takes the
     * app's VideoEventListener. It is paired with removeHandler.
     */
    public abstract void addHandler(IRtcEngineEventHandler handler);

    /**
     * An injected stream is removed later by passing the same url to removeInjectStreamUrl.
     */
    public abstract int addInjectStreamUrl(String url, LiveInjectStreamConfig config);

    /**
     * The watermark is given either as an AgoraImage or as a URL with WatermarkOptions.
     * clearVideoWatermarks removes what either overload added.
     */
    public abstract int addVideoWatermark(AgoraImage watermark);

    public abstract int addVideoWatermark(String watermarkUrl, WatermarkOptions options);

    /**
     * The three mixing-volume setters act on the file started by startAudioMixing: playout is what
     * the local user hears, publish is what remote users receive, and adjustAudioMixingVolume sets
     * both.
     */
    public abstract int adjustAudioMixingPlayoutVolume(int volume);

    public abstract int adjustAudioMixingPublishVolume(int volume);

    public abstract int adjustAudioMixingVolume(int volume);

    public abstract int adjustPlaybackSignalVolume(int volume);

    public abstract int adjustRecordingSignalVolume(int volume);

    public abstract int clearVideoWatermarks();

    public abstract int complain(String callId, String description);

    public abstract int createDataStream(boolean reliable, boolean ordered);

    /**
     * The last-mile test is switched on and off by this pair. The probe test is a separate pair
     * (startLastmileProbeTest and stopLastmileProbeTest) driven by a LastmileProbeConfig.
     */
    public abstract int disableLastmileTest();

    public abstract int enableAudioQualityIndication(boolean enabled);

    public abstract boolean enableHighPerfWifiMode(boolean enable);

    public abstract int enableInEarMonitoring(boolean enabled);

    public abstract int enableLastmileTest();

    public abstract int enableSoundPositionIndication(boolean enabled);

    public abstract int enableWebSdkInteroperability(boolean enabled);

    public abstract IAudioEffectManager getAudioEffectManager();

    /**
     * These read back the state of the file playing in audio mixing; setAudioMixingPosition moves
     * it.
     */
    public abstract int getAudioMixingCurrentPosition();

    public abstract int getAudioMixingDuration();

    public abstract int getAudioMixingPlayoutVolume();

    public abstract int getAudioMixingPublishVolume();

    public abstract String getCallId();

    public abstract float getCameraMaxZoomFactor();

    public abstract int getConnectionState();

    public abstract long getNativeHandle();

    public abstract String getParameter(String parameter, String args);

    /**
     * Both lookups fill the UserInfo passed in rather than returning one; the int result is only a
     * status code.
     */
    public abstract int getUserInfoByUid(int uid, UserInfo userInfo);

    public abstract int getUserInfoByUserAccount(String userAccount, UserInfo userInfo);

    /**
     * The capability queries go with the camera setters below: check isCameraTorchSupported before
     * setCameraTorchOn, and isCameraZoomSupported before setCameraZoomFactor, keeping the factor
     * within getCameraMaxZoomFactor.
     */
    public abstract boolean isCameraAutoFocusFaceModeSupported();

    public abstract boolean isCameraExposurePositionSupported();

    public abstract boolean isCameraFocusSupported();

    public abstract boolean isCameraTorchSupported();

    public abstract boolean isCameraZoomSupported();

    public abstract boolean isSpeakerphoneEnabled();

    public abstract boolean isTextureEncodeSupported();

    /**
     * Joins with a string account instead of the int uid used by IRTCEngine.joinChannel.
     * registerLocalUserAccount takes the same account with an app id.
     */
    public abstract int joinChannelWithUserAccount(String token, String channelName, String userAccount);

    public abstract void monitorBluetoothHeadsetEvent(boolean monitor);

    public abstract void monitorHeadsetEvent(boolean monitor);

    /**
     * The muteAll variants cover every remote user at once, and the per-uid variants cover one
     * user. The setDefaultMute variants cover users who join later.
     */
    public abstract int muteAllRemoteAudioStreams(boolean muted);

    public abstract int muteAllRemoteVideoStreams(boolean muted);

    public abstract int muteLocalVideoStream(boolean muted);

    public abstract int muteRemoteAudioStream(int uid, boolean muted);

    public abstract int muteRemoteVideoStream(int uid, boolean muted);

    public abstract int pauseAudio();

    public abstract int pauseAudioMixing();

    /**
     * External audio frames go through this pair together with setExternalAudioSink and
     * setExternalAudioSource, which take the sample rate and channel count.
     */
    public abstract int pullPlaybackAudioFrame(byte[] data, int lengthInByte);

    public abstract int pushExternalAudioFrame(byte[] data, long timeStamp);

    /**
     * Pushed frames are used when setExternalVideoSource has switched the engine to an external
     * source in push mode.
     */
    public abstract boolean pushExternalVideoFrame(AgoraVideoFrame videoFrame);

    public abstract int rate(String callId, int rating, String description);

    public abstract int registerAudioFrameObserver(IAudioFrameObserver listener);

    public abstract int registerLocalUserAccount(String appId, String userAccount);

    public abstract int registerMediaMetadataObserver(IMetadataObserver observer, int type);

    public abstract void removeHandler(IRtcEngineEventHandler handler);

    public abstract int removeInjectStreamUrl(String url);

    public abstract int renewToken(String token);

    public abstract int resumeAudio();

    public abstract int resumeAudioMixing();

    /**
     * In the Agora API, the id passed here is the stream id returned by createDataStream.
     */
    public abstract int sendStreamMessage(int cmdID, byte[] data);

    public abstract int setAudioMixingPosition(int pos);

    public abstract int setBeautyEffectOptions(boolean enabled, BeautyOptions options);

    public abstract int setCameraAutoFocusFaceModeEnabled(boolean enabled);

    public abstract int setCameraCapturerConfiguration(CameraCapturerConfiguration config);

    public abstract int setCameraExposurePosition(float positionXinView, float positionYinView);

    public abstract int setCameraFocusPositionInPreview(float positionX, float positionY);

    public abstract int setCameraTorchOn(boolean isOn);

    public abstract int setCameraZoomFactor(float factor);

    public abstract int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker);

    public abstract int setDefaultMuteAllRemoteAudioStreams(boolean muted);

    public abstract int setDefaultMuteAllRemoteVideoStreams(boolean muted);

    public abstract int setEnableSpeakerphone(boolean enabled);

    /**
     * The encryption mode and the secret are set by two separate calls.
     */
    public abstract int setEncryptionMode(String encryptionMode);

    public abstract int setEncryptionSecret(String secret);

    public abstract int setExternalAudioSink(boolean enabled, int sampleRate, int channels);

    public abstract int setExternalAudioSource(boolean enabled, int sampleRate, int channels);

    /**
     * Returns void, unlike most setters here, so there is no status code to check.
     */
    public abstract void setExternalVideoSource(boolean enable, boolean useTexture, boolean pushMode);

    public abstract int setHighQualityAudioParameters(boolean fullband, boolean stereo, boolean fullBitrate);

    public abstract int setInEarMonitoringVolume(int volume);

    public abstract int setLocalPublishFallbackOption(int option);

    public abstract int setLocalRenderMode(int mode);

    public abstract int setLocalVideoMirrorMode(int mode);

    public abstract int setLocalVoiceChanger(int voiceChanger);

    public abstract int setLocalVoiceEqualization(int bandFrequency, int bandGain);

    public abstract int setLocalVoicePitch(double pitch);

    public abstract int setLocalVoiceReverb(int reverbKey, int value);

    public abstract int setLocalVoiceReverbPreset(int preset);

    /**
     * The log is configured by three calls: path, size (in KB, as the parameter name says) and
     * filter level.
     */
    public abstract int setLogFile(String filePath);

    public abstract int setLogFileSize(int fileSizeInKBytes);

    public abstract int setLogFilter(int filter);

    /**
     * These three calls set the sample rate and chunk size of the frames delivered to the observer
     * given to registerAudioFrameObserver.
     */
    public abstract int setMixedAudioFrameParameters(int sampleRate, int samplesPerCall);

    public abstract int setPlaybackAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall);

    public abstract void setPreferHeadset(boolean enabled);

    public abstract int setRecordingAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall);

    public abstract int setRemoteDefaultVideoStreamType(int streamType);

    public abstract int setRemoteSubscribeFallbackOption(int option);

    public abstract int setRemoteUserPriority(int uid, int userPriority);

    public abstract int setRemoteVideoRenderer(int uid, IVideoSink render);

    public abstract int setRemoteVideoStreamType(int uid, int streamType);

    public abstract int setRemoteVoicePosition(int uid, double pan, double gain);

    /**
     * There are two setVideoProfile overloads: a profile constant with a width/height swap flag,
     * or explicit width, height, frame rate and bitrate. IRTCEngine.setVideoEncoderConfiguration
     * takes the same four values as one object, as VideoConfigs builds it.
     */
    public abstract int setVideoProfile(int profile, boolean swapWidthAndHeight);

    public abstract int setVideoProfile(int width, int height, int frameRate, int bitrate);

    public abstract int setVideoQualityParameters(boolean preferFrameRateOverImageQuality);

    public abstract int setupLocalVideo(VideoCanvas local);

    /**
     * Mixing started here is controlled by pauseAudioMixing, resumeAudioMixing and
     * stopAudioMixing.
     */
    public abstract int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle);

    /**
     * The two recording overloads differ only in the explicit sample rate; both are ended by
     * stopAudioRecording.
     */
    public abstract int startAudioRecording(String filePath, int quality);

    public abstract int startAudioRecording(String filePath, int sampleRate, int quality);

    /**
     * A media relay is started, updated and stopped through three calls that share
     * ChannelMediaRelayConfiguration.
     */
    public abstract int startChannelMediaRelay(ChannelMediaRelayConfiguration channelMediaRelayConfiguration);

    public abstract int startDumpVideoReceiveTrack(int uid);

    /**
     * The echo test can take an interval in seconds; either form is ended by stopEchoTest.
     */
    public abstract int startEchoTest();

    public abstract int startEchoTest(int intervalInSeconds);

    public abstract int startLastmileProbeTest(LastmileProbeConfig config);

    public abstract int startPreview();

    public abstract int stopAudioMixing();

    public abstract int stopAudioRecording();

    public abstract int stopChannelMediaRelay();

    public abstract int stopDumpVideoReceiveTrack();

    public abstract int stopEchoTest();

    public abstract int stopLastmileProbeTest();

    public abstract int stopPreview();

    public abstract int switchCamera();

    /**
     * Moves to another channel with a new token, without the separate leaveChannel and joinChannel
     * calls.
     */
    public abstract int switchChannel(String token, String channelName);

    public abstract int updateChannelMediaRelay(ChannelMediaRelayConfiguration channelMediaRelayConfiguration);

    public abstract int useExternalAudioDevice();
}
