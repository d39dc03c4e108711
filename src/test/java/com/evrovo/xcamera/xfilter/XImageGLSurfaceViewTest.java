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

    /** The test plays the GL thread's sizing, which does not run here; no frame is drawn. */
    @Test
    public void aCaptureGetsAFrameAtTheSurfaceSize() {
        XImageGLSurfaceView view = new XImageGLSurfaceView(RuntimeEnvironment.getApplication());
        view.initRenderer();
        view.onSurfaceChanged(null, 72, 128);
        long start = System.currentTimeMillis();
        Bitmap frame = view.captureCurrentFrame();
        assertTrue(System.currentTimeMillis() - start < 3000);
        assertEquals(72, frame.getWidth());
        assertEquals(128, frame.getHeight());
    }

    /** A frame that came after its capture gave up waiting is left in the pool; later captures still get theirs. */
    @Test
    public void aCaptureAfterALateFrameGetsItsOwn() {
        XImageGLSurfaceView view = new XImageGLSurfaceView(RuntimeEnvironment.getApplication());
        view.initRenderer();
        view.onSurfaceChanged(null, 72, 128);
        BitmapPool.poolBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 2; i++) {
            Bitmap frame = view.captureCurrentFrame();
            assertEquals(72, frame.getWidth());
            assertEquals(128, frame.getHeight());
        }
    }
}
