/*
 * Implements SurfaceRenderer by forwarding each call to an XCameraGLSurfaceView: the filter
 * source, renderer preparation, geometry reset and frame queueing.
 */
package com.qihoo.mm.camera.capture;

import com.evrovo.xcamera.xfilter.CameraSource;
import com.evrovo.xcamera.xfilter.XCameraGLSurfaceView;
import com.evrovo.xcamera.xfilter.callback.CaptureCallback;

public class GLSurfaceRenderer implements SurfaceRenderer {

    XCameraGLSurfaceView view;

    public GLSurfaceRenderer(XCameraGLSurfaceView view) {
        this.view = view;
    }

    @Override
    public void applyFilter(CameraSource source) {
        view.setConfigSource(source);
    }

    @Override
    public void startRendering() {
        view.prepareRenderer();
    }

    @Override
    public boolean stopRendering() {
        // Stopping only resets the view's geometry and always reports success.
        view.resetGeometry();

        return true;
    }

    @Override
    public void processFrame(byte[] data, boolean userPerform, CaptureCallback callback) {
        view.queueFrame(data, userPerform, callback);
    }

}
