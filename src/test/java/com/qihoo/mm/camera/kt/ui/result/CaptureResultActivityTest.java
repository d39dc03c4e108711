package com.qihoo.mm.camera.kt.ui.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo360.mobilesafe.util.AppContextHolder;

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
    private String picture;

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
        CaptureResultActivity result = Robolectric.buildActivity(CaptureResultActivity.class, intent(CaptureResultActivity.class)).setup().get();
        result.findViewById(R.id.save).performClick();

        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(CaptureSaveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(picture, next.getStringExtra("extras_picture_path"));
        assertTrue(result.isFinishing());
    }

    @Test
    public void theSaveScreenWritesTheJpegToTheCameraFolder() throws Exception {
        Robolectric.buildActivity(CaptureSaveActivity.class, intent(CaptureSaveActivity.class)).setup().get();
        File saved = null;
        for (int i = 0; i < 50 && (saved == null || saved.length() == 0); i++) {
            Thread.sleep(100);
            String last = CameraStorage.getLastCapturePath();
            saved = last != null ? new File(last) : null;
        }
        assertNotNull(saved);
        assertTrue(saved.length() > 0);
    }

    @Test
    public void anUnreadablePictureClosesTheSaveScreen() {
        Intent intent = intent(CaptureSaveActivity.class).putExtra("extras_picture_path",
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.jpg").getPath());
        CaptureSaveActivity save = Robolectric.buildActivity(CaptureSaveActivity.class, intent).setup().get();
        assertTrue(save.isFinishing());
    }

    @Test
    public void homeAndBackWaitUntilTheSaveHasFinished() {
        CaptureSaveActivity save = Robolectric.buildActivity(CaptureSaveActivity.class, intent(CaptureSaveActivity.class)).setup().get();
        save.findViewById(R.id.home).performClick();
        save.onBackPressed();
        assertNull(shadowOf(save).getNextStartedActivity());
        assertFalse(save.isFinishing());
    }
}
