package com.qihoo.adv.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.meldabex.adv.help.AdsTestSupport;
import com.meldabex.adv.help.eventbus.AdvEvent;
import com.prirara.module.ads.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class BannerAdvHolderTest {
    private final CountDownLatch ready = new CountDownLatch(1);

    public void onEvent(AdvEvent event) {
        if (event.getMid() == 1054) {
            ready.countDown();
        }
    }

    @Test
    public void bannerShowsWhatTheEarlierShowFetched() throws Exception {
        AdsTestSupport.start(RuntimeEnvironment.getApplication());
        FrameLayout adView = new FrameLayout(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
        try {
            // Nothing cached yet: no banner, but the group is asked for.
            assertFalse(new BannerAdvHolder(1054, adView).load());
            assertTrue(ready.await(10, TimeUnit.SECONDS));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertTrue(new BannerAdvHolder(1054, adView).load());
        assertEquals("Photo Booth Pro", ((TextView) adView.findViewById(R.id.ads_title)).getText().toString());
    }
}
