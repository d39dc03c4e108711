package com.qihoo.mm.camera.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo.mm.camera.collage.template.provider.TemplateProvider;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h640dp")
public class TemplateActivityTest {

    private static TemplateActivity openTemplatesAndWaitForTheList() throws Exception {
        ApiServer.start();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().visible().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.template_recycler);
        for (int i = 0; i < 1500 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void freeCollagePackIsDownloadedAndInstalledFromTheList() throws Exception {
        TemplateActivity activity = openTemplatesAndWaitForTheList();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.template_recycler);
        assertEquals(5, list.getAdapter().getItemCount());
        TapOnScreen.tap(list.getChildAt(0).findViewById(R.id.status_text));
        for (int i = 0; i < 1500 && !TemplateProvider.TemplateChecker.isAdded("collage_set_1"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(TemplateProvider.TemplateChecker.isAdded("collage_set_1"));
    }

    @Test
    public void aPackDownloadedAfterViewingAnotherMarksOnlyItselfBought() throws Exception {
        TemplateActivity activity = openTemplatesAndWaitForTheList();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.template_recycler);
        GoodsAdapter adapter = (GoodsAdapter) list.getAdapter();
        // the first pack's detail is opened and left, then the second pack is downloaded from the list
        TapOnScreen.tap(list.getChildAt(0).findViewById(R.id.item_store_templates_name));
        assertEquals(TemplateStoreDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TapOnScreen.tap(list.getChildAt(1).findViewById(R.id.status_text));
        for (int i = 0; i < 1500 && !(TemplateProvider.TemplateChecker.isAdded("collage_set_2") && adapter.getGoods(1).isBuy); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(adapter.getGoods(1).isBuy);
        assertFalse(adapter.getGoods(0).isBuy);
    }
}
