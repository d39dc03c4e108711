package com.qihoo.mm.camera.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.prirara.lib.cloudab.AppEnv;
import com.prirara.lib.cloudab.serivce.CloudMasterService;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigManagerTest {

    @Test
    public void initSetsUpTheCloudOnceAndRefreshStartsItsSync() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2 c3");
        CloudConfigManager.init();
        String uid = AppEnv.getUid();
        assertEquals("a1b2+c3", uid);
        CloudConfigManager.init();
        assertEquals(uid, AppEnv.getUid());

        shadowOf(app).clearStartedServices();
        CloudConfigManager.refresh();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CloudMasterService.class.getName(), started.getComponent().getClassName());
        // nothing synced yet: the caller's default is given
        assertEquals(7, CloudConfigManager.getIntConfig("store", "no_such_key", 7));
    }
}
