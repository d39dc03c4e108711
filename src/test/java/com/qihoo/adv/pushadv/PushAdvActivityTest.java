package com.qihoo.adv.pushadv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.meldabex.adv.help.AdsTestSupport;
import com.meldabex.adv.help.AdvDataHelper;
import com.meldabex.adv.help.entity.AdvData;
import com.meldabex.adv.help.eventbus.AdvEvent;
import com.qihoo.mm.camera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class PushAdvActivityTest {
    private final CountDownLatch ready = new CountDownLatch(1);

    public void onEvent(AdvEvent event) {
        if (event.getMid() == 521) {
            ready.countDown();
        }
    }

    @Before
    public void setUp() {
        AdsTestSupport.start(RuntimeEnvironment.getApplication());
    }

    private PushAdvActivity launch() {
        Intent intent = PushAdvActivity.createIntent(RuntimeEnvironment.getApplication(), 0);
        return Robolectric.buildActivity(PushAdvActivity.class, intent).setup().get();
    }

    @Test
    public void heldAdIsShownAndATapOutsideCloses() {
        AdvData ad = new AdvData();
        ad.sid = 2;
        ad.mid = 351;
        ad.adid = "push-1";
        ad.title = "Sticker Maker";
        PushAdvManager.getInstance().setAdvData(ad);
        PushAdvActivity activity = launch();
        assertEquals("Sticker Maker", ((TextView) activity.findViewById(R.id.ads_title)).getText().toString());
        activity.findViewById(R.id.layout).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void readyDialogAdOpensThePushScreen() throws Exception {
        EventBus.getDefault().register(this);
        AdvDataHelper.getInstance().beginRequestAdvGroup(521);
        assertTrue(ready.await(10, TimeUnit.SECONDS));
        EventBus.getDefault().unregister(this);

        PushAdvManager.getInstance().requestAdv(1, 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PushAdvActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("push_adv_type", 0));
        assertEquals("Sticker Maker", PushAdvManager.getInstance().getAdvData().title);
    }

    @Test
    public void nothingHeldClosesAtOnce() {
        PushAdvManager.getInstance().destroy();
        assertTrue(launch().isFinishing());
    }
}
