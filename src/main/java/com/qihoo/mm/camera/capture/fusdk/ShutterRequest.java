package com.qihoo.mm.camera.capture.fusdk;

/**
 * Lets a capture go ahead only while the session is resumed.
 */
public class ShutterRequest {
    private volatile boolean resumed;

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public boolean isResumed() {
        return resumed;
    }
}
