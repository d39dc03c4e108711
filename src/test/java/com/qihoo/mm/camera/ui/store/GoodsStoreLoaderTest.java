package com.qihoo.mm.camera.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.filterdata.FilterDao;
import com.qihoo.mm.camera.loader.remote.ZipDownloadRegistry;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import server.ApiServer;

/** The store's page loads against the API stand-in: a page, the end of the list, and a failed request. */
@RunWith(RobolectricTestRunner.class)
public class GoodsStoreLoaderTest {
    private String outcome;
    private List<Goods> loaded;

    private final StoreLoadCallback callback = new StoreLoadCallback() {
        @Override
        public void onLoaded(List<Goods> goods) {
            loaded = goods;
            outcome = "loaded";
        }

        @Override
        public void onEmpty(int currPage) {
            outcome = "empty " + currPage;
        }

        @Override
        public void onError() {
            outcome = "error";
        }
    };

    @Before
    public void setUp() {
        ApiServer.start();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    private final ApiServer.Route lists = ApiServer.ROUTES.get("mall/list");

    @After
    public void tearDown() {
        ApiServer.ROUTES.put("mall/list", lists);
    }

    private String await() throws InterruptedException {
        for (int i = 0; i < 1500 && outcome == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String o = outcome;
        outcome = null;
        return o;
    }

    @Test
    public void filterPageLoadsWithNothingBoughtOnAFreshDevice() throws Exception {
        GoodsStoreLoader.loadGoods(1, callback);
        assertEquals("loaded", await());
        assertEquals(5, loaded.size());
        assertEquals("f1", loaded.get(0).id);
        for (Goods g : loaded) {
            assertFalse(g.id, g.isBuy);
        }
    }

    @Test
    public void pageAfterTheLastIsEmptyAndNamesThePage() throws Exception {
        GoodsStoreLoader.loadGoods(99, callback);
        assertEquals("empty 99", await());
        GoodsStoreLoader.loadStickers(99, false, callback);
        assertEquals("empty 99", await());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void twoFilterPacksDownloadedTogetherAreBothInstalled() throws Exception {
        GoodsStoreLoader.loadGoods(1, callback);
        assertEquals("loaded", await());
        StoreDownloadCallback none = new StoreDownloadCallback() {
            public void onLoadStart() { }
            public void onGoodsApplied(int position, Goods item) { }
            public void onLoadEnd() { }
            public void onGoodsDownloaded(int position, Goods item) { }
            public Activity getHostActivity() { return null; }
        };
        Goods first = loaded.get(0), second = loaded.get(1);
        GoodsStoreLoader.downloadGoods(first, GoodsType.FILTER, 0, first, none);
        GoodsStoreLoader.downloadGoods(second, GoodsType.FILTER, 1, second, none);
        // both packs are unpacked before the main thread takes either result
        for (int i = 0; i < 1500 && (ZipDownloadRegistry.getInstance().contains(first.zip)
                || ZipDownloadRegistry.getInstance().contains(second.zip)); i++) {
            Thread.sleep(20);
        }
        for (int i = 0; i < 1500 && !(FilterDao.FilterQueries.isThemeAdded(first.set_id)
                && FilterDao.FilterQueries.isThemeAdded(second.set_id)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(FilterDao.FilterQueries.isThemeAdded(first.set_id));
        assertTrue(FilterDao.FilterQueries.isThemeAdded(second.set_id));
    }

    @Test
    public void failedRequestIsAnErrorNotAnEmptyPage() throws Exception {
        ApiServer.ROUTES.put("mall/list", r -> null);
        GoodsStoreLoader.loadGoods(1, callback);
        assertEquals("error", await());
        GoodsStoreLoader.loadTemplates(1, callback);
        assertEquals("error", await());
    }
}
