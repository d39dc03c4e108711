package com.qihoo.mm.camera.api.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.qihoo.mm.camera.bean.OutsideConfig;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class OutsideConfigTest {
    private OutsideConfig config;

    @Before
    public void setUp() {
        ApiServer.start();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void campaignConfigIsFetchedKeptAndReadBack() throws Exception {
        OutsideConfigApi.fetchOutsideConfig();
        for (int i = 0; i < 1500 && OutsideRequestCache.getCacheKey() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        OutsideConfigManager.getInstance().fetchConfig(new OutsideConfigManager.ConfigCallback() {
            @Override
            public void onConfig(OutsideConfig c) {
                config = c;
            }
        });
        for (int i = 0; i < 1500 && config == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("act_summer", config.id);
        assertTrue(OutsideConfigManager.isActive(config));
        config.endtime = System.currentTimeMillis() / 1000 - 1;
        assertFalse(OutsideConfigManager.isActive(config));
    }

    @Test
    public void requestsAreLimitedToFiveADayThreeHoursApart() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(OutsideRequestCache.shouldRequest(context));
        // the next one within three hours is refused
        assertFalse(OutsideRequestCache.shouldRequest(context));
        long fourHoursAgo = System.currentTimeMillis() - 4 * 3600 * 1000L;
        context.getSharedPreferences("out_side_request_cache", Context.MODE_PRIVATE).edit()
                .putLong("last_request_time", fourHoursAgo).putInt("request_count", 4).commit();
        boolean sameDay = android.text.format.DateUtils.isToday(fourHoursAgo);
        // a fifth one later the same day is allowed (a new day starts the count again)
        assertTrue(OutsideRequestCache.shouldRequest(context));
        if (sameDay) {
            context.getSharedPreferences("out_side_request_cache", Context.MODE_PRIVATE).edit()
                    .putLong("last_request_time", fourHoursAgo).commit();
            // the count has reached five
            assertFalse(OutsideRequestCache.shouldRequest(context));
        }
    }
}
