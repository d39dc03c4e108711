package com.qihoo.mm.camera.capture;

import android.hardware.Camera;

/**
 * Callbacks for the camera opening, becoming ready, closing and closed.
 */
public interface CaptureListener {
    void onCameraReady(Camera camera, boolean fromCapture);
    void onCameraClosing();
    void onCameraClosed();
    void onCameraOpening();

    /**
     * The camera page's view of the session: opening and closing, focus results and capture
     * state.
     */
    interface Callback {
        void onStateChanged(boolean success);

        void onAutoFocus(Camera camera, boolean success);

        void onManualFocus(Camera camera, boolean success);

        void onCameraClosing();

        void onFrontCameraChanged(boolean front);

        void onCameraOpening();

        void onCameraOpened(Camera camera, boolean cameraAvailable);

        void onCameraClosed();

        void onCameraError();
    }
}
