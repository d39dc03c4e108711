package com.qihoo.mm.camera.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo.mm.camera.lucky.LuckyActivity;
import com.qihoo.mm.camera.ui.store.storemanage.StoreManageActivity;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h640dp")
public class NewStoreActivityTest {

    @Before
    public void setUp() {
        ApiServer.start();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    private NewStoreActivity open(int from) throws InterruptedException {
        ActivityController<NewStoreActivity> c = Robolectric.buildActivity(NewStoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewStoreActivity.class).putExtra("extras_from", from)).setup().visible();
        NewStoreActivity activity = c.get();
        RecyclerView filters = (RecyclerView) activity.findViewById(R.id.store_filters_list);
        for (int i = 0; i < 1500 && (filters.getAdapter() == null || filters.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void storeHomeShowsItsTabsAndTheMallSections() throws Exception {
        NewStoreActivity activity = open(1);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.new_store_tab);
        assertEquals(4, tabs.getTabCount());
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.store_filters_list)).getAdapter().getItemCount());
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.store_stickers_list)).getAdapter().getItemCount());
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.store_collages_list)).getAdapter().getItemCount());
    }

    @Test
    public void eachListTabLoadsItsFirstPageWhenSelected() throws Exception {
        NewStoreActivity activity = open(1);
        int[] lists = {R.id.filter_recycler, R.id.stickers_recycler, R.id.template_recycler};
        for (int tab = 1; tab <= 3; tab++) {
            ((ViewPager) activity.findViewById(R.id.new_store_viewpager)).setCurrentItem(tab);
            RecyclerView list = (RecyclerView) activity.findViewById(lists[tab - 1]);
            for (int i = 0; i < 1500 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("tab " + tab, list.getAdapter().getItemCount() >= 5);
        }
    }

    @Test
    public void luckyRestoreAndManageButtonsOpenTheirScreens() throws Exception {
        NewStoreActivity activity = open(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lucky_point).getVisibility());
        TapOnScreen.tap(activity.findViewById(R.id.lucky));
        assertEquals(LuckyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.lucky_point).getVisibility());
        TapOnScreen.tap(activity.findViewById(R.id.restore_update));
        assertEquals(RestoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TapOnScreen.tap(activity.findViewById(R.id.store_manage));
        assertEquals(StoreManageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backLeavesTheStoreOnceTheHotTabHasLoaded() throws Exception {
        NewStoreActivity activity = open(1);
        // Back is held while the Hot tab still shows its loading view
        View loading = activity.findViewById(R.id.store_loading);
        for (int i = 0; i < 1500 && loading.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingAStoreOpenedFromHomeRemembersToGoBackThere() throws Exception {
        NewStoreActivity fromHome = open(3);
        TapOnScreen.tap(fromHome.findViewById(R.id.store_back));
        assertTrue(SharedPrefs.getBoolean(fromHome, "key_store_back_to_home", false));

        NewStoreActivity other = open(1);
        TapOnScreen.tap(other.findViewById(R.id.store_back));
        assertFalse(SharedPrefs.getBoolean(other, "key_store_back_to_home", true));
    }
}
