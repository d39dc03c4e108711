package com.qihoo.mm.camera.utils;

import com.qihoo.mm.camera.ui.weather.weatheraidl.ADayWeather;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date keys and day arithmetic: "yyyy-MM-dd" dates for photo groups, "yyyy.MM.dd" keys for the
 * once-a-day weather notices, both in the given or the default time zone.
 */
public class TimeFormatUtils {
    private static String format(String pattern, TimeZone zone, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(zone);
        return f.format(new Date(millis));
    }

    public static String formatDate(long millis) {
        return format("yyyy-MM-dd", TimeZone.getDefault(), millis);
    }

    public static String yesterdayDate(TimeZone zone) {
        Calendar c = Calendar.getInstance(zone);
        c.add(Calendar.DAY_OF_YEAR, -1);
        return format("yyyy-MM-dd", zone, c.getTimeInMillis());
    }

    public static String formatDotDate(TimeZone zone, long millis) {
        return format("yyyy.MM.dd", zone, millis);
    }

    public static int currentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** Calendar's day of the week: 1 Sunday ... 6 Friday, 7 Saturday. */
    public static int dayOfWeek(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    public static boolean isSameDay(long a, long b) {
        return formatDate(a).equals(formatDate(b));
    }

    public static long getTodayStartTime() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The day (dt in milliseconds) whose dot date in the zone is dateKey, or null. */
    public static ADayWeather findDayWeather(TimeZone zone, List<ADayWeather> days, String dateKey) {
        if (days != null) {
            for (ADayWeather day : days) {
                if (day != null && formatDotDate(zone, day.dt).equals(dateKey)) {
                    return day;
                }
            }
        }
        return null;
    }
}
