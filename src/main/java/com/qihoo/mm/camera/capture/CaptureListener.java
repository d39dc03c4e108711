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

    /**
     * The camera page's view of the session: opening and closing, focus results and capture
     * state.
     */
    interface Callback {
        void onStateChanged(boolean success);

        void onAutoFocus(Camera camera, boolean success);

        void onManualFocus(Camera camera, boolean success);

        void onCaptureStart();

        void onFrontCameraChanged(boolean front);

        void onCameraOpening();

        void onCameraOpened(Camera camera, boolean cameraAvailable);

        void onCameraClosed();

        void onCameraError();
    }
}
