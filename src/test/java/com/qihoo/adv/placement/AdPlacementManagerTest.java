package com.qihoo.adv.placement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldabex.adv.help.AdsTestSupport;
import com.meldabex.adv.help.AdvDataHelper;
import com.meldabex.adv.help.eventbus.AdvEvent;
import com.qihoo.mm.camera.ui.edit.event.SaveImageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class AdPlacementManagerTest {
    private final CountDownLatch ready = new CountDownLatch(1);

    public void onEvent(AdvEvent event) {
        if (event.getMid() == 348) {
            ready.countDown();
        }
    }

    @Test
    public void editSaveReadiesTheResultPagesAds() throws Exception {
        AdsTestSupport.start(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
        try {
            AdPlacementManager.preload(SaveImageType.Edit_SaveBtn);
            assertTrue(ready.await(10, TimeUnit.SECONDS));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals("Collage Studio", AdvDataHelper.getInstance().getAdvData(RuntimeEnvironment.getApplication(), 348).get(0).title);
    }
}
