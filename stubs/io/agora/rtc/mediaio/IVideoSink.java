/*
 * Stand-in for io.agora.rtc.mediaio.IVideoSink of the Agora RTC SDK 3.x: a custom video renderer;
 * the engine hands it frames through the consumer methods.
 */
package io.agora.rtc.mediaio;

public interface IVideoSink extends IVideoFrameConsumer {

    boolean onInitialize();

    boolean onStart();

    void onStop();

    void onDispose();

    long getEGLContextHandle();

    int getBufferType();

    int getPixelFormat();
}
