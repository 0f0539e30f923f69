/*
 * Stand-in for io.agora.rtc.internal.LastmileProbeConfig of the Agora RTC SDK 3.x. The app only
 * passes the type through (RTCAdapterEngine.startLastmileProbeTest).
 */
package io.agora.rtc.internal;

public class LastmileProbeConfig {
}
