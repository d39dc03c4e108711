/*
 * Makes a weighted random decision from a cloud-configured percentage clamped to 0..100: a roll
 * from 1 to 100 hits when it is at most that value, so 30 hits about 30% of the time and 0 never
 * hits.
 */
package com.qihoo.mm.camera.ui.weather;

import com.qihoo.mm.camera.cloud.CloudConfigManager;

import java.util.Random;

/**
 *
 * 概率相关工具类
 */
public final class RandomChance {

    public static boolean isHitByChance(String group, String chance) {
        int chancePoint = CloudConfigManager.getIntConfig(group, chance, 0);
        if (chancePoint < 0) {
            chancePoint = 0;
        }
        if (chancePoint > 100) {
            chancePoint = 100;
        }
        Random random = new Random();
        return (random.nextInt(100) + 1) <= chancePoint;
    }

}
