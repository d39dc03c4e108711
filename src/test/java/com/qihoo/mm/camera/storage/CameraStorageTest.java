package com.qihoo.mm.camera.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CameraStorageTest {

    @Test
    public void namesWithinOneSecondGetACounterThatANewSecondResets() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        // A second far from any other test's, so the shared counter starts afresh.
        long t = 1700000000000L + 123L * 1000L;
        String base = new SimpleDateFormat("'POLA'_yyyyMMdd_HHmmss").format(new Date(t));
        assertEquals(base + ".jpg", CameraStorage.getImageFileName(t));
        assertEquals(base + "_1.mp4", CameraStorage.getVideoFileName(t + 999));
        // The counter is shared by every kind of name.
        assertEquals(base + "_2_img_share.jpg", CameraStorage.getImageShareName(t + 500));
        String next = new SimpleDateFormat("'POLA'_yyyyMMdd_HHmmss").format(new Date(t + 1000));
        assertEquals(next + ".jpg", CameraStorage.getImageFileName(t + 1000));
    }

    @Test
    public void photosGoToTheCameraFolderAndCropsToTheInternalTemp() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        long t = 1700000000000L + 456L * 1000L;
        assertTrue(CameraStorage.getImagePath(t).startsWith(CameraStorage.getCameraPath() + "/POLA_"));
        assertTrue(CameraStorage.getCroppedDir().startsWith(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath()));
        assertTrue(CameraStorage.getCroppedDir().endsWith("/temp/cropped"));
    }
}
