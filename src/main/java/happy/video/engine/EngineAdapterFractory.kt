/*
 * Builds the real-time engine chosen by AVConfig.engineType and prepares it for a session. The
 * engine property is created lazily on first read, and initEngine then applies the shared channel,
 * audio, video and role settings to it. loadTxToken fetches a token before a session only when
 * engineType is 1. The three transcoding builders return fresh LiveTranscoding layouts for
 * mic-linked, side-by-side and voice-only streams, and they touch neither the engine nor shared
 * state. rotateAngle becomes 0 only when engine is first read with engineType 1.
 */
package happy.video.engine

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.rxjava.rxlife.life
import e.d.LoadListener
import happy.entity.AVConfig
import happy.https.HttpManager
import happy.util.ApiUrls
import happy.util.EmptyUtils
import happy.util.LogUtil
import happy.video.VideoConfigs
import happy.video.agoraadapter.AgoraEngineFactory
import happy.video.agoraadapter.IRTCEngine
import io.agora.rtc.live.LiveTranscoding
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import java.util.ArrayList

class EngineAdapterFractory {


    private val context: Context
    /**
     * Stays 180 until the lazy engine is first created with engineType 1, so read engine before
     * relying on this value.
     */
    var rotateAngle = 180

    constructor(context: Context) {
        this.context = context
    }

    /**
     * The type is read once, on first access, so a later change to AVConfig.engineType does not
     * swap the engine. Any value other than 1 falls back to RTCAdapterEngine.
     */
    val engine: IRTCEngine by lazy {
        when (AVConfig.engineType) {
            0 -> {
                RTCAdapterEngine(context)
            }
            1 -> {
                rotateAngle = 0
                AgoraEngineFactory.create(context) as IRTCEngine
            }
            else -> RTCAdapterEngine(context)
        }
    }

    /**
     * The first read of engine here triggers its lazy creation if that has not happened yet. Audio
     * is enabled after the isVoice branch in both cases, and video is enabled only when isVoice is
     * false.
     */
    fun initEngine(isVoice: Boolean, role: Int) {
        engine.setChannelProfile(1)
        engine.setAudioProfile(4, 3)
        engine.setVideoEncoderConfiguration(VideoConfigs.encoderConfiguration)

        engine.enableDualStreamMode(true)

        if (isVoice) engine.disableAudio() else engine.enableVideo()
        engine.setClientRole(role)
        engine.enableAudio()

        // Local capture is switched, following AVConfig.isLive, only on the engine of type 0.
        if (AVConfig.engineType == 0)
            engine.enableLocalVideo(AVConfig.isLive)
    }



    /**
     * listener.onLoaded runs once per call on every path: synchronously for other engine types, or
     * after the response or the error for type 1. Callers therefore proceed even when no token
     * arrives.
     */
    fun loadTxToken(context: LifecycleOwner, listener: LoadListener) {
        if (AVConfig.engineType == 1) {
            val url = ApiUrls.getTxTokenUrl()
            // life(context) ties the request's subscription to the given lifecycle owner.
            HttpManager.getJSONObject(url).life(context)
                .subscribe(Consumer { jsonObject ->
                    if (jsonObject.optInt("code") == 1) {
                        // AVConfig.txToken is overwritten only when code is 1 and a data object is
                        // present; otherwise the previous value stays.
                        val obj = jsonObject.optJSONObject("data")
                        if (obj != null) {
                            AVConfig.txToken = obj.optString("txToken")
                            LogUtil.debug("loadTx", AVConfig.txToken)
                        }
                    }
                    listener.onLoaded()
                }, Consumer { listener.onLoaded() }, Action {
                    LogUtil.debug(
                        "loadTx",
                        "onComplete"
                    )
                })
        } else {
            listener.onLoaded()
        }
    }

    /**
     * The canvas is 360x640. The anchor covers the whole canvas at zOrder 2, while the second user
     * is a 16x16 tile at the origin with zOrder 1, so that tile lies beneath the anchor's region.
     */
    fun micLiveTranscoding(
        anchorId: Int,
        userId: Int
    ): LiveTranscoding {
        val list = ArrayList<LiveTranscoding.TranscodingUser>(2)
        var user = LiveTranscoding.TranscodingUser()
        val transcoding = LiveTranscoding()
        user.uid = anchorId
        user.x = 0
        user.y = 0
        user.width = 360
        user.height = 640
        user.zOrder = 2
        user.audioChannel = 0
        list.add(user)

        user = LiveTranscoding.TranscodingUser()
        user.uid = userId
        user.x = 0
        user.y = 0
        user.width = 16
        user.height = 16
        user.zOrder = 1
        user.audioChannel = 0
        list.add(user)
        transcoding.setUsers(list)

        // Audio is mixed at 44.1 kHz in stereo with an audio bitrate of 48.
        transcoding.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_44100
        transcoding.audioChannels = 2
        transcoding.audioBitrate = 48

        transcoding.width = 360
        transcoding.height = 640
        transcoding.videoBitrate = 800
        transcoding.videoFramerate = 15
        transcoding.lowLatency = true 

        return transcoding
    }

    /**
     * Two 360x640 regions sit side by side, leftUid at x=0 and rightUid at x=360, giving a 720x640
     * canvas. Audio parameters are left at LiveTranscoding's defaults, and the method never
     * returns null despite its nullable type.
     */
    fun updateLiveTranscoding(leftUid: Int, rightUid: Int): LiveTranscoding? {
        val list = ArrayList<LiveTranscoding.TranscodingUser>(2)
        var user = LiveTranscoding.TranscodingUser()
        val transcoding = LiveTranscoding()
        user.uid = leftUid
        user.x = 0
        user.y = 0
        user.width = 360
        user.height = 640
        user.zOrder = 1
        user.audioChannel = 0
        list.add(user)

        user = LiveTranscoding.TranscodingUser()
        user.uid = rightUid
        user.x = 360
        user.y = 0
        user.width = 360
        user.height = 640
        user.zOrder = 1
        user.audioChannel = 0
        list.add(user)
        transcoding.setUsers(list)

        transcoding.width = 360 * 2
        transcoding.height = 640
        transcoding.videoBitrate = 800
        transcoding.videoFramerate = 15
        transcoding.lowLatency = true 

        return transcoding
    }

    /**
     * Returns null for an empty list. Example: userids [7, 9] yields two 16x16 tiles at the origin
     * with zOrder 1 and 2, on a canvas set to 0 by 0.
     */
    fun voiceChatTranscoding(userids: ArrayList<Int>): LiveTranscoding? {
        if (EmptyUtils.isEmpty(userids)) return null

        val list = ArrayList<LiveTranscoding.TranscodingUser>(userids.size)
        for (i in 0 until userids.size) {
            val user = LiveTranscoding.TranscodingUser()
            user.uid = userids[i]
            user.x = 0
            user.y = 0
            user.width = 16
            user.height = 16
            user.zOrder = i + 1
            user.audioChannel = 0
            list.add(user)
        }

        val transcoding = LiveTranscoding()
        transcoding.setUsers(list)
        transcoding.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_44100
        transcoding.audioChannels = 2
        transcoding.audioBitrate = 48

        transcoding.width = 0
        transcoding.height = 0
        transcoding.videoBitrate = 800
        transcoding.videoFramerate = 15
        transcoding.lowLatency = true
        return transcoding
    }

}
