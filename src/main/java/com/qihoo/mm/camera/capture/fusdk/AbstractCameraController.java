/*
 * Base class for controllers that capture frames and record video through a CameraEngine,
 * reporting recording results to a RecordCallback. startRecording picks an output path from the
 * auto-save setting and the current time, hands the engine a save callback, then starts recording.
 * setSaveEnabled stores a flag and stops the engine. When the engine reports the finish,
 * onRecordFinished reads that flag: if it is set, the video is reported cancelled; otherwise an
 * auto-saved success is scanned into the media store and the video is reported complete. The
 * previewing flag is reset whenever the handler or camera changes.
 */
package com.qihoo.mm.camera.capture.fusdk;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.meldabex.fusdk.callback.VideoSaveCallback;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo.mm.camera.utils.ActivityUtils;
import com.qihoo.mm.camera.utils.MediaStoreUtils;
import com.qihoo360.mobilesafe.util.AppContextHolder;

/**
 * Camera controller base class. 
 *
 */
public abstract class AbstractCameraController {
    
    /**
     * Application context taken at construction; it is used to read the auto-save setting and to
     * scan finished videos.
     */
    protected Context context;
    /**
     * Held by releaseHandler while it tears down the handler and camera, and by onRecordFinished
     * around each callback invocation.
     */
    protected final Object lock = new Object();
    
    /**
     * Compared by identity in isOtherCamera; releaseHandler clears it under the lock.
     */
    private Camera camera;
    /**
     * Written by setSaveEnabled just before stopRecording and read when the engine reports the
     * finish; true sends the file to onRecordCancelled instead of onRecordComplete.
     */
    private boolean recordEnabled;
    protected CameraEngine engine;
    protected Handler handler = null;
    protected RecordCallback callback;
    
    /**
     * CameraSession.takePicture calls this only when the holder is open and isPreviewing is false,
     * passing its ShutterRequest, which may be null.
     */
    public abstract void captureFrame(Camera camera, ShutterRequest request);
    
    public AbstractCameraController(CameraEngine engine, RecordCallback callback) {
        this.engine = engine;
        this.callback = callback;
        this.context = AppContextHolder.getContext();
    }
    
    /**
     * Creates the main-thread handler.
     */
    public void startHandler() {
        previewing = false;
        handler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * Releases the handler and the camera reference.
     */
    public void releaseHandler() {
        synchronized (lock) {
            if (handler != null) {
                previewing = false;
                // A null token removes every pending runnable and message, so nothing posted
                // before release runs afterwards.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            camera = null;
        }
    }

    public void setCamera(Camera camera) {
        previewing = false;
        this.camera = camera;
    }

    protected boolean isOtherCamera(Camera camera) {
        return this.camera != camera;
    }

    /**
     * Subclasses set this through setPreviewing; while it is true, CameraSession.takePicture
     * returns without capturing.
     */
    private boolean previewing = false;
    
    protected void setPreviewing(boolean previewing) {
        this.previewing = previewing;
    }
    
    public boolean isPreviewing() {
        return previewing;
    }
    
    public void startRecording() {
        final boolean autoSave = ActivityUtils.isAutoSaveEnabled(context);
        final long dateTaken = System.currentTimeMillis();
        // With auto-save on, the file goes to the public video path for this timestamp, otherwise
        // to the internal path. The anonymous callback captures the same filePath and autoSave
        // values, so the finish report names this exact file.
        final String filePath = autoSave ? CameraStorage.getVideoPath(dateTaken) : CameraStorage.getInternalVideoPath(dateTaken);
        
        VideoSaveCallback saveCallback = new VideoSaveCallback() {

            @Override
            public void onStartRecord() {
            }

            @Override
            public void onFinishRecord(boolean success) {
                onRecordFinished(filePath, success, autoSave);
            }
        };
        
        // The adapter stores the path and callback here and beginRecording reads them back, so
        // this call has to come first.
        engine.setSaveTarget(filePath, saveCallback);
        engine.beginRecording();
        
        if (callback != null) {
            callback.onRecordStart();
        }
    }
    
    /**
     * Stops recording.
     * 
     * @param enabled true to report the finished video as cancelled, false to keep it
     */
    public void setSaveEnabled(boolean enabled) {
        // The flag is stored before stopping, so it is already in place whenever the engine
        // delivers onFinishRecord.
        recordEnabled = enabled;
        engine.stopRecording();
    }
    
    private void onRecordFinished(String filePath, boolean success, boolean autoSave) {
        if (recordEnabled) {
            synchronized (lock) {
                if (callback != null) {
                    callback.onRecordCancelled(filePath);
                }
            }
            return;
        }
        // Only a successful recording on the auto-save path is scanned; internal-path videos skip
        // the scan but are still reported complete.
        if (success && filePath != null && autoSave) {
            MediaStoreUtils.scanMediaFile(context, filePath);
        }
        synchronized (lock) {
            if (callback != null) {
                callback.onRecordComplete(filePath, success, autoSave);
            }
        }
    }
}
