package com.qihoo.mm.camera.capture.fusdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import com.meldabex.fusdk.FaceUnityGLSurfaceView;
import com.qihoo.mm.camera.capture.CaptureListener;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The camera page's camera engine, built as the page builds it, on Robolectric's cameras.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSessionTest {
    /** Filled from the main thread and from the session's closing thread. */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private CameraSession session;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContextHolder.setContext(activity.getApplicationContext());
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        FaceUnityGLSurfaceView preview = new FaceUnityGLSurfaceView(activity);
        FaceUnityEngineAdapter engine = new FaceUnityEngineAdapter(preview);
        session = new CameraSessionBuilder()
                .setActivity(activity)
                .setListener(new CaptureListener.Callback() {
                    public void onStateChanged(boolean success) {
                    }

                    public void onAutoFocus(Camera camera, boolean success) {
                    }

                    public void onManualFocus(Camera camera, boolean success) {
                    }

                    public void onCameraClosing() {
                        events.add("closing");
                    }

                    public void onFrontCameraChanged(boolean front) {
                    }

                    public void onCameraOpening() {
                        events.add("opening");
                    }

                    public void onCameraOpened(Camera camera, boolean available) {
                        events.add("opened " + available);
                    }

                    public void onCameraClosed() {
                        events.add("closed");
                    }

                    public void onCameraError() {
                    }
                })
                .setCameraController(new PhotoCaptureController(engine, null, preview))
                .setEngine(engine)
                .setPreviewCallback(preview)
                .setGlView(preview)
                .build();
        session.initialize(null);
    }

    /** Runs the main looper until the listener has heard the event the given number of times, within 10 s. */
    private void await(String event, int times) throws InterruptedException {
        for (int i = 0; i < 200 && Collections.frequency(events, event) < times; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
    }

    @Test
    public void resumeOpensTheBackCameraAndPauseClosesIt() throws Exception {
        session.onResume();
        await("opened true", 1);
        assertEquals("opening", events.get(0));
        assertTrue(events.contains("opened true"));
        assertEquals(0, session.getConfig().getCameraId());
        assertNotNull(session.getCameraInfo());
        assertFalse(session.getCameraInfo().isFront());

        session.onPause();
        await("closed", 1);
        assertTrue(events.contains("closed"));
    }

    @Test
    public void frameRatioCyclesAndSwitchesOnlyWhileOpen() throws Exception {
        assertEquals(0, session.switchCamera());
        session.onResume();
        await("opened true", 1);
        assertEquals(2, session.changeFrameRatio());
        // A change closes and reopens the camera; a tap meanwhile keeps the new ratio.
        assertEquals(2, session.changeFrameRatio());
        await("opened true", 2);
        assertEquals(3, session.changeFrameRatio());
        await("opened true", 3);
        assertEquals(1, session.changeFrameRatio());
    }
}
