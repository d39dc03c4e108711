package com.qihoo.mm.camera.applock.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo.mm.camera.service.CoreService;
import com.qihoo.security.library.applock.manager.AppLockManager;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLockListActivityTest {
    /** Taps the row where it stands on the screen. */
    private static void tap(android.view.View row) {
        TapOnScreen.tap(row);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void tappingALockedAppUnlocksItAndTappingAgainLocksIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.chat";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.chat";
        info.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.example.chat";
        ri.activityInfo.name = "com.example.chat.Main";
        ri.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.chat"), ri);
        AppLockManager engine = AppLockManager.getInstance(app);
        engine.lockApp("com.example.chat");
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), engine.getBinder());

        AppLockListActivity activity = Robolectric.buildActivity(AppLockListActivity.class).setup().visible().get();
        ListView list = (ListView) activity.findViewById(R.id.clear_listview);
        for (int i = 0; i < 400 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        tap(list.getChildAt(1));
        assertFalse(engine.isAppLocked("com.example.chat"));
        tap(list.getChildAt(1));
        assertTrue(engine.isAppLocked("com.example.chat"));
        // the title counts the one locked app, not the section row above it
        org.junit.Assert.assertEquals(app.getString(R.string.applock_screen_lock_title_apps, 1),
                ((android.widget.TextView) activity.findViewById(R.id.tips)).getText().toString());
    }
}
