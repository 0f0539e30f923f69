/*
 * Stand-in for io.agora.rtc.IMetadataObserver of the Agora RTC SDK 3.x. The app only passes the
 * type through (RTCAdapterEngine.registerMediaMetadataObserver); none of its members are called.
 */
package io.agora.rtc;

public interface IMetadataObserver {
}
