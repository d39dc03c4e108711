package com.qihoo.mm.camera.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.os.Looper;

import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo.mm.camera.storage.CameraStorage;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CloneActivityTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theCloneCameraOpensFromItsLauncherAndHomeLeaves() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IntentLauncher.startClone(caller, 1);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityController<CloneActivity> controller = Robolectric.buildActivity(CloneActivity.class, intent).setup().visible();
        CloneActivity clone = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(clone.isFinishing());
        // Nothing is being processed, so home, tapped where it shows over the preview, leaves.
        TapOnScreen.tap(clone.findViewById(R.id.clone_capture_home));
        assertTrue(clone.isFinishing());
        // The clone engine's worker thread ends with the screen.
        Thread worker = ReflectionHelpers.getField(ReflectionHelpers.getField(
                ReflectionHelpers.getField(clone, "cloneController"), "engine"), "workerThread");
        controller.pause().stop().destroy();
        worker.join(2000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void thePreviewShowsOnceTheCameraIsAllowed() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ActivityController<CloneActivity> controller =
                Robolectric.buildActivity(CloneActivity.class).setup();
        View preview = controller.get().findViewById(R.id.clone_preview);
        assertEquals(View.GONE, preview.getVisibility());
        // The user allows camera and storage in the settings and comes back.
        controller.pause().stop();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        controller.restart().start().resume();
        assertEquals(View.VISIBLE, preview.getVisibility());
    }

    @Test
    public void aProRecordingEndsInTheFramePicker() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(CameraStorage.cameraPath, 100000, 100000, 100000);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloneActivity.class).putExtra("extras_from", 2);
        CloneActivity clone = Robolectric.buildActivity(CloneActivity.class, intent).setup().get();
        View toggle = clone.findViewById(R.id.clone_video_toggle);
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        // The volume key starts the recording once the camera is open, and a second later stops it.
        boolean recording = false;
        for (int i = 0; i < 2000 && !recording; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            recording = toggle.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, key);
        }
        assertTrue(recording);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(toggle.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, key));
        // The picker opens once the frame saver has drained.
        Intent frames = null;
        for (int i = 0; i < 2000 && frames == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            frames = shadowOf(clone).getNextStartedActivity();
        }
        assertEquals(FramesSelectActivity.class.getName(), frames.getComponent().getClassName());
    }
}
