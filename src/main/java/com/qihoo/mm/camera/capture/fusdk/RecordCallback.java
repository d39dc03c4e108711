package com.qihoo.mm.camera.capture.fusdk;

/**
 * Told when a recording starts and how it ended.
 */
public interface RecordCallback {
    void onRecordStart();

    void onRecordComplete(String filePath, boolean success, boolean autoSave);

    void onRecordCancelled(String filePath);
}
