package com.qihoo.mm.camera.ui.slots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SlotsActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
    }

    private ActivityController<SlotsActivity> start(int page) {
        IntentLauncher.startSlots(app, 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<SlotsActivity> controller = Robolectric.buildActivity(SlotsActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) controller.get().findViewById(R.id.slots_cards)).setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void checkInPaysTenCoinsAndTheCounterShowsThem() {
        SlotsActivity activity = start(1).get();
        int before = SlotsPrefs.getAvailableCoins();
        activity.findViewById(R.id.check_in).performClick();
        assertEquals(before + 10, SlotsPrefs.getAvailableCoins());
        assertEquals(1, SlotsPrefs.getLastCheckInCount());
        assertEquals(String.valueOf(before + 10), ((TextView) activity.findViewById(R.id.slots_coin_count)).getText().toString());
    }

    @Test
    public void slotMachineGivesTheFirstPlayBonusThenASpinCostsAPlayAndPaysTheMatchedPrize() {
        SlotsActivity activity = start(1).get();
        assertEquals(100, SlotsPrefs.getAvailableCoins());
        activity.findViewById(R.id.slots_start_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // with more than 8 plays left all three wheels stop on 5 or on 10
        int won = SlotsPrefs.getAvailableCoins() - 100;
        assertTrue("won " + won, won == 5 || won == 10);
        assertEquals(9, SlotsPrefs.getAvailablePlayTimes());
        assertEquals(String.valueOf(100 + won), ((TextView) activity.findViewById(R.id.slots_coin_count)).getText().toString());
    }

    @Test
    public void slotMachineLeftMidSpinSpinsAgainOnReturn() {
        SlotsActivity activity = start(1).get();
        ViewPager pages = (ViewPager) activity.findViewById(R.id.slots_cards);
        activity.findViewById(R.id.slots_start_btn).performClick();
        pages.setCurrentItem(2);
        // the spin ends while its page is hidden: its result is dropped, no play is used
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(10, SlotsPrefs.getAvailablePlayTimes());
        pages.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.slots_start_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(9, SlotsPrefs.getAvailablePlayTimes());
    }

    @Test
    public void videoPageTellsWhenNoVideoCanBeLoaded() {
        SlotsActivity activity = start(2).get();
        int before = SlotsPrefs.getAvailableCoins();
        activity.findViewById(R.id.watch_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.slots_video_loading), ShadowToast.getTextOfLatestToast());
        assertEquals(before, SlotsPrefs.getAvailableCoins());
    }

    @Test
    public void luckPanSpinCostsTenCoinsAndLandsOnAPrizeOrALoss() {
        SharedPrefs.putBoolean(app, "slots_first_play_give_coins", true);
        SlotsPrefs.setAvailableCoins(20);
        SlotsActivity activity = start(3).get();
        activity.findViewById(R.id.start).performClick();
        assertEquals(10, SlotsPrefs.getAvailableCoins());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof LuckResultDialog && result.isShowing());
        boolean onTheWheel = false;
        for (int value : app.getResources().getIntArray(R.array.slot_coin_value)) {
            onTheWheel |= SlotsPrefs.getAvailableCoins() == 10 + value;
        }
        assertTrue("coins " + SlotsPrefs.getAvailableCoins(), onTheWheel);
    }

    @Test
    public void luckPanLeftMidSpinSettlesItsResultOnce() {
        SharedPrefs.putBoolean(app, "slots_first_play_give_coins", true);
        SlotsPrefs.setAvailableCoins(20);
        ActivityController<SlotsActivity> controller = start(3);
        controller.get().findViewById(R.id.start).performClick();
        controller.pause().stop().destroy();
        // the wheel had not turned yet, so it stopped on its first slot
        assertEquals(10 + app.getResources().getIntArray(R.array.slot_coin_value)[0], SlotsPrefs.getAvailableCoins());
    }
}
