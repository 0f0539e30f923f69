/*
 * Fans out engine callbacks to every registered VideoEventListener, in registration order. Add and
 * remove go through a synchronized list. Each callback iterates over a copy taken under the list's
 * lock, so listeners may register or unregister during dispatch, and the handlers run without the
 * lock held.
 */
package happy.video.engine

import happy.video.VideoEventListener
import happy.video.VideoEventDispatcher
import io.agora.rtc.IRtcEngineEventHandler
import java.util.ArrayList
import java.util.Collections

class TRTCCloudListenerImpl : VideoEventDispatcher() {

    /**
     * Created on first use. Duplicates are allowed, so a listener added twice receives each event
     * twice.
     */
    private val handlers by lazy {
        Collections.synchronizedList(
            ArrayList<VideoEventListener>()
        )
    }

    override fun addListener(listener: VideoEventListener?) {
        handlers.add(listener)
    }

    override fun onAudioVolumeIndication(
        speakers: Array<IRtcEngineEventHandler.AudioVolumeInfo?>?,
        totalVolume: Int
    ) {
        for (handler in synchronized(handlers) { handlers.toList() }) {
            handler.onAudioVolumeIndication(speakers, totalVolume)
        }
    }

    /**
     * The base class's onError runs before the listeners are notified.
     */
    override fun onError(err: Int) {
        super.onError(err)
        for (handler in synchronized(handlers) { handlers.toList() }) {
            handler.onError(err)
        }
    }

    override fun onFirstRemoteVideoDecoded(
        uid: Int,
        width: Int,
        height: Int,
        elapsed: Int
    ) {
        for (handler in synchronized(handlers) { handlers.toList() }) {
            handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed)
        }
    }

    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        for (handler in synchronized(handlers) { handlers.toList() }) {
            handler.onJoinChannelSuccess(channel, uid, elapsed)
        }
    }

    override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?) {
        for (handler in synchronized(handlers) { handlers.toList() }) {
            handler.onLeaveChannel(stats)
        }
    }

    override fun onUserJoined(uid: Int, elapsed: Int) {
        for (handler in synchronized(handlers) { handlers.toList() }) {
            handler.onUserJoined(uid, elapsed)
        }
    }

    override fun onUserMuteAudio(uid: Int, muted: Boolean) {
        for (handler in synchronized(handlers) { handlers.toList() }) {
            handler.onUserMuteAudio(uid, muted)
        }
    }

    /**
     * If the listener was added more than once, only its first entry is removed.
     */
    override fun removeListener(listener: VideoEventListener?) {
        handlers.remove(listener)
    }


}
