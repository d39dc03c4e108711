package com.qihoo.mm.camera.api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.bean.GoodsPage;
import com.qihoo.mm.camera.bean.GoodsResponse;
import com.qihoo.mm.camera.bean.parser.GoodsParser;
import com.qihoo.mm.camera.bean.parser.HomeConfigParser;
import com.qihoo.mm.camera.bean.parser.StickerConfigParser;
import com.qihoo.mm.camera.callback.StringCallback;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CameraApiTest {
    private String body;

    @Before
    public void setUp() {
        ApiServer.start();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    private final StringCallback callback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            body = "error: " + e;
        }

        @Override
        public void onResponse(String response, int id) {
            body = response;
        }
    };

    private String await() throws InterruptedException {
        for (int i = 0; i < 1500 && body == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String b = body;
        body = null;
        return b;
    }

    @Test
    public void storeHomeComesWithItsSectionsUntilTheDataVersionIsCurrent() throws Exception {
        CameraApi.postVersion(null, callback);
        GoodsPage page = HomeConfigParser.parseHomeConfig(await());
        assertEquals(0, page.status);
        assertEquals("1", page.title);
        assertEquals(1, page.banners.size());
        assertEquals(7, page.filterCount);
        assertEquals("f1", page.filterGoods.get(0).id);
        assertEquals("s1", page.stickerGoods.get(0).id);
        assertEquals("c1", page.collageGoods.get(0).id);

        CameraApi.postVersion("1", callback);
        assertEquals(2, HomeConfigParser.parseHomeConfig(await()).status);
    }

    @Test
    public void goodsListsArePaged() throws Exception {
        CameraApi.getFilterPage(2, 5, callback);
        List<Goods> page = GoodsParser.parseGoodsList(await());
        assertEquals(2, page.size());
        assertEquals("f6", page.get(0).id);
        assertNotNull(page.get(0).zip);

        CameraApi.getStickerPage(1, true, 5, callback);
        List<Goods> makeup = GoodsParser.parseGoodsList(await());
        assertEquals(Arrays.asList("s1", "s3", "s5", "s7"), Arrays.asList(makeup.get(0).id, makeup.get(1).id, makeup.get(2).id, makeup.get(3).id));
    }

    @Test
    public void boughtIdsComeBackGroupedForRestore() throws Exception {
        CameraApi.postIds(Arrays.asList("f2", "s3", "c1"), callback);
        GoodsResponse response = StickerConfigParser.parseStickerConfig(await());
        assertEquals("f2", response.filterGoods.get(0).id);
        assertEquals("s3", response.stickerGoods.get(0).id);
        assertEquals("c1", response.collageGoods.get(0).id);
    }
}
