package com.meldabex.fusdk;

import android.graphics.Bitmap;

import com.meldabex.fusdk.callback.CameraCallback;
import com.meldabex.fusdk.callback.VideoSaveCallback;

/**
 * The FaceUnity preview as the camera engine drives it: beauty, filter and sticker items, capture,
 * recording and the camera hand-over.
 */
public interface IFaceUnityController {
    void onResume();

    void onPause();

    void startRecord(String videoPath, VideoSaveCallback callback);

    void stopRecord();

    void setOnFaceDetectListener(OnFaceDetectListener listener);

    void removeOnFaceDetectListener();

    void removeCameraCallback();

    void replaceFilter(String category, String fUrl);

    void replaceDynamicSticker(String category, String sUrl, boolean isAvatar);

    void addDynamicSticker(String category, String sUrl, boolean isAvatar);

    void onBlurLevelSelected(float level);

    void onColorLevelSelected(float progress);

    void onRedLevelSelected(float progress);

    void onEnlargeEyeSelected(float progress);

    void onCheekThinSelected(float progress);

    void cameraOpened();

    boolean cameraSwitched();

    void putCameraCallback(CameraCallback cameraCallback);

    Bitmap capture();
}
