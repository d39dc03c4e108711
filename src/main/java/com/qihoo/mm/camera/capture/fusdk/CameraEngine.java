package com.qihoo.mm.camera.capture.fusdk;

import android.graphics.Bitmap;

import com.meldabex.fusdk.OnFaceDetectListener;
import com.meldabex.fusdk.callback.CameraCallback;
import com.meldabex.fusdk.callback.VideoSaveCallback;

/**
 * The renderer behind a camera session: preview, beauty, filter, sticker, capture and recording.
 */
public interface CameraEngine {
    void setCameraCallback(CameraCallback callback);

    void onCameraOpened();

    boolean isCameraSwitched();

    void pausePreview();

    void resumePreview();

    void releaseCallbacks();

    void setSaveTarget(String filePath, VideoSaveCallback callback);

    void beginRecording();

    void stopRecording();

    Bitmap captureBitmap();

    void setColorLevel(float color);

    void setCheekThin(float thin);

    void setEnlargeEye(float enlarge);

    void setBlurLevel(float level);

    void setRedLevel(float level);

    void setFilter(String name, String path);

    void setDynamicSticker(String stickerName, String stickerPath, boolean isOldSticker);

    void setFaceDetectListener(OnFaceDetectListener listener);
}
