package com.qihoo.mm.camera.glide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GlideCacheHelperTest {

    /**
     * The save screens clear Glide's disk cache from the main thread, where Glide refuses to; the
     * helper must still empty it.
     */
    @Test
    public void clearingFromTheMainThreadEmptiesTheDiskCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(context);
        // Glide and its disk cache are process-wide singletons: ones built by an earlier test point
        // at that test's cache folder, so they are dropped first.
        java.lang.reflect.Method tearDown = com.bumptech.glide.Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        java.lang.reflect.Field wrapper = com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        wrapper.setAccessible(true);
        wrapper.set(null, null);
        File cacheDir = new File(context.getCacheDir(), "image_manager_disk_cache");
        cacheDir.mkdirs();
        File entry = new File(cacheDir, "stale.0");
        assertTrue(entry.createNewFile());

        GlideCacheHelper.clearDiskCache();

        for (int i = 0; i < 50 && entry.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(entry.exists());
    }
}
