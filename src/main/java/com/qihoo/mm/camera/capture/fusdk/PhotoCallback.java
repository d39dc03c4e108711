package com.qihoo.mm.camera.capture.fusdk;

/**
 * Told where a captured photo or a recorded video was saved. fromCamera is true when the file was
 * saved straight to the gallery (auto save), false when it waits in the app's own folder for the
 * editor.
 */
public interface PhotoCallback {
    void onPhotoSaved(String outputPath, boolean success, boolean fromCamera);

    void onCaptureFinished();

    void onRecordSaved(String outputPath, boolean success, boolean fromCamera);

    /**
     * A file that is not kept (a cancelled recording): the callee deletes it.
     */
    void onFileDiscarded(String path);
}
