/*
 * Chooses preview and picture sizes for a camera parameter set. The preview size comes from
 * CameraUtils.findPreviewSize. The picture size is the first supported size that exactly matches
 * the preview, else the first with the same aspect ratio, else the first with the same width, else
 * CameraUtils.findPictureSize. Any exception is swallowed, so the caller gets back the same
 * parameters object with whatever was set before the failure; null input returns null.
 */
package com.qihoo.mm.camera.capture;

import android.hardware.Camera;

import java.util.List;

public class CameraSizeConfigurator {

    public static Camera.Parameters configureSizes(Camera.Parameters parameters) {
        if (parameters == null) {
            return null;
        }

        try {
            Camera.Size previewSize = CameraUtils.findPreviewSize(parameters);
            parameters.setPreviewSize(previewSize.width, previewSize.height);

            Camera.Size pictureSize = null;
            Camera.Size sameRatioSize = null;
            Camera.Size sameWidthSize = null;
            // Ratios are compared with exact float equality. A 1280x720 preview matches 1920x1080
            // because both divisions round to the same 16/9 value.
            float previewRatio = previewSize.width * 1.0f / previewSize.height;
            List<Camera.Size> supportedSizes = parameters.getSupportedPictureSizes();
            if (supportedSizes != null) {
                for (Camera.Size currentSize : supportedSizes) {
                    if (currentSize.width == previewSize.width
                            && currentSize.height == previewSize.height) {
                        pictureSize = currentSize;
                        // An exact match ends the search, and any ratio or width candidates found
                        // earlier are then ignored.
                        break;
                    }

                    if (sameRatioSize == null) {
                        float curRatio = currentSize.width * 1.0f / currentSize.height;
                        if (curRatio == previewRatio) {
                            sameRatioSize = currentSize;
                        }
                    }

                    if (sameWidthSize == null && currentSize.width == previewSize.width) {
                        sameWidthSize = currentSize;
                    }
                }
            }

            if (pictureSize == null) {
                if (sameRatioSize != null) {
                    pictureSize = sameRatioSize;
                } else {
                    if (sameWidthSize != null) {
                        pictureSize = sameWidthSize;
                    }
                }
            }

            if (pictureSize == null) {
                pictureSize = CameraUtils.findPictureSize(parameters);
            }

            if (pictureSize != null) {
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            }
        } catch (Exception ex) {
        }

        return parameters;
    }

}
