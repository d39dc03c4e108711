package com.qihoo.mm.camera.ui.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.ui.weather.TemperatureUtil;
import com.qihoo.mm.camera.widget.CheckBoxPreference;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherSettingActivityTest {
    @Test
    public void unitAndNoticeAreStoredAndTheCityRowOpensTheSearch() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        WeatherSettingActivity activity = Robolectric.buildActivity(WeatherSettingActivity.class).setup().get();
        activity.findViewById(R.id.ll_C).performClick();
        assertFalse(TemperatureUtil.isFahrenheit());
        activity.findViewById(R.id.ll_F).performClick();
        assertTrue(TemperatureUtil.isFahrenheit());

        boolean notice = SharedPrefs.getBoolean(app, "sp_key_notice", true);
        ((CheckBoxPreference) activity.findViewById(R.id.weather_notification)).switchView.performClick();
        assertEquals(!notice, SharedPrefs.getBoolean(app, "sp_key_notice", true));

        activity.findViewById(R.id.ll_location).performClick();
        assertEquals(WeatherSearchCityActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
