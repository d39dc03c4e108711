package com.qihoo.mm.camera.ui.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
    }

    @Test
    public void benefitsPageRenewsTheSubscriptionAndCloses() {
        IntentLauncher.startVip(app);
        Activity page = Robolectric.buildActivity(VipActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.renew_subscribtion).performClick();
        Intent renew = shadowOf(app).getNextStartedActivity();
        assertEquals(VipSubscribeActivity.class.getName(), renew.getComponent().getClassName());
        assertTrue(renew.getBooleanExtra("if_renew", false));
        page.findViewById(R.id.vip_close).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void paidGoodsShowTheGuideOnceInTwoDaysAndItLeadsToSubscribing() {
        Goods goods = new Goods();
        goods.id = "7";
        goods.set_id = "2";
        goods.price = 0.99f;
        IntentLauncher.showVipGuideDialog(app, goods);
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(VipGuideDialogActivity.class.getName(), guide.getComponent().getClassName());
        IntentLauncher.showVipGuideDialog(app, goods);
        assertNull(shadowOf(app).getNextStartedActivity());

        Activity dialog = Robolectric.buildActivity(VipGuideDialogActivity.class, guide).setup().get();
        dialog.findViewById(R.id.vip_git_now).performClick();
        assertEquals(VipSubscribeActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());
    }
}
