/*
 * Captures a single preview frame instead of a still photo. onCameraUpdated sets the pending flag
 * and reports the start. The next preview frame delivered while pending goes to the frame
 * listener, and the flag is then cleared so later frames are ignored. The callback from
 * getPreviewCallback must be registered on the camera for frames to arrive.
 */
package com.qihoo.mm.camera.capture;

import android.hardware.Camera;

public class PreviewCapture extends CameraModule {

    private PreviewFrameListener frameListener;

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (isPending()) {
                handleFrame(data, camera);
            }
        }
    };

    public PreviewCapture(SurfaceRenderer renderer, SaveListener stateListener,
                          PreviewFrameListener frameListener) {
        super(renderer, stateListener);
        this.frameListener = frameListener;
    }

    @Override
    public void setCamera(Camera camera) {
        super.setCamera(camera);
    }

    @Override
    public void onCameraUpdated(Camera camera) {
        if (!isCameraChanged(camera)) {
            setPending(true);
            if (stateListener != null) {
                stateListener.onCaptureStarted();
            }
        }
    }

    private void handleFrame(byte[] data, final Camera camera) {
        synchronized (lock) {
            if (stateListener != null) {
                stateListener.onPictureTaken(false);
            }

            if (frameListener != null) {
                frameListener.onFrame(data, camera);
            }

            if (stateListener != null) {
                // No file is written here, so the save report carries a null path and a false
                // result.
                stateListener.onPhotoSaved(null, false, false);
            }

            setPending(false);
        }
    }

    public Camera.PreviewCallback getPreviewCallback() {
        return previewCallback;
    }

    public interface PreviewFrameListener {
        void onFrame(byte[] data, Camera camera);
    }

}
