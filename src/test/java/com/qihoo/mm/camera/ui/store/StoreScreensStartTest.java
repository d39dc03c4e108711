package com.qihoo.mm.camera.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qihoo.mm.camera.HomeActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.bean.parser.GoodsParser;
import com.qihoo.mm.camera.collage.TemplateWorkSpaceActivity;
import com.qihoo.mm.camera.collage.template.provider.TemplateProvider;
import com.qihoo.mm.camera.download.dysticker.DownloadStickerService;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem;
import com.qihoo.mm.camera.filterdata.FilterDao;
import com.qihoo.mm.camera.kt.ui.store.DynamicStickerStoreActivity;
import com.qihoo.mm.camera.kt.ui.store.ItemCallBackAction;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.ui.inside.InsideStoreActivity;
import com.qihoo.mm.camera.ui.store.storemanage.StoreManageActivity;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import server.ApiServer;

/** The other store screens start from their intents, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h640dp")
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
    public void filterListPagesInAndAFreePackIsDownloadedFromIt() throws Exception {
        FilterActivity a = Robolectric.buildActivity(FilterActivity.class,
                intent(FilterActivity.class).putExtra("bool_extra_from_store_home", true)).setup().visible().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.filter_recycler);
        waitFor(list);
        assertTrue(list.getAdapter().getItemCount() >= 5);
        TapOnScreen.tap(list.getChildAt(0).findViewById(R.id.status_text));
        for (int i = 0; i < 1500 && !FilterDao.FilterQueries.isThemeAdded("filter_set_1"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(FilterDao.FilterQueries.isThemeAdded("filter_set_1"));
    }

    @Test
    public void templateDetailClosesWithoutItsGoodsAndDownloadsAFreePackIntoTheWorkspace() throws Exception {
        assertTrue(Robolectric.buildActivity(TemplateStoreDetailActivity.class, intent(TemplateStoreDetailActivity.class))
                .setup().get().isFinishing());

        String list = new String(Files.readAllBytes(new File(ApiServer.dataDir(), "mall/list/collage.json").toPath()), "UTF-8");
        Goods g = GoodsParser.parseGoods(new JSONArray(list.replace("{base}", ApiServer.start())).getJSONObject(1));
        Activity a = Robolectric.buildActivity(TemplateStoreDetailActivity.class,
                intent(TemplateStoreDetailActivity.class).putExtra("template_detail_data_key", g)).setup().visible().get();
        TapOnScreen.tap(a.findViewById(R.id.store_template_free_button));
        for (int i = 0; i < 1500 && shadowOf(a).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(TemplateProvider.TemplateChecker.isAdded("collage_set_2"));
        assertEquals(TemplateWorkSpaceActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void insideStoreFillsItsThreeGrids() throws Exception {
        Activity a = Robolectric.buildActivity(InsideStoreActivity.class, intent(InsideStoreActivity.class)).setup().get();
        for (int id : new int[] {R.id.store_filters_list, R.id.store_stickers_list, R.id.store_collages_list}) {
            RecyclerView list = (RecyclerView) a.findViewById(id);
            waitFor(list);
            // the campaign's own two packs of each kind (mall/activity/1.json)
            assertEquals(2, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void aFreeCampaignCollageIsDownloadedAsACollage() throws Exception {
        Activity a = Robolectric.buildActivity(InsideStoreActivity.class, intent(InsideStoreActivity.class)).setup().visible().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.store_collages_list);
        waitFor(list);
        View button = list.getChildAt(0).findViewById(R.id.tv_store_text);
        button.requestRectangleOnScreen(new Rect(0, 0, button.getWidth(), button.getHeight()), true);
        TapOnScreen.tap(button);
        for (int i = 0; i < 1500 && !TemplateProvider.TemplateChecker.isAdded("collage_set_1"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(TemplateProvider.TemplateChecker.isAdded("collage_set_1"));
    }

    @Test
    public void listScreensShowTheirTitleBar() {
        List<Class<? extends Activity>> screens = Arrays.asList(FilterActivity.class, StickersActivity.class, TemplateActivity.class, RestoreActivity.class,
                StoreManageActivity.class);
        int[] titles = {R.string.more_filters, R.string.store_stickers, R.string.Collages, R.string.restore_title,
                R.string.store_manage_title};
        for (int i = 0; i < titles.length; i++) {
            Activity a = Robolectric.buildActivity(screens.get(i), intent(screens.get(i))).setup().get();
            assertEquals(LocaleManager.getInstance().getString(titles[i]),
                    ((TextView) a.findViewById(R.id.shared_title_text)).getText().toString());
            TapOnScreen.tap(a.findViewById(R.id.shared_title_back));
            assertTrue(screens.get(i).getSimpleName(), a.isFinishing());
        }
    }

    @Test
    public void dynamicStickerStoreDownloadsAStickerAndAppliesItOnTheCamera() throws Exception {
        Activity a = Robolectric.buildActivity(DynamicStickerStoreActivity.class, intent(DynamicStickerStoreActivity.class))
                .setup().visible().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.dynamic_stickers_recycler);
        waitFor(list);
        View button = list.getChildAt(0).findViewById(R.id.dynamic_sticker_button);
        assertEquals(ItemCallBackAction.ActionDownload, button.getTag());
        shadowOf(a.getApplication()).clearStartedServices();
        TapOnScreen.tap(button);
        Robolectric.buildService(DownloadStickerService.class, shadowOf(a.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        for (int i = 0; i < 1500 && list.getChildAt(0).findViewById(R.id.dynamic_sticker_button).getTag()
                != ItemCallBackAction.ActionApply; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ItemCallBackAction.ActionApply, list.getChildAt(0).findViewById(R.id.dynamic_sticker_button).getTag());

        // applying it opens the camera page with the sticker, as the home receives applied goods
        TapOnScreen.tap(list.getChildAt(0).findViewById(R.id.dynamic_sticker_button));
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("bool_extra_from_apply", false));
        assertEquals("dyn_cat", ((DynStickerItem) home.getSerializableExtra("extra_apply_sticker")).id);
    }
}
