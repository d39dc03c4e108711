/*
 * Decides which status-bar notifications to ask NotifyCenter for, using the current hour and
 * millisecond timestamps kept in SharedPrefs. checkPushNotify acts as a throttle: it stores its
 * own run time and calls checkPeriodicNotify only when DateUtils2.hasElapsed reports three hours
 * since the previous stored run. Inside the 10–21 hour window, checkPeriodicNotify fans out to the
 * new-function, home-update and live checks, depending on how old the install and version
 * timestamps are. The weekend, new-photo and slots checks are public and run on their own. Apart
 * from the throttle time, no method here writes the show timestamps it compares against; each one
 * only decides whether to call NotifyCenter.
 */
package com.qihoo.mm.camera.notify;

import com.qihoo.mm.camera.api.cache.HomeCache;
import com.qihoo.mm.camera.bean.ContentResponse;
import com.qihoo.mm.camera.home.newphoto.NewPhotoCard;
import com.qihoo.mm.camera.time.sync.TimeSync;
import com.qihoo.mm.camera.ui.slots.SlotsPrefs;
import com.qihoo.mm.camera.utils.DateUtils2;
import com.qihoo.mm.camera.utils.TimeFormatUtils;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

/**
 * 状态栏的通知定时刷新类
 */
public class NotifyScheduler {
    /**
     * Durations in milliseconds: 86400000 = 24 × 60 × 60 × 1000, the three- and five-day values
     * are 3 and 5 times that, and THREE_HOURS is 3 × 3600000.
     */
    private static final long DAY = 86400000L;
    private static final long THREE_DAY = 259200000L;
    private static final long FIVE_DAY = 432000000L;
    private static final long THREE_HOURS = 10800000L;

    public static void checkPushNotify() {
        // A key that was never stored reads as 0L.
        long lastCheckTime = SharedPrefs.getLong(AppContextHolder.getContext(), "key_last_check_push_logic", 0L);
        if (DateUtils2.hasElapsed(lastCheckTime, THREE_HOURS)) {
            // The run time is stored before checkPeriodicNotify runs, so the three-hour throttle
            // restarts even when nothing ends up shown, for example outside the 10–21 hour window.
            SharedPrefs.putLong(AppContextHolder.getContext(), "key_last_check_push_logic", System.currentTimeMillis());
            checkPeriodicNotify();
        }
    }

    public static void checkNewFunctionNotify() {
        long showTime = SharedPrefs.getLong(AppContextHolder.getContext(), "key_new_function_notify_show_time", 0L);
        // Only the three-day gap since the last new-function show is tested here;
        // checkPeriodicNotify adds the install and update age conditions before it calls this.
        boolean shouldShow = DateUtils2.hasElapsed(showTime, THREE_DAY);
        if (shouldShow) {
            NotifyCenter.getInstance().showNewFunctionNotify();
        }
    }

    public static void checkWeekendNotify() {
        int dayOfWeek = TimeFormatUtils.dayOfWeek(System.currentTimeMillis());
        // The day must be the one TimeFormatUtils reports as 6, and the hour window must also
        // match, before any pref is read.
        boolean isRightDayOfWeek = dayOfWeek == 6;
        boolean isRightHour = DateUtils2.isInHourRange(18, 22);

        if (isRightDayOfWeek && isRightHour) {
            long showTime = SharedPrefs.getLong(AppContextHolder.getContext(), "key_weekend_notify_show_time", 0L);
            DateUtils2.hasElapsed(showTime, DAY);
            // The one-day gap against the weekend show time stops this from firing on every call
            // inside the evening window.
            boolean shouldShow = DateUtils2.hasElapsed(showTime, DAY);
            if (shouldShow) {
                NotifyCenter.getInstance().showWeekendNotify();
            }
        }
    }

    public static void checkNewPhotoNotify() {
        // Two paths: if the new-photo card has been shown, showNewPhotoNotify(true) needs a
        // three-day gap since its last show; otherwise showNewPhotoNotify(false) needs all three
        // gates in the else branch.
        boolean isNewPhotoCardShow = NewPhotoCard.isNewPhotoCardShown();
        if (isNewPhotoCardShow) {
            long showTime = SharedPrefs.getLong(AppContextHolder.getContext(), "key_new_photo_show_time", 0L);
            boolean hasShownOneDayAgo = DateUtils2.hasElapsed(showTime, THREE_DAY);
            if (hasShownOneDayAgo) {
                NotifyCenter.getInstance().showNewPhotoNotify(true);
            }
        } else {
            long userShowTime = SharedPrefs.getLong(AppContextHolder.getContext(), "key_new_user_install_time", 0L);
            long updateShowTime = SharedPrefs.getLong(AppContextHolder.getContext(), "key_new_version_time", 0L);
            boolean userNotifyShow = DateUtils2.hasElapsed(userShowTime, DAY);
            boolean updateShow = DateUtils2.hasElapsed(updateShowTime, DAY);

            long albumCardShowTime = SharedPrefs.getLong(AppContextHolder.getContext(), "key_pola_album_show_time", 0L);
            // 7 * DAY is 604800000 ms, one week since the album card was last shown.
            boolean albumCardShow = DateUtils2.hasElapsed(albumCardShowTime, 7 * DAY);

            // All three gates must pass, so a recent install, a recent version change or a
            // recently shown album card each block this notification.
            boolean shouldShow = userNotifyShow && updateShow && albumCardShow;
            if (shouldShow) {
                NotifyCenter.getInstance().showNewPhotoNotify(false);
            }
        }
    }

    public static void checkSlotsNotify() {
        // The switch counts as on when it was never stored.
        boolean isEnable = SharedPrefs.getBoolean(AppContextHolder.getContext(), "key_slots_notify_switch", true);
        boolean isRightHour = DateUtils2.isInHourRange(17, 22);
        if (isEnable && isRightHour) {
            // The decision is deferred to onFinished, which TimeSync invokes after its sync; the
            // hour window was tested before the sync began, not when the callback runs.
            TimeSync.syncServerTime(AppContextHolder.getContext(), new TimeSync.TimeCallback() {
                @Override
                public void onFinished() {
                    int history = SlotsPrefs.getAvailablePlayTimes();
                    // Zero or a negative number of remaining plays leaves nothing to advertise.
                    if (history <= 0) {
                        return;
                    }
                    long installTime = SharedPrefs.getLong(AppContextHolder.getContext(), "key_new_user_install_time", 0L);
                    long showTime = SharedPrefs.getLong(AppContextHolder.getContext(), "key_slots_notify_show", 0L);
                    // If the three-day-since-install test passes, shows are spaced by THREE_DAY;
                    // otherwise the spacing is DAY.
                    boolean newUser = DateUtils2.hasElapsed(installTime, 3 * DAY);
                    if (newUser) {
                        if (DateUtils2.hasElapsed(showTime, THREE_DAY)) {
                            NotifyCenter.getInstance().showSlotsNotify(history);
                        }
                    } else {
                        if (DateUtils2.hasElapsed(showTime, DAY)) {
                            NotifyCenter.getInstance().showSlotsNotify(history);
                        }
                    }
                }
            });
        }
    }

    private static void checkPeriodicNotify() {
        // Outside the DateUtils2 10–21 hour window, a throttled run does nothing.
        if (DateUtils2.isInHourRange(10, 21)) {
            long showTime = SharedPrefs.getLong(AppContextHolder.getContext(), "key_new_user_install_time", 0L);
            long updateTime = SharedPrefs.getLong(AppContextHolder.getContext(), "key_new_version_time", 0L);
            boolean shouldShow = DateUtils2.hasElapsed(showTime, DAY) && DateUtils2.hasElapsed(updateTime, DAY);
            if (shouldShow) {
                checkNewFunctionNotify();
                checkHomeUpdateNotify();
            }
            // The same two timestamps are tested again with a five-day gap, independently of
            // shouldShow.
            boolean showLive = DateUtils2.hasElapsed(showTime, FIVE_DAY) && DateUtils2.hasElapsed(updateTime, FIVE_DAY);
            if (showLive) {
                checkLiveNotify();
            }
        }
    }

    private static void checkLiveNotify() {
        long startShowTime = SharedPrefs.getLong(AppContextHolder.getContext(), "current_app_start_time", 0L);
        // The stored app start time and the last live-notification time must both pass a three-day
        // gap.
        boolean startShow = DateUtils2.hasElapsed(startShowTime, THREE_DAY);
        long liveShowTime = SharedPrefs.getLong(AppContextHolder.getContext(), "key_last_live_notify_show_time", 0L);
        boolean liveShow = DateUtils2.hasElapsed(liveShowTime, THREE_DAY);
        if (startShow && liveShow) {
            NotifyCenter.getInstance().showLiveNotify();
        }
    }

    private static void checkHomeUpdateNotify() {
        long lastCheckNotifyTime = SharedPrefs.getLong(AppContextHolder.getContext(), "key_last_home_update_notify_show_time", 0L);
        // A one-day gap since the last home-update show guards the home content load.
        boolean shouldCheck = DateUtils2.hasElapsed(lastCheckNotifyTime, DAY);
        if (shouldCheck) {
            HomeCache homeCache = new HomeCache(AppContextHolder.getContext());
            homeCache.load(new HomeCache.Callback2<ContentResponse>() {
                @Override
                public void onResult(ContentResponse response, boolean fromCache) {
                    // Only a result delivered from the cache triggers the notification; other
                    // results and errors do nothing.
                    if (fromCache) {
                        NotifyCenter.getInstance().showHomeUpdateNotify();
                    }
                }

                @Override
                public void onError(String msg) {

                }
            });
        }
    }
}
