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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The camera page's camera engine, built as the page builds it, on Robolectric's cameras.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSessionTest {
    private final List<String> events = new ArrayList<>();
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

                    public void onCaptureStart() {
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

    private void idle() throws InterruptedException {
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    @Test
    public void resumeOpensTheBackCameraAndPauseClosesIt() throws Exception {
        session.onResume();
        idle();
        assertEquals("opening", events.get(0));
        assertTrue(events.contains("opened true"));
        assertEquals(0, session.getConfig().getCameraId());
        assertNotNull(session.getCameraInfo());
        assertFalse(session.getCameraInfo().isFront());

        session.onPause();
        idle();
        assertTrue(events.contains("closed"));
    }

    @Test
    public void frameRatioCyclesAndSwitchesOnlyWhileOpen() throws Exception {
        assertEquals(0, session.switchCamera());
        session.onResume();
        idle();
        assertEquals(2, session.changeFrameRatio());
        idle();
        assertEquals(3, session.changeFrameRatio());
        idle();
        assertEquals(1, session.changeFrameRatio());
    }
}
