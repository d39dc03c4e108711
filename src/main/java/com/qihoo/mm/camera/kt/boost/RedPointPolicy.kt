/*
 * Shows the red point only when over an hour has passed since the stored hide time and memory use
 * exceeds 65 percent; setLastHideTime records that hide time.
 */
package com.qihoo.mm.camera.kt.boost

import android.content.Context
import com.qihoo360.mobilesafe.share.SharedPrefs
import com.qihoo360.mobilesafe.util.MemoryInfo
import java.util.concurrent.TimeUnit

/**
 * 红点显示规则
 */
class RedPointPolicy {

    companion object {
        private val oneHourMillis = TimeUnit.HOURS.toMillis(1)

        // 上次隐藏红点的时间
        fun getLastHideTime(ctx: Context): Long {
            return SharedPrefs.getLong(ctx, "KEY_LAST_HIDE_NOTIFY_RED_POINT_TIME", -1L)
        }

        fun setLastHideTime(ctx: Context, millis: Long) {
            SharedPrefs.putLong(ctx, "KEY_LAST_HIDE_NOTIFY_RED_POINT_TIME", millis)
        }

        // 隐藏时间过去一个小时
        private fun isHideExpired(ctx: Context, nowMillis: Long = System.currentTimeMillis()): Boolean {
            // No record (-1) counts as expired; hidden 30 minutes ago does not.
            return Math.abs(getLastHideTime(ctx) - nowMillis) > oneHourMillis
        }

        // 规则1:距离上次隐藏时间过去超过一个小时
        // 规则2:MemoryUtil.getUsedPercent() > 65
        fun shouldShowRedPoint(ctx: Context): Boolean {
            // Memory is read only once the hide check passes.
            return isHideExpired(ctx) && MemoryInfo.getPercent() > 65
        }

    }
}
