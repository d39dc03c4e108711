package com.qihoo.mm.camera.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.ui.store.banner.BannerFragment;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

/** The store home's presenter against the API stand-in, with a view that records what it is told. */
@RunWith(RobolectricTestRunner.class)
public class StorePresenterTest {

    static class FakeView implements StoreContract.StoreView {
        final List<String> calls = new ArrayList<>();
        final GoodsAdapter2 filters = new GoodsAdapter2(GoodsType.FILTER);
        final GoodsAdapter2 stickers = new GoodsAdapter2(GoodsType.STICKER);
        final GoodsAdapter2 collages = new GoodsAdapter2(GoodsType.COLLAGE);
        BannerFragment banner;

        public void showNoNetwork() { calls.add("noNetwork"); }
        public void showNoData() { calls.add("noData"); }
        public Activity resetState() { return null; }
        public GoodsAdapter2 getGoodsAdapter() { return filters; }
        public GoodsAdapter2 getStickerAdapter() { return stickers; }
        public GoodsAdapter2 getCollageAdapter() { return collages; }
        public void showBanner(BannerFragment fragment) { banner = fragment; }
        public void showEmpty() { calls.add("empty"); }
        public void setRefreshing(boolean refreshing) { }
        public void setError(boolean isError) { }
        public void setEmpty(boolean isEmpty) { }
        public void setLoading(boolean isLoading) { }
        public void onItemClick(int position, Goods item) { }
        public void onItemBought(int position, Goods item) { }
        public void onItemUpdated(int position, Goods item) { }
    }

    private final ApiServer.Route mall = ApiServer.ROUTES.get("mall");

    @Before
    public void setUp() {
        ApiServer.start();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ApiServer.ROUTES.put("mall", mall);
    }

    private static void settle(FakeView v, boolean untilFilled) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (untilFilled ? v.filters.getItemCount() > 0 && v.banner != null : !v.calls.isEmpty()) {
                return;
            }
        }
    }

    private static StorePresenter start(FakeView v) {
        StorePresenter p = new StorePresenter();
        p.attachView(v);
        p.onRestoreState(null);
        return p;
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void homeFillsTheSectionsAndIsServedFromCacheWhenCurrent() throws Exception {
        List<String> answers = new ArrayList<>();
        ApiServer.ROUTES.put("mall", r -> {
            String a = mall.answer(r);
            answers.add(a);
            return a;
        });
        FakeView v = new FakeView();
        start(v).onRefresh();
        settle(v, true);
        assertTrue(v.filters.getItemCount() > 0);
        assertTrue(v.stickers.getItemCount() > 0);
        assertTrue(v.collages.getItemCount() > 0);
        assertNotNull(v.banner);

        // the second start sends the saved version; the server answers "current" and the cache fills the view
        FakeView again = new FakeView();
        start(again).onRefresh();
        settle(again, true);
        assertTrue(again.filters.getItemCount() > 0);
        assertNotNull(again.banner);
        assertEquals(2, answers.size());
        assertEquals("{\"ret\":2}", answers.get(1));
    }

    @Test
    public void outsideChinaNothingIsFetchedAndNoNetworkIsShown() throws Exception {
        ApiServer.ROUTES.put("mall", r -> {
            throw new AssertionError("no request expected");
        });
        FakeView v = new FakeView();
        start(v).onRefresh();
        settle(v, false);
        assertEquals("[empty, noNetwork]", v.calls.toString());
        assertEquals(0, v.filters.getItemCount());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void failedRequestWithoutCacheShowsNoData() throws Exception {
        ApiServer.ROUTES.put("mall", r -> null);
        FakeView v = new FakeView();
        start(v).onRefresh();
        settle(v, false);
        assertEquals("[empty, noData]", v.calls.toString());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void detachedPresenterIgnoresALateReply() throws Exception {
        FakeView v = new FakeView();
        StorePresenter p = start(v);
        p.onRefresh();
        p.onRetry();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, v.filters.getItemCount());
        assertTrue(v.calls.isEmpty());
        assertFalse(v.banner != null);
    }
}
