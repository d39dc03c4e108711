package com.qihoo.mm.camera.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.PicServer;

@RunWith(RobolectricTestRunner.class)
public class LockWallpaperControllerTest {

    @Test
    public void theDailyWallpaperIsFetchedOnScreenOnAndShownOnScreenOff() throws Exception {
        String base = PicServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        LockWallpaperController wallpaper = new LockWallpaperController();
        View background = new View(app);
        wallpaper.setBackgroundView(background);
        wallpaper.setType(wallpaper.dailyType);
        wallpaper.refresh();
        for (int i = 0; i < 2000 && SharedPrefs.getString(app, "key_wallpaper_json_respon", "").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(SharedPrefs.getBoolean(app, "key_wallpaper_is_sucessed", false));

        wallpaper.checkUpdate();
        assertEquals(base + "images/field.png", SharedPrefs.getString(app, "key_charging_wallpaper_last_url"));
        for (int i = 0; i < 2000 && !(background.getBackground() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(background.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void aManualRefreshShowsAWallpaperOfTheBatchItFetches() throws Exception {
        String base = PicServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        LockWallpaperController wallpaper = new LockWallpaperController();
        View background = new View(app);
        wallpaper.setBackgroundView(background);
        wallpaper.setType(wallpaper.manualType);
        wallpaper.refreshWhenOnline();
        for (int i = 0; i < 1000 && !(background.getBackground() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(base + "images/field.png", SharedPrefs.getString(app, "key_charging_wallpaper_last_url"));
        assertTrue(background.getBackground() instanceof BitmapDrawable);
    }
}
