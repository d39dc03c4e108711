/*
 * Implements CameraEngine by forwarding each call to an IFaceUnityController, almost always one to
 * one. Only recording keeps state here: setSaveTarget stores the output path and save callback,
 * and beginRecording passes the last stored pair to startRecord, so the target has to be set
 * first, or nulls are passed. Beauty levels, filters and stickers pass through unchanged, with no
 * range checks.
 */
package com.qihoo.mm.camera.capture.fusdk;

import android.graphics.Bitmap;

import com.meldabex.fusdk.IFaceUnityController;
import com.meldabex.fusdk.OnFaceDetectListener;
import com.meldabex.fusdk.callback.CameraCallback;
import com.meldabex.fusdk.callback.VideoSaveCallback;

/**
 * FaceUnity engine adapter.
 *
 */
public class FaceUnityEngineAdapter implements CameraEngine {

    private IFaceUnityController faceUnityController;
    
    /**
     * Overwritten by each setSaveTarget and never cleared, so a second beginRecording without a
     * new target reuses the previous path and callback.
     */
    private String savePath;
    private VideoSaveCallback saveCallback;

    public FaceUnityEngineAdapter(IFaceUnityController faceUnity) {
        faceUnityController = faceUnity;
    }

    @Override
    public void setCameraCallback(CameraCallback callback) {
        faceUnityController.putCameraCallback(callback);
    }

    @Override
    public void onCameraOpened() {
        faceUnityController.cameraOpened();
    }

    @Override
    public boolean isCameraSwitched() {
        // CameraSession.switchCamera reopens the camera only when this returns true.
        return faceUnityController.cameraSwitched();
    }

    @Override
    public void pausePreview() {
        // Maps to the controller's onPause; CameraSession also calls it before each close so
        // rendering stops first.
        faceUnityController.onPause();
    }

    @Override
    public void resumePreview() {
        faceUnityController.onResume();
    }
    
    @Override
    public void releaseCallbacks() {
        // Removes the camera callback and the face listener; CameraSession calls this in release
        // just before dropping its engine reference.
        faceUnityController.removeCameraCallback();
        faceUnityController.removeOnFaceDetectListener();
    }
    
    @Override
    public void setSaveTarget(String filePath, VideoSaveCallback callback) {
        savePath = filePath;
        saveCallback = callback;
    }

    @Override
    public void beginRecording() {
        faceUnityController.startRecord(savePath, saveCallback);
    }

    @Override
    public void stopRecording() {
        faceUnityController.stopRecord();
    }

    @Override
    public Bitmap captureBitmap() {
        // Returns whatever the controller's capture returns; nothing is copied or checked here.
        return faceUnityController.capture();
    }

    @Override
    public void setColorLevel(float color) {
        faceUnityController.onColorLevelSelected(color);
    }

    @Override
    public void setCheekThin(float thin) {
        faceUnityController.onCheekThinSelected(thin);
    }

    @Override
    public void setEnlargeEye(float enlarge) {
        faceUnityController.onEnlargeEyeSelected(enlarge);
    }

    @Override
    public void setBlurLevel(float level) {
        faceUnityController.onBlurLevelSelected(level);
    }

    @Override
    public void setRedLevel(float level) {
        faceUnityController.onRedLevelSelected(level);
    }

    @Override
    public void setFilter(String name, String path) {
        faceUnityController.replaceFilter(name, path);
    }

    @Override
    public void setDynamicSticker(String stickerName, String stickerPath, boolean isOldSticker) {
        faceUnityController.replaceDynamicSticker(stickerName, stickerPath, isOldSticker);
    }
    
    @Override
    public void setFaceDetectListener(OnFaceDetectListener listener) {
        faceUnityController.setOnFaceDetectListener(listener);
    }
}
