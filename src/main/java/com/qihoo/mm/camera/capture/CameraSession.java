package com.qihoo.mm.camera.capture;

import android.hardware.Camera;

import com.evrovo.xcamera.xfilter.CameraConfig2;
import com.meldabex.fusdk.callback.CameraInformation;

/**
 * The camera of both capture paths (XCamera's CameraController, FaceUnity's fusdk.CameraSession):
 * opens the camera the config names with its best preview and picture sizes, and describes it to
 * the renderer. Busy while opening; closing while it releases.
 */
public class CameraSession {
    private final CameraConfig config;
    private volatile boolean opening;
    private volatile boolean closing;
    private Camera camera;
    private Camera.PreviewCallback previewCallback;
    private final CameraConfig2 cameraConfig = new CameraConfig2();
    private CameraInformation information;

    public CameraSession(CameraConfig config) {
        this.config = config;
    }

    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    /**
     * @return false when the camera could not be opened
     */
    public synchronized boolean open() {
        opening = true;
        Camera opened = null;
        try {
            opened = Camera.open(config.getCameraId());
            Camera.Parameters params = opened.getParameters();
            Camera.Size preview = CameraUtils.findPreviewSize(params);
            Camera.Size picture = CameraUtils.findPictureSize(params);
            if (preview != null) {
                params.setPreviewSize(preview.width, preview.height);
            }
            if (picture != null) {
                params.setPictureSize(picture.width, picture.height);
            }
            CameraUtils.applyParameters(opened, params);
            opened.setPreviewCallback(previewCallback);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(config.getCameraId(), info);
            Camera.Parameters applied = opened.getParameters();
            cameraConfig.camera = opened;
            cameraConfig.facing = info.facing;
            cameraConfig.rotation = info.orientation;
            cameraConfig.previewWidth = applied.getPreviewSize().width;
            cameraConfig.previewHeight = applied.getPreviewSize().height;
            cameraConfig.width = applied.getPictureSize().width;
            cameraConfig.height = applied.getPictureSize().height;
            information = new CameraInformation(cameraConfig.previewWidth, cameraConfig.previewHeight,
                    cameraConfig.isFrontFacing());
            camera = opened;
            return true;
        } catch (Exception e) {
            if (opened != null) {
                try {
                    opened.setPreviewCallback(null);
                    opened.release();
                } catch (Exception ignored) {
                }
            }
            cameraConfig.camera = null;
            camera = null;
            return false;
        } finally {
            opening = false;
        }
    }

    public synchronized void close() {
        closing = true;
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            }
        } catch (Exception ignored) {
        } finally {
            camera = null;
            cameraConfig.camera = null;
            closing = false;
        }
    }

    public boolean isOpened() {
        return camera != null;
    }

    public boolean isOpening() {
        return opening;
    }

    public boolean isClosing() {
        return closing;
    }

    public Camera getCamera() {
        return camera;
    }

    public void setCamera(Camera camera) {
        if (camera != null) {
            this.camera = camera;
        }
    }

    public CameraConfig2 getCameraConfig() {
        return cameraConfig;
    }

    /**
     * The preview size and facing of the camera last opened; null before one opens.
     */
    public CameraInformation getInformation() {
        return information;
    }

    /**
     * Readies the open camera for a still capture: the picture keeps the preview's orientation.
     */
    public boolean prepareCapture() {
        if (camera == null) {
            return false;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            params.setRotation(cameraConfig.rotation);
            CameraUtils.applyParameters(camera, params);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
