/*
 * Static helpers for the call reminder: the on/off decision, two process-wide flags that
 * CallDisplayHelper uses to order call events, duration and time formatting, and how the reminder
 * is shown. shouldShowCallReminder prefers the user's saved switch and falls back to
 * CallReminderPolicy with a cloud-configured value. showCallReminder picks a floating
 * CallReminderView when overlays are allowed, and otherwise starts CallReminderActivity with the
 * bean as an extra. The flags are plain statics with no synchronization.
 */
package com.qihoo.mm.camera.ui.calldisplay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.seltarix.lockscreen.util.OverlayPermission;
import com.qihoo.mm.camera.cloud.CloudConfigManager;
import com.qihoo.mm.camera.ui.CallReminderPolicy;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CallReminderUtil {

    // 使用此标记控制“通话悬浮窗口是否显示”的设置的改变
    private static final String IS_USER_CLICK_THE_CALL_REMINDS_SWITCH = "sp_is_user_click_the_call_reminds_switch";
    private static final String THE_CALL_REMINDS_SWITCH_STATUS = "sp_the_call_reminds_switch_status";

    private static long secondsPerMinute = 60;
    public static final int AD_CALL_PLACE_ID = 847;

    private static boolean reminderPending;
    /**
     * Set on a call-state change and cleared after the next call-log read, so the observer reacts
     * only to changes that follow a call.
     */
    private static boolean logPending;


    /**
     * Once the user has touched the switch, the saved status decides. Until then the policy gets
     * the cloud value, which falls back to 9999 when no config is present.
     */
    public static boolean shouldShowCallReminder() {
        Context context = AppContextHolder.getContext();
        int value = CloudConfigManager.getIntConfig("tag_call_reminds", "key_call_reminds_install_time", 9999);
        long firstInstallTime = SharedPrefs.getLong(context, "key_new_user_install_time", 0L);
        long result = Math.abs(System.currentTimeMillis() - firstInstallTime);

        if (isUserSwitchOn()) {
            return isSwitchStatusOn();
        } else {
            return CallReminderPolicy.isEnabled(context, value);
        }
    }

    /**
     * is user click the switch
     */
    public static boolean isUserSwitchOn() {
        return SharedPrefs.getBoolean(AppContextHolder.getContext(), IS_USER_CLICK_THE_CALL_REMINDS_SWITCH, false);
    }

    /**
     * user click the switch
     */
    public static void setUserSwitchOn(boolean userSwitchOn) {
        SharedPrefs.putBoolean(AppContextHolder.getContext(), IS_USER_CLICK_THE_CALL_REMINDS_SWITCH, userSwitchOn);
    }

    public static boolean isSwitchStatusOn() {
        return SharedPrefs.getBoolean(AppContextHolder.getContext(), THE_CALL_REMINDS_SWITCH_STATUS, false);
    }

    public static void setSwitchStatus(boolean switchStatus) {
        SharedPrefs.putBoolean(AppContextHolder.getContext(), THE_CALL_REMINDS_SWITCH_STATUS, switchStatus);
    }


    public static void setReminderPending(boolean pending) {
        reminderPending = pending;
    }

    /**
     * Splits seconds into hours, minutes and seconds. For example, 3725 gives sec = 3725 % 60 = 5;
     * duration becomes 62, min = 62 % 60 = 2, and hour = 62 / 60 = 1, so the result is 01:02:05.
     * Inputs under 60 go straight to seconds, so 45 gives 00:00:45.
     */
    public static String formatDuration(long duration) {
        int sec = 0;
        int min = 0;
        int hour = 0;
        if (duration >= secondsPerMinute) {
            sec = (int) (duration % secondsPerMinute);

            duration /= 60;

            if (duration >= secondsPerMinute) {
                min = (int) (duration % secondsPerMinute);
                hour = (int) (duration / 60);
            } else {
                min = (int) duration;
            }
        } else {
            sec = (int) duration;
            min = 0;
            hour = 0;
        }
        return formatHms(sec, min, hour);
    }

    public static String formatHms(int sec, int min, int hour) {
        return padTwoDigits(hour) + ":" + padTwoDigits(min) + ":" + padTwoDigits(sec);
    }

    public static String padTwoDigits(int num) {
        // Zero becomes "00", 1 to 9 get a leading zero, and 10 or more is printed as is, so 100
        // hours gives "100".
        return (num == 0 ? "00" : (num > 9 ? String.valueOf(num) : String.valueOf(0) + String.valueOf(num)));
    }

    public static String formatDate(Date date, String formater) {
        // Builds a new formatter on each call, so no formatter instance is shared across threads;
        // the default locale and time zone apply.
        return new SimpleDateFormat(formater).format(date);
    }

    public static boolean isLogPending() {
        return logPending;
    }

    public static void setLogPending(boolean logPending) {
        CallReminderUtil.logPending = logPending;
    }

    public static void showCallReminder(CallLogBean latestCall) {

        Context context = AppContextHolder.getContext();
        // Above API 18 the overlay permission is checked, and without it the activity is used
        // instead of a floating window. On API 18 and below, the floating view is used directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (!OverlayPermission.hasOverlayPermission(context)) {
                startReminderActivity(latestCall);

            } else {
                showReminderView(latestCall);

            }
        } else {
            showReminderView(latestCall);
        }

    }

    private static void showReminderView(CallLogBean latestCall) {
        if (null != latestCall) {
            Context context = AppContextHolder.getContext();
            CallReminderView callReminderView = new CallReminderView(context);
            callReminderView.setData(latestCall);
            callReminderView.initWindowParams();
        }
    }

    private static void startReminderActivity(CallLogBean latestCall) {


        Context context = AppContextHolder.getContext();
        Intent intent = new Intent(context, CallReminderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("call_record_data", latestCall);
        intent.putExtras(bundle);
        // Required because the activity is started from the application context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void dialNumber(Context context, String number) {
        // ACTION_DIAL puts the number into the dialer without placing the call; a null number
        // becomes "tel:null".
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));

        dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialIntent);
    }

    public static void openDialer(Context context) {
        Intent intent = new Intent();
        // CALL_BUTTON opens the user's dialer without a number.
        intent.setAction("android.intent.action.CALL_BUTTON");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
