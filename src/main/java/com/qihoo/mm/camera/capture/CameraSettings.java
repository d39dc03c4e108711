package com.qihoo.mm.camera.capture;

/**
 * Marks the screen that owns a camera's settings; the camera session builders take it.
 */
public interface CameraSettings {
}
