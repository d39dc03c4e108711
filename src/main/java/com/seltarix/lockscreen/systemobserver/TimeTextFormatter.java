/*
 * Builds two display strings from the current clock: a time string whose pattern follows the
 * device's 24-hour or 12-hour setting, and a date string of weekday name plus month and day, with
 * patterns and weekday names read from app resources.
 */
package com.seltarix.lockscreen.systemobserver;

import android.content.Context;
import android.text.format.DateFormat;

import com.seltarix.lockscreen.R;
import com.seltarix.lockscreen.sdk.LockScreenSdk;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间&日期字串
 */
public final class TimeTextFormatter {
    public static String[] formatTimeAndDate(Context context) {
        // Preset to empty strings so the caller still gets two non-null entries if any step below
        // throws.
        String[] result = new String[]{"", ""};
        try {
            Calendar c = Calendar.getInstance();
            String dateHourMinute;
            if (DateFormat.is24HourFormat(context)) {
                dateHourMinute = context.getResources().getString(
                        R.string.date_hour_minute);
            } else {
                dateHourMinute = context.getResources().getString(
                        R.string.date_hour_minute_12);
            }
            Date date = new Date(c.getTimeInMillis());
            String timeText = new SimpleDateFormat(dateHourMinute)
                    .format(date);
            result[0] = timeText;
            String pattern_month_day = context.getResources().getString(
                    R.string.date_month_day);
            String monthDay = new SimpleDateFormat(pattern_month_day)
                    .format(date);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the array is read Sunday
            // first; Wednesday is 4, giving weekDays[3].
            int dayForWeek = c.get(Calendar.DAY_OF_WEEK);
            String[] weekDays = LockScreenSdk.getInstance().getStringArray(R.array.week);
            // Joins weekday and month-day with a bare comma, e.g. weekday name, then month-day
            // text.
            String dateString = String.format("%1$s,%2$s",
                    weekDays[dayForWeek - 1], monthDay);
            result[1] = dateString;
        } catch (Exception e) {
        }
        return result;
    }
}
