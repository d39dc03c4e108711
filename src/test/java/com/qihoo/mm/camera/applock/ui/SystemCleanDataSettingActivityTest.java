package com.qihoo.mm.camera.applock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qihoo.mm.camera.applock.instance.ApplockInstancePasswordActivity;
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
    public void clearingDataAsksForThePasscodeUnlessTheUserTurnedThatOff() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        SystemCleanDataSettingActivity activity = Robolectric.buildActivity(SystemCleanDataSettingActivity.class,
                new Intent(app, SystemCleanDataSettingActivity.class)).setup().get();
        Intent passcode = shadowOf(app).getNextStartedActivity();
        assertEquals(ApplockInstancePasswordActivity.class.getName(), passcode.getComponent().getClassName());
        assertEquals(AppLockPasswordActivity.PasscodeType.CLEAR_DATA, passcode.getSerializableExtra("passcode_type"));
        assertTrue(activity.isFinishing());

        SharedPrefs.putBoolean(app, "app_lock_system_clear_enabled", false);
        Robolectric.buildActivity(SystemCleanDataSettingActivity.class, new Intent(app, SystemCleanDataSettingActivity.class)).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
