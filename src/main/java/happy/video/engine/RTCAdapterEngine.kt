/*
 * Adapts the AgoraAdapterBase contract onto one Agora RtcEngine supplied by a VideoManager, and
 * most members forward their arguments and return value unchanged to the engine method of the same
 * name. Both the VideoManager and the engine are built lazily, so constructing the adapter is
 * cheap and the first forwarding call pays for creating them. Events take two separate paths:
 * IRtcEngineEventHandler objects are attached to the engine itself, while VideoEventListener
 * objects go to the VideoManager's event dispatcher. destory ends the lifecycle by destroying the
 * engine through the static RtcEngine call and then releasing the manager.
 */
package happy.video.engine

import android.content.Context
import android.view.SurfaceView

import happy.video.agoraadapter.AgoraAdapterBase
import happy.video.VideoEventListener
import happy.video.VideoManager

import io.agora.rtc.IAudioEffectManager
import io.agora.rtc.IAudioFrameObserver
import io.agora.rtc.IMetadataObserver
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.internal.LastmileProbeConfig
import io.agora.rtc.live.LiveInjectStreamConfig
import io.agora.rtc.live.LiveTranscoding
import io.agora.rtc.mediaio.IVideoSink
import io.agora.rtc.mediaio.IVideoSource
import io.agora.rtc.models.UserInfo
import io.agora.rtc.video.AgoraImage
import io.agora.rtc.video.AgoraVideoFrame
import io.agora.rtc.video.BeautyOptions
import io.agora.rtc.video.CameraCapturerConfiguration
import io.agora.rtc.video.ChannelMediaRelayConfiguration
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoEncoderConfiguration
import io.agora.rtc.video.WatermarkOptions

/**
 * Only the Context is stored at construction; no manager or engine exists until a member first
 * reads mfactory or mRtcEngine.
 */
class RTCAdapterEngine(val context:Context):AgoraAdapterBase() {
    /**
     * Built on first access from the constructor's context; Kotlin's default synchronized lazy
     * mode yields a single instance even if two threads make the first call together. addListener,
     * removeListener and destory read this field without touching the engine.
     */
    private val mfactory:VideoManager by lazy { VideoManager(context) }
    /**
     * Resolved from mfactory on first access, so whichever forwarding method runs first both
     * builds the VideoManager and asks it for the engine. Once read, the reference is cached for
     * the adapter's lifetime, because lazy never re-evaluates, and this includes after destory.
     */
    private val mRtcEngine:RtcEngine by lazy { mfactory.getRtcEngine() }

    /**
     * Uses the static RtcEngine factory and the argument's context rather than the stored one, so
     * it works before any engine exists and never triggers either lazy field; a null context is
     * passed through as-is.
     */
    override fun CreateRendererView(context: Context?): SurfaceView {
        val view = RtcEngine.CreateRendererView(context)
        return view
    }

    /**
     * Engine-level callbacks attach directly to the RtcEngine, separate from VideoEventListener
     * registrations, and calling this forces the engine to be created.
     */
    override fun addHandler(handler: IRtcEngineEventHandler?) {
        mRtcEngine.addHandler(handler)
    }

    /**
     * The engine's Int status is returned untouched, as in every Int-returning forward in this
     * class; the adapter never inspects or translates it.
     */
    override fun addInjectStreamUrl(url: String?, config: LiveInjectStreamConfig?): Int {
        return mRtcEngine.addInjectStreamUrl(url,config)
    }

    /**
     * Goes to the VideoManager's event dispatcher instead of the engine, so only mfactory gets
     * initialized here; removeListener undoes it through the same dispatcher.
     */
    override fun addListener(listener: VideoEventListener) {
        mfactory.getEventDispatcher().addListener(listener)
    }

    /**
     * Neither the url nor the flag is validated at this layer, so a null url reaches the engine
     * unchanged.
     */
    override fun addPublishStreamUrl(url: String?, transcodingEnabled: Boolean): Int {
        return mRtcEngine.addPublishStreamUrl(url,transcodingEnabled)
    }

    /**
     * Two overloads mirror the engine's: this one takes an AgoraImage, the next a URL string plus
     * WatermarkOptions.
     */
    override fun addVideoWatermark(watermark: AgoraImage?): Int {
        return mRtcEngine.addVideoWatermark(watermark)
    }

    override fun addVideoWatermark(watermarkUrl: String?, options: WatermarkOptions?): Int {
        return mRtcEngine.addVideoWatermark(watermarkUrl,options)
    }

    /**
     * The three mixing-volume setters each map one-to-one onto the engine method of the same name;
     * the playout and publish values can be read back through the getters further down.
     */
    override fun adjustAudioMixingPlayoutVolume(volume: Int): Int {
        return mRtcEngine.adjustAudioMixingPlayoutVolume(volume)
    }

    override fun adjustAudioMixingPublishVolume(volume: Int): Int {
        return mRtcEngine.adjustAudioMixingPublishVolume(volume)
    }

    override fun adjustAudioMixingVolume(volume: Int): Int {
        return mRtcEngine.adjustAudioMixingVolume(volume)
    }

    override fun adjustPlaybackSignalVolume(volume: Int): Int {
        return mRtcEngine.adjustPlaybackSignalVolume(volume)
    }

    override fun adjustRecordingSignalVolume(volume: Int): Int {
        return mRtcEngine.adjustRecordingSignalVolume(volume)
    }

    override fun clearVideoWatermarks(): Int {
        return mRtcEngine.clearVideoWatermarks()
    }

    override fun complain(callId: String?, description: String?): Int {
        return mRtcEngine.complain(callId,description)
    }

    override fun createDataStream(reliable: Boolean, ordered: Boolean): Int {
        return mRtcEngine.createDataStream(reliable,ordered)
    }

    /**
     * The engine is destroyed through the static call before the manager that supplied it is
     * released. mRtcEngine keeps its cached reference afterwards, so a later forwarding call goes
     * to that same engine instead of building a new one. If neither lazy field was read earlier,
     * mfactory is constructed here only to be released.
     */
    override fun destory() {
        RtcEngine.destroy()
        mfactory.release()
    }

    override fun disableAudio(): Int {
        return mRtcEngine.disableAudio()
    }

    /**
     * enableLastmileTest and disableLastmileTest form one pair; startLastmileProbeTest and
     * stopLastmileProbeTest further down are a separate pair of engine calls.
     */
    override fun disableLastmileTest(): Int {
        return mRtcEngine.disableLastmileTest()
    }

    override fun disableVideo(): Int {
        return mRtcEngine.disableVideo()
    }

    override fun enableAudio(): Int {
        return mRtcEngine.enableAudio()
    }

    override fun enableAudioQualityIndication(enabled: Boolean): Int {
        return mRtcEngine.enableAudioQualityIndication(enabled)
    }

    /**
     * interval, smooth and report_vad keep the order the engine method takes, and no defaults are
     * substituted for any of them.
     */
    override fun enableAudioVolumeIndication(interval: Int, smooth: Int, report_vad: Boolean): Int {
        return mRtcEngine.enableAudioVolumeIndication(interval, smooth,report_vad)
    }

    override fun enableDualStreamMode(enable: Boolean): Int {
        return mRtcEngine.enableDualStreamMode(enable)
    }

    /**
     * Unlike most forwards, this hands back the engine's Boolean instead of an Int status.
     */
    override fun enableHighPerfWifiMode(enable: Boolean): Boolean {
        return mRtcEngine.enableHighPerfWifiMode(enable)
    }

    override fun enableInEarMonitoring(enabled: Boolean): Int {
        return mRtcEngine.enableInEarMonitoring(enabled)
    }

    override fun enableLastmileTest(): Int {
        return mRtcEngine.enableLastmileTest()
    }

    override fun enableLocalAudio(enabled: Boolean): Int {
        return mRtcEngine.enableLocalAudio(enabled)
    }

    override fun enableLocalVideo(enabled: Boolean): Int {
        return mRtcEngine.enableLocalVideo(enabled)
    }

    override fun enableSoundPositionIndication(enabled: Boolean): Int {
        return mRtcEngine.enableSoundPositionIndication(enabled)
    }

    override fun enableVideo(): Int {
        return mRtcEngine.enableVideo()
    }

    override fun enableWebSdkInteroperability(enabled: Boolean): Int {
        return mRtcEngine.enableWebSdkInteroperability(enabled)
    }

    /**
     * Kotlin exposes the Java getter as a property, so audioEffectManager here calls
     * getAudioEffectManager on the engine; the other property-style reads below work the same way.
     * The nullable return type lets a null from the engine through.
     */
    override fun getAudioEffectManager(): IAudioEffectManager? {
        return mRtcEngine.audioEffectManager
    }

    override fun getAudioMixingCurrentPosition(): Int {
        return mRtcEngine.audioMixingCurrentPosition
    }

    override fun getAudioMixingDuration(): Int {
        return mRtcEngine.audioMixingDuration
    }

    override fun getAudioMixingPlayoutVolume(): Int {
        return mRtcEngine.audioMixingPlayoutVolume
    }

    override fun getAudioMixingPublishVolume(): Int {
        return mRtcEngine.audioMixingPublishVolume
    }

    override fun getCallId(): String? {
        return mRtcEngine.callId
    }

    /**
     * Written as a method call rather than property syntax, but it reaches the same engine getter
     * either way.
     */
    override fun getCameraMaxZoomFactor(): Float {
        return mRtcEngine.getCameraMaxZoomFactor()
    }

    override fun getConnectionState(): Int {
        return mRtcEngine.connectionState
    }

    /**
     * Reading the native handle forces engine creation like any other forward; the value is
     * returned exactly as the engine reports it.
     */
    override fun getNativeHandle(): Long {
        return mRtcEngine.nativeHandle
    }

    /**
     * Both strings are passed through without parsing, and a null reply from the engine reaches
     * the caller as null.
     */
    override fun getParameter(parameter: String?, args: String?): String? {
        return mRtcEngine.getParameter(parameter,args)
    }

    /**
     * userInfo is handed to the engine as an object to fill, while the Int is the status; the next
     * method follows the same pattern keyed by userAccount instead of uid.
     */
    override fun getUserInfoByUid(uid: Int, userInfo: UserInfo?): Int {
        return mRtcEngine.getUserInfoByUid(uid,userInfo)
    }

    override fun getUserInfoByUserAccount(userAccount: String?, userInfo: UserInfo?): Int {
        return mRtcEngine.getUserInfoByUserAccount(userAccount,userInfo)
    }

    override fun isCameraAutoFocusFaceModeSupported(): Boolean {
        return mRtcEngine.isCameraAutoFocusFaceModeSupported
    }

    override fun isCameraExposurePositionSupported(): Boolean {
        return mRtcEngine.isCameraExposurePositionSupported
    }

    override fun isCameraFocusSupported(): Boolean {
        return mRtcEngine.isCameraFocusSupported
    }

    override fun isCameraTorchSupported(): Boolean {
        return mRtcEngine.isCameraTorchSupported
    }

    override fun isCameraZoomSupported(): Boolean {
        return mRtcEngine.isCameraZoomSupported
    }

    override fun isSpeakerphoneEnabled(): Boolean {
        return mRtcEngine.isSpeakerphoneEnabled
    }

    override fun isTextureEncodeSupported(): Boolean {
        return mRtcEngine.isTextureEncodeSupported()
    }

    override fun joinChannel(token: String?, channelName: String?, optionalInfo: String?, optionalUid: Int): Int {
        return mRtcEngine.joinChannel(null,channelName,optionalInfo,optionalUid)
    }

    /**
     * token, channelName and userAccount are passed in that order with no checks;
     * registerLocalUserAccount further down is a separate engine call.
     */
    override fun joinChannelWithUserAccount(token: String?, channelName: String?, userAccount: String?): Int {
        return mRtcEngine.joinChannelWithUserAccount(token,channelName,userAccount)
    }

    override fun leaveChannel(): Int {
        return mRtcEngine.leaveChannel()
    }

    override fun monitorBluetoothHeadsetEvent(monitor: Boolean) {
    }

    /**
     * Nothing is returned to the caller here, unlike the Int-returning forwards around it.
     */
    override fun monitorHeadsetEvent(monitor: Boolean) {
        mRtcEngine.monitorHeadsetEvent(monitor)
    }

    override fun muteAllRemoteAudioStreams(muted: Boolean): Int {
        return mRtcEngine.muteAllRemoteAudioStreams(muted)
    }

    override fun muteAllRemoteVideoStreams(muted: Boolean): Int {
        return mRtcEngine.muteAllRemoteVideoStreams(muted)
    }

    override fun muteLocalAudioStream(muted: Boolean): Int {
        return mRtcEngine.muteLocalAudioStream(muted)
    }

    override fun muteLocalVideoStream(muted: Boolean): Int {
        return mRtcEngine.muteLocalVideoStream(muted)
    }

    /**
     * uid picks the single remote user affected, while the muteAll methods above take only a flag.
     */
    override fun muteRemoteAudioStream(uid: Int, muted: Boolean): Int {
        return mRtcEngine.muteRemoteAudioStream(uid,muted)
    }

    override fun muteRemoteVideoStream(uid: Int, muted: Boolean): Int {
        return mRtcEngine.muteRemoteVideoStream(uid,muted)
    }

    override fun pauseAudio(): Int {
        return mRtcEngine.pauseAudio()
    }

    override fun pauseAudioMixing(): Int {
        return mRtcEngine.pauseAudioMixing()
    }

    /**
     * The caller owns the buffer and its stated length; this layer neither allocates, sizes nor
     * copies it before handing it over.
     */
    override fun pullPlaybackAudioFrame(data: ByteArray?, lengthInByte: Int): Int {
        return mRtcEngine.pullPlaybackAudioFrame(data,lengthInByte)
    }

    override fun pushExternalAudioFrame(data: ByteArray?, timeStamp: Long): Int {
        return mRtcEngine.pushExternalAudioFrame(data,timeStamp)
    }

    /**
     * Returns the engine's Boolean directly rather than an Int status.
     */
    override fun pushExternalVideoFrame(videoFrame: AgoraVideoFrame?): Boolean {
        return mRtcEngine.pushExternalVideoFrame(videoFrame)
    }

    override fun rate(callId: String?, rating: Int, description: String?): Int {
        return mRtcEngine.rate(callId,rating,description)
    }

    /**
     * The observer is registered on the engine itself, not with the VideoManager's dispatcher.
     */
    override fun registerAudioFrameObserver(listener: IAudioFrameObserver?): Int {
        return mRtcEngine.registerAudioFrameObserver(listener)
    }

    override fun registerLocalUserAccount(appId: String?, userAccount: String?): Int {
        return mRtcEngine.registerLocalUserAccount(appId,userAccount)
    }

    /**
     * type is an Int code passed along unchecked alongside the observer.
     */
    override fun registerMediaMetadataObserver(observer: IMetadataObserver?, type: Int): Int {
        return mRtcEngine.registerMediaMetadataObserver(observer,type)
    }

    /**
     * Undoes addHandler on the same engine instance; like addHandler it forces engine creation if
     * nothing else has.
     */
    override fun removeHandler(handler: IRtcEngineEventHandler?) {
        mRtcEngine.removeHandler(handler)
    }

    override fun removeInjectStreamUrl(url: String?): Int {
        return mRtcEngine.removeInjectStreamUrl(url)
    }

    /**
     * Removes from the same dispatcher addListener used, so it only needs mfactory and not the
     * engine.
     */
    override fun removeListener(listener: VideoEventListener) {
        mfactory.getEventDispatcher().removeListener(listener)
    }

    override fun removePublishStreamUrl(url: String?): Int {
        return mRtcEngine.removePublishStreamUrl(url)
    }

    override fun renewToken(token: String?): Int {
        return mRtcEngine.renewToken(token)
    }

    override fun resumeAudio(): Int {
        return mRtcEngine.resumeAudio()
    }

    override fun resumeAudioMixing(): Int {
        return mRtcEngine.resumeAudioMixing()
    }

    /**
     * cmdID and the byte array go to the engine untouched; this layer adds no framing or length
     * check.
     */
    override fun sendStreamMessage(cmdID: Int, data: ByteArray?): Int {
        return mRtcEngine.sendStreamMessage(cmdID,data)
    }

    override fun setAudioMixingPosition(pos: Int): Int {
        return mRtcEngine.setAudioMixingPosition(pos)
    }

    /**
     * profile and scenario are raw Int codes that reach the engine unchanged.
     */
    override fun setAudioProfile(profile: Int, scenario: Int): Int {
        return mRtcEngine.setAudioProfile(profile,scenario)
    }

    override fun setBeautyEffectOptions(enabled: Boolean, options: BeautyOptions?): Int {
        return mRtcEngine.setBeautyEffectOptions(enabled,options)
    }

    override fun setCameraAutoFocusFaceModeEnabled(enabled: Boolean): Int {
        return mRtcEngine.setCameraAutoFocusFaceModeEnabled(enabled)
    }

    override fun setCameraCapturerConfiguration(config: CameraCapturerConfiguration?): Int {
        return mRtcEngine.setCameraCapturerConfiguration(config)
    }

    override fun setCameraExposurePosition(positionXinView: Float, positionYinView: Float): Int {
        return mRtcEngine.setCameraExposurePosition(positionXinView,positionYinView)
    }

    override fun setCameraFocusPositionInPreview(positionX: Float, positionY: Float): Int {
        return mRtcEngine.setCameraFocusPositionInPreview(positionX,positionY)
    }

    override fun setCameraTorchOn(isOn: Boolean): Int {
        return mRtcEngine.setCameraTorchOn(isOn)
    }

    override fun setCameraZoomFactor(factor: Float): Int {
        return mRtcEngine.setCameraZoomFactor(factor)
    }

    override fun setChannelProfile(profile: Int): Int {
        return mRtcEngine.setChannelProfile(profile)
    }

    override fun setClientRole(role: Int): Int {
        return mRtcEngine.setClientRole(role)
    }

    override fun setDefaultAudioRoutetoSpeakerphone(defaultToSpeaker: Boolean): Int {
        return mRtcEngine.setDefaultAudioRoutetoSpeakerphone(defaultToSpeaker)
    }

    override fun setDefaultMuteAllRemoteAudioStreams(muted: Boolean): Int {
        return mRtcEngine.setDefaultMuteAllRemoteAudioStreams(muted)
    }

    override fun setDefaultMuteAllRemoteVideoStreams(muted: Boolean): Int {
        return mRtcEngine.setDefaultMuteAllRemoteVideoStreams(muted)
    }

    override fun setEnableSpeakerphone(enabled: Boolean): Int {
        return mRtcEngine.setEnableSpeakerphone(enabled)
    }

    /**
     * The mode string and the secret in the next method are forwarded as given; the adapter keeps
     * no copy of either.
     */
    override fun setEncryptionMode(encryptionMode: String?): Int {
        return mRtcEngine.setEncryptionMode(encryptionMode)
    }

    override fun setEncryptionSecret(secret: String?): Int {
        return mRtcEngine.setEncryptionSecret(secret)
    }

    /**
     * enabled, sampleRate and channels are forwarded in order; the external-source setter below
     * takes the same three arguments.
     */
    override fun setExternalAudioSink(enabled: Boolean, sampleRate: Int, channels: Int): Int {
        return mRtcEngine.setExternalAudioSink(enabled, sampleRate, channels)
    }

    override fun setExternalAudioSource(enabled: Boolean, sampleRate: Int, channels: Int): Int {
        return mRtcEngine.setExternalAudioSource(enabled, sampleRate, channels)
    }

    /**
     * Returns nothing, so the caller gets no status from this call.
     */
    override fun setExternalVideoSource(enable: Boolean, useTexture: Boolean, pushMode: Boolean) {
        mRtcEngine.setExternalVideoSource(enable, useTexture, pushMode)
    }

    override fun setHighQualityAudioParameters(fullband: Boolean, stereo: Boolean, fullBitrate: Boolean): Int {
        return mRtcEngine.setHighQualityAudioParameters(fullband, stereo, fullBitrate)
    }

    override fun setInEarMonitoringVolume(volume: Int): Int {
        return mRtcEngine.setInEarMonitoringVolume(volume)
    }

    override fun setLiveTranscoding(transcoding: LiveTranscoding?): Int {
        return mRtcEngine.setLiveTranscoding(transcoding)
    }

    override fun setLocalPublishFallbackOption(option: Int): Int {
        return mRtcEngine.setLocalPublishFallbackOption(option)
    }

    override fun setLocalRenderMode(mode: Int): Int {
        return mRtcEngine.setLocalRenderMode(mode)
    }

    override fun setLocalVideoMirrorMode(mode: Int): Int {
        return mRtcEngine.setLocalVideoMirrorMode(mode)
    }

    override fun setLocalVideoRenderer(render: IVideoSink?): Int {
        return mRtcEngine.setLocalVideoRenderer(render)
    }

    override fun setLocalVoiceChanger(voiceChanger: Int): Int {
        return mRtcEngine.setLocalVoiceChanger(voiceChanger)
    }

    /**
     * bandFrequency and bandGain are both forwarded as plain Ints without range checks.
     */
    override fun setLocalVoiceEqualization(bandFrequency: Int, bandGain: Int): Int {
        return mRtcEngine.setLocalVoiceEqualization(bandFrequency, bandGain)
    }

    /**
     * pitch is a Double passed straight through, with no clamping here.
     */
    override fun setLocalVoicePitch(pitch: Double): Int {
        return mRtcEngine.setLocalVoicePitch(pitch)
    }

    override fun setLocalVoiceReverb(reverbKey: Int, value: Int): Int {
        return mRtcEngine.setLocalVoiceReverb(reverbKey,value)
    }

    override fun setLocalVoiceReverbPreset(preset: Int): Int {
        return mRtcEngine.setLocalVoiceReverbPreset(preset)
    }

    /**
     * The path and the size and filter in the next two methods configure engine logging only; this
     * adapter does no logging of its own.
     */
    override fun setLogFile(filePath: String?): Int {
        return mRtcEngine.setLogFile(filePath)
    }

    override fun setLogFileSize(fileSizeInKBytes: Int): Int {
        return mRtcEngine.setLogFileSize(fileSizeInKBytes)
    }

    override fun setLogFilter(filter: Int): Int {
        return mRtcEngine.setLogFilter(filter)
    }

    override fun setMixedAudioFrameParameters(sampleRate: Int, samplesPerCall: Int): Int {
        return mRtcEngine.setMixedAudioFrameParameters(sampleRate, samplesPerCall)
    }

    override fun setParameters(parameters: String?): Int {
        return mRtcEngine.setParameters(parameters)
    }

    /**
     * The four values keep the engine's parameter order, and the recording-frame setter below uses
     * the same order.
     */
    override fun setPlaybackAudioFrameParameters(sampleRate: Int, channel: Int, mode: Int, samplesPerCall: Int): Int {
        return mRtcEngine.setPlaybackAudioFrameParameters(sampleRate,channel,mode,samplesPerCall)
    }

    /**
     * Another forward without a return value, like setExternalVideoSource.
     */
    override fun setPreferHeadset(enabled: Boolean) {
        mRtcEngine.setPreferHeadset(enabled)
    }

    override fun setRecordingAudioFrameParameters(sampleRate: Int, channel: Int, mode: Int, samplesPerCall: Int): Int {
        return mRtcEngine.setRecordingAudioFrameParameters(sampleRate,channel,mode,samplesPerCall)
    }

    override fun setRemoteDefaultVideoStreamType(streamType: Int): Int {
        return mRtcEngine.setRemoteDefaultVideoStreamType(streamType)
    }

    /**
     * uid selects the remote user, with mode and mirrorMode forwarded as raw Int codes.
     */
    override fun setRemoteRenderMode(uid: Int, mode: Int, mirrorMode: Int): Int {
        return mRtcEngine.setRemoteRenderMode(uid,mode,mirrorMode)
    }

    override fun setRemoteSubscribeFallbackOption(option: Int): Int {
        return mRtcEngine.setRemoteSubscribeFallbackOption(option)
    }

    override fun setRemoteUserPriority(uid: Int, userPriority: Int): Int {
        return mRtcEngine.setRemoteUserPriority(uid,userPriority)
    }

    override fun setRemoteVideoRenderer(uid: Int, render: IVideoSink?): Int {
        return mRtcEngine.setRemoteVideoRenderer(uid,render)
    }

    override fun setRemoteVideoStreamType(uid: Int, streamType: Int): Int {
        return mRtcEngine.setRemoteVideoStreamType(uid,streamType)
    }

    /**
     * pan and gain are Doubles passed unchanged for the given uid.
     */
    override fun setRemoteVoicePosition(uid: Int, pan: Double, gain: Double): Int {
        return mRtcEngine.setRemoteVoicePosition(uid,pan,gain)
    }

    override fun setVideoEncoderConfiguration(config: VideoEncoderConfiguration?): Int {
        return mRtcEngine.setVideoEncoderConfiguration(config)
    }

    /**
     * Two overloads mirror the engine's: this one takes a profile code plus a swap flag, the next
     * explicit width, height, frame rate and bitrate.
     */
    override fun setVideoProfile(profile: Int, swapWidthAndHeight: Boolean): Int {
        return mRtcEngine.setVideoProfile(profile,swapWidthAndHeight)
    }

    override fun setVideoProfile(width: Int, height: Int, frameRate: Int, bitrate: Int): Int {
        return mRtcEngine.setVideoProfile(width,height,frameRate,bitrate)
    }

    override fun setVideoQualityParameters(preferFrameRateOverImageQuality: Boolean): Int {
        return mRtcEngine.setVideoQualityParameters(preferFrameRateOverImageQuality)
    }

    /**
     * The source object is handed to the engine, which uses it in place of its own capture; the
     * adapter keeps no reference to it.
     */
    override fun setVideoSource(source: IVideoSource?): Int {
        return mRtcEngine.setVideoSource(source)
    }

    /**
     * The canvas is forwarded as given, and setupRemoteVideo below does the same for a remote
     * canvas.
     */
    override fun setupLocalVideo(local: VideoCanvas?): Int {
        return mRtcEngine.setupLocalVideo(local)
    }

    override fun setupRemoteVideo(remote: VideoCanvas?): Int {
        return mRtcEngine.setupRemoteVideo(remote)
    }

    /**
     * filePath, loopback, replace and cycle go through in that order; pauseAudioMixing,
     * resumeAudioMixing and stopAudioMixing act on the same engine.
     */
    override fun startAudioMixing(filePath: String?, loopback: Boolean, replace: Boolean, cycle: Int): Int {
        return mRtcEngine.startAudioMixing(filePath,loopback,replace,cycle)
    }

    /**
     * Two overloads mirror the engine's, and the second adds a sampleRate between path and
     * quality.
     */
    override fun startAudioRecording(filePath: String?, quality: Int): Int {
        return mRtcEngine.startAudioRecording(filePath,quality)
    }

    override fun startAudioRecording(filePath: String?, sampleRate: Int, quality: Int): Int {
        return mRtcEngine.startAudioRecording(filePath, sampleRate,quality)
    }

    /**
     * Relay is started here, changed with updateChannelMediaRelay and ended with
     * stopChannelMediaRelay, each a direct engine call.
     */
    override fun startChannelMediaRelay(channelMediaRelayConfiguration: ChannelMediaRelayConfiguration?): Int {
        return mRtcEngine.startChannelMediaRelay(channelMediaRelayConfiguration)
    }

    override fun startDumpVideoReceiveTrack(uid: Int): Int {
        return mRtcEngine.startDumpVideoReceiveTrack(uid, null)
    }

    /**
     * The overload without arguments and the one taking intervalInSeconds both map to engine
     * overloads of the same name; stopEchoTest ends either.
     */
    override fun startEchoTest(): Int {
        return mRtcEngine.startEchoTest()
    }

    override fun startEchoTest(intervalInSeconds: Int): Int {
        return mRtcEngine.startEchoTest(intervalInSeconds)
    }

    /**
     * The config object is forwarded as is, and stopLastmileProbeTest ends the probe on the same
     * engine.
     */
    override fun startLastmileProbeTest(config: LastmileProbeConfig?): Int {
        return mRtcEngine.startLastmileProbeTest(config)
    }

    /**
     * startPreview and stopPreview form a pair of direct engine calls with no extra state kept
     * here.
     */
    override fun startPreview(): Int {
        return mRtcEngine.startPreview()
    }

    override fun stopAudioMixing(): Int {
        return mRtcEngine.stopAudioMixing()
    }

    override fun stopAudioRecording(): Int {
        return mRtcEngine.stopAudioRecording()
    }

    override fun stopChannelMediaRelay(): Int {
        return mRtcEngine.stopChannelMediaRelay()
    }

    override fun stopDumpVideoReceiveTrack(): Int {
        return mRtcEngine.stopDumpVideoReceiveTrack()
    }

    override fun stopEchoTest(): Int {
        return mRtcEngine.stopEchoTest()
    }

    override fun stopLastmileProbeTest(): Int {
        return mRtcEngine.stopLastmileProbeTest()
    }

    override fun stopPreview(): Int {
        return mRtcEngine.stopPreview()
    }

    /**
     * The engine's status is returned unchanged, as with the other camera controls above.
     */
    override fun switchCamera(): Int {
        return mRtcEngine.switchCamera()
    }

    /**
     * token and channelName are forwarded as given, with no check against the current channel.
     */
    override fun switchChannel(token: String?, channelName: String?): Int {
        return mRtcEngine.switchChannel(token,channelName)
    }

    /**
     * The updated configuration replaces what was passed to startChannelMediaRelay, forwarded
     * unchanged.
     */
    override fun updateChannelMediaRelay(channelMediaRelayConfiguration: ChannelMediaRelayConfiguration?): Int {
        return mRtcEngine.updateChannelMediaRelay(channelMediaRelayConfiguration)
    }

    /**
     * Last forward in the class; like the rest, it forces engine creation if nothing earlier did.
     */
    override fun useExternalAudioDevice(): Int {
        return mRtcEngine.useExternalAudioDevice()
    }
}
