/*
 * Callback contract that VideoEventDispatcher forwards engine events to. Implementers must handle
 * seven events: offline, error, join, stream publish, stream unpublish, user joined and leave. The
 * volume, mute and first-remote-frame callbacks have empty defaults and can be left out.
 */
package happy.video;

import io.agora.rtc.IRtcEngineEventHandler;

public interface VideoEventListener{

    void onUserOffline(int uid, int reason);

    default void onAudioVolumeIndication(final IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
    }

    void onError(int err);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onStreamPublished(String url,int error);
    default void onUserMuteAudio(final int uid, final boolean muted) {
    }

    void onStreamUnpublished(String url);

    default void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    void onUserJoined(int uid, int elapsed);

    void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats);

}
