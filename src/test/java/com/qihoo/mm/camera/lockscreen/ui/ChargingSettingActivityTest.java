package com.qihoo.mm.camera.lockscreen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.lockscreen.SmartLockConfig;
import com.qihoo.mm.camera.lockscreen.event.ChargingSwitchEvent;
import com.qihoo.mm.camera.widget.CheckBoxPreference;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.seltarix.lockscreen.util.SmartSwitches;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ChargingSettingActivityTest {
    private Application app;
    private final Events events = new Events();

    public static class Events {
        public final List<ChargingSwitchEvent> posted = new ArrayList<>();

        public void onEvent(ChargingSwitchEvent event) {
            posted.add(event);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        SmartLockConfig.init(app);
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void switchesTurnSmartLockOffAndOnBoostAndWallpaperOff() {
        assertTrue(SmartSwitches.isSmartLockEnabled());
        assertFalse(SmartSwitches.isSmartBoostEnabled());
        ChargingSettingActivity activity = Robolectric.buildActivity(ChargingSettingActivity.class).setup().get();
        ((CheckBoxPreference) activity.findViewById(R.id.smart_lock_switch)).setChecked(false);
        ((CheckBoxPreference) activity.findViewById(R.id.smart_boost_switch)).setChecked(true);
        ((CheckBoxPreference) activity.findViewById(R.id.wallpaper_switch)).setChecked(false);

        assertFalse(SmartSwitches.isSmartLockEnabled());
        assertTrue(SmartSwitches.isSmartBoostEnabled());
        assertFalse(SharedPrefs.getBoolean(app, "key_charging_wallpaper_switch", true));
        assertEquals(2, events.posted.size());
        assertFalse(events.posted.get(1).smartLockEnabled);
        assertTrue(events.posted.get(1).smartBoostEnabled);
    }
}
