package com.qihoo.adv.pushadv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import com.meldabex.adv.help.AdsTestSupport;
import com.meldabex.adv.help.AdvDataHelper;
import com.meldabex.adv.help.entity.AdvData;
import com.meldabex.adv.help.eventbus.AdvEvent;
import com.prirara.lib.cloudab.CloudRequester;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.cloud.CloudConfigManager;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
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

    /** The served cloud switch is the one the push gate reads; its clock is Robolectric's. */
    @Test
    @Config(instrumentedPackages = "com.qihoo.adv.pushadv")
    public void servedCloudSwitchLetsAPushRequestGoOut() {
        Application app = RuntimeEnvironment.getApplication();
        CloudConfigManager.init();
        CloudRequester.requestData();
        // no optimization card in its place
        SharedPrefs.putBoolean(app, "key_optimization_has_finish", false);
        Calendar noon = Calendar.getInstance();
        noon.set(2030, Calendar.MARCH, 4, 12, 0, 0);
        SystemClock.setCurrentTimeMillis(noon.getTimeInMillis());
        PushAdvManager.getInstance().startPushAdv();
        PushAdvManager.getInstance().destroy();
        assertTrue(SharedPrefs.getLong(app, "sp_push_adv_distance_last_request", 0L) >= noon.getTimeInMillis());
    }
}
