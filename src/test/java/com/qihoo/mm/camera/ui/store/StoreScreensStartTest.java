package com.qihoo.mm.camera.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.kt.ui.store.DynamicStickerStoreActivity;
import com.qihoo.mm.camera.ui.inside.InsideStoreActivity;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import server.ApiServer;

/** The other store screens start from their intents, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class StoreScreensStartTest {

    @Before
    public void setUp() {
        ApiServer.start();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    private static void waitFor(RecyclerView list) throws InterruptedException {
        for (int i = 0; i < 1500 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent intent(Class<? extends Activity> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    @Test
    public void filterListLoadsItsFirstPage() throws Exception {
        FilterActivity a = Robolectric.buildActivity(FilterActivity.class,
                intent(FilterActivity.class).putExtra("bool_extra_from_store_home", true)).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.filter_recycler);
        waitFor(list);
        assertTrue(list.getAdapter().getItemCount() >= 5);
    }

    @Test
    public void templateDetailClosesWithoutItsGoodsAndShowsThemWhenGiven() {
        assertTrue(Robolectric.buildActivity(TemplateStoreDetailActivity.class, intent(TemplateStoreDetailActivity.class))
                .setup().get().isFinishing());

        Goods g = new Goods();
        g.id = "c1";
        g.set_id = "collage_set_1";
        g.name = "Collage 1";
        g.imgs_base = ApiServer.start() + "img/";
        g.imgs_name = Arrays.asList("goods.png");
        Activity a = Robolectric.buildActivity(TemplateStoreDetailActivity.class,
                intent(TemplateStoreDetailActivity.class).putExtra("template_detail_data_key", g)).setup().get();
        assertFalse(a.isFinishing());
    }

    @Test
    public void insideStoreStarts() {
        Activity a = Robolectric.buildActivity(InsideStoreActivity.class, intent(InsideStoreActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        assertNotNull(a.findViewById(R.id.store_filters_list));
    }

    @Test
    public void dynamicStickerStoreListsTheStickerGroups() throws Exception {
        Activity a = Robolectric.buildActivity(DynamicStickerStoreActivity.class, intent(DynamicStickerStoreActivity.class))
                .setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.dynamic_stickers_recycler);
        assertNotNull(list);
        waitFor(list);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }
}
