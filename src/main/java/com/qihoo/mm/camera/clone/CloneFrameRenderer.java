/*
 * Connects camera preview frames to the clone engine and shows what the engine produces in an
 * ImageView. Each preview frame goes to the engine, which reports back through onResult, onCancel,
 * onOk and onError. Each of these callbacks is turned into a message for a main-looper handler,
 * which updates the bitmap and the view and then tells the FrameListener. configure must run with
 * the camera's preview size before frames are processed, setImageView must be called before
 * results arrive, and release ends the engine.
 */
package com.qihoo.mm.camera.clone;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.evrovo.xcamera.dmdclone.DMDManager;

/**
 * 处理帧数据以及监听回调
 */
public class CloneFrameRenderer implements DMDManager.Callback2, Camera.PreviewCallback {

    /**
     * Display bitmap sized frameWidth by frameHeight; ensureBitmap or setFrame recreates it when
     * the size changes.
     */
    private Bitmap bitmap;
    private DMDManager engine;
    private FrameListener listener;
    private ImageView imageView;
    /**
     * Size of the frame as shown, which is the preview size with width and height swapped.
     */
    private int frameWidth;
    private int frameHeight;

    /**
     * Runs on the main thread. Message codes are 1 for result pixels (arg1 of 1 means
     * translucent), 2 for cancel, 3 for captured pixels and 4 for error.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // onResult
                    int[] pixels = (int[])msg.obj;
                    boolean translucent = msg.arg1 == 1;
                    ensureBitmap();
                    if (bitmap != null && pixels != null) {
                        bitmap.setPixels(pixels, 0, frameWidth, 0, 0, frameWidth, frameHeight);
                        imageView.setImageBitmap(bitmap);
                        // Translucent results are drawn at half opacity; all other results are
                        // drawn fully opaque.
                        if (translucent) {
                            imageView.setAlpha(0.5f);
                        } else {
                            imageView.setAlpha(1.0f);
                        }
                        imageView.setVisibility(View.VISIBLE);
                        imageView.invalidate();
                    }
                    if (listener != null) {
                        listener.onFrameShown();
                    }
                    break;
                case 2: // onCancel
                    // imageView is used here without a null check, so it must be set before a
                    // cancel can arrive.
                    imageView.setVisibility(View.INVISIBLE);
                    if (listener != null) {
                        listener.onCleared();
                    }
                    break;
                case 3: // onOk
                    int[] capturedPixels = (int[])msg.obj;
                    // The captured pixels overwrite the bitmap, so getBitmap returns the captured
                    // frame, and the view drops its reference to it. If no bitmap exists yet, only
                    // the listener is told.
                    if (bitmap != null) {
                        bitmap.setPixels(capturedPixels, 0, frameWidth, 0, 0, frameWidth, frameHeight);
                        imageView.setImageBitmap(null);
                    }
                    if (listener != null) {
                        listener.onFrameCaptured(capturedPixels);
                    }
                    break;
                case 4: // onError
                    if (listener != null) {
                        listener.onStopped();
                    }
                    break;
            }
        }
    };


    /**
     * Registers this object as the engine's callback.
     */
    CloneFrameRenderer(FrameListener listener) {
        engine = new DMDManager(this);
        this.listener = listener;
    }

    /**
     * Takes an existing engine and sets no listener, so the handler updates views but calls no
     * FrameListener methods.
     */
    CloneFrameRenderer (DMDManager engine) {
        this.engine = engine;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Does nothing when enabled is false. For example, a 640x480 preview gives a frame 480 wide
     * and 640 tall, while the engine is initialized with the unswapped 640 and 480, the facing
     * flag and that camera's sensor orientation.
     */
    public void configure(Camera camera, boolean enabled, boolean reverseCamera) {
        if (enabled) {
            try {
                Camera.Size previewSize = camera.getParameters().getPreviewSize();
                frameWidth = previewSize.height;
                frameHeight = previewSize.width;
                // Camera id is 1 when reverseCamera is set and 0 otherwise.
                int cameraId = reverseCamera?  1 : 0;
                int mainCameraOrientation;
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, cameraInfo);
                mainCameraOrientation = cameraInfo.orientation;
                engine.initialize(previewSize.width, previewSize.height, reverseCamera, mainCameraOrientation);
            } catch (Exception e) {
                // Any failure here, including camera parameter errors, is reported like an engine
                // error, so the listener gets onStopped on the main thread.
                onError();
            }
        }
    }

    public void stop() {
        engine.dumpState();
    }

    public void release() {
        engine.release();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Hands the raw preview bytes to the engine; results come back later through the callbacks
        // below.
        engine.onFrame(data);
    }

    public void pause() {
        engine.cancel();
    }

    public void resume() {
        engine.confirm();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Allocates a new ARGB_8888 bitmap only when none exists or its size no longer matches the
     * frame. If allocation runs out of memory, the old bitmap, possibly null, is kept.
     */
    private void ensureBitmap() {
        if (bitmap == null
                || frameWidth != bitmap.getWidth()
                || frameHeight != bitmap.getHeight()) {
            try {
                bitmap = Bitmap.createBitmap(frameWidth, frameHeight,
                        Bitmap.Config.ARGB_8888);
            }catch (OutOfMemoryError e){
            }
        }
    }

    /**
     * Acts only when there is no bitmap or its size differs from the current frame size. Otherwise
     * pixels is ignored. w and h are swapped like the preview size.
     */
    public void setFrame(int w, int h, int[] pixels) {
        if (bitmap == null
                || frameWidth != bitmap.getWidth()
                || frameHeight != bitmap.getHeight()) {
            frameWidth = h;
            frameHeight = w;
            try {
                bitmap = Bitmap.createBitmap(frameWidth, frameHeight,
                        Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, frameWidth, 0, 0, frameWidth, frameHeight);
            }catch (OutOfMemoryError e){

            }
        }
    }



    @Override
    public void onResult(int[] pixels, boolean translucent) {
        // Packs the translucent flag into arg1 and the pixel array into obj.
        Message.obtain(uiHandler, 1, (translucent ? 1 : 0), 0, pixels).sendToTarget();
    }


    @Override
    public void onCancel() {
        Message.obtain(uiHandler, 2).sendToTarget();
    }

    @Override
    public void onOk(int[] pixels) {
        Message.obtain(uiHandler, 3, pixels).sendToTarget();
    }

    @Override
    public void onError() {
        Message.obtain(uiHandler, 4).sendToTarget();
    }

    public View.OnTouchListener getTouchListener() {
        // Returns null only if no engine was given.
        return engine != null? engine.getTouchListener() : null;
    }

    public interface FrameListener {
        void onFrameShown();
        void onFrameCaptured(int[] pixels);
        void onStopped();
        void onCleared();
    }
}
