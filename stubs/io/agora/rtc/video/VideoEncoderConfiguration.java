/*
 * Stand-in for io.agora.rtc.video.VideoEncoderConfiguration of the Agora RTC SDK 3.x: size, frame
 * rate and bitrate of the encoded local video. Only the constructor the app uses (VideoConfigs).
 */
package io.agora.rtc.video;

public class VideoEncoderConfiguration {
    public int width;
    public int height;
    public int frameRate;
    public int bitrate;

    public VideoEncoderConfiguration(int width, int height, int frameRate, int bitrate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
    }
}
