/*
 * Static no-op versions of the mute and volume callbacks; both ignore every argument, including
 * the listener.
 */
package happy.video;

import io.agora.rtc.IRtcEngineEventHandler;

public final class VideoEventStubs {
    // 空实现
    public static void onUserMuteAudio(VideoEventListener vel, final int uid, final boolean muted) {
    }

    // 空实现
    public static void onAudioVolumeIndication(VideoEventListener vel, IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
    }
}
