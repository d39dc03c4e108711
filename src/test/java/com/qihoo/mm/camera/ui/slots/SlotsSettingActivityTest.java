package com.qihoo.mm.camera.ui.slots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo.mm.camera.lockscreen.ui.ChargingSettingActivity;
import com.qihoo.mm.camera.ui.feedback.FeedbackActivity;
import com.qihoo.mm.camera.ui.feedback.FeedbackListActivity;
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

    /** Settings and feedback screens fill the shared title bar: their title, and back closes them. */
    @Test
    public void settingsAndFeedbackScreensShowTheirTitleBar() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        Class<?>[] screens = {SlotsSettingActivity.class, ChargingSettingActivity.class, FeedbackListActivity.class, FeedbackActivity.class};
        String[] titles = {"SETTINGS", "SETTINGS", "Feedback", "Feedback"};
        for (int i = 0; i < screens.length; i++) {
            Activity a = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            assertEquals(titles[i], ((TextView) a.findViewById(R.id.shared_title_text)).getText().toString());
            TapOnScreen.tap(a.findViewById(R.id.shared_title_back));
            assertTrue(screens[i].getSimpleName(), a.isFinishing());
        }
    }
}
