package com.qihoo.mm.camera.ui.slots;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.widget.CheckBoxPreference;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlotsSettingActivityTest {
    @Test
    public void switchTurnsTheFreePlaysReminderOff() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        SlotsSettingActivity activity = Robolectric.buildActivity(SlotsSettingActivity.class).setup().get();
        CheckBoxPreference pushSwitch = (CheckBoxPreference) activity.findViewById(R.id.slots_push_switch);
        assertTrue(pushSwitch.switchView.isChecked());
        pushSwitch.setChecked(false);
        assertFalse(SharedPrefs.getBoolean(app, "key_slots_notify_switch", true));
    }
}
