/*
 * Stand-in for io.agora.rtc.live.LiveInjectStreamConfig of the Agora RTC SDK 3.x. The app only
 * passes the type through (RTCAdapterEngine.addInjectStreamUrl).
 */
package io.agora.rtc.live;

public class LiveInjectStreamConfig {
}
