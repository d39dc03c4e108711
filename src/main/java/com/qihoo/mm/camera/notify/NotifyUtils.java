/*
 * Static helpers for the notification code: SharedPrefs-backed counters, timestamps and switches,
 * a reflective check of the post-notification app-op, stat reporting keyed by notification action,
 * and intents to CoreService or a broadcast. The daily show counter works together with the stored
 * show time. updateShowCount resets or increments key_every_notify_show_count based on
 * key_every_notify_show_time, isNotifyCountBelowLimit caps the count, and isNotifyIntervalPassed
 * spaces shows two hours apart. Notifications count as enabled when the user's settings switch is
 * on, or when a cloud flag is set, and the cloud flag counts only until the user has changed the
 * switch.
 */
package com.qihoo.mm.camera.notify;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.qihoo.mm.camera.app.DaemonMain;
import com.qihoo.mm.camera.cloud.CloudConfigManager;
import com.qihoo.mm.camera.service.CoreService;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.utils.DateUtils2;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.lang.reflect.Method;

public class NotifyUtils {

    public static void updateShowCount(Context context) {
        // 86400000 ms is one day. If a day has passed since the stored show time, the count
        // restarts at 1; otherwise it is the stored count plus 1. Because this reads the stored
        // time, calling setNotifyShowTime with the current time first would make it compare
        // against that new time instead of the previous show.
        boolean isNewDay = DateUtils2.hasElapsed(getNotifyShowTime(context), 86400000L);
        if (isNewDay) {
            SharedPrefs.putInt(context, "key_every_notify_show_count", 1);
        } else {
            SharedPrefs.putInt(context, "key_every_notify_show_count", getEveryNotifyShowCount(context) + 1);
        }
    }

    public static void setNotifyShowTime(Context context, long timeMills) {
        SharedPrefs.putLong(context, "key_every_notify_show_time", timeMills);
    }

    public static void setProcessDaemon(Context context, boolean enable) {
        applyProcessDaemon(context, enable, true);
    }

    public static void applyProcessDaemon(Context context, boolean enable, boolean tells) {
        // The pref and DaemonMain's stopped flag are both set from the same enable value.
        SharedPrefs.putBoolean(context, "sp_key_process_is_daemon", enable);
        DaemonMain.updateStoppedFlag(enable);
    }

    public static void reportNotifyAction(String notifyAction) {
        // 按通知动作上报统计
        switch (notifyAction) {
            case "com.qihoo.mm.camera.notify.LONG_NO_START":
                StatsReporter.report(24002);
                break;
            case "com.qihoo.mm.camera.notify.HOME_UPDATE":
                StatsReporter.report(24004);
                break;
            case "com.qihoo.mm.camera.notify.NEW_FUNCTION":
                StatsReporter.report(24006);
                break;
            case "com.qihoo.mm.camera.notify.WEEKEND":
                StatsReporter.report(24010);
                break;
            case "com.qihoo.mm.camera.notify.NEW_PHOTIOS":
                StatsReporter.report(24012);
                break;
            case "com.qihoo.mm.camera.notify.NO_NEW_PHOTIOS":
                StatsReporter.report(24014);
                break;
            case "com.qihoo.mm.camera.notify.SLOTS_PLAY":
                StatsReporter.report(24028);
                break;
            case "com.qihoo.mm.camera.notify.CAMERA_LOGO":
                StatsReporter.report(13008);
                break;
            case "com.qihoo.mm.camera.notify.CAMERA_MAIN":
                StatsReporter.report(13009);
                break;
            case "com.qihoo.mm.camera.notify.CAMERA_GALLERY":
                StatsReporter.report(13010);
                break;
            default:
                break;
        }
    }

    public static boolean isLollipopOrLater() {
        // KITKAT_WATCH is API 20, so this is true from API 21 (Lollipop) upward.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH;
    }

    public static boolean isInHourRange(long timeMills, int st, int ed) {
        Time time = new Time();
        time.set(timeMills);
        // True only when timeMills falls on today and its hour lies in [st, ed). With st 18 and ed
        // 22, 21:59 passes and 22:00 does not. Time() uses the default time zone.
        return DateUtils.isToday(timeMills) && time.hour >= st && time.hour < ed;
    }

    public static Long getNotifyShowTime(Context context) {
        // Returns a boxed Long, which is 0 when no time was ever stored.
        return SharedPrefs.getLong(context, "key_every_notify_show_time", 0L);
    }

    public static void setNewFunctionClickedHome(Context context, boolean clicked) {
        SharedPrefs.putBoolean(context, "key_new_function_click_to_home", clicked);
    }

    public static boolean isNotifyEnabled() {
        // The settings switch alone is enough; otherwise the cloud flag
        // key_main_notify_switch_open must equal 1, and it counts only while the user has never
        // changed the switch.
        return isSettingsNotifyOn() || (!hasUserChangedSmartlock() && CloudConfigManager.getIntConfig("tag_notify", "key_main_notify_switch_open", 0) == 1);
    }

    public static void setNewFunctionAnimationShow(Context context, boolean value) {
        SharedPrefs.putBoolean(context, "key_new_function_animation_show", value);
    }

    public static boolean hasUserChangedSmartlock() {
        return SharedPrefs.getBoolean(AppContextHolder.getContext(), "key_has_user_changed_smartlock_status", false);
    }

    public static boolean isNotifyIntervalPassed(Context context) {
        // 7200000 ms is two hours since the last stored show time.
        return DateUtils2.hasElapsed(getNotifyShowTime(context), 7200000L);
    }

    public static void setSettingsNotifySwitch(Context context, boolean isOpen) {
        SharedPrefs.putBoolean(context, "key_settings_notify_switch", isOpen);
        // This also marks the switch as changed by the user, so from then on isNotifyEnabled
        // ignores the cloud flag; nothing in this class clears that mark.
        SharedPrefs.putBoolean(context, "key_has_user_changed_smartlock_status", true);
    }

    public static boolean isSettingsNotifyOn() {
        return SharedPrefs.getBoolean(AppContextHolder.getContext(), "key_settings_notify_switch", false);
    }

    public static boolean isNotifyCountBelowLimit(Context context) {
        // The limit is inclusive: counts 0 to 3 pass, and 4 or more fail.
        return getEveryNotifyShowCount(context) <= 3;
    }

    public static int getEveryNotifyShowCount(Context context) {
        return SharedPrefs.getInt(context, "key_every_notify_show_count", 0);
    }

    public static void sendRemoveFloatBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.qihoo.mm.camera.notify.remove.float");
        // An implicit broadcast with no extras, delivered to any receiver registered for this
        // action.
        context.sendBroadcast(intent);
    }

    public static boolean isMainLogoClickExpired(Context context) {
        // Passes when one day (86400000 ms) has gone by since the last main-logo click; a click
        // time that was never stored reads as 0.
        boolean clickExpired = DateUtils2.hasElapsed(SharedPrefs.getLong(context, "key_main_logo_last_click", 0L), 86400000L);
        return clickExpired;
    }

    public static boolean isPostNotificationAllowed(Context context) {
        // "appops" is the value of Context.APP_OPS_SERVICE.
        AppOpsManager ops = (AppOpsManager) context.getSystemService("appops");
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = applicationInfo.uid;
        boolean allowed = false;
        // Any reflection failure (a missing field or method, an access or invocation error, or a
        // bad cast) lands in the catch and leaves allowed false.
        try {
            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            // OP_POST_NOTIFICATION is a static field, so Field.get ignores the Integer.class
            // argument passed here.
            Integer val = (Integer) appOpsClass.getDeclaredField("OP_POST_NOTIFICATION").get(Integer.class);
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            // checkOpNoThrow is called with the op code, this app's uid and its package name, and
            // returns the op's mode.
            int mode = ((Integer) checkOpNoThrowMethod.invoke(ops, new Object[]{val, Integer.valueOf(uid), pkg})).intValue();
            // Any other mode counts as not allowed.
            allowed = (mode == AppOpsManager.MODE_ALLOWED);
        } catch (Exception ignored) {
            // ignored
        }
        return allowed;
    }

    public static void updateMainNotifyAlive(Context context) {
        // Evaluation short-circuits: the app-op check runs first, and the stored alive flag is
        // read only if both earlier conditions hold.
        boolean isAlive = isPostNotificationAllowed(context) &&
                NotifyUtils.isNotifyEnabled() &&
                SharedPrefs.getBoolean(context, "key_main_notify_is_alive", false);
        // When all three conditions hold, stat 13007 is reported; otherwise the alive flag is
        // stored as false and stays false until other code sets it.
        if (isAlive) {
            StatsReporter.report(13007);
        } else {
            SharedPrefs.putBoolean(context, "key_main_notify_is_alive", false);
        }
    }
    public static void sendUpdateNotification(Context context) {
        Intent intent = new Intent(context,CoreService.class);
        intent.setAction("pola.cam.video.android.action.update.notification");
        context.startService(intent);
    }
}
