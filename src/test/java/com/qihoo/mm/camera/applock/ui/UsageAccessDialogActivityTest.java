package com.qihoo.mm.camera.applock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.eventbus.UsageAccessEvent;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class UsageAccessDialogActivityTest {
    private Application app;
    private final Results results = new Results();

    public static class Results {
        public final List<UsageAccessEvent> events = new ArrayList<>();

        public void onEvent(UsageAccessEvent event) {
            events.add(event);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        EventBus.getDefault().register(results);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(results);
    }

    private UsageAccessEvent askAndReturn() {
        android.content.pm.ResolveInfo settings = new android.content.pm.ResolveInfo();
        settings.activityInfo = new android.content.pm.ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccessSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(UsageAccessDialogActivity.createUsageAccessSettingsIntent(), settings);
        ActivityController<UsageAccessDialogActivity> controller = Robolectric.buildActivity(UsageAccessDialogActivity.class,
                UsageAccessDialogActivity.createIntent(app, R.string.usage_authorize, UsageAccessEvent.USAGE_TYPE_ACTIVITY_APPLOCK)).setup();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
        controller.pause().stop().restart().start();
        assertTrue(controller.get().isFinishing());
        assertEquals(1, results.events.size());
        return results.events.get(0);
    }

    @Test
    public void grantedAccessAnswersWithTheAskingScreen() {
        assertEquals(UsageAccessEvent.USAGE_TYPE_ACTIVITY_APPLOCK, askAndReturn());
    }

    @Test
    public void refusedAccessAnswersFailed() {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals(UsageAccessEvent.FAILED, askAndReturn());
    }

    @Test
    public void withoutTheSettingsScreenTheDeviceIsUnsupported() {
        UsageAccessDialogActivity activity = Robolectric.buildActivity(UsageAccessDialogActivity.class,
                UsageAccessDialogActivity.createIntent(app, R.string.usage_authorize, UsageAccessEvent.USAGE_TYPE_ACTIVITY_APPLOCK)).setup().get();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
