/*
 * Facade that ties together a camera holder (the capture package's CameraSession, which opens and
 * closes the device), a CameraEngine that renders and records, a capture and record controller, a
 * focus manager and a shutter sound. CameraSessionBuilder fills its package fields, and initialize
 * must then run before any other method, since it creates the holder, main handler, focus manager
 * and sound. onResume opens the camera and starts the preview on the calling thread; onPause
 * closes the camera on a single background executor. Two volatile flags let a resume or pause that
 * arrives while the other is still running be replayed once it ends. Camera switches and ratio
 * changes close and reopen the camera, and readiness and face-detection callbacks are posted to
 * the main thread.
 */
package com.qihoo.mm.camera.capture.fusdk;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.meldabex.fusdk.FaceUnityGLSurfaceView;
import com.meldabex.fusdk.OnFaceDetectListener;
import com.meldabex.fusdk.callback.CameraCallback;
import com.meldabex.fusdk.callback.CameraInformation;
import com.qihoo.mm.camera.capture.CameraConfig;
import com.qihoo.mm.camera.capture.CameraUtils;
import com.qihoo.mm.camera.capture.CaptureListener;
import com.qihoo.mm.camera.capture.FocusManager;
import com.qihoo.mm.camera.capture.SoundPlayer;
import com.qihoo.mm.camera.filterdata.params.FilterEditor;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Facade class for camera, listeners, and all the components.
 *
 */
public class CameraSession implements CameraCallback {
	
	private static final Object LOCK = new Object();
	
	CaptureListener cameraStateListener;				// Notified about camera state changes
	FocusManager.FocusListener previewListener;     // Passed to the focus manager
	RecordCallback recordListener;               			// Listens to recording events
	OnFaceDetectListener faceDetectListener;        // Listens to face detection events
	
	CameraEngine engine;												// Camera engine backed by the FUSDK
	AbstractCameraController cameraController;	// Camera controller, which captures pictures and records videos
	FocusManager previewer;												// Manages camera focus
	FilterEditor filterManager;
	
	private SurfaceTexture surfaceTexture;
	Camera.PreviewCallback previewCallback;
	
	Activity activity;
	FaceUnityGLSurfaceView glView;
	com.qihoo.mm.camera.capture.CameraSession holder;        												// Opens, previews and closes the camera
	
	private ShutterRequest shutterRequest;
	private CameraConfig config;
	
	/**
	 * If true, the front camera is opened initially when available.
	 */
	boolean preferFrontCamera = false;
	
	private SoundPlayer shutterSound;
	private Handler mainHandler = null;
	
	/**
	 * True until {@link #onResume()} is called and again after {@link #onPause()}.
	 */
	private boolean paused = true;
	
	/**
	 * Set by pausePreview when it queues a close or is held off by an open in progress.
	 * resumePreview clears it on entry and, if it is set again by the time the open finishes,
	 * calls pausePreview; the executor task clears it once the close is done.
	 */
	private volatile boolean restartPending = false;
	/**
	 * Set by resumePreview while it runs and cleared by pausePreview. If it is still set when a
	 * queued close finishes, resumePreview is posted back to the main thread, so a resume that
	 * found the camera closing is not lost.
	 */
	private volatile boolean pausePending = false;
	/**
	 * One thread runs the queued closes in order. After release calls shutdown, already queued
	 * closes still run, but new execute calls are rejected.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Posted 200 ms after each startPreview. It checks the holder state again because the camera
	 * may have closed in the meantime.
	 */
	private Runnable autoFocusTask = new Runnable() {
		@Override
		public void run() {
			if (previewer != null && holder != null && holder.isOpened() && !holder.isClosing()) {
				previewer.autoFocus(holder.getCamera());
			}
		}
	};
	
	/**
	 * True from the moment changeFrameRatio commits until the UI thread reopens the camera or the
	 * background task gives up. While it is set, switchCamera and further ratio changes return
	 * immediately.
	 */
	private volatile boolean ratioChanging = false;
	
	CameraSession() {
	}
	
	/**
	 * Initializes the session.
	 * 
	 * @param bundle Bundle
	 */
	public void initialize(Bundle bundle) {
		// Created first, because startPreview and the face-detection wrappers post to it.
		mainHandler = new Handler(Looper.getMainLooper());
		
		if (bundle != null) {
			config = (CameraConfig) bundle.getSerializable("keyCameraConfig");
		}
		// With no saved config, camera id 1 is chosen only when preferFrontCamera is set, a
		// back camera is reported and more than one camera exists. Otherwise id 0 is used.
		if (config == null) {
			// Example: with preferFrontCamera set, a back camera present and two cameras, id 1 is
			// chosen; with only one camera, id 0 is kept.
			config = new CameraConfig();
			int cameraId = 0;
			if (preferFrontCamera) {
				boolean hasBackCamera = CameraUtils.hasBackCamera();
				int cameraCount = CameraUtils.getCameraCount();
				if (hasBackCamera && cameraCount > 1) {
					cameraId = 1;
				}
			}
			config.setCameraId(cameraId);
		}
        
		holder = new com.qihoo.mm.camera.capture.CameraSession(config);
		holder.setPreviewCallback(previewCallback);
		
		// cameraController comes from the builder and must not be null here.
		cameraController.startHandler();
		
		previewer = new FocusManager(activity);
		previewer.setListener(previewListener);
		
		shutterSound = new SoundPlayer(activity);
		shutterSound.loadSounds();
		
		engine.setCameraCallback(this);
		if (faceDetectListener != null) {
			// The engine's face results are reposted to the main thread before they reach the
			// caller's listener.
			engine.setFaceDetectListener(new OnFaceDetectListener() {
				
				@Override
				public void onFaceDetectSuccess() {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							faceDetectListener.onFaceDetectSuccess();
						}
					});
				}
				
				@Override
				public void onFaceDetectFailed() {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							faceDetectListener.onFaceDetectFailed();
						}
					});
				}
			});
	        // shutterRequest is created only when a face-detect listener was supplied; otherwise
	        // it stays null, captureFrame receives null, and onResume and onPause skip forwarding
	        // to it.
	        shutterRequest = new ShutterRequest();
		}
	}
	
	/**
	 * Releases resources.
	 */
	public void release() {
		// Listeners are cleared first, so any main-thread post that still runs finds
		// cameraStateListener null and does nothing.
		activity = null;
		previewListener = null;
		cameraStateListener = null;
		recordListener = null;
      
		engine.releaseCallbacks();
		engine = null;
      
		if (previewer != null) {
			previewer.clearListener();
		}
		if (shutterSound != null) {
			shutterSound.release();
		}
		if (cameraController != null) {
			cameraController.releaseHandler();
		}
		if (filterManager != null) {
			filterManager.release();
		}
        
		if (mainHandler != null) {
			mainHandler.removeCallbacksAndMessages(null);
			mainHandler = null;
		}
		
		executor.shutdown();
	}

	private void startPreview() {
		// A second call while the holder is still opening does nothing.
		if (holder.isOpening()) {
			return;
		}
		if (cameraStateListener != null) {
			cameraStateListener.onCameraOpening();
		}

		final boolean opened = holder.open();
		engine.onCameraOpened();
		engine.resumePreview();
          
		setCameraToComponents(holder.getCamera());
          
		Camera camera = holder.getCamera();
		boolean previewFailed = false;
		// With no surface texture yet, binding is skipped here, and surfaceTextureCreated binds
		// the one that arrives later.
		if (camera != null && surfaceTexture != null && !holder.isClosing()) {
			try {
				camera.setPreviewTexture(surfaceTexture);
				camera.startPreview();
			} catch (Exception e) {
				previewFailed = true;
			}
		}
          
		previewer.startMotionSensor(holder.getCamera());
		mainHandler.removeCallbacks(autoFocusTask);
		mainHandler.postDelayed(autoFocusTask, 200);
		// ready is false if the open failed or the preview start threw; a skipped binding does not
		// count as a failure.
		final boolean ready = opened && !previewFailed;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (cameraStateListener != null) {
					cameraStateListener.onCameraReady(holder.getCamera(), ready);
				}
			}
		});
	}
	
	 /**
     * Sets the shared camera to all camera components.
     * 
     * @param camera shared camera instance
     */
	private void setCameraToComponents(Camera camera) {
		// closeCamera passes null here, which detaches the camera from every component before the
		// holder closes it.
		if (holder != null) {
			holder.setCamera(camera);
		}
		if (shutterSound != null) {
			shutterSound.onCameraOpened(camera);
		}
		if (cameraController != null) {
			cameraController.setCamera(camera);
		}
		if (previewer != null) {
			previewer.setCamera(camera);
		}
	}
	
	@Override
	public CameraInformation getCameraInfo() {
		return holder.getInformation();
	}
  
	@Override
	public void surfaceTextureCreated(SurfaceTexture surfaceTexture) {
		// Textures that arrive while paused are dropped; because onPause also clears the stored
		// texture, only a texture delivered after resume is bound.
		if (paused || paused) {
			return;
		}
      
		Camera camera = holder.getCamera();

		// The old texture is detached and the preview stopped before the swap; any exceptions are
		// ignored.
		if (this.surfaceTexture != null && camera != null) {
			try {
				camera.setPreviewTexture(null);
				camera.stopPreview();
			} catch (Exception e) {}
		}
      
		this.surfaceTexture = surfaceTexture;
      
		// Binds immediately only if the camera is fully open and not closing; otherwise
		// startPreview uses the stored texture later.
		if (camera != null && holder.isOpened() && surfaceTexture != null && !holder.isClosing()) {
			try {
				camera.setPreviewTexture(surfaceTexture);
				camera.startPreview();
			} catch (Exception e) {}
		}
	}
  
	/**
	 * Runs on the executor thread when called from pausePreview or changeFrameRatio and on the
	 * caller's thread from switchCamera, and the listener calls happen on that same thread.
	 * Calling it while the holder is already closing does nothing.
	 */
	private void closeCamera() {
		if (!holder.isClosing()) {
			if (cameraStateListener != null) {
				cameraStateListener.onCameraClosing();
			}
			setCameraToComponents(null);
			previewer.stopMotionSensor(holder.getCamera());
			holder.close();
			
			if (cameraStateListener != null) {
				cameraStateListener.onCameraClosed();
			}
		}
	}
  
	public CameraConfig getConfig() {
		return config;
	}
 
	public void focusAt(float pointX, float pointY) {
		if (previewer != null && holder != null && holder.isOpened()) {
			previewer.focusAt(holder.getCamera(), pointX, pointY);
		}
	}
  
	/**
	 * Returns FLASH_MODE_NOT_SUPPORT when there is no camera or no usable flash; otherwise it
	 * cycles the camera's mode and stores the result in config.
	 */
	public int toggleFlash() {
		int flashMode = CameraConfig.FLASH_MODE_NOT_SUPPORT;
		if (holder.getCamera() != null && FlashHelper.hasFlash(holder.getCamera())) {
			flashMode = FlashHelper.cycleFlashMode(holder.getCamera(), previewCallback);
			config.setFlashMode(flashMode);
		}
		return flashMode;
	}
  
	public void turnFlashOff() {
		// Only the stored config changes here; the open camera's parameters are not touched.
		config.setFlashMode(CameraConfig.FLASH_MODE_OFF);
	}
	
	public int switchCamera() {
		// Returns the unchanged id when only one camera exists, a ratio change is in flight, the
		// holder is closed or the session is paused.
		if (CameraUtils.getCameraCount() <= 1) {
			return config.getCameraId();
		}
		if (ratioChanging || !holder.isOpened() || paused) {
			return config.getCameraId();
		}
		
		boolean switched = engine.isCameraSwitched();
		int newCameraId = config.getCameraId();
		// The camera is reopened only when the engine reports a switch; ids toggle between 0 and
		// 1, so 0 becomes 1 and 1 becomes 0. The close and reopen run on the calling thread.
		if (switched) {
			// Flash is turned off when switching cameras.
			int newFlashMode = CameraConfig.FLASH_MODE_OFF;
			newCameraId = newCameraId == 0 ? 1 : 0;
			config.setFlashMode(newFlashMode);
			engine.pausePreview();
			closeCamera();
			config.setCameraId(newCameraId); 	// Before opening the camera, the camera id has to be changed.
			engine.resumePreview();
			startPreview();
			engine.onCameraOpened();
		}
      
		return newCameraId;
	}
  
	public int changeFrameRatio() {
		// Example of an early return: the current ratio is 3:4 and the holder is closed, so 3:4 is
		// returned and nothing changes.
		int ratio = nextFrameRatio();
		if (!holder.isOpened()) {
			return config.getFrameRatio();
		}
		if (!holder.isOpened()) {
			return config.getFrameRatio();
		}
		if (paused) {
			return config.getFrameRatio();
		}
		if (ratioChanging) {
			return config.getFrameRatio();
		}
		
		ratioChanging = true;
		// The new ratio is stored and returned at once, before the reopen has finished.
		config.setFrameRatio(ratio);
		engine.pausePreview();
      
      executor.execute(new Runnable() {
			@Override
			public void run() {
			closeCamera();
			// If the activity is gone or the session was paused during the close, the camera is
			// left closed and only the flag is cleared.
			if (activity == null || activity.isFinishing() || paused) {
				ratioChanging = false;
				return;
			}
          
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					engine.resumePreview();
					startPreview();
					engine.onCameraOpened();
					ratioChanging = false;
				}
			});
			}
      });
      
      return config.getFrameRatio();
  }

	/**
	 * Gets the next frame ratio based on the current frame ratio.
	 *
	 * @return next frame ratio
	 */
	private int nextFrameRatio() {
		int frameRatio = config.getFrameRatio();
		// Cycles 9:16 to 3:4 to 1:1 and back to 9:16; any other stored value also leads to 9:16.
		switch (frameRatio) {
			case CameraConfig.FRAME_RATIO_9_16:
				return CameraConfig.FRAME_RATIO_3_4;
			case CameraConfig.FRAME_RATIO_3_4:
				return CameraConfig.FRAME_RATIO_1_1;
			default:
				return CameraConfig.FRAME_RATIO_9_16;
		}
	}
  
	public void takePicture() {
		if (!holder.isOpened()) {
			return;
		}
		if (cameraController.isPreviewing()) {
			return;
		}
		if (!holder.isOpened()) {
			return;
		}
      
		// The shutter sound preference defaults to off when it has never been set.
		boolean shutterSoundEnabled = SharedPrefs.getBoolean(activity, "key_settings_shutter_sound_switch", false);
		if (shutterSoundEnabled) {
			shutterSound.playTakeSound();
		}
		cameraController.captureFrame(holder.getCamera(), shutterRequest);
	}
  
	/**
	 * Starts video recording rather than taking a photo. When the sound preference is on,
	 * recording starts 100 ms after the record sound begins; otherwise it is posted with no delay.
	 */
	public void takePictureWithSound() {
		boolean shutterSoundEnabled = SharedPrefs.getBoolean(activity, "key_settings_shutter_sound_switch", false);
		int delay = 0;
		if (shutterSoundEnabled) {
			shutterSound.playRecordSound();
			delay = 100;
		}
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				cameraController.startRecording();
			}
		}, delay);
	}
  
	/**
	 * Both methods stop recording. false keeps the video and reports it complete; true reports it
	 * cancelled.
	 */
	public void disableSaving() {
		cameraController.setSaveEnabled(false);
	}
  
	public void enableSaving() {
		cameraController.setSaveEnabled(true);
	}
  
	public boolean hasFlash() {
		return holder != null && holder.getCamera() != null && FlashHelper.hasFlash(holder.getCamera());
	}
  
	public void saveState(Bundle outState) {
		outState.putSerializable("keyCameraConfig", config);
	}
  
  public void restoreState(Bundle inState) {
	 	// Fills config only while it is still null, that is, before initialize creates a default.
	 	if (inState != null && config == null) {
	 		config = (CameraConfig) inState.getSerializable("keyCameraConfig");
          
	 	}
  }
  
  public void onResume() {
	 	// paused is cleared before reopening so surface textures delivered from now on are
	 	// accepted.
	 	paused = false;
	 	resumePreview();
	 	if (shutterRequest != null) {
	 		shutterRequest.onResume();
	 	}
  }
  
  public void onPause() {
	 	paused = true;
	 	// The stored texture is dropped so it is not bound again after the next resume.
	 	surfaceTexture = null;
	 	engine.pausePreview();
	 	pausePreview();
	 	if (shutterRequest != null) {
	 		shutterRequest.onPause();
	 	}
  }
  
  private void resumePreview() {
	 	// Example: a resume that arrives while a queued close is still running leaves pausePending
	 	// true and returns; the close task then sees the flag and posts this method again.
	 	restartPending = false;
	 	if (holder.isOpening()) {
	 		return;
	 	}
	 	pausePending = true;
	 	if (holder.isClosing()){
	 		return;
	 	}
	 	if (!holder.isOpened()) {
	 		startPreview();
	 	}
	 	pausePending = false;
	 	if (restartPending) {
            pausePreview();
	 	}
  }
  
  private void pausePreview() {
	 	// Example: a pause that arrives during an open sets restartPending and returns; once
	 	// resumePreview's open finishes, it sees the flag and calls this method again.
	 	pausePending = false;
	 	if (holder.isClosing()) {
	 		return;
	 	}
	 	restartPending = true;
	 	if (holder.isOpening()) {
	 		return;
	 	}
        
        executor.execute(new Runnable() {
			@Override
			public void run() {
				if (holder.isOpened()) {
					closeCamera();
				}
				restartPending = false;
				if (pausePending) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							resumePreview();
						}
					});
				}
			}
        });
  }
  
  /**
   * Sets all five beauty levels to 0 through the engine.
   */
  public void resetFilterParams() {
	 	setColorLevel(0);
	 	setCheekThin(0);
	 	setEnlargeEye(0);
	 	setBlurLevel(0);
	 	setRedLevel(0);
  }
  
  public void setColorLevel(float level) {
	 	engine.setColorLevel(level);
  }
  
  public void setCheekThin(float level) {
	 	engine.setCheekThin(level);
  }
  
  public void setEnlargeEye(float level) {
	 	engine.setEnlargeEye(level);
  }
  
  public void setBlurLevel(float level) {
	 	engine.setBlurLevel(level);
  }
  
  public void setRedLevel(float level) {
	 	engine.setRedLevel(level);
  }
  
  public void setFilter(String name, String path) {
	 	engine.setFilter(name, path);
  }

  public void setDynamicSticker(String stickerName, String stickerUrl, boolean isOldSticker) {
	 engine.setDynamicSticker(stickerName, stickerUrl, isOldSticker);
  }
}
