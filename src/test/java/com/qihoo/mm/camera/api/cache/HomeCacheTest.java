package com.qihoo.mm.camera.api.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo.mm.camera.bean.ContentResponse;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HomeCacheTest {
    private ContentResponse result;
    private Boolean fromServer;

    private void load(HomeCache cache) throws InterruptedException {
        result = null;
        cache.load(new HomeCache.Callback2<ContentResponse>() {
            @Override
            public void onResult(ContentResponse response, boolean server) {
                result = response;
                fromServer = server;
            }

            @Override
            public void onError(String message) {
            }
        });
        for (int i = 0; i < 1500 && result == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void homeCardsComeFromTheServerThenFromTheKeptCopy() throws Exception {
        ApiServer.start();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        HomeCache cache = new HomeCache(RuntimeEnvironment.getApplication());
        load(cache);
        assertTrue(fromServer);
        assertEquals(1, result.data.items.size());
        assertEquals("f1", result.data.goods.get(0).goods.id);

        // once the reply is kept, the same data version is no longer news
        for (int i = 0; i < 1500 && SharedPrefs.getString(RuntimeEnvironment.getApplication(), "key_home_cache_language", null) == null; i++) {
            Thread.sleep(20);
        }
        load(cache);
        assertFalse(fromServer);
    }
}
