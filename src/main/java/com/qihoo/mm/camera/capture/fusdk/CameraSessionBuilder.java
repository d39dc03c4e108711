/*
 * Collects the collaborators for a CameraSession through chained setters and copies them into a
 * new session's package fields in build. setListener replaces any state and focus listeners set
 * earlier with adapters that forward to one CaptureListener.Callback; a later
 * setCameraStateListener or setPreviewListener replaces those adapters in turn. build hands each
 * reference over and then clears most fields, so the builder no longer holds the activity, but
 * faceDetectListener and preferFrontCamera are kept and carry over to the next build. Nothing is
 * checked here; a missing engine or controller shows up later as a NullPointerException in
 * initialize.
 */
package com.qihoo.mm.camera.capture.fusdk;

import android.app.Activity;
import android.hardware.Camera;

import com.meldabex.fusdk.FaceUnityGLSurfaceView;
import com.meldabex.fusdk.OnFaceDetectListener;
import com.qihoo.mm.camera.capture.CaptureListener;
import com.qihoo.mm.camera.capture.FocusManager;
import com.qihoo.mm.camera.filterdata.params.FilterEditor;

/**
 * Provides a factory interface for CameraSession construction.
 *
 */
public class CameraSessionBuilder {
	
	Activity activity;
	FocusManager.FocusListener previewListener;
	RecordCallback recordCallback;
	CaptureListener cameraStateListener;
	
	CameraEngine engine;
	AbstractCameraController cameraController;
	FilterEditor filterManager;
	Camera.PreviewCallback previewCallback;
	
	OnFaceDetectListener faceDetectListener;
	
	FaceUnityGLSurfaceView glView;
	
	/**
	 * When true, CameraSession.initialize chooses camera id 1 only if there is no saved config, a
	 * back camera is reported and more than one camera exists.
	 */
	boolean preferFrontCamera = false;
	
	public CameraSessionBuilder() {
	}
	
	public CameraSessionBuilder setActivity(Activity activity) {
		this.activity = activity;
		return this;
	}
	
	public CameraSessionBuilder setPreviewListener(FocusManager.FocusListener listener) {
		this.previewListener = listener;
		return this;
	}
	
	public CameraSessionBuilder setRecordCallback(RecordCallback listener) {
		this.recordCallback = listener;
		return this;
	}
	
	public CameraSessionBuilder setCameraStateListener(CaptureListener listener) {
		this.cameraStateListener = listener;
		return this;
	}
	
	/**
	 * Takes the camera page's callback in place of the state and focus listeners: opening, open,
	 * closing (onCameraClosing, the preview freezes) and closed, and each focus result, as manual
	 * when a tap asked for it.
	 */
	public CameraSessionBuilder setListener(final CaptureListener.Callback callback) {
		this.cameraStateListener = new CaptureListener() {
			@Override
			public void onCameraReady(Camera camera, boolean opened) {
				// opened is CameraSession's ready value, which is true only when the open
				// succeeded and starting the preview did not throw.
				callback.onCameraOpened(camera, opened);
			}

			@Override
			public void onCameraClosing() {
				callback.onCameraClosing();
			}

			@Override
			public void onCameraClosed() {
				callback.onCameraClosed();
			}

			@Override
			public void onCameraOpening() {
				callback.onCameraOpening();
			}
		};
		// lockRequested decides the route: true goes to onManualFocus and false to onAutoFocus,
		// each carrying the success result.
		this.previewListener = new FocusManager.FocusListener() {
			@Override
			public void onFocusSuccess(Camera camera, boolean lockRequested) {
				onFocus(camera, lockRequested, true);
			}

			// Lock changes are not forwarded to the callback.
			@Override
			public void onFocusLockChanged(boolean lockRequested) {
			}

			@Override
			public void onFocusFailure(Camera camera, boolean lockRequested) {
				onFocus(camera, lockRequested, false);
			}

			private void onFocus(Camera camera, boolean manual, boolean success) {
				if (manual) {
					callback.onManualFocus(camera, success);
				} else {
					callback.onAutoFocus(camera, success);
				}
			}
		};
		return this;
	}
	
	public CameraSessionBuilder setEngine(CameraEngine engine) {
		this.engine = engine;
		return this;
	}
	
	public CameraSessionBuilder setCameraController(AbstractCameraController cameraController) {
		this.cameraController = cameraController;
		return this;
	}
	
	public CameraSessionBuilder setFilterManager(FilterEditor filterManager) {
		this.filterManager = filterManager;
		return this;
	}
	
	public CameraSessionBuilder setPreviewCallback(Camera.PreviewCallback previewCallback) {
		this.previewCallback = previewCallback;
		return this;
	}
	
	public CameraSessionBuilder setFaceDetectListener(OnFaceDetectListener listener) {
		this.faceDetectListener = listener;
		return this;
	}
	
	public CameraSessionBuilder setPreferFrontCamera(boolean preferFrontCamera) {
		this.preferFrontCamera = preferFrontCamera;
		return this;
	}
	
	public CameraSessionBuilder setGlView(FaceUnityGLSurfaceView glView) {
		this.glView = glView;
		return this;
	}
	
	public CameraSession build() {
		CameraSession cameraSession = new CameraSession();
		cameraSession.activity = activity;
		cameraSession.previewListener = previewListener;
		cameraSession.recordListener = recordCallback;
		cameraSession.cameraStateListener = cameraStateListener;
		
		cameraSession.engine = engine;
		cameraSession.cameraController = cameraController;
		cameraSession.filterManager = filterManager;
		cameraSession.previewCallback = previewCallback;
		
		cameraSession.faceDetectListener = faceDetectListener;
		
		cameraSession.preferFrontCamera = preferFrontCamera;
		
		cameraSession.glView = glView;
		
		// The session now owns these references; clearing them here keeps the builder from holding
		// the activity and view after build.
		activity = null;
		previewListener = null;
		recordCallback = null;
		cameraStateListener = null;
		
		engine = null;
		cameraController = null;
		filterManager = null;
		previewCallback = null;
		
		glView = null;
		
		return cameraSession;
	}
}
