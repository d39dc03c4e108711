/*
 * Runs the android.hardware.Camera lifecycle for one activity. init creates the config, the
 * CameraSession and the helpers. onResume and onPause set the stopped flag and call resumeCamera
 * or pauseCamera. Opening runs on the calling thread and closing runs on a single-thread executor.
 * Opening, closing and preview-texture changes all hold the static lock. bindCamera hands the
 * current Camera, or null, to the session, sound player, module and focus manager so they all
 * share one instance. stopPending and resumePending let a pause that arrives during an open, or a
 * resume that arrives during a close, run once that transition finishes.
 */
package com.qihoo.mm.camera.capture;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evrovo.xcamera.xfilter.CameraConfig2;
import com.evrovo.xcamera.xfilter.CameraSource;
import com.qihoo.mm.camera.filterdata.params.FilterEditor;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 层级关系：
 * Activity < CameraController < CameraSession < Camera
 * Activity -- 使用Controller来操作相机，如设置前后相机、拍照、修改相机参数等；
 * CameraController -- 控制相机整个流程，管理相机的生命周期、对相机接口(拍照、自动对焦、设置参数)的封装
 * CameraSession -- 相机接口的封装
 * Camera -- 系统相机相关接口
 */
public class CameraController implements CameraSource {
    /**
     * Static, so opens and closes are serialized across every controller instance, not just within
     * this one.
     */
    private static final Object lock = new Object();

    private Handler handler = null;
    private CameraConfig config;
    private CameraSession session;
    private FocusManager preview;
    private SoundPlayer sound;
    private SurfaceTexture surfaceTexture;

    /**
     * Volatile because the close task writes these flags on the executor thread while the main
     * thread reads them.
     */
    private volatile boolean stopPending = false;
    private volatile boolean resumePending = false;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Posted 200 ms after each preview start to trigger one autofocus. It does nothing if the
     * session has since closed or started closing.
     */
    private Runnable previewTicker = new Runnable() {
        @Override
        public void run() {
            if (preview != null && session != null && session.isOpened() && !session.isClosing()) {
                preview.autoFocus(session.getCamera());
            }
        }
    };

    Activity activity;
    FocusManager.FocusListener previewListener;
    SaveListener stateListener;
    CaptureListener captureCallback;
    FilterEditor filterEditor;
    Camera.PreviewCallback previewCallback;
    SurfaceRenderer renderer;
    CameraModule cameraModule;
    boolean preferFront = false;

    /**
     * Package-private; instances come from CameraControllerBuilder, which fills the package-level
     * fields below before init is called.
     */
    CameraController() {
    }

    /**
     * The saved config wins; otherwise the back camera is used unless preferFront is set and a
     * front camera exists. cameraModule, renderer and activity must already be set by the
     * builder, since they are used here.
     */
    public void init(Bundle savedInstanceState) {
        handler = new Handler(Looper.getMainLooper());
        if (savedInstanceState != null) {
            config = (CameraConfig) savedInstanceState.getSerializable("keyCameraConfig");
        }
        if (config == null) {
            config = new CameraConfig();

            int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            if (preferFront) {
                boolean hasFrontCamera = CameraUtils.hasFrontCamera();
                int cameraCount = CameraUtils.getCameraCount();
                // hasFrontCamera can only be true when at least one camera exists, so the count
                // check adds nothing beyond it.
                if (hasFrontCamera && cameraCount > 0) {
                    cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                }
            }
            config.setCameraId(cameraId);
        }
        session = new CameraSession(config);
        // The session is created before the focus manager and sound player, but no camera is
        // opened here; that waits for onResume.
        session.setPreviewCallback(previewCallback);


        cameraModule.start();

        preview = new FocusManager(activity);
        preview.setListener(previewListener);

        sound = new SoundPlayer(activity);
        sound.loadSounds();

        // Registers this controller as the renderer's CameraSource, which the renderer can use to
        // reach getCameraConfig and setPreviewTexture.
        renderer.applyFilter(this);
    }

    /**
     * Drops callbacks and removes all pending handler posts, such as previewTicker and
     * onCameraReady, so none of them run after release. executor.shutdown lets an already queued
     * close finish.
     */
    public void release() {
        activity = null;
        previewListener = null;
        captureCallback = null;
        stateListener = null;
        renderer = null;
        if (preview != null) {
            preview.clearListener();
        }

        if (sound != null) {
            sound.release();
        }
        if (cameraModule != null) {
            cameraModule.stop();
        }
        if (filterEditor != null) {
            filterEditor.release();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        executor.shutdown();
    }



    /**
     * Returns early if an open is already in progress. captureCallback hears onCameraOpening
     * before the lock is taken, and onCameraReady arrives later on the main thread.
     */
    private void startPreview() {
        if (session.isOpening()) {
            return;
        }

        if (captureCallback != null) {
            captureCallback.onCameraOpening();
        }

        synchronized (lock) {
            final boolean restarted = session.open();

            renderer.startRendering();

            Camera camera = session.getCamera();
            bindCamera(camera);

            camera = session.getCamera();
            if (camera != null && surfaceTexture != null && !session.isClosing()) {
                try {
                    // Attaches the preview only if a texture has already arrived. Otherwise
                    // setPreviewTexture attaches it when the renderer supplies one.
                    camera.setPreviewTexture(surfaceTexture);
                    camera.startPreview();
                } catch (Exception ignored) {
                }
            }

            preview.startMotionSensor(session.getCamera());

            // Removing the ticker before posting it again keeps at most one autofocus pending,
            // even across fast reopenings.
            handler.removeCallbacks(previewTicker);
            handler.postDelayed(previewTicker, 200);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (captureCallback != null) {
                        captureCallback.onCameraReady(session.getCamera(), restarted);
                    }
                }
            });
        }
    }

    private void bindCamera(Camera camera) {
        if (session != null) {
            session.setCamera(camera);
        }
        if (sound != null) {
            sound.onCameraOpened(camera);
        }
        if (cameraModule != null) {
            cameraModule.setCamera(camera);
        }
        if (preview != null) {
            preview.setCamera(camera);
        }
    }

    @Override
    public CameraConfig2 getCameraConfig() {
        return session.getCameraConfig();
    }

    @Override
    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        if (stopped) {
            return;
        }

        synchronized (lock) {
            if (stopped) {
                return;
            }
            final Camera camera = session.getCamera();

            if (this.surfaceTexture != null && camera != null) {
                try {
                    // The old texture is detached and the preview stopped before the new one is
                    // attached, since a running preview keeps drawing into its current target.
                    camera.setPreviewTexture(null);
                    camera.stopPreview();
                } catch (Exception ignored) {
                }
            }

            this.surfaceTexture = surfaceTexture;
            if (camera != null && session.isOpened()
                    && surfaceTexture != null && !session.isClosing()) {
                try {
                    camera.setPreviewTexture(surfaceTexture);
                    camera.startPreview();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * onCameraClosing and onCameraClosed bracket the close. Dependents are unbound before the session
     * closes.
     */
    private void stopCamera() {
        // Does nothing if a close is already in progress. Otherwise it runs on whichever thread
        // calls it: the executor for pauseCamera, or the caller's thread for switchCamera.
        if (session.isClosing()) {
            return;
        }

        if (captureCallback != null) {
            captureCallback.onCameraClosing();
        }

        synchronized (lock) {
            // Dependents are handed null before the session closes, so none of them keeps using a
            // camera that is being released.
            bindCamera(null);

            preview.stopMotionSensor(session.getCamera());

            session.close();

            if (captureCallback != null) {
                captureCallback.onCameraClosed();
            }
        }
    }

    public CameraConfig getConfig() {
        return config;
    }

    public void disableFlash() {
        config.setFlashMode(CameraConfig.FLASH_MODE_OFF);
    }

    /**
     * With one or zero cameras it returns the current id unchanged. Otherwise ids 0 and 1 swap: a
     * back camera id of 0 becomes front 1. Flash is turned off, the camera is closed and reopened
     * synchronously, and the new id is returned.
     */
    public int switchCamera() {
        int cameraId;
        if (CameraUtils.getCameraCount() <= 1) {
            cameraId = config.getCameraId();
            return cameraId;
        }

        //switch camera
        cameraId = config.getCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK ?
                Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        config.setFlashMode(CameraConfig.FLASH_MODE_OFF);
        stopCamera();
        config.setCameraId(cameraId);
        startPreview();

        renderer.stopRendering();
        return cameraId;
    }

    public void takePicture() {
        // A capture starts only when the session is open, the module has no capture pending, and
        // session.prepareCapture succeeds. The shutter sound plays only if the preference is on,
        // which defaults to off.
        if(session.isOpened()) {
            if (!cameraModule.isPending()) {
                boolean result = session.prepareCapture();
                 if(result) {
                    if (SharedPrefs.getBoolean(activity, "key_settings_shutter_sound_switch", false)) {
                        sound.playTakeSound();
                    }
                    cameraModule.onCameraUpdated(session.getCamera());
                }
            }
        }
    }

    public void saveState(Bundle bundle) {
        bundle.putSerializable("keyCameraConfig", config);
    }

    /**
     * Only fills config when none exists yet, so after init has created one this call has no
     * effect.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && config == null) {
            config = (CameraConfig) savedInstanceState.getSerializable("keyCameraConfig");
        }
    }

    /**
     * Starts true, so setPreviewTexture ignores textures until the first onResume.
     */
    private boolean stopped = true;

    public void onResume() {
        stopped = false;
        resumeCamera();
    }

    public void onPause() {
        stopped = true;
        // Clearing the texture means a later reopen waits for a fresh texture from
        // setPreviewTexture instead of reusing one from before the pause.
        surfaceTexture = null;
        pauseCamera();
    }

    /**
     * If an open is already running, nothing is done. If a close is running, resumePending stays
     * true and the close task posts this method again once it finishes. Otherwise the camera opens
     * here, and a pause requested meanwhile (stopPending) is carried out right after.
     */
    private void resumeCamera() {
        stopPending = false;
        if (session.isOpening()) {
            return;
        }

        resumePending = true;

        if (session.isClosing()) {
            return;
        }

        if (!session.isOpened()) {
            startPreview();
        }

        resumePending = false;

        if (stopPending) {
            pauseCamera();
        }
    }

    /**
     * Clearing resumePending cancels any queued resume. If an open is in progress, setting
     * stopPending makes resumeCamera call back here once the open ends. Otherwise the close is
     * queued on the executor.
     */
    private void pauseCamera() {
        resumePending = false;

        if (session.isClosing()) {
            return;
        }

        stopPending = true;

        if (session.isOpening()) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (session.isOpened()) {
                    stopCamera();
                }

                stopPending = false;
                // A resume that came in while the close was running is replayed on the main thread
                // after the close has finished.
                if (resumePending) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            resumeCamera();
                        }
                    });
                }
            }
        });
    }
}
