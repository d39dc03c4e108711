/*
 * Holds the optimization card's stored switches and counters and the cloud limits that gate it.
 * Install-age checks compare the stored install time with a cloud day threshold that defaults to
 * 999. canShowToday combines a daily count cap with a minimum hour gap since the last show.
 * OptimizationCardHelper writes the last-show time and the count after each launch, and these
 * reads depend on them.
 */
package com.qihoo.mm.camera.optimization;

import android.content.Context;

import com.qihoo.mm.camera.cloud.CloudConfigManager;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.share.SharedPrefs;

public class OptimizationPrefs {
    private static final String KEY_SMART_OPTIMIZATION = "sp_home_smart_optimization";// 智能优化
    public static final String KEY_OPTIMIZATION_DISTANCE_LAST_SHOW = "sp_optimization_distance_last_show";// 智能优化上次显示的时间
    public static final String KEY_OPTIMIZATION_HAS_FINISH = "key_optimization_has_finish";//开关, 当前是否已经完成优化
    private static final String KEY_OPTIMIZATION_SHOW_INTERVAL = "key_optimization_show_interval"; // 两次展示的时间间隔(hour)
    private static final String KEY_NEW_USER_INSTALL_TIME = "key_new_user_install_time"; //安装时间

    public static final String KEY_ALREADY_SHOWN_TIMES_PER_DAY = "sp_key_optimization_already_shown_times_per_day"; // 当天已经显示的次数，超过一天清零
    private final static String KEY_OPTIMIZATION_INSTALL_TIME = "key_optimization_install_time";//安装天数门槛，默认999天
    private final static String KEY_OPTIMIZATION_MCODE_INSTALL_TIME = "key_optimization_mcode_install_time";//mcode安装天数门槛，默认999天

    public final static String TAG_OPTIMIZATION = "tag_optimization";

    public static boolean getSmartOptimizationEnabled(Context context, boolean defValue) {
        return SharedPrefs.getBoolean(context, KEY_SMART_OPTIMIZATION, defValue);
    }

    /**
     * Uses the same key and default as getSmartOptimizationEnabled(context, false), so the two
     * return the same value.
     */
    public static boolean isSmartOptimizationEnabled(Context context) {
        return SharedPrefs.getBoolean(context, KEY_SMART_OPTIMIZATION, false);
    }

    public static void setSmartOptimizationEnabled(Context context, boolean enabled) {
        SharedPrefs.putBoolean(context, KEY_SMART_OPTIMIZATION, enabled);
    }

    public static boolean isInstalledLongEnough() {
        return isInstalledDaysAtLeast(CloudConfigManager.getIntConfig(TAG_OPTIMIZATION, KEY_OPTIMIZATION_INSTALL_TIME, 999));
    }

    public static boolean isMcodeInstalledLongEnough() {
        return isInstalledDaysAtLeast(CloudConfigManager.getIntConfig(TAG_OPTIMIZATION, KEY_OPTIMIZATION_MCODE_INSTALL_TIME, 999));
    }

    public static boolean isInstalledDaysAtLeast(int days) {
        // A missing install time reads as 0, so the elapsed time is the whole epoch time and a
        // threshold such as 999 days passes.
        long installTime = SharedPrefs.getLong(AppContextHolder.getContext(), KEY_NEW_USER_INSTALL_TIME, 0);
        long nowTime = System.currentTimeMillis();
        // The cast to long comes before the multiply, so the product cannot overflow int; 999 days
        // is 86,313,600,000 ms.
        return nowTime - installTime >= (long) days * 24 * 60 * 60 * 1000;
    }

    public static boolean canShowToday() {
        boolean bRet = false;

        Context context = AppContextHolder.getContext();
        long nowTime = System.currentTimeMillis();
        long lastShow = SharedPrefs.getLong(context, KEY_OPTIMIZATION_DISTANCE_LAST_SHOW, 0);
        // More than 24 hours since the last show resets today's count before it is read below, so
        // the day is a rolling window from the last show rather than a calendar day.
        if (Math.abs(nowTime - lastShow) > 24 * 60 * 60 * 1000) {  //已经过了一天，次数清0
            SharedPrefs.putInt(context, KEY_ALREADY_SHOWN_TIMES_PER_DAY, 0);
        }

        int n = CloudConfigManager.getIntConfig("tag_optimization", "key_optimization_show_times_per_day", 3);

        int alreadyTimes = SharedPrefs.getInt(context, KEY_ALREADY_SHOWN_TIMES_PER_DAY, 0);
        //当前的时间 - 上次显示时间 >= 展示间隔时间（小时）
        int iShowInterval = CloudConfigManager.getIntConfig(TAG_OPTIMIZATION, KEY_OPTIMIZATION_SHOW_INTERVAL, 2);

        // Both limits must hold. With the defaults of 3 per day and 2 hours, a card shown 90
        // minutes ago is refused; after 2 hours it is allowed only while fewer than 3 have been
        // shown.
        if ((alreadyTimes < n) && ((nowTime - lastShow) >= iShowInterval * 3600000L)) {
            bRet = true;
        }
        return bRet;
    }

    public static boolean showOptimizationCard(Context context, OptimizationBean bean) {
        boolean result = false;
        // When the bean or its type is null, nothing is launched and the result is false.
        if (bean != null && bean.type != null) {
            IntentLauncher.showOptimization(context, bean);
            result = true;
        }
        return result;
    }
}
