/*
 * Turns Locale objects into strings such as "de_DE" and picks the locale string the app reports.
 * It prefers a locale saved through the shared LocaleManager, then the first known locale that
 * prefix-matches the device locale, then English. formatLocale and matchLocale are the pieces
 * resolveLocale builds on; the other helpers read the current language, a country code and the
 * installed version code.
 */
package com.qihoo.mm.camera.app.info;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.mm.camera.config.ChannelInfo;
import com.qihoo.mm.camera.locale.LocaleInfo;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo360.mobilesafe.util.PackageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LocaleUtils {
    /**
     * Maps every code in ChannelInfo.LOCALE_CODES to itself, filled once by the static block
     * below.
     */
    private static HashMap<String,String> LOCALES = new HashMap<String,String>();

    static {
        LOCALES.clear();
        for (String locale : ChannelInfo.LOCALE_CODES) {
            LOCALES.put(locale,locale);
        }
    }

    private static LocaleManager localeInfoProvider;
    static {
        // The LocaleManager singleton is captured once at class load and shared by resolveLocale
        // and getLanguage.
        localeInfoProvider = LocaleManager.getInstance();
    }

    public static String getDefaultLocaleString() {
        return formatLocale(Locale.getDefault());
    }

    /**
     * Precedence: a non-empty saved locale is returned as is; otherwise the locales are loaded and
     * the first whose code prefix-matches the device string wins; a null or empty list returns the
     * device string; a list with no match returns "en". Example: nothing saved, device de_DE,
     * known codes en then de: "en" fails both prefix tests, "de" is a prefix of "de_DE", so "de"
     * is returned.
     */
    public static String resolveLocale(Context context) {
        // Locale.ENGLISH has no country, so this is just "en".
        String defaultLocale = formatLocale(Locale.ENGLISH);
        String currentLocale = getDefaultLocaleString();
        String savedLocale = localeInfoProvider.getSavedLocale();
        if (TextUtils.isEmpty(savedLocale)) {
            localeInfoProvider.loadLocales();
            List<LocaleInfo> localeInfos = localeInfoProvider.getLocales();
            if (localeInfos != null && !localeInfos.isEmpty()) {
                for (LocaleInfo localeInfo : localeInfos) {
                    if (matchLocale(context, localeInfo.locale, currentLocale)) {
                        return localeInfo.locale;
                    }
                }
            } else {
                return currentLocale;
            }
        }else {
            return savedLocale;
        }
        return defaultLocale;
    }

    /**
     * @return String like de_DE
     */
    public static String formatLocale(Locale locale) {
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        // With a country, Locale("de","DE") gives "de_DE"; without one only the language code is
        // returned.
        if (!TextUtils.isEmpty(country)) {
            return lang + "_" + country;
        }
        return lang;
    }

    /**
     * Matches when either code is a prefix of the other, so "zh" and "zh_CN" match both ways while
     * "zh_TW" and "zh_CN" do not; an empty or null argument never matches, and the Context is not
     * consulted.
     */
    public static boolean matchLocale(Context context, String locale, String currentLocale) {
        if (TextUtils.isEmpty(currentLocale) || TextUtils.isEmpty(locale) ) {
            return false;
        }

        if (locale.equals(currentLocale)
                || locale.startsWith(currentLocale)
                || currentLocale.startsWith(locale)) {
            return true;
        }

        return false;
    }

    /** The language of the app's strings, e.g. "en". */
    public static String getLanguage(Context context) {
        return localeInfoProvider.getCurrentLanguage();
    }

    /** The country code, upper case: the SIM's, else the device locale's. */
    public static String getCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm != null ? tm.getSimCountryIso() : null;
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Upper-casing with Locale.US keeps the result independent of the device language, so "de"
        // always becomes "DE" and a Turkish default locale cannot turn "i" into a dotted capital.
        return country.toUpperCase(Locale.US);
    }

    public static int getVersionCode(Context context) {
        // Reads the version code of this app's own installed package through PackageUtils.
        return PackageUtils.getVersionCode(context, context.getPackageName());
    }
}
