package com.qihoo.mm.camera.ui.slots;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlotsActivityTest {
    @Test
    public void checkInPaysTenCoinsAndTheCounterShowsThem() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        IntentLauncher.startSlots(app, 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        SlotsActivity activity = Robolectric.buildActivity(SlotsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        int before = SlotsPrefs.getAvailableCoins();
        activity.findViewById(R.id.check_in).performClick();
        assertEquals(before + 10, SlotsPrefs.getAvailableCoins());
        assertEquals(1, SlotsPrefs.getLastCheckInCount());
        assertEquals(String.valueOf(before + 10), ((TextView) activity.findViewById(R.id.slots_coin_count)).getText().toString());
    }
}
