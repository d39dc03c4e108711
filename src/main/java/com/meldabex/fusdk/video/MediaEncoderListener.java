package com.meldabex.fusdk.video;

/**
 * Told of an encoder's state changes.
 */
public interface MediaEncoderListener {
    void onPrepared(AbsMediaEncoder encoder);

    void onStopped(AbsMediaEncoder encoder);

    void onResume(AbsMediaEncoder encoder);

    void onPause(AbsMediaEncoder encoder);
}
