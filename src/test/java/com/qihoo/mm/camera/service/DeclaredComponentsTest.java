package com.qihoo.mm.camera.service;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.qihoo.mm.camera.rouse.RouseReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeclaredComponentsTest {
    @Test
    public void keepAliveComponentsAreDeclaredAndStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        pm.getServiceInfo(new ComponentName(app, KeepConnService.class), 0);
        pm.getServiceInfo(new ComponentName(app, S2Service.class), 0);
        pm.getReceiverInfo(new ComponentName(app, RouseReceiver.class), 0);
        Intent keep = new Intent(app, KeepConnService.class);
        assertNotNull(Robolectric.buildService(KeepConnService.class, keep).create().get().onBind(keep));
        Robolectric.buildService(S2Service.class, new Intent(app, S2Service.class)).create().startCommand(0, 1).destroy();
    }
}
