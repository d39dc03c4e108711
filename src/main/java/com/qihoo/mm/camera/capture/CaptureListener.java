package com.qihoo.mm.camera.capture;

import android.hardware.Camera;

/**
 * Callbacks for the camera becoming ready, the start and end of a capture, and release.
 */
public interface CaptureListener {
    void onCameraReady(Camera camera, boolean fromCapture);
    void onCaptureStart();
    void onCaptureEnd();
    void onRelease();
}
