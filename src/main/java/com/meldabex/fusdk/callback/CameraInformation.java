package com.meldabex.fusdk.callback;

/**
 * The open camera's preview size and facing.
 */
public class CameraInformation {
    public int previewWidth;
    public int previewHeight;
    private final boolean front;

    public CameraInformation(int previewWidth, int previewHeight, boolean front) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.front = front;
    }

    public boolean isFront() {
        return front;
    }
}
