/*
 * Stand-in for io.agora.rtc.mediaio.IVideoSource of the Agora RTC SDK 3.x: a custom video source.
 * The engine calls onInitialize with the consumer to feed, then onStart/onStop/onDispose.
 */
package io.agora.rtc.mediaio;

public interface IVideoSource {

    boolean onInitialize(IVideoFrameConsumer consumer);

    boolean onStart();

    void onStop();

    void onDispose();

    int getBufferType();
}
