package com.meldabex.adv.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meldabex.adv.help.entity.AdvData;
import com.meldabex.adv.help.eventbus.AdvEvent;
import com.prirara.module.sdk.data.config.ConfigHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import server.AdConfigServer;

@RunWith(RobolectricTestRunner.class)
public class AdvDataHelperTest {
    private final CountDownLatch ready = new CountDownLatch(1);
    private volatile int readyMid;

    public void onEvent(AdvEvent event) {
        readyMid = event.getMid();
        ready.countDown();
    }

    @Before
    public void setUp() {
        AdsTestSupport.start(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void requestedGroupIsAnnouncedAndItsAdsRead() throws Exception {
        AdvDataHelper.getInstance().beginRequestAdvGroup(1054);
        assertTrue(ready.await(10, TimeUnit.SECONDS));
        assertEquals(1054, readyMid);

        List<AdvData> ads = AdvDataHelper.getInstance().getAdvData(RuntimeEnvironment.getApplication(), 1054);
        assertEquals(1, ads.size());
        AdvData ad = ads.get(0);
        assertEquals("boost-1", ad.adid);
        assertEquals("Photo Booth Pro", ad.title);
        assertEquals(4.5f, ad.starLevel, 0f);
        assertEquals(2, ad.sid);
    }

    @Test
    public void groupWhoseNetworkSourceFillsNothingIsAnnouncedWhenItsWaitEnds() throws Exception {
        new ConfigHandler().handle("{\"timeouts\":{\"1056\":3}}");
        AdvDataHelper.getInstance().beginRequestAdvGroup(1056);
        Thread.sleep(1500);
        assertEquals(1, ready.getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ready.await(1, TimeUnit.SECONDS));
        assertTrue(AdvDataHelper.getInstance().getAdvData(RuntimeEnvironment.getApplication(), 1056).isEmpty());
    }

    @Test
    public void shownAdIsReportedOnce() throws Exception {
        AdvData ad = new AdvData();
        ad.mid = 1054;
        ad.adid = "boost-1";
        int before = AdConfigServer.REPORTS.size();
        AdvReportHelper.reportAdvShow(RuntimeEnvironment.getApplication(), ad);
        AdvReportHelper.reportAdvShow(RuntimeEnvironment.getApplication(), ad);
        long end = System.currentTimeMillis() + 10000;
        while (AdConfigServer.REPORTS.size() == before && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        assertEquals(before + 1, AdConfigServer.REPORTS.size());
        assertTrue(AdConfigServer.REPORTS.get(before).contains("\"Show\""));
    }
}
