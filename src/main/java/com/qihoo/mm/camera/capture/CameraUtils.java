/*
 * Stateless helpers around android.hardware.Camera: counting and probing cameras, applying
 * parameters without throwing, and choosing preview and picture sizes from the supported lists.
 */
package com.qihoo.mm.camera.capture;

import android.hardware.Camera;

import java.util.List;

public class CameraUtils {

    /**
     * Any Throwable from setParameters, for example rejected values, is swallowed, so the caller
     * gets no sign that the parameters were not applied.
     */
    public static void applyParameters(Camera camera, Camera.Parameters params) {
        try {
            camera.setParameters(params);
        } catch (Throwable ignored) {
        }
    }

    public static boolean hasFrontCamera() {
        boolean hasFront = false;

        // The scan stops at the first front-facing camera. An exception from getCameraInfo ends
        // the scan and returns false unless a match was already found.
        int cameraCount = Camera.getNumberOfCameras();
        if (cameraCount > 0) {
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                for (int i = 0; i < cameraCount; i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        hasFront = true;
                        break;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        return hasFront;
    }

    public static boolean hasBackCamera() {
        boolean hasBack = false;

        int cameraCount = Camera.getNumberOfCameras();
        if (cameraCount > 0) {
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                for (int i = 0; i < cameraCount; i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        hasBack = true;
                        break;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        return hasBack;
    }

    /**
     * Unlike the probes above, this catches no exceptions.
     */
    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * find preview size
     *
     * @param parameters camera parameters
     * @return camera size or null if there is no supported preview size
     */
    public static Camera.Size findPreviewSize(Camera.Parameters parameters) {
        // Picks the widest supported size and ignores height. On ties the earlier entry wins. For
        // example, [640x480, 1280x720, 1280x960] gives 1280x720.
        Camera.Size resultSize = null;

        if (parameters != null) {
            List<Camera.Size> supportedSizeList = parameters.getSupportedPreviewSizes();
            if (supportedSizeList != null && supportedSizeList.size() != 0) {
                resultSize = supportedSizeList.get(0);
                for (Camera.Size size : supportedSizeList) {
                    if (resultSize.width < size.width) {
                        resultSize = size;
                    }
                }
            }
        }

        return resultSize;
    }

    /**
     * find picture size
     *
     * @param parameters camera parameters
     * @return camera size or null if there is no supported picture size
     */
    public static Camera.Size findPictureSize(Camera.Parameters parameters) {
        Camera.Size resultSize = null;

        if (parameters != null) {
            List<Camera.Size> supportedSizeList = parameters.getSupportedPictureSizes();
            if (supportedSizeList != null && supportedSizeList.size() != 0) {
                // The first entry is the starting choice even if its ratio is outside the range,
                // and it stays the result unless a wider size in the range appears.
                resultSize = supportedSizeList.get(0);
                for (Camera.Size size : supportedSizeList) {
                    float ratio = size.height * 1.0f / size.width;
                    //prefer the widest size whose height/width ratio is near 9/16
                    if (resultSize.width < size.width && ratio < 0.6f && ratio > 0.5f) {
                        resultSize = size;
                    }
                }
            }
        }

        return resultSize;
    }

}
