/*
 * Builds the lock screen's time and date strings for the current moment. The time pattern comes
 * from a 24-hour or 12-hour resource depending on the user's setting, and the date joins a weekday
 * name with a month-day string. The result always has two entries, and if any step throws, the
 * entries not yet set stay empty.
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
 * 格式化时间工具类
 */
public final class TimeFormatter {

    /**
     * 解析即时时间，返回时间和日期
     * @param context
     * @return String[]空字符串或2个
     */
    public static String[] formatTimes(Context context) {
        String[] result = new String[2];
        result[0]="";
        result[1]="";
        try {
            Calendar calendar = Calendar.getInstance();
            String timFromat = DateFormat.is24HourFormat(context) ?
                    context.getResources().getString(R.string.date_hour_minute) :
                    context.getResources().getString(R.string.date_hour_minute_12);

            Date date = new Date(calendar.getTimeInMillis());

            result[0] = new SimpleDateFormat(timFromat).format(date);

            String monthFormat = context.getResources().getString(R.string.date_month_day);
            String month = new SimpleDateFormat(monthFormat).format(date);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs from 1 for Sunday, so Tuesday (3) picks index 2 of the week array,
            // and the comma joins the two parts with no space.
            result[1] = String.format("%1$s,%2$s", LockScreenSdk.getInstance().getStringArray(R.array.week)[dayOfWeek - 1], month);

        } catch (Exception e) {
        }
        return result;
    }
}
