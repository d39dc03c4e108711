/*
 * Picks one translation from a language-keyed map for the device's resolved locale, falling back
 * to the en entry.
 */
package com.qihoo.mm.camera.filterdata;

import android.text.TextUtils;

import com.qihoo.mm.camera.app.info.LocaleUtils;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.Map;

public class LocalizedTextUtil {

    /**
     * find i18 str from map by current language, falling back to "en".
     */
    public static String localize(Map<String, String> i18n) {
        String ret = "";
        // A null or empty map returns the empty string. If neither the locale nor en has a
        // non-empty value, the en lookup is returned as is and can be null.
        if (i18n != null && i18n.size() != 0) {

            String currentLocale = LocaleUtils.resolveLocale(AppContextHolder.getContext());
            if (TextUtils.isEmpty(currentLocale)) {
                ret = i18n.get("en");
            } else {
                ret = i18n.get(currentLocale);
            }
            if (TextUtils.isEmpty(ret)) {
                ret = i18n.get("en");
            }

        }
        return ret;
    }

}
