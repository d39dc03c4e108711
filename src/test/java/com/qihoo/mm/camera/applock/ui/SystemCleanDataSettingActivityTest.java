package com.qihoo.mm.camera.applock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.applock.instance.ApplockInstancePasswordActivity;
import com.qihoo.security.library.applock.settings.AppLockSettings;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SystemCleanDataSettingActivityTest {
    @Test
    public void clearingDataAsksForThePasscodeThenClearsOnConfirm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        AppLockSettings.savePasscode(app, "1234", AppLockSettings.TYPE_PIN);
        // the system's "manage space" opens the activity the application names, with no extras
        String manageSpace = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).manageSpaceActivityName;
        SystemCleanDataSettingActivity activity = Robolectric.buildActivity(SystemCleanDataSettingActivity.class,
                new Intent().setClassName(app, manageSpace)).setup().get();
        Intent passcode = shadowOf(app).getNextStartedActivity();
        assertEquals(ApplockInstancePasswordActivity.class.getName(), passcode.getComponent().getClassName());
        assertEquals(AppLockPasswordActivity.PasscodeType.CLEAR_DATA, passcode.getSerializableExtra("passcode_type"));
        assertTrue(activity.isFinishing());

        // the right passcode brings the confirmation, and confirming clears the app's data
        Robolectric.buildActivity(ApplockInstancePasswordActivity.class, passcode).setup().get().onPinComplete("1234");
        SystemCleanDataSettingActivity confirm = Robolectric.buildActivity(SystemCleanDataSettingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.btn_horizontal_right);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        ok.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ok.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
        assertTrue(confirm.isFinishing());

        SharedPrefs.putBoolean(app, "app_lock_system_clear_enabled", false);
        Robolectric.buildActivity(SystemCleanDataSettingActivity.class, new Intent(app, SystemCleanDataSettingActivity.class)).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
