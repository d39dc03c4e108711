package com.evrovo.xcamera.xfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XImageGLSurfaceViewTest {

    /**
     * The test plays the GL thread, which does not run here: the surface is sized, and a frame is
     * drawn once the capture waits for it. The renderer stand-in reads back a blank frame.
     */
    @Test
    public void aCaptureGetsTheNextDrawnFrameAtTheSurfaceSize() {
        final XImageGLSurfaceView view = new XImageGLSurfaceView(RuntimeEnvironment.getApplication());
        view.initRenderer();
        view.onSurfaceChanged(null, 72, 128);
        final Thread caller = Thread.currentThread();
        new Thread(() -> {
            while (caller.getState() != Thread.State.TIMED_WAITING) {
                Thread.yield();
            }
            view.onDrawFrame(null);
        }).start();
        long start = System.currentTimeMillis();
        Bitmap frame = view.captureCurrentFrame();
        assertTrue(System.currentTimeMillis() - start < 3000);
        assertEquals(72, frame.getWidth());
        assertEquals(128, frame.getHeight());
    }
}
