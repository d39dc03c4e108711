package com.qihoo.mm.camera.notify;

import android.content.Context;

import com.qihoo360.mobilesafe.share.SharedPrefs;

/**
 * The notification switches and the bookkeeping of opened notifications, over NotifyUtils' prefs.
 */
public class NotifyManager2 {

    public static boolean isNotifyEnabled() {
        return NotifyUtils.isNotifyEnabled();
    }

    /** The settings switch; CoreService then shows or removes the ongoing notification. */
    public static void setNotifyEnabled(Context context, boolean enabled) {
        NotifyUtils.setSettingsNotifySwitch(context, enabled);
        NotifyUtils.sendUpdateNotification(context);
    }

    public static boolean canShow(Context context) {
        return isNotifyEnabled();
    }

    /** Whether the ongoing notification is to be shown. */
    public static boolean isUpdateNeeded() {
        return isNotifyEnabled();
    }

    /** The process daemon flag. */
    public static void setEnabled(Context context, boolean enabled) {
        NotifyUtils.setProcessDaemon(context, enabled);
    }

    /** The app start time, which the live notification waits three days after. */
    public static void onHomeOpened(Context context) {
        SharedPrefs.putLong(context, "current_app_start_time", System.currentTimeMillis());
    }

    public static void onNotificationOpened(Context context) {
        onHomeOpened(context);
        NotifyUtils.sendRemoveFloatBroadcast(context);
    }

    public static void reportAction(String action) {
        NotifyUtils.reportNotifyAction(action);
    }

    public static void handleAction(String action) {
        reportAction(action);
    }

    /** Removes the slots notification that opened the slots screen. */
    public static void cancel(Context context) {
        NotifyCenter.getInstance().cancel(NotifyCenter.ID_SLOTS);
    }

    public static void setOpenedFromNewFunction(Context context, boolean opened) {
        NotifyUtils.setNewFunctionClickedHome(context, opened);
    }

    public static void setNewFunctionNotifyEnabled(Context context, boolean enabled) {
        SharedPrefs.putBoolean(context, "key_new_function_notify_enabled", enabled);
    }
}
