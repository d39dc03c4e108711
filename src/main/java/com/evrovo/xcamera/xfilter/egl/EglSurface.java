package com.evrovo.xcamera.xfilter.egl;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * An offscreen (pbuffer) surface of the given size on an EglContext.
 */
public class EglSurface {
    private final EglContext context;
    private EGLSurface surface;

    public EglSurface(EglContext context, int width, int height) {
        this.context = context;
        surface = EGL14.eglCreatePbufferSurface(context.display, context.config,
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("EGL surface not created");
        }
    }

    public void makeCurrent() {
        EGL14.eglMakeCurrent(context.display, surface, surface, context.context);
    }

    public void release() {
        EGL14.eglDestroySurface(context.display, surface);
        surface = EGL14.EGL_NO_SURFACE;
        context.release();
    }
}
