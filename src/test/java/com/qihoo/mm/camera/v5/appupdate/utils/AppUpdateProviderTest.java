package com.qihoo.mm.camera.v5.appupdate.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateProviderTest {
    @Test
    public void tellsWhetherTheAppIsDownloading() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        AppContextHolder.setDownloading(false);
        assertFalse(AppUpdateProvider.isAppDownloading(app));
        AppContextHolder.setDownloading(true);
        assertTrue(AppUpdateProvider.isAppDownloading(app));
        AppContextHolder.setDownloading(false);
        assertNull(app.getContentResolver().query(Uri.parse("content://pola.cam.video.android.appupdate/other"), null, null, null, null));
    }
}
