/*
 * Stand-in for io.agora.rtc.IAudioFrameObserver of the Agora RTC SDK 3.x. The app only passes the
 * type through (RTCAdapterEngine.registerAudioFrameObserver); none of its members are called.
 */
package io.agora.rtc;

public interface IAudioFrameObserver {
}
