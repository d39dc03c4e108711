/*
 * Camera that previews into a SurfaceTexture and exposes its CameraConfig2.
 */
package com.evrovo.xcamera.xfilter;

import android.graphics.SurfaceTexture;

public interface CameraSource {
	void setPreviewTexture(SurfaceTexture st);

	CameraConfig2 getCameraConfig();
}
