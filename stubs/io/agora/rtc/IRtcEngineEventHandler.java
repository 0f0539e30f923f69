/*
 * Stand-in for io.agora.rtc.IRtcEngineEventHandler of the Agora RTC SDK 3.x (io.agora.rtc:full-sdk),
 * whose native engine cannot load here. Only the callbacks the app overrides and the nested types
 * it reads (RtcStats.users, AudioVolumeInfo.uid/volume). Every callback does nothing by default.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** Statistics handed over when the local user leaves a channel. */
    public static class RtcStats {
        /** Number of users in the channel when the statistics were taken. */
        public int users;
    }

    /** Volume of one speaker; uid 0 stands for the local user. */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public void onWarning(int warn) {
    }

    public void onError(int err) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onStreamPublished(String url, int error) {
    }

    public void onStreamUnpublished(String url) {
    }
}
