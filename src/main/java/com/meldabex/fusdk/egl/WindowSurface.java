package com.meldabex.fusdk.egl;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface over a Surface (a video encoder's input), or an offscreen one of a size,
 * on an EglCore.
 */
public class WindowSurface {
    private EglCore core;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private Surface surface;
    private final boolean releaseSurface;

    public WindowSurface(EglCore core, Surface surface, boolean releaseSurface) {
        this.core = core;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        eglSurface = core.createWindowSurface(surface);
    }

    /**
     * @throws RuntimeException when the offscreen surface can't be made
     */
    public WindowSurface(EglCore core, int width, int height) {
        this.core = core;
        this.releaseSurface = false;
        eglSurface = core.createOffscreenSurface(width, height);
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("EGL surface not created");
        }
    }

    public void makeCurrent() {
        EGL14.eglMakeCurrent(core.display, eglSurface, eglSurface, core.context);
    }

    public boolean swapBuffers() {
        return EGL14.eglSwapBuffers(core.display, eglSurface);
    }

    public void setPresentationTime(long nsecs) {
        core.presentationTime(eglSurface, nsecs);
    }

    public void releaseEglSurface() {
        EGL14.eglDestroySurface(core.display, eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
    }

    /**
     * Makes the surface again on a new core, after releaseEglSurface.
     */
    public void recreate(EglCore newCore) {
        core = newCore;
        eglSurface = core.createWindowSurface(surface);
    }

    public void release() {
        releaseEglSurface();
        if (releaseSurface && surface != null) {
            surface.release();
        }
        surface = null;
    }
}
