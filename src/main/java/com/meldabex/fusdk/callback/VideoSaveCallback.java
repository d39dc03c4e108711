package com.meldabex.fusdk.callback;

/**
 * Told when a recording starts and when its file is finished.
 */
public interface VideoSaveCallback {
    void onStartRecord();

    void onFinishRecord(boolean success);
}
