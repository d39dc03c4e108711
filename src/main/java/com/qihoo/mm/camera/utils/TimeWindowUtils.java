package com.qihoo.mm.camera.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The once-a-day windows: two times lie in one window when they fall on the same local day.
 */
public class TimeWindowUtils {
    public static boolean isSameDay(long a, long b) {
        return TimeFormatUtils.isSameDay(a, b);
    }

    public static boolean isWithinWindow(long a, long b) {
        return isSameDay(a, b);
    }

    /** The day as the lock screen shows it, e.g. "Tue, Dec 16". */
    public static String formatDay(long millis) {
        return new SimpleDateFormat("EEE, MMM d", Locale.getDefault()).format(new Date(millis));
    }

    /** When the lock screen wallpaper is due for a new picture: the day after the last one came. */
    public static long getWallpaperRefreshTime() {
        java.util.Calendar next = java.util.Calendar.getInstance();
        next.setTimeInMillis(com.qihoo360.mobilesafe.share.SharedPrefs.getLong(
                com.qihoo360.mobilesafe.util.AppContextHolder.getContext(), "last_wallpaper_from_update", 0L));
        next.set(java.util.Calendar.HOUR_OF_DAY, 0);
        next.set(java.util.Calendar.MINUTE, 0);
        next.set(java.util.Calendar.SECOND, 0);
        next.set(java.util.Calendar.MILLISECOND, 0);
        next.add(java.util.Calendar.DAY_OF_MONTH, 1);
        return next.getTimeInMillis();
    }
}
