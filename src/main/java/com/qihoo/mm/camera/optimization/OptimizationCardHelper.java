/*
 * Decides whether to show an optimization card and, if so, builds and launches it. The checks run
 * in order: the finished switch, then either the smart pref or an install-age threshold, then the
 * daily cap and interval in canShowToday. Memory use and temperature then pick a boost or a
 * power-saving card with random figures. After launch it records the show time and raises today's
 * count, which canShowToday reads on the next call.
 */
package com.qihoo.mm.camera.optimization;

import android.content.Context;

import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.DeviceStats;
import com.qihoo360.mobilesafe.util.MemoryInfo;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.util.Random;

public class OptimizationCardHelper {
    public static boolean tryShowCard(boolean mainApp) {
        boolean result = false;

        Context context = AppContextHolder.getContext();
        // The default is true, so a missing key does not block the card.
        if (!SharedPrefs.getBoolean(context, OptimizationPrefs.KEY_OPTIMIZATION_HAS_FINISH, true)) {
            return false;
        }

        boolean enabled = false;
        // When the smart pref is true, enabled ends up true; otherwise the install-age threshold
        // for the main app or the mcode decides, chosen by mainApp.
        if (OptimizationPrefs.isSmartOptimizationEnabled(context)) {
            enabled = OptimizationPrefs.getSmartOptimizationEnabled(context, false);
        } else {
            if (mainApp) {
                // 主包安装天数是否达到云控门槛
                enabled = OptimizationPrefs.isInstalledLongEnough();
            } else {
                // mcode 安装天数是否达到云控门槛
                enabled = OptimizationPrefs.isMcodeInstalledLongEnough();
            }
        }
        if (enabled && enabled && OptimizationPrefs.canShowToday()) {
            OptimizationBean optimizationBean = new OptimizationBean();

            int ramusage = MemoryInfo.getPercent();
            int temperature = DeviceStats.getTemperature();
            if (ramusage >= 65) { // RAM >= 65%
                Random random = new Random();
                // nextInt(20) gives 0..19, so the boost shown is 10..29 percent; for example 5
                // gives "15%".
                int boostPercent = random.nextInt(20) + 10;//range :[10,30)
                optimizationBean.type = OptimizationType.BOOST;
                optimizationBean.result = String.valueOf(boostPercent) + "%";
            } else if (temperature <= 40 && ramusage >= 50) {//温度不高于40度，RAM >= 50%
                Random random = new Random();
                int batteryAfterSaving = random.nextInt(40) + 30;// 省电后电量 [30,70)
                optimizationBean.type = OptimizationType.POWER_SAVING;
                optimizationBean.result = String.valueOf(batteryAfterSaving);
                optimizationBean.cleanableCount = 5 + random.nextInt(10);//[5,15)的随机数
            } else {
                // Moderate load with a high temperature also ends up here, and nothing is recorded
                // as shown.
                return false;
            }

            OptimizationPrefs.showOptimizationCard(context, optimizationBean);
            SharedPrefs.putLong(context, OptimizationPrefs.KEY_OPTIMIZATION_DISTANCE_LAST_SHOW, System.currentTimeMillis());
            SharedPrefs.putInt(context, OptimizationPrefs.KEY_ALREADY_SHOWN_TIMES_PER_DAY, SharedPrefs.getInt(context, OptimizationPrefs.KEY_ALREADY_SHOWN_TIMES_PER_DAY, 0) + 1);
            result = true;
        }

        return result;
    }

}
