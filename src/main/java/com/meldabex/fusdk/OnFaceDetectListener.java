package com.meldabex.fusdk;

/**
 * Told when face tracking finds a face or loses it.
 */
public interface OnFaceDetectListener {
    void onFaceDetectSuccess();

    void onFaceDetectFailed();
}
