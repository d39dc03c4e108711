/*
 * Gathers app and environment values as strings: a fixed app id, version code and platform value,
 * the locale resolved by LocaleUtils, a country from the SIM or the device locale, the stored
 * install time and the channel bucket. Each getter is static, and only the locale, country,
 * install time and bucket read anything at run time.
 */
package com.qihoo.mm.camera.app.info;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.mm.camera.config.ChannelInfo;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.util.Locale;

public class AppInfo {

    /**
     * 返回App Id 字符串
     */
    public static String getAppId(Context context) {
        return "pola.cam.video.android";
    }

    /**
     * 返回版本号 字符串
     */
    public static String getVersionCode(Context context) {
        // Fixed value, not read from the installed package; LocaleUtils.getVersionCode reads the
        // real one.
        return String.valueOf(59);
    }

    /**
     * 返回当前的Locale 多语言支持
     */
    public static String getLocale(Context context) {
        return LocaleUtils.resolveLocale(context);
    }

    public static String getPlatform(Context context) {
        return "3";
    }

    /**
     * 国家信息，不一定准确
     */
    public static String getSimCountry(Context context) {
        // Any exception while getting the TelephonyManager or its SIM ISO leaves country empty,
        // which then falls back to the default locale's country; the case is passed through as
        // given, unlike LocaleUtils.getCountry.
        String country = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            country = telephonyManager.getSimCountryIso();
        } catch (Exception e) {
            // Do nothing
        }
        return TextUtils.isEmpty(country) ? Locale.getDefault().getCountry() : country;
    }

    public static String getInstallTime(Context context) {
        // Reads the stored install time as a long; when the key is absent the result is "0".
        return  "" + SharedPrefs.getLong(context, "key_new_user_install_time", 0L);
    }

    public static String getUserBucket(Context context) {
        return "" + ChannelInfo.getBucket(context);
    }
}
