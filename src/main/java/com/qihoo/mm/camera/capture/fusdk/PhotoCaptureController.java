package com.qihoo.mm.camera.capture.fusdk;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;

import com.qihoo.mm.camera.filterdata.CameraPicQuality;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo.mm.camera.utils.ActivityUtils;
import com.qihoo.mm.camera.utils.BitmapUtil;
import com.qihoo.mm.camera.utils.MediaStoreUtils;
import com.qihoo360.mobilesafe.share.SharedPrefs;

/**
 * Captures the rendered frame as a JPEG and records videos, telling the photo callback where each
 * file went. With auto save on, files go to the gallery folder and are scanned; otherwise they go
 * to the app's temp folder for the editor. Results are delivered on the preview view's thread.
 */
public class PhotoCaptureController extends AbstractCameraController {
    private final PhotoCallback photoCallback;
    private final View view;

    public PhotoCaptureController(CameraEngine engine, final PhotoCallback photoCallback, View view) {
        super(engine, new RecordCallback() {
            @Override
            public void onRecordStart() {
            }

            @Override
            public void onRecordComplete(String filePath, boolean success, boolean autoSave) {
                photoCallback.onRecordSaved(filePath, success, autoSave);
            }

            @Override
            public void onRecordCancelled(String filePath) {
                photoCallback.onFileDiscarded(filePath);
            }
        });
        this.photoCallback = photoCallback;
        this.view = view;
    }

    @Override
    public void captureFrame(Camera camera, ShutterRequest request) {
        if (isOtherCamera(camera) || (request != null && !request.isResumed())) {
            return;
        }
        setPreviewing(true);
        final boolean autoSave = ActivityUtils.isAutoSaveEnabled(context);
        final long dateTaken = System.currentTimeMillis();
        final String path = autoSave ? CameraStorage.getImagePath(dateTaken) : CameraStorage.getTempFilePath(dateTaken);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean saved = save(engine.captureBitmap(), path, autoSave);
                if (saved && autoSave) {
                    MediaStoreUtils.scanMediaFile(context, path);
                }
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        setPreviewing(false);
                        photoCallback.onPhotoSaved(path, saved, autoSave);
                        photoCallback.onCaptureFinished();
                    }
                });
            }
        }, "PhotoCapture").start();
    }

    /** Saved as the other capture saves: the stored quality (HIGH for a temp file) and the watermark switch. */
    private boolean save(Bitmap bitmap, String path, boolean toAlbum) {
        if (bitmap == null) {
            return false;
        }
        CameraPicQuality quality = toAlbum ? SharedPrefs.getPicQuality(context) : CameraPicQuality.HIGH;
        boolean mark = SharedPrefs.getBoolean(context, "key_settings_mark_switch", true);
        return BitmapUtil.saveWatermarkedBitmap(context, bitmap, path, quality, mark, true);
    }
}
