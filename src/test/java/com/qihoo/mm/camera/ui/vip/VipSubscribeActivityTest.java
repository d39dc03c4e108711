package com.qihoo.mm.camera.ui.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.ui.slots.SlotsPrefs;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VipSubscribeActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        server.ApiServer.start();
    }

    @Test
    public void billingIsUnavailableSoBuyingLeavesTheUserUnpaid() {
        VipSubscribeActivity activity = Robolectric.buildActivity(VipSubscribeActivity.class).setup().get();
        activity.findViewById(R.id.vip_one_month).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(VipUtil.isVip());
    }

    @Test
    public void coinsBuyLifelongVipOnlyWhenThereAreEnough() {
        int price = VipUtil.getGoldPrice();
        SlotsPrefs.setAvailableCoins(price - 1);
        VipSubscribeActivity activity = Robolectric.buildActivity(VipSubscribeActivity.class).setup().get();
        activity.findViewById(R.id.vip_full_life_gold).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("GoldNotEnoughDialog"));
        assertFalse(VipUtil.isVip());

        SlotsPrefs.setAvailableCoins(price);
        activity = Robolectric.buildActivity(VipSubscribeActivity.class).setup().get();
        activity.findViewById(R.id.vip_full_life_gold).performClick();
        assertTrue(VipUtil.isVip());
        assertEquals(0, SlotsPrefs.getAvailableCoins());
    }

    @Test
    public void theServedVipBannersShowWithTheirNames() throws InterruptedException {
        VipSubscribeActivity activity = Robolectric.buildActivity(VipSubscribeActivity.class).setup().get();
        android.widget.TextView name = activity.findViewById(R.id.banner_name);
        for (int i = 0; i < 500 && !"No ads".equals(name.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("No ads", name.getText().toString());
        assertEquals("Every screen without ads", ((android.widget.TextView) activity.findViewById(R.id.banner_des)).getText().toString());
        activity.finish();
    }

    /** A touch the page takes away (cancelled, not lifted) pauses the banners' turning only while it lasts. */
    @Test
    public void theBannersTurnOnAfterACancelledTouch() throws InterruptedException {
        VipSubscribeActivity activity = Robolectric.buildActivity(VipSubscribeActivity.class).setup().get();
        android.widget.TextView name = activity.findViewById(R.id.banner_name);
        for (int i = 0; i < 500 && !"No ads".equals(name.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View pager = activity.findViewById(R.id.vip_view_pager);
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pager.getWidth() / 2f, pager.getHeight() / 2f, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_CANCEL, pager.getWidth() / 2f, pager.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("All packs", name.getText().toString());
        activity.finish();
    }
}
