/*
 * Paces interstitial ads by scene id using shared preferences and cloud config. Positive scene ids
 * outside a fixed excluded set are rate-limited. For those scenes, shouldShowInsertAd passes only
 * after a configured number of minutes has gone by since the time recordInsertAdShown last stored,
 * so recording must follow each show. Other scenes always pass.
 */
package com.qihoo.adv.card;

import com.qihoo.mm.camera.cloud.CloudConfigManager;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

public class AdvFrequencyUtil {

    //是否非白名单场景
    private static boolean isAllowedScene(int sceneId) {
        // Ids of zero or below are never rate-limited or recorded.
        if (sceneId > 0 && !isBlockedScene(sceneId)) {
            return true;
        } else {
            return false;
        }
    }

    //判断插屏广告是否间隔一定时间展示
    public static boolean shouldShowInsertAd(int sceneId) {
        if (isAllowedScene(sceneId)) {
            long lastTime = SharedPrefs.getLong(AppContextHolder.getContext(), "last_home_insert_ad_show_time", 0);
            long currentTime = System.currentTimeMillis();
            // The config is in minutes. A value of 5 gives 300000 ms, so a show 4 minutes ago is
            // refused and one 6 minutes ago passes. A stored 0 makes the first check pass.
            long interTime = CloudConfigManager.getIntConfig("tag_home_ad", "key_insert_ad_inter_time", 1) * 60000L;
            if (Math.abs(currentTime - lastTime) > interTime) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    //记录插屏广告展示时间
    public static boolean recordInsertAdShown(int sceneId) {
        if (isAllowedScene(sceneId)) {
            SharedPrefs.putLong(AppContextHolder.getContext(), "last_home_insert_ad_show_time", System.currentTimeMillis());
        }
        return false;
    }

    //白名单
    private static boolean isBlockedScene(int sceneId) {
        if (sceneId == 659
                || sceneId == 521
                || sceneId == 526
                || sceneId == 527
                || sceneId == 1055) {
            return true;
        } else {
            return false;
        }
    }

    //是否新用户，3分钟内
    public static boolean isNewUser(int sceneId) {
        if (!isBlockedScene(sceneId)) {
            long installTime = SharedPrefs.getLong(AppContextHolder.getContext(), "key_new_user_install_time", 0);
            // A missing install time (0) counts as new. At 120000 ms after install the user is
            // new; at 180000 ms the user is not.
            if (installTime == 0 || Math.abs(System.currentTimeMillis() - installTime) < 3 * 60 * 1000) {
                return true;
            }
        }
        return false;
    }

    //首页退出广告是否开启
    public static boolean isHomeBackAdEnabled(int sceneId) {
        // Only scene 492 can be switched off, and the config defaults to 0.
        if (sceneId == 492 && CloudConfigManager.getIntConfig("tag_insert_ad", "enable_home_back_ad", 0) == 0) {
            return false;
        } else {
            return true;
        }
    }
}
