package com.qihoo.mm.camera.v5.appupdate.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.mm.camera.notify.NotifyCenter;
import com.qihoo.mm.camera.v5.UpdatedDialog;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateUtilTest {
    private Application app;

    @Before
    public void setUp() {
        UpdateServer.start();
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
    }

    private void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void manualCheckOpensTheUpdateDialogWithTheOffer() throws Exception {
        AppUpdateUtil.checkUpdate(app, AppUpdateUtil.NotifyType.CLICK, 0, 1);
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(UpdatedDialog.class.getName(), started[0].getComponent().getClassName());
        assertEquals(1, started[0].getIntExtra("UPDATE_TYPE", -1));
        assertEquals("6.0", started[0].getStringExtra("app_version"));
    }

    @Test
    public void backgroundCheckNotifiesOnlyOnceInItsInterval() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppUpdateUtil.checkUpdate(app, AppUpdateUtil.NotifyType.SCREEN_ON, 0, 0);
        await(() -> shadowOf(nm).getNotification(NotifyCenter.ID_UPDATE) != null
                && SharedPrefs.getInt(app, "app_update_notify_freq", 0) == 1);
        assertNotNull(shadowOf(nm).getNotification(NotifyCenter.ID_UPDATE));
        assertEquals(1, SharedPrefs.getInt(app, "app_update_notify_freq", 0));

        // the saved offer is used again within a day, but the one-day prompt interval holds it back
        NotifyCenter.getInstance().cancel(NotifyCenter.ID_UPDATE);
        AppUpdateUtil.checkUpdate(app, AppUpdateUtil.NotifyType.SCREEN_ON, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(NotifyCenter.ID_UPDATE));
    }
}
