package com.qihoo.mm.camera.utils.vip;

import android.content.Context;

import com.qihoo360.mobilesafe.share.SharedPrefs;

/**
 * What a VIP user is sent: the morning and evening weather and its floating window only while the
 * weather notice switch is on.
 */
public class VipNotifyPolicy {
    private static boolean noticeOn(Context context) {
        return SharedPrefs.getBoolean(context, "sp_key_notice", true);
    }

    public static boolean isMorningAllowed(Context context) {
        return noticeOn(context);
    }

    public static boolean isNightAllowed(Context context) {
        return noticeOn(context);
    }

    public static boolean isWindowAllowed(Context context) {
        return noticeOn(context);
    }
}
