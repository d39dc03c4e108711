package com.qihoo.mm.camera.locale;

import java.util.Locale;

public class LocaleNames {

    /** The name of a locale code ("de_DE") in its own language, e.g. "Deutsch (Deutschland)". */
    public static String getDisplayName(String code) {
        Locale locale = LocaleManager.toLocale(code);
        String name = locale.getDisplayName(locale);
        return name.isEmpty() ? name : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }
}
