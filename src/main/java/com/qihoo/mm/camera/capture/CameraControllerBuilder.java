/*
 * Collects the collaborators of a CameraController and copies them into a new instance in build.
 * Each with-method stores one value and returns the builder so calls can be chained. The caller
 * still has to call init on the result. build clears the builder's references afterwards, so a
 * reused builder gives nulls for everything except preferFront.
 */
package com.qihoo.mm.camera.capture;

import android.app.Activity;
import android.hardware.Camera;

import com.qihoo.mm.camera.filterdata.params.FilterEditor;

/**
 * Collects dependencies for CameraController. Every setter is optional here, but init uses
 * cameraModule, renderer and activity directly.
 */
public class CameraControllerBuilder {
    Activity activity;
    FocusManager.FocusListener previewListener;
    SaveListener stateListener;
    CaptureListener captureCallback;
    SurfaceRenderer renderer;
    CameraModule cameraModule;
    Camera.PreviewCallback previewCallback;
    FilterEditor filterEditor;
    boolean preferFront = false;

    public CameraControllerBuilder withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public CameraControllerBuilder withPreviewListener(FocusManager.FocusListener previewListener) {
        this.previewListener = previewListener;
        return this;
    }

    public CameraControllerBuilder withStateListener(SaveListener stateListener) {
        this.stateListener = stateListener;
        return this;
    }

    public CameraControllerBuilder withCaptureCallback(CaptureListener captureCallback) {
        this.captureCallback = captureCallback;
        return this;
    }

    public CameraControllerBuilder withRenderer(SurfaceRenderer renderer) {
        this.renderer = renderer;
        return this;
    }

    public CameraControllerBuilder withCameraModule(CameraModule cameraModule) {
        this.cameraModule = cameraModule;
        return this;
    }

    public CameraControllerBuilder withFilterEditor(FilterEditor filterEditor) {
        this.filterEditor = filterEditor;
        return this;
    }

    public CameraControllerBuilder withPreviewCallback(Camera.PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
        return this;
    }

    public CameraControllerBuilder withPreferFront(boolean preferFront) {
        this.preferFront = preferFront;
        return this;
    }

    /**
     * Each call creates a new, uninitialized controller; init must be called before any camera
     * operation.
     */
    public CameraController build() {
        CameraController controller = new CameraController();
        controller.activity = activity;
        controller.previewListener = previewListener;
        controller.stateListener = stateListener;
        controller.captureCallback = captureCallback;
        controller.renderer = renderer;
        controller.cameraModule = cameraModule;
        controller.filterEditor = filterEditor;
        controller.previewCallback = previewCallback;
        controller.preferFront = preferFront;
        // Clearing these references keeps the builder from holding on to the activity and its
        // listeners after the hand-off. preferFront is not reset, so a second build keeps the
        // earlier choice.
        activity = null;
        previewListener = null;
        stateListener = null;
        captureCallback = null;
        renderer = null;
        cameraModule = null;
        filterEditor = null;
        previewCallback = null;
        return controller;
    }
}
