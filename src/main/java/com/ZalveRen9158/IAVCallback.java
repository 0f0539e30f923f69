package com.ZalveRen9158;

/**
 * Callback of the audio/video module for audio data it does not play itself.
 */
public interface IAVCallback {

    void OnAudioOtherData(byte[] data);
}
