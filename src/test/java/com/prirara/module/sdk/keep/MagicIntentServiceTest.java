package com.prirara.module.sdk.keep;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.prirara.module.sdk.data.source.AdSourceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MagicIntentServiceTest {
    @Test
    public void pushedConfigSetsPlacementTimeouts() {
        MagicIntentService service = Robolectric.buildService(MagicIntentService.class).create().get();
        service.onHandleIntent(new Intent(MagicIntentService.ACTION_CONFIG)
                .putExtra(MagicIntentService.EXTRA_DATA, "{\"timeouts\":{\"777\":4},\"blocked\":[778]}"));
        assertEquals(4, AdSourceConfig.getInstance().getTimeout(777));
        assertEquals(true, AdSourceConfig.getInstance().isBlocked(null, 778));
        // A config that is not json leaves the settings as they were.
        service.onHandleIntent(new Intent(MagicIntentService.ACTION_CONFIG).putExtra(MagicIntentService.EXTRA_DATA, "oops"));
        assertEquals(4, AdSourceConfig.getInstance().getTimeout(777));
    }
}
