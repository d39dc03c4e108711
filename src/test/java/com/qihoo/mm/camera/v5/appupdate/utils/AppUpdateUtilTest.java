package com.qihoo.mm.camera.v5.appupdate.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.notify.NotifyCenter;
import com.qihoo.mm.camera.v5.UpdateDownloadUIService;
import com.qihoo.mm.camera.v5.UpdatedDialog;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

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
    public void manualCheckOffersTheUpdateAndItsButtonDownloadsTheApk() throws Exception {
        AppUpdateUtil.checkUpdate(app, AppUpdateUtil.NotifyType.CLICK, 0, 1);
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(UpdatedDialog.class.getName(), started[0].getComponent().getClassName());
        assertEquals(1, started[0].getIntExtra("UPDATE_TYPE", -1));
        assertEquals("6.0", started[0].getStringExtra("app_version"));

        UpdatedDialog dialog = Robolectric.buildActivity(UpdatedDialog.class, started[0]).setup().get();
        shadowOf(app).clearStartedServices();
        // the ripple button takes its click from a touch, once the press animation ends
        long t = SystemClock.uptimeMillis();
        View update = dialog.findViewById(R.id.btn_horizontal_left);
        update.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        update.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dialog.isFinishing());
        Intent download = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UpdateDownloadUIService.class, download).create().startCommand(0, 1);
        File apk = ApkFileUtil.getApkFile("6.0");
        await(() -> !AppContextHolder.isDownloading() && apk.length() > 0);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/update/app_update_6.0.apk").toPath()), Files.readAllBytes(apk.toPath()));
        // the stand-in APK is not signed like the app, so it is not offered for installing
        assertNull(shadowOf(app).getNextStartedActivity());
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
