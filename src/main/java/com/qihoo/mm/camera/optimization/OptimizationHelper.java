/*
 * Decides whether to show an optimization prompt and, if so, fills one from device boost and
 * battery readings and records that it was shown. The checks run in order: a finish flag, then
 * either the smart-optimization switch or an install-period check chosen by isAfterHome, then the
 * daily allowance. A passing result becomes either a boost or a power-saving prompt with random
 * figures. The show time and a per-day counter are written only after a prompt is handed to
 * OptimizationPrefs.
 */
package com.qihoo.mm.camera.optimization;

import android.content.Context;

import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.DeviceStatus;

import java.util.Random;

public class OptimizationHelper {
    public static boolean tryShowOptimization(boolean isAfterHome) {
        boolean shown = false;
        Context context = AppContextHolder.getContext();
        // A missing key reads as true, so this check passes until the flag is stored as false.
        if (SharedPrefs.getBoolean(context, "key_optimization_has_finish", true)) {
            boolean canShow = false;
            // When smart optimization is on, its enabled flag alone decides and both
            // install-period checks are skipped.
            if (OptimizationPrefs.isSmartOptimizationOn(context)) {
                canShow = OptimizationPrefs.isSmartOptimizationEnabled(context, false);
            } else {
                if (isAfterHome) {
                    canShow = OptimizationPrefs.isFirstInstallPeriodElapsed();
                } else {
                    canShow = OptimizationPrefs.isMcodeInstallPeriodElapsed();
                }
            }
            if (canShow) {
                if (canShow && OptimizationPrefs.canShowOptimizationToday()) {
                    OptimizationBean bean = new OptimizationBean();
                    Random random = new Random();
                    int canAcceleratorRate = DeviceStatus.getAcceleratableRate();
                    int batteryScore = DeviceStatus.getBatteryScore();
                    // Boost wins whenever the rate is 65 or more, whatever the battery score: rate
                    // 70 with battery 30 gives BOOST.
                    if (canAcceleratorRate >= 65) {
                        int reducePercent = random.nextInt(20) + 10;//10%到29%
                        bean.type = OptimizationType.BOOST;
                        bean.result = String.valueOf(reducePercent) + "%";
                    } else if (batteryScore <= 40 && canAcceleratorRate >= 50) {
                        // Reached only with battery 40 or less and rate 50 to 64; the result is 30
                        // to 69.
                        int powerSup = random.nextInt(40) + 30;
                        bean.type = OptimizationType.POWER_SAVING;
                        bean.result = String.valueOf(powerSup);
                        bean.cleanableCount = random.nextInt(10) + 5;//5到14
                    } else {
                        // Neither case matched, so nothing is shown and neither the timestamp nor
                        // the counter changes.
                        return false;
                    }
                    OptimizationPrefs.showOptimization(context, bean);
                    SharedPrefs.putLong(context, "sp_optimization_distance_last_show", System.currentTimeMillis());
                    // Read and written back as two steps, starting from 0 when the key is absent.
                    int count = SharedPrefs.getInt(context, "sp_key_optimization_already_shown_times_per_day", 0);
                    SharedPrefs.putInt(context, "sp_key_optimization_already_shown_times_per_day", count + 1);
                    shown = true;
                }
            }
        }
        return shown;
    }
}
