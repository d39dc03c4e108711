package com.qihoo.mm.camera.kt.ui.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CaptureResultActivityTest {
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> started = new java.util.ArrayList<>();

    /** Screens are closed after each test, so no endless loading animation outlives it. */
    @After
    public void closeScreens() {
        for (org.robolectric.android.controller.ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
            }
        }
        started.clear();
    }
    private String picture;

    private <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> track(org.robolectric.android.controller.ActivityController<T> c) {
        started.add(c);
        return c;
    }

    @Before
    public void setUp() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        server.ApiServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "capture.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        picture = file.getPath();
        // A mounted card whose camera folder has room: 1 GB free.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(CameraStorage.getCameraPath(), 262144, 262144, 262144);
    }

    private Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("extras_picture_path", picture).putExtra("extras_filter_path", "/filters/f1");
    }

    @Test
    public void saveHandsThePictureToTheSaveScreen() {
        CaptureResultActivity result = track(Robolectric.buildActivity(CaptureResultActivity.class, intent(CaptureResultActivity.class)).setup()).get();
        result.findViewById(R.id.save).performClick();

        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(CaptureSaveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(picture, next.getStringExtra("extras_picture_path"));
        assertTrue(result.isFinishing());
    }

    @Test
    public void theSaveScreenWritesTheJpegToTheCameraFolder() throws Exception {
        track(Robolectric.buildActivity(CaptureSaveActivity.class, intent(CaptureSaveActivity.class)).setup()).get();
        File saved = null;
        for (int i = 0; i < 50 && (saved == null || saved.length() == 0); i++) {
            Thread.sleep(100);
            String last = CameraStorage.getLastCapturePath();
            saved = last != null ? new File(last) : null;
        }
        assertNotNull(saved);
        assertTrue(saved.length() > 0);
    }
}
