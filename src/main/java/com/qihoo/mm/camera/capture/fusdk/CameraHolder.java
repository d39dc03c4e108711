package com.qihoo.mm.camera.capture.fusdk;

import android.hardware.Camera;

import com.meldabex.fusdk.FaceUnityGLSurfaceView;
import com.meldabex.fusdk.callback.CameraInformation;
import com.qihoo.mm.camera.capture.CameraConfig;
import com.qihoo.mm.camera.capture.CameraUtils;

/**
 * Opens and releases the camera that the config names. While it opens it is busy; while it
 * releases it counts as closed, so a resume arriving then is replayed by the close task.
 */
public class CameraHolder {
    private static final int IDLE = 0;
    private static final int OPENING = 1;
    private static final int OPENED = 2;
    private static final int CLOSING = 3;

    private final CameraConfig config;
    private final FaceUnityGLSurfaceView glView;
    private volatile int state = IDLE;
    private volatile boolean unavailable;
    private Camera camera;
    private Camera.PreviewCallback previewCallback;
    private CameraInformation information;

    public CameraHolder(CameraConfig config, FaceUnityGLSurfaceView glView) {
        this.config = config;
        this.glView = glView;
    }

    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    /**
     * @return false when the camera could not be opened
     */
    public synchronized boolean openCamera() {
        state = OPENING;
        Camera opened = null;
        try {
            opened = Camera.open(config.getCameraId());
            Camera.Parameters params = opened.getParameters();
            Camera.Size size = CameraUtils.findPreviewSize(params);
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
                CameraUtils.applyParameters(opened, params);
            }
            Camera.Size previewSize = opened.getParameters().getPreviewSize();
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(config.getCameraId(), info);
            information = new CameraInformation(previewSize.width, previewSize.height,
                    info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
            opened.setPreviewCallback(previewCallback);
        } catch (Exception e) {
            if (opened != null) {
                opened.release();
                opened = null;
            }
        }
        camera = opened;
        unavailable = opened == null;
        state = opened != null ? OPENED : IDLE;
        if (opened != null && glView != null) {
            glView.requestRender();
        }
        return opened != null;
    }

    public synchronized void releaseCamera() {
        state = CLOSING;
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (Exception ignored) {
            }
            camera.release();
            camera = null;
        }
        state = IDLE;
    }

    public Camera getCamera() {
        return camera;
    }

    public void setCamera(Camera camera) {
        if (camera != null) {
            this.camera = camera;
        }
    }

    public boolean isOpened() {
        return state == OPENED;
    }

    public boolean isClosed() {
        return state == CLOSING;
    }

    public boolean isBusy() {
        return state == OPENING;
    }

    public boolean isPreviewReady() {
        return state == OPENED && camera != null;
    }

    public boolean isUnavailable() {
        return unavailable;
    }

    public CameraInformation getInformation() {
        return information;
    }
}
