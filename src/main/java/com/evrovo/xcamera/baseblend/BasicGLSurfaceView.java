/*
 * Hosts an OpenGL ES 2.0 surface that is its own renderer, forwarding each surface size change and
 * each frame to the native BlendHelper calls on the GL thread, with nothing done on surface
 * creation.
 */
package com.evrovo.xcamera.baseblend;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BasicGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

    public BasicGLSurfaceView(Context context) {
        super(context);

        // The client version must be set before setRenderer, because setRenderer starts the render
        // thread and fixes the context version.
        setEGLContextClientVersion(2);
        setRenderer(this);
    }

    public BasicGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setEGLContextClientVersion(2);
        setRenderer(this);
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        Log.d("BasicGLSurfaceView", "onSurfaceChanged: " + width + " " + height);
        BlendHelper.setupFrame(width, height);

    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        Log.d("BasicGLSurfaceView", "onDrawFrame.");
        BlendHelper.onDrawFrame();

    }
}
