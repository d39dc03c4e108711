/*
 * Static accessors persist the slots game state in app-wide shared preferences: coins, remaining
 * plays, the check-in flag and count, and the save/share count. Each call reads the app context
 * from AppContextHolder. Writing the play count also posts an EventUpdateHome on the default
 * EventBus so home-screen subscribers can refresh. resetSlotsState restores plays and first-use
 * flags in one pass.
 */
package com.qihoo.mm.camera.ui.slots;

import android.content.Context;

import com.qihoo.mm.camera.eventbus.EventUpdateHome;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import de.greenrobot.event.EventBus;

public final class SlotsPrefs {

    private static final String KEY_AVAILABLE_COINS = "slots_available_coins_count";
    private static final String KEY_PLAY_TIMES = "slots_available_play_times";
    private static final String KEY_FIRST_PLAY_GIVE_COINS = "slots_first_play_give_coins";
    private static final String KEY_LAST_CHECK_IN_TIME = "slots_last_check_in_time";
    /**
     * KEY_LAST_CHECK_IN_TIME holds the boolean behind isCheckedInToday and setCheckedInToday, not
     * a timestamp.
     */
    private static final String KEY_LAST_CHECK_IN_COUNT = "slots_last_check_in_count";

    // 获得可使用的金币数量
    public static int getAvailableCoins() {
        // Returns 0 until a count has been stored.
        return SharedPrefs.getInt(AppContextHolder.getContext(), KEY_AVAILABLE_COINS, 0);
    }

    // 设置可使用的金币数量
    public static void setAvailableCoins(int count) {
        SharedPrefs.putInt(AppContextHolder.getContext(),
                KEY_AVAILABLE_COINS, count);
    }

    public static int getAvailablePlayTimes() {
        // Defaults to 10 plays when nothing is stored, the same value resetSlotsState writes back.
        return SharedPrefs.getInt(AppContextHolder.getContext(), KEY_PLAY_TIMES, 10);
    }

    public static void setAvailablePlayTimes(int times) {
        // Negative counts are clamped, so a decrement from 0 (setAvailablePlayTimes(-1)) stores 0
        // rather than -1.
        if (times < 0) {
            times = 0;
        }
        SharedPrefs.putInt(AppContextHolder.getContext(), KEY_PLAY_TIMES, times);
        // Posted after every write, including the one from resetSlotsState, with the code 3 passed
        // to EventUpdateHome.create.
        EventBus.getDefault().post(EventUpdateHome.create(3));
    }

    public static void resetSlotsState() {
        // Goes through the setter rather than SharedPrefs directly, so the home-update event is
        // posted as part of the reset.
        setAvailablePlayTimes(10);
        Context context = AppContextHolder.getContext();
        SharedPrefs.putBoolean(context, "first_use_slots_function", true);
        SharedPrefs.putBoolean(context, "main_home_show_light_anim", false);
        SharedPrefs.putBoolean(context, "key_slots_new_tag", true);
        SharedPrefs.putBoolean(AppContextHolder.getContext(), KEY_FIRST_PLAY_GIVE_COINS, false);
        setCheckedInToday(false);
    }

    public static void setCheckedInToday(boolean checkedIn) {
        SharedPrefs.putBoolean(AppContextHolder.getContext(), KEY_LAST_CHECK_IN_TIME, checkedIn);
    }

    public static boolean isCheckedInToday() {
        return SharedPrefs.getBoolean(AppContextHolder.getContext(), KEY_LAST_CHECK_IN_TIME, false);
    }

    public static void setLastCheckInCount(int count) {
        SharedPrefs.putInt(AppContextHolder.getContext(), KEY_LAST_CHECK_IN_COUNT, count);
    }

    public static int getLastCheckInCount() {
        return SharedPrefs.getInt(AppContextHolder.getContext(), KEY_LAST_CHECK_IN_COUNT, 0);
    }

    /** How many pictures were saved or shared, counted toward the VIP tip. */
    public static int getSaveCount() {
        // Stored under a literal key with no constant, so setSaveCount must use exactly the same
        // string.
        return SharedPrefs.getInt(AppContextHolder.getContext(), "key_save_share_count", 0);
    }

    public static void setSaveCount(int count) {
        SharedPrefs.putInt(AppContextHolder.getContext(), "key_save_share_count", count);
    }

    /** The hour today's plays last until, shown on the slots notification: midnight. */
    public static int getDefaultSlotsTime() {
        return 24;
    }
}
