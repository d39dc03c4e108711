package com.meldabex.fusdk.callback;

import android.graphics.SurfaceTexture;

/**
 * The camera side of the preview: it tells the open camera's information and takes the texture
 * that the preview frames go to.
 */
public interface CameraCallback {
    CameraInformation getCameraInfo();

    void surfaceTextureCreated(SurfaceTexture surfaceTexture);
}
