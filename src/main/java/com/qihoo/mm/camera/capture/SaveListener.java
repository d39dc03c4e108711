/*
 * Receives capture progress: start, picture taken, then the save result.
 */
package com.qihoo.mm.camera.capture;

public interface SaveListener {
    void onPhotoSaved(String filePath, boolean result, boolean saveToAlbum);
    void onPictureTaken(boolean saveToAlbum);
    void onCaptureStarted();
}
