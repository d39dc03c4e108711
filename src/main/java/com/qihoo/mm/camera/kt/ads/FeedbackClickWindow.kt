/*
 * Reports 1 or 0 for whether the time since the stored new-version timestamp falls within a
 * cloud-configured number of days. Image clicks and button clicks have separate config keys; image
 * clicks default to 2 days, and button clicks default to 0, which keeps them off until configured.
 */
package com.qihoo.mm.camera.kt.ads

import com.qihoo.mm.camera.cloud.CloudConfigManager
import com.qihoo360.mobilesafe.util.AppContextHolder
import com.qihoo360.mobilesafe.share.SharedPrefs

class FeedbackClickWindow {
    companion object {
        /**
         * 86400 seconds, the length of one day.
         */
        private var secondsInDay = 1 * 24 * 60 * 60

        private fun windowSeconds(): Int {
            return secondsInDay
        }

        // 自新版本时间起，在云端配置的天数内返回1，否则返回0
        fun isImageClickable(): Int {
            val windowDays = CloudConfigManager.getIntConfig("tag_adv_clickable", "key_fb_image_click", 2)
            val ctx = AppContextHolder.getContext()
            // If no timestamp is stored, 0 is used and the elapsed time runs from the epoch, so
            // any ordinary window is exceeded.
            val ts = SharedPrefs.getLong(ctx, "key_new_version_time", 0L)
            val seconds = (System.currentTimeMillis() - ts) / 1000

            // Example: with windowDays 2 the limit is 172800 seconds, so an elapsed time of 100000
            // seconds returns 1.
            if(windowDays > 0 && seconds <= windowDays * windowSeconds()){
                return  1
            }
            return 0
        }

        fun isButtonClickable(): Int{
            // The default 0 fails the windowDays > 0 check, so this returns 0 until the cloud
            // config sets a positive value.
            val windowDays = CloudConfigManager.getIntConfig("tag_adv_clickable", "key_fb_btn_click", 0)
            val ctx = AppContextHolder.getContext()
            val ts = SharedPrefs.getLong(ctx, "key_new_version_time", 0L)
            val seconds = (System.currentTimeMillis() - ts) / 1000

            if(windowDays > 0 && seconds <= windowDays * windowSeconds()){
                return  1
            }
            return 0
        }
    }
}
