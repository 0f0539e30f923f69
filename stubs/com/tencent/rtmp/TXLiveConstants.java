/*
 * Stand-in for com.tencent.rtmp.TXLiveConstants of the Tencent LiteAV SDK
 * (LiteAVSDK_Professional). Only the codes the app's code uses (LiveStreamer) and the ones the
 * stand-in player and pusher report; 2004 is the play-began code LivePlayerFragment waits for.
 */
package com.tencent.rtmp;

public class TXLiveConstants {
    public static final String EVT_MSG = "EVT_MSG";

    public static final int PUSH_EVT_CONNECT_SUCC = 1001;
    public static final int PUSH_EVT_PUSH_BEGIN = 1002;
    public static final int PUSH_WARNING_RECONNECT = 1102;
    public static final int PUSH_ERR_NET_DISCONNECT = -1307;

    public static final int PLAY_EVT_PLAY_BEGIN = 2004;

    /** TXLivePushConfig.setCustomModeType: the app captures the video and hands it over. */
    public static final int CUSTOM_MODE_VIDEO_CAPTURE = 2;
}
