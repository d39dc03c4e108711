package com.prirara.lib.cloudab.serivce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prirara.lib.cloudab.AppEnv;
import com.prirara.lib.cloudab.CloudConfig;
import com.prirara.lib.cloudab.CloudPrefs;
import com.prirara.lib.cloudab.CloudUiUpdater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AdConfigServer;

@RunWith(RobolectricTestRunner.class)
public class CloudMasterServiceTest {
    @Before
    public void setUp() {
        AdConfigServer.start();
        AppEnv.init(new CloudConfig.Builder(RuntimeEnvironment.getApplication(), "uid-1").setChannel("test")
                .setServerUrl("https://pks.cloudab.example").build());
    }

    private void runMaster() {
        CloudMasterService service = Robolectric.buildService(CloudMasterService.class).create().get();
        service.onHandleIntent(new Intent());
    }

    @Test
    public void fetchedCloudValuesReachTheApp() {
        assertEquals(0, CloudUiUpdater.getInt("push_adv", "key_push_adv_enable", 0));
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        runMaster();
        assertEquals(1, CloudUiUpdater.getInt("push_adv", "key_push_adv_enable", 0));
        assertEquals(7, CloudUiUpdater.getInt("push_adv", "missing", 7));
        // The fetch hands on to the UI process's reload.
        assertEquals(CloudUIService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void noSecondRequestWithinTheInterval() {
        runMaster();
        long first = CloudPrefs.getLong("last_request_time");
        runMaster();
        assertEquals(first, CloudPrefs.getLong("last_request_time"));
    }
}
