package com.qihoo.mm.camera.notify;

import android.content.Context;

import com.qihoo.mm.camera.ui.weather.MorningNightScheduler;
import com.qihoo.mm.camera.utils.DateUtils2;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.Calendar;

/**
 * Removes push notifications that are out of date, run by CoreService on each screen change.
 */
public class NotifyCleaner {

    /** The morning weather outside the morning hours, the evening one outside the night hours. */
    public static void clearStale() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (!MorningNightScheduler.isMorningHour(hour)) {
            NotifyCenter.getInstance().cancel(4130);
        }
        if (!MorningNightScheduler.isNightHour(hour)) {
            NotifyCenter.getInstance().cancel(4131);
        }
    }

    /** The lock-screen float of notifications already handled. */
    public static void clearCache() {
        if (!NotifyUtils.isNotifyEnabled()) {
            NotifyUtils.sendRemoveFloatBroadcast(AppContextHolder.getContext());
        }
    }

    /** The periodic pushes once a day has passed since the last was shown. */
    public static void clearOld() {
        Context context = AppContextHolder.getContext();
        if (DateUtils2.hasElapsed(NotifyUtils.getNotifyShowTime(context), 86400000L)) {
            for (int id : new int[]{NotifyCenter.ID_NEW_FUNCTION, NotifyCenter.ID_WEEKEND, NotifyCenter.ID_NEW_PHOTO,
                    NotifyCenter.ID_SLOTS, NotifyCenter.ID_LIVE, NotifyCenter.ID_HOME_UPDATE}) {
                NotifyCenter.getInstance().cancel(id);
            }
        }
    }

    /** Every push while the notification switch is off. */
    public static void clearAll() {
        if (!NotifyUtils.isNotifyEnabled()) {
            for (int id : new int[]{NotifyCenter.ID_NEW_FUNCTION, NotifyCenter.ID_WEEKEND, NotifyCenter.ID_NEW_PHOTO,
                    NotifyCenter.ID_SLOTS, NotifyCenter.ID_LIVE, NotifyCenter.ID_HOME_UPDATE, NotifyCenter.ID_PUSH_ADV}) {
                NotifyCenter.getInstance().cancel(id);
            }
        }
    }
}
