package com.qihoo.mm.camera.v5.appupdate.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.notify.NotifyCenter;
import com.qihoo.mm.camera.v5.UpdateDownloadUIService;
import com.qihoo.mm.camera.v5.UpdatedDialog;
import com.qihoo.mm.camera.v5.appupdate.AppUpdateNetWorkHelper;
import com.qihoo.mm.camera.v5.appupdate.api.DownloadCallback;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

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
    @Config(shadows = ShadowMappedApkData.class)
    public void manualCheckOffersTheUpdateAndItsButtonDownloadsTheApk() throws Exception {
        // the app as installed is signed with the key the update service signs its packages with
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(UpdateServer.certificate())};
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
        // the served package is the app's own, signed like the installed app: it passes the md5 and signature check
        // and is offered for installing
        final Intent[] install = new Intent[1];
        await(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(install[0]);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(Uri.fromFile(ApkFileUtil.getApkFile("6.0")), install[0].getData());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }

    /** Downloads into the file as the update download does, until it ends one way or the other. */
    private void download(String url, File into) throws Exception {
        final boolean[] ended = new boolean[1];
        AppUpdateNetWorkHelper.getInstance.downloadFile(url, into, new DownloadCallback() {
            @Override
            public void onStart() {
                ended[0] = true;
            }

            @Override
            public void onError(int code, Throwable e) {
                ended[0] = true;
            }

            @Override
            public void onProgress(long current, long total) {
            }
        });
        await(() -> ended[0]);
    }

    @Test
    public void aResumedDownloadThatTheServerAnswersWholeHoldsThePackageOnce() throws Exception {
        String url = UpdateServer.start() + "apk/app_update_6.0.apk";
        File whole = new File(app.getFilesDir(), "whole.apk");
        File resumed = new File(app.getFilesDir(), "resumed.apk");
        download(url, whole);
        byte[] apk = Files.readAllBytes(whole.toPath());
        // a download cut short left the package's first bytes; this server sends the whole package again
        Files.write(resumed.toPath(), Arrays.copyOf(apk, 1000));
        download(url, resumed);
        assertArrayEquals(apk, Files.readAllBytes(resumed.toPath()));
    }

    /**
     * Robolectric maps no file into memory (the framework's mapped read builds an Android-only buffer), so the
     * package's signature check reads the bytes it digests from the file.
     */
    @Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
    public static class ShadowMappedApkData {
        @RealObject
        private Object real;

        @Implementation
        protected void feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") Object digester, long offset,
                int size) throws Exception {
            FileDescriptor fd = ReflectionHelpers.getField(real, "mFd");
            long start = ReflectionHelpers.<Long>getField(real, "mFilePosition") + offset;
            ByteBuffer data = ByteBuffer.allocate(size);
            FileChannel file = new FileInputStream(fd).getChannel();
            while (data.hasRemaining() && file.read(data, start + data.position()) > 0) {
            }
            data.flip();
            Method consume = Class.forName("android.util.apk.DataDigester").getMethod("consume", ByteBuffer.class);
            consume.setAccessible(true);
            consume.invoke(digester, data);
        }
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

    @Test
    public void anUpdateDownloadThatCannotStartLetsTheNextOneRun() {
        Intent broken = new Intent(app, UpdateDownloadUIService.class).putExtra("url", "{base}apk/app_update_6.0.apk")
                .putExtra("app_version", "6.0");
        Robolectric.buildService(UpdateDownloadUIService.class, broken).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppContextHolder.isDownloading());
    }
}
