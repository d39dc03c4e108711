/*
 * Time helpers based on the device clock, plus a step that records how many whole days have passed
 * since install. computeUserInstallDays first lets TimeSync store the server time. It then reads
 * that time and the install time from SharedPrefs, writes the day count back under its own key and
 * passes it to the callback.
 */
package com.qihoo.mm.camera.utils;

import android.content.Context;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.time.sync.TimeSync;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils2 {

    /**
     * True once at least elapsed milliseconds have passed since time; for example time 1000,
     * elapsed 500 and now 1500 gives 0, which counts as elapsed.
     */
    public static boolean hasElapsed(long time, long elapsed) {
        long nowTime = System.currentTimeMillis();
        return (nowTime - time - elapsed) >= 0;
    }

    /**
     * Both bounds are whole hours of today and both are inclusive, so 9..17 matches 17:00:00.000
     * but not a moment later; a range that crosses midnight, such as 22..6, is rejected at once.
     */
    public static boolean isInHourRange(int beginHour, int endHour) {
        if (endHour < beginHour) {
            return false;
        }
        GregorianCalendar now = new GregorianCalendar(Locale.getDefault());
        GregorianCalendar begin = new GregorianCalendar(now.get(now.YEAR), now.get(now.MONTH), now.get(now.DATE),
                beginHour, 0, 0);
        GregorianCalendar end = new GregorianCalendar(now.get(now.YEAR), now.get(now.MONTH), now.get(now.DATE), endHour,
                0, 0);
        return now.compareTo(begin) >= 0 && now.compareTo(end) <= 0;
    }

    public static boolean isSameDay(Context context, long time) {
        SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.date_year_month_day), Locale.US);
        return format.format(new Date()).equals(format.format(new Date(time)));
    }

    public static int daysBetween(long beginTime, long endTime) {
        // Integer division truncates toward zero, so 47 hours gives 1 day and an end before the
        // begin gives zero or a negative count.
        return (int) ((endTime - beginTime) / (1000 * 60 * 60 * 24));
    }

    public static void computeUserInstallDays(final InstallDaysCallback callback) {
        TimeSync.saveServerTime(AppContextHolder.getContext(), new TimeSync.TimeCallback() {
            @Override
            public void onFinished() {
                // When the server time is missing, -1 minus any install time of 0 or later gives a
                // count of 0 or less, which the clamp below turns into 0.
                final long serverTime = SharedPrefs.getLong(AppContextHolder.getContext(), "key_server_time", -1L);
                final long installTime = SharedPrefs.getLong(AppContextHolder.getContext(),
                        "key_new_user_install_time", 0L);
                int days = daysBetween(installTime, serverTime);
                if (days < 0) {
                    days = 0;
                }
                SharedPrefs.putInt(AppContextHolder.getContext(), "key_user_install_days", days);
                if (callback != null) {
                    callback.onDaysComputed(days);
                }
            }
        });
    }

    public interface InstallDaysCallback {
        void onDaysComputed(int days);
    }

}
