package com.qihoo.mm.camera.applock.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Checks whether the current time lies within one minute of one of the fixed
 * full or half hour marks of the day.
 */
public class ScanTimeChecker {
    private static ScanTimeChecker instance = null;

    private List<Date> times = new ArrayList<Date>();

    /**
     * Each hour adds a :00 and a :30 mark, 24 marks in all.
     */
    private final int[] hours = {6, 7, 8, 9, 10, 11, 12, 13, 14, 21, 22, 23};

    /**
     * Marks take the date that is current when the instance is built; only their hour and
     * minute are used, applied to the current date on each check.
     */
    private ScanTimeChecker() {

        for (int hour : hours) {
            Date timeForOneHour = new Date(System.currentTimeMillis());
            timeForOneHour.setHours(hour);
            timeForOneHour.setMinutes(0);
            timeForOneHour.setSeconds(0);
            times.add(timeForOneHour);

            Date timeForHalf = new Date(System.currentTimeMillis());
            timeForHalf.setHours(hour);
            timeForHalf.setMinutes(30);
            timeForHalf.setSeconds(0);
            times.add(timeForHalf);
        }

    }

    public static ScanTimeChecker getInstance() {
        synchronized (ScanTimeChecker.class) {
            if (null == instance) {
                instance = new ScanTimeChecker();
            }

            return instance;
        }
    }

    public boolean isInTimeWindow() {
        final Date now = new Date(System.currentTimeMillis());

        for (Date time : times) {
            final Date markToday = new Date(now.getTime());
            markToday.setHours(time.getHours());
            markToday.setMinutes(time.getMinutes());
            markToday.setSeconds(0);
            final long timeAsLong = markToday.getTime();
            final Date windowStart = new Date(timeAsLong - 60 * 1000);
            final Date windowEnd = new Date(timeAsLong + 60 * 1000);
            
            // Both bounds are exclusive. For the 08:30 mark, 08:29:30 matches, but exactly
            // 08:29:00 or 08:31:00 does not.
            if (now.before(windowEnd) && now.after(windowStart)) {
                return true;
            }
        }

        return false;
    }
}
