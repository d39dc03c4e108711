/*
 * Rendering backend for the capture classes; PictureCapture hands taken picture data to
 * processFrame with a result callback.
 */
package com.qihoo.mm.camera.capture;

import com.evrovo.xcamera.xfilter.CameraSource;
import com.evrovo.xcamera.xfilter.callback.CaptureCallback;

public interface SurfaceRenderer {

    void startRendering();
    void applyFilter(CameraSource source);
    void processFrame(byte[] data, boolean userPerform, CaptureCallback callback);
    boolean stopRendering();

}
