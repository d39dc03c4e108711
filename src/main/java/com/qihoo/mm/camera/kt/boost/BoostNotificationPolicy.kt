/*
 * Decides which boost notification to show, if any. getNotificationType first requires enough days
 * since install and a last show time outside a configured quiet window, then tries each
 * BoostNotificationType with the battery level and memory percent. setLastBoostShowTime records
 * the time the quiet-window check reads.
 */
package com.qihoo.mm.camera.kt.boost

import android.content.Context
import com.seltarix.lockscreen.systemobserver.SystemStatusObserver
import com.qihoo.mm.camera.config.AppInit
import com.qihoo360.mobilesafe.share.SharedPrefs
import java.util.concurrent.TimeUnit

class BoostNotificationPolicy {

    companion object {
        private fun isWithinBoostDuration(ctx: Context): Boolean {
            val showTime = getLastBoostShowTime(ctx)
            // abs treats a future stored time like a past one; with no record (-1) the gap is the
            // whole clock value, so the window has passed.
            val durTime: Long = Math.abs(System.currentTimeMillis() - showTime)
            val hours = AppInit.getInt("tag_notify",
                    "key_notification_boost_duration_hour",
                    4)
            return durTime < TimeUnit.HOURS.toMillis(hours.toLong())
        }

        private fun isInstallTimeReached(ctx: Context): Boolean {
            val needDays = AppInit.getInt("tag_notify",
                    "key_notification_boost_install_time",
                    999)

            val insTime = SharedPrefs.getLong(ctx, "key_new_user_install_time", 0L)
            val durSeconds = (System.currentTimeMillis() - insTime) / 1000

            // For needDays 3 this needs 259200 seconds; the 999 default keeps the gate closed
            // unless configured.
            return durSeconds >= needDays * 24 * 3600
        }

        private fun getLastBoostShowTime(ctx: Context): Long {
            return SharedPrefs.getLong(ctx, "KEY_Notify_Boost_Show_TIME", -1L)
        }

        fun setLastBoostShowTime(ctx: Context, millis: Long) {
            SharedPrefs.putLong(ctx, "KEY_Notify_Boost_Show_TIME", millis)
        }

         fun getNotificationType(ctx: Context, memPer: Int): BoostNotificationType {

            // 安装后多长时间才启动
            if (!isInstallTimeReached(ctx)) {
                return BoostNotificationType.NoNeed
            }

            if (isWithinBoostDuration(ctx)) {
                return BoostNotificationType.NoNeed
            }

            val systemStatus = SystemStatusObserver.getInstance.systemStatus
            val charge = systemStatus.charge
            val level = charge.level

            // The first constant whose conditions match wins, so declaration order sets priority.
            for (e in BoostNotificationType.values()) {
                if (e.meetConditions(level, memPer)) {
                    return e
                }
            }

            return BoostNotificationType.NoNeed
        }
    }
}
