/*
 * Stand-in for io.agora.rtc.IAudioEffectManager of the Agora RTC SDK 3.x. The app only passes the
 * type through (RTCAdapterEngine.getAudioEffectManager); none of its members are called.
 */
package io.agora.rtc;

public interface IAudioEffectManager {
}
