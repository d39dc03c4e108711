package com.prirara.module.sdk.usage;

import android.annotation.TargetApi;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.prirara.module.sdk.util.PackageHelper;
import com.prirara.module.sdk.util.common.BaseHelper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 应用使用情况（仅兼容 api 21以后的版本）
 *
 */
public class UsageStatsHelper extends BaseHelper {

    private static final String TAG = UsageStatsHelper.class.getSimpleName();
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.US);

    /**
     * The query window always comes from getDayRange. Only packages with at least one counted
     * foreground launch get a record.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static List<UsageRecord> getUsageStats(Context context, long begin, long end) {
        List<UsageRecord> list = new ArrayList<>();
        //这里的时间取前一天0点到24点
        Pair<Long, Long> range = getDayRange();
        long beginTime = range.first;
        long endTime = range.second;
        UsageStatsManager statsManager = (UsageStatsManager) getService(context, Context.USAGE_STATS_SERVICE);
        Map<String, UsageStats> map = statsManager.queryAndAggregateUsageStats(beginTime, endTime);
        HashMap<String, Integer> launchCounts = getLaunchCounts(context);
        for (Map.Entry<String, Integer> next : launchCounts.entrySet()) {
            UsageRecord usageRecord = new UsageRecord();
            String pkg = next.getKey();
            int launchCount = next.getValue();
            usageRecord.packageName = pkg;
            usageRecord.eventCount = launchCount;
            // With no aggregated stats, the record keeps only the package name and the count. Its
            // time fields stay 0.
            UsageStats stats = map.get(pkg);
            if (stats != null) {
                usageRecord.firstTimeStamp = stats.getFirstTimeStamp();
                usageRecord.lastTimeStamp = stats.getLastTimeStamp();
                usageRecord.lastTimeUsed = stats.getLastTimeUsed();
                usageRecord.totalForegroundTime = stats.getTotalTimeInForeground();
                // Any reflection failure leaves lastEvent at 0.
                try {
                    Class<? extends UsageStats> clzz = stats.getClass();
                    Field f = clzz.getDeclaredField("mLastEvent");
                    int event = f.getInt(stats);
                    usageRecord.lastEvent = event;
                } catch (Exception e) {
                }
            }
            list.add(usageRecord);
        }
        return list;
    }

    /**
     * The count for a package is the number of times its first-seen foreground Activity came to
     * the foreground. For example, A, B, A gives 2.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static HashMap<String, Integer> getLaunchCounts(Context context) {
        //这里的时间取前一天0点到24点
        Pair<Long, Long> range = getDayRange();
        long beginTime = range.first;
        long endTime = range.second;
        UsageStatsManager statsManager = (UsageStatsManager) getService(context, Context.USAGE_STATS_SERVICE);
        UsageEvents events = statsManager.queryEvents(beginTime, endTime);
        //保存每个包第一次切到前台的Activity
        HashMap<String, String> hashMap = new HashMap<>();
        //保存每个包对应的打开次数
        HashMap<String, Integer> launchCounts = new HashMap<>();
        while (events.hasNextEvent()) {
            // Each pass uses a fresh Event, because getNextEvent fills in the object it is given.
            UsageEvents.Event event = new UsageEvents.Event();
            events.getNextEvent(event);
            String pkg = event.getPackageName();

            if (event.getEventType() != UsageEvents.Event.MOVE_TO_FOREGROUND) {
                //只统计切到前台的事件
                continue;
            }

            if (PackageHelper.shouldIgnore(context, pkg)) continue;

            String activity = event.getClassName();
            //第一次出现时记录Activity，之后同一Activity再次切到前台才计数
            if (TextUtils.isEmpty(hashMap.get(pkg))) {
                //处理第一次
                hashMap.put(pkg, activity);
                launchCounts.put(pkg, 1);
            } else {
                String existingActivity = hashMap.get(pkg);
                if (existingActivity.equals(activity)) {
                    launchCounts.put(pkg, launchCounts.get(pkg) + 1);
                }
            }
        }
        return launchCounts;
    }

    /**
     * This is yesterday from 00:00:00.000 to 23:59:59.999 in local time. It relies on the Calendar
     * being lenient.
     */
    private static Pair<Long, Long> getDayRange() {
        Calendar calendar = GregorianCalendar.getInstance();
        //这里的时间取前一天0点到24点
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // With millisecond -1, the time rolls back to 23:59:59.999 of the day before.
        calendar.set(Calendar.MILLISECOND, -1);
        long endTime = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        // The day goes back one more day to 23:59:59.999, and millisecond 1000 then rolls it
        // forward to 00:00:00.000. For example, run on day D, this gives D-1 00:00:00.000 through
        // D-1 23:59:59.999.
        calendar.set(Calendar.MILLISECOND, 1000);
        long beginTime = calendar.getTimeInMillis();
        return Pair.create(beginTime, endTime);
    }
}
