package com.qihoo.mm.camera.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;

import com.qihoo.mm.camera.AppEnterActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo.mm.camera.filterdata.CameraPicQuality;
import com.qihoo.mm.camera.notify.NotifyUtils;
import com.qihoo.mm.camera.ui.feedback.FeedbackListActivity;
import com.qihoo.mm.camera.ui.vip.VipSubscribeActivity;
import com.qihoo.mm.camera.widget.CheckBoxPreference;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
    }

    private CheckBoxPreference pref(SettingsActivity activity, int id) {
        return (CheckBoxPreference) activity.findViewById(id);
    }

    @Test
    public void switchesAreStoredAndReadBack() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(pref(activity, R.id.checkbox_sound).switchView.isChecked());
        pref(activity, R.id.checkbox_sound).switchView.performClick();
        pref(activity, R.id.checkbox_mark).switchView.performClick();
        pref(activity, R.id.notify_switch).switchView.performClick();
        activity.findViewById(R.id.pic_quality_low).performClick();
        assertTrue(SharedPrefs.getBoolean(app, "key_settings_shutter_sound_switch", false));
        assertFalse(SharedPrefs.getBoolean(app, "key_settings_mark_switch", true));
        assertTrue(NotifyUtils.isNotifyEnabled());
        assertEquals(CameraPicQuality.LOW, SharedPrefs.getPicQuality(app));

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(pref(again, R.id.checkbox_sound).switchView.isChecked());
        assertFalse(pref(again, R.id.checkbox_mark).switchView.isChecked());
        assertTrue(pref(again, R.id.notify_switch).switchView.isChecked());
    }

    @Test
    public void weatherNoticeFlipsAndLinksOpenTheirScreens() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        pref(activity, R.id.weather_notification).switchView.performClick();
        assertFalse(SharedPrefs.getBoolean(app, "sp_key_notice", true));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(R.id.checkbox_feedback).performClick();
        assertEquals(FeedbackListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(R.id.checkbox_about).performClick();
        assertEquals(AboutUsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the premium entry offers the subscription to a user who hasn't paid
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(R.id.premium_enter).performClick();
        assertEquals(VipSubscribeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startPageSetToTheCameraOpensTheAppOnTheCamera() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TapOnScreen.tap(activity.findViewById(R.id.switch_homepage));
        assertEquals(app.getString(R.string.camera), ((TextView) activity.findViewById(R.id.switch_homepage)).getText().toString());
        Robolectric.buildActivity(AppEnterActivity.class).setup();
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("extra_from", -1));
    }
}
