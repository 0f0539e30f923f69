/*
 * Stand-in for io.agora.rtc.video.WatermarkOptions of the Agora RTC SDK 3.x. The app only passes the type
 * through (RTCAdapterEngine); none of its members are used.
 */
package io.agora.rtc.video;

public class WatermarkOptions {
}
