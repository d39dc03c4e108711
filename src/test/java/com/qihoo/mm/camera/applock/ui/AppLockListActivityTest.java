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

        AppLockListActivity activity = Robolectric.buildActivity(AppLockListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.clear_listview);
        for (int i = 0; i < 400 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getAdapter().getView(1, null, list).findViewById(R.id.root_layout).performClick();
        assertFalse(engine.isAppLocked("com.example.chat"));
        list.getAdapter().getView(1, null, list).findViewById(R.id.root_layout).performClick();
        assertTrue(engine.isAppLocked("com.example.chat"));
        assertTrue(activity.findViewById(R.id.tips) != null);
    }
}
