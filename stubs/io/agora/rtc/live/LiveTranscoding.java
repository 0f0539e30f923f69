/*
 * Stand-in for io.agora.rtc.live.LiveTranscoding of the Agora RTC SDK 3.x: the mixing layout of a
 * CDN push. Only the fields and members the app sets (EngineAdapterFractory).
 */
package io.agora.rtc.live;

import java.util.ArrayList;

public class LiveTranscoding {

    public enum AudioSampleRateType {
        TYPE_44100
    }

    /** Place of one user's video in the mixed picture. */
    public static class TranscodingUser {
        public int uid;
        public int x;
        public int y;
        public int width;
        public int height;
        public int zOrder;
        public int audioChannel;
    }

    public int width;
    public int height;
    public int videoBitrate;
    public int videoFramerate;
    public boolean lowLatency;
    public AudioSampleRateType audioSampleRate;
    public int audioChannels;
    public int audioBitrate;

    private ArrayList<TranscodingUser> users = new ArrayList<>();

    public void setUsers(ArrayList<TranscodingUser> users) {
        this.users = users;
    }
}
