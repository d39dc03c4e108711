/*
 * Fetches server time through ServerTimeApi, stores it under "key_server_time" in SharedPrefs,
 * then runs the caller's TimeCallback on the main thread. syncServerTime also compares the new
 * time with the stored one and resets the slots state when no valid time was stored or the
 * formatted day differs; saveServerTime only stores. Both post onFinished once after success and
 * once after failure, so callers get a single completion either way.
 */
package com.qihoo.mm.camera.time.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.ui.slots.SlotsPrefs;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeSync {
    /**
     * Posting through this handler makes onFinished run on the main looper, whatever thread the
     * listener is called on.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static interface TimeCallback {
        void onFinished();
    }

    public static void syncServerTime(final Context context, final TimeCallback callback) {
        ServerTimeApi.requestServerTime(new ServerTimeApi.Listener<Long>() {
            @Override
            public void onError(Exception e, int id) {
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinished();
                        }
                    });
                }
            }

            @Override
            public void onSuccess(Long responseContent, int id) {
                // -1 is returned when nothing is stored; any value of 0 or less counts as no
                // stored time below.
                long oldServerTime = SharedPrefs.getLong(context, "key_server_time", -1L);
                // Only a positive new time can trigger a reset; e.g. stored -1 and new time 5000
                // resets, while two times that format to the same day string do not.
                if (responseContent > 0) {
                    if (oldServerTime <= 0 || !isSameDay(context, oldServerTime, responseContent)) {
                        SlotsPrefs.resetSlotsState();
                    }
                }

                // The new value is stored even when it is not positive, so the next comparison
                // starts from it.
                SharedPrefs.putLong(context, "key_server_time", responseContent.longValue());
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinished();
                        }
                    });
                }
            }
        });
    }

    private static boolean isSameDay(Context context, long oldServerTime,long newServerTime) {
        // Formats both instants with the date pattern from resources, in the default time zone and
        // locale, and compares the strings, so the day boundary follows the device's settings.
        SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.date_year_month_day));
        String oldServerDateString = sdf.format(new Date(oldServerTime));
        String newServerDateString = sdf.format(new Date(newServerTime));
        return oldServerDateString.equals(newServerDateString);
    }

    /**
     * Same request as syncServerTime, but only stores the value, without the day check or the
     * slots reset.
     */
    public static void saveServerTime(final Context context, final TimeCallback callback) {
        ServerTimeApi.requestServerTime(new ServerTimeApi.Listener<Long>() {
            @Override
            public void onError(Exception e, int id) {
                // Errors still finish the callback, so a caller waiting on onFinished is released
                // on failure too.
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinished();
                        }
                    });
                }
            }

            @Override
            public void onSuccess(Long responseContent, int id) {
                SharedPrefs.putLong(context, "key_server_time", responseContent.longValue());
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinished();
                        }
                    });
                }
            }
        });
    }
}
