package com.meldabex.fusdk.egl;

/**
 * The part of the camera frame kept on screen: the fractions clipped off its width and height.
 */
public class CameraClipFrameRect {
    final float clipWidth;
    final float clipHeight;

    public CameraClipFrameRect(float clipWidth, float clipHeight) {
        this.clipWidth = clipWidth;
        this.clipHeight = clipHeight;
    }
}
