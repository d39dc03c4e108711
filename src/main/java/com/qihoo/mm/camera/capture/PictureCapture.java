/*
 * Takes a still photo and saves it through the surface renderer. onCameraUpdated marks a capture
 * as pending and requests a JPEG from the camera. Once the data arrives, it stops the preview and
 * hands the data to the renderer. The renderer's bitmap is written either to the album or to a
 * temporary file. The listener gets onCaptureStarted, onPictureTaken and onPhotoSaved in that
 * order, with the later calls posted to the inherited handler. Posting the save result clears the
 * pending flag, including when takePicture throws.
 */
package com.qihoo.mm.camera.capture;

import android.graphics.Bitmap;
import android.hardware.Camera;

import com.evrovo.xcamera.xfilter.callback.CaptureCallback;
import com.qihoo.mm.camera.filterdata.CameraPicQuality;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo.mm.camera.utils.ActivityUtils;
import com.qihoo.mm.camera.utils.BitmapUtil;
import com.qihoo.mm.camera.utils.MediaStoreUtils;
import com.qihoo360.mobilesafe.share.SharedPrefs;

public class PictureCapture extends CameraModule {

    /**
     * When this is false, saveToAlbum is always false and photos go to a temporary file at high
     * quality.
     */
    private boolean watermarkEnabled;

    public PictureCapture(SurfaceRenderer renderer, SaveListener listener, boolean watermark) {
        super(renderer, listener);
        this.watermarkEnabled = watermark;
    }

    @Override
    public void onCameraUpdated(final Camera camera) {
        // Ignored while a capture is pending or when isCameraChanged reports true.
        if (isCameraChanged(camera) || isPending()) {
            return;
        }

        setPending(true);

        if (stateListener != null) {
            stateListener.onCaptureStarted();
        }

        final boolean saveToAlbum = watermarkEnabled ? ActivityUtils.isAutoSaveEnabled(context) : false;
        final long timestamp = System.currentTimeMillis();

        final CaptureCallback captureCallback = new CaptureCallback() {
            @Override
            public void onResultWithBitmap(boolean ok, final Bitmap bitmap) {
                saveBitmap(ok, bitmap, saveToAlbum);
                // Recycling comes after saveBitmap, which writes the bitmap before returning.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                synchronized (lock) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (camera != null && !isCameraChanged(camera)) {
                                    // The preview is restarted after an album save or a failure;
                                    // after a successful temporary save it stays stopped.
                                    if (saveToAlbum || !ok) {
                                        camera.startPreview();
                                    }
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onResult(boolean ok) {
            }
        };

        try {
            // Only the JPEG callback is given, so data holds the compressed picture.
            camera.takePicture(null, null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera2) {
                    synchronized (lock) {
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (camera != null && !isCameraChanged(camera)) {
                                        camera.stopPreview();
                                    }
                                    if (stateListener != null) {
                                        stateListener.onPictureTaken(saveToAlbum);
                                    }
                                }
                            });
                        }

                        renderer.processFrame(data, saveToAlbum, captureCallback);

                        if (camera != null && !isCameraChanged(camera)) {
                            camera.cancelAutoFocus();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            // A failing takePicture is reported as a failed save, which also clears the pending
            // flag.
            saveBitmap(false, null, saveToAlbum);
        }
    }

    private void saveBitmap(final boolean ok, final Bitmap bitmap, final boolean saveToAlbum) {
        // Without a handler, a context or a listener nothing can be reported, so only the pending
        // flag is cleared.
        if (handler == null) {
            setPending(false);
            return;
        }

        if (context == null) {
            setPending(false);
            return;
        }

        if (stateListener == null) {
            setPending(false);
            return;
        }

        if (!ok || bitmap == null) {
            synchronized (lock) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (stateListener != null) {
                                stateListener.onPhotoSaved(null, false, saveToAlbum);
                            }
                            setPending(false);
                        }
                    });
                }
            }
            return;
        }

        CameraPicQuality picQuality = SharedPrefs.getPicQuality(context);
        // The watermark switch defaults to on when the preference is unset.
        final boolean markSwitch = SharedPrefs.getBoolean(context, "key_settings_mark_switch", true);
        // Temporary files always use high quality; the stored quality preference applies only to
        // album saves.
        if (!saveToAlbum) {
            picQuality = CameraPicQuality.HIGH;
        }

        final long date = System.currentTimeMillis();
        // Both paths are built from the same time, but only the chosen one is written.
        String imagePath = CameraStorage.getImagePath(date);
        String tempPath = CameraStorage.getTempFilePath(date);
        final String path = saveToAlbum ? imagePath : tempPath;
        final boolean result = BitmapUtil.saveWatermarkedBitmap(
                context,
                bitmap,
                path,
                picQuality,
                markSwitch,
                saveToAlbum);
        // Only successful album saves are added to the media store.
        if (result && saveToAlbum && path != null) {
            MediaStoreUtils.scanMediaFile(context, path);
        }

        synchronized (lock) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stateListener != null) {
                            stateListener.onPhotoSaved(path, result, saveToAlbum);
                        }
                        setPending(false);
                    }
                });
            }
        }
    }
}
