/*
 * Receives callbacks from the RTC engine and passes them on to every registered
 * VideoEventListener, so several screens can observe one engine. Listeners are the keys of a
 * ConcurrentHashMap, so addListener and removeListener can run while a callback loops over them
 * without a ConcurrentModificationException. A forwarding callback calls the base handler, returns
 * early when no listener is registered, and otherwise calls the matching listener method on each
 * listener. Warnings and the first local video frame are not forwarded, and a rejoin reaches
 * listeners as onJoinChannelSuccess.
 */
package happy.video;

import android.util.Log;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.ConcurrentHashMap;

public class VideoEventDispatcher extends IRtcEngineEventHandler {
    /**
     * Only the keys matter: each listener is stored with the value 0, and adding the same listener
     * twice keeps one entry, so it is notified once per event.
     */
    private ConcurrentHashMap<VideoEventListener, Integer> listeners = new ConcurrentHashMap<>();

        @Override
        public void onUserOffline(int uid, int reason) {
            Log.d("MyEngineEventHandler", "joined");
            super.onUserOffline(uid, reason);
            if (listeners.isEmpty()) {
                return;
            }
            // Listeners are called in the map's iteration order, which need not match the order
            // they were added. A listener that throws ends the loop, so the listeners after it
            // miss that event.
            for (VideoEventListener videoEventListener : listeners.keySet()) {
                videoEventListener.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onAudioVolumeIndication(final AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            if (listeners.isEmpty()) {
                return;
            }
            for (VideoEventListener videoEventListener : listeners.keySet()) {
                videoEventListener.onAudioVolumeIndication(speakers, totalVolume);
            }
        }

        @Override
        public void onWarning(int warn) {
            // Passed only to the base handler; listeners never see warnings.
            super.onWarning(warn);
        }

        @Override
        public void onError(int err) {
            super.onError(err);
            Log.e("MyEngineEventHandler", "error: " + err);
            if (listeners.isEmpty()) {
                return;
            }
            for (VideoEventListener videoEventListener : listeners.keySet()) {
                videoEventListener.onError(err);
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            Log.i("MyEngineEventHandler", "onJoinChannelSuccess");
            super.onJoinChannelSuccess(channel, uid, elapsed);
            if (listeners.isEmpty()) {
                return;
            }
            for (VideoEventListener videoEventListener : listeners.keySet()) {
                videoEventListener.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            // Listeners get the same method and arguments as for a first join, so they cannot tell
            // the two apart.
            Log.i("MyEngineEventHandler", "onRejoinChannelSuccess");
            super.onRejoinChannelSuccess(channel, uid, elapsed);
            if (listeners.isEmpty()) {
                return;
            }
            // 重新加入频道按加入成功通知各监听者
            for (VideoEventListener videoEventListener : listeners.keySet()) {
                videoEventListener.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onStreamPublished(String url, int error) {
            Log.i("MyEngineEventHandler", "onStreamPublished: " + url);
            super.onStreamPublished(url, error);
            if (listeners.isEmpty()) {
                return;
            }
            for (VideoEventListener videoEventListener : listeners.keySet()) {
                // Logged once per listener, so with three listeners a single publish event writes
                // three of these lines.
                videoEventListener.onStreamPublished(url, error);
                Log.i("MyEngineEventHandler", "onStreamPublished it : " + url);
            }
        }

        @Override
        public void onStreamUnpublished(String url) {
            Log.e("MyEngineEventHandler", "onStreamUnpublished: " + url);
            super.onStreamUnpublished(url);
            if (listeners.isEmpty()) {
                return;
            }
            for (VideoEventListener videoEventListener : listeners.keySet()) {
                videoEventListener.onStreamUnpublished(url);
            }
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int widht, int height, int elapsed) {
            super.onFirstRemoteVideoDecoded(uid, widht, height, elapsed);
            if (listeners.isEmpty()) {
                return;
            }
            for (VideoEventListener videoEventListener : listeners.keySet()) {
                videoEventListener.onFirstRemoteVideoDecoded(uid, widht, height, elapsed);
            }
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            super.onFirstLocalVideoFrame(width, height, elapsed);
            // Logged only, because VideoEventListener has no method for this event.
            Log.e("MyEngineEventHandler", "onFirstLocalVideoFrame:  " + height + "  " + width);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            Log.i("MyEngineEventHandler", "joined");
            super.onUserJoined(uid, elapsed);
            if (listeners.isEmpty()) {
                return;
            }
            for (VideoEventListener videoEventListener : listeners.keySet()) {
                videoEventListener.onUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            Log.d("MyEngineEventHandler", "onLeaveChannel");
            if (listeners.isEmpty()) {
                return;
            }
            for (VideoEventListener videoEventListener : listeners.keySet()) {
                videoEventListener.onLeaveChannel(stats);
            }
        }


        @Override
        public void onUserMuteAudio(final int uid, final boolean muted) {
            super.onUserMuteAudio(uid, muted);
            Log.e("MyEngineEventHandler", "onUserMuteAudio: ");
            if (listeners.isEmpty()) {
                return;
            }
            for (VideoEventListener videoEventListener : listeners.keySet()) {
                videoEventListener.onUserMuteAudio(uid, muted);
            }
        }


    public void removeListener(VideoEventListener handler) {
        // Removing a listener that was never added does nothing. A loop that is already running
        // may still reach the listener, because ConcurrentHashMap iteration is weakly consistent.
        listeners.remove(handler);
    }

    public void addListener(VideoEventListener handler) {
        // Listeners are held by strong references, so each one stays reachable until
        // removeListener is called with it.
        listeners.put(handler, 0);
    }


}
