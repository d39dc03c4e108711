/*
 * Shared state for camera modes driven by CameraController. The controller calls start in init,
 * hands over the current camera through setCamera on every bind and unbind, calls onCameraUpdated
 * to capture, and calls stop in release. Subclasses set pending while a capture is in progress,
 * and takePicture ignores requests while it is set. setCamera and start both clear it.
 */
package com.qihoo.mm.camera.capture;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.mobilesafe.util.AppContextHolder;

/**
 * Base class of a camera mode; keeps the camera it works on and a main-thread handler.
 */
public abstract class CameraModule {
    protected final Object lock = new Object();
    protected Handler handler = null;

    protected Context context;
    private Camera camera;
    private boolean pending = false;

    protected SurfaceRenderer renderer;
    protected SaveListener stateListener;

    public CameraModule(SurfaceRenderer renderer, SaveListener stateListener) {
        // The context comes from the application-wide holder, not from the renderer or the
        // activity.
        this.context = AppContextHolder.getContext();
        this.renderer = renderer;
        this.stateListener = stateListener;
    }

    /**
     * Called by CameraController.takePicture after session.prepareCapture succeeds, with the
     * currently open camera.
     */
    public abstract void onCameraUpdated(Camera camera);

    public void start() {
        pending = false;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs under lock, so subclasses that also lock on it see the handler and camera cleared
     * together. pending is reset only if a handler existed, which means start was called.
     */
    public void stop() {
        synchronized (lock) {
            if (handler != null) {
                pending = false;

                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            camera = null;
        }
    }

    public void setCamera(Camera camera) {
        pending = false;
        this.camera = camera;
    }

    /**
     * Compares by reference, so the same Camera instance after a rebind counts as unchanged.
     */
    protected boolean isCameraChanged(Camera camera) {
        return this.camera != camera;
    }

    protected void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isPending() {
        return pending;
    }
}
