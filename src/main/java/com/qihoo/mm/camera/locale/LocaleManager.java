package com.qihoo.mm.camera.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.mm.camera.config.ChannelInfo;
import com.qihoo.mm.camera.locale.listener.LocaleListener;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's language. The user may choose one of the languages the app ships (saved under "language");
 * an empty choice follows the device. Strings are looked up in the chosen language.
 */
public class LocaleManager {
    private static final String KEY_LANGUAGE = "language";
    private static LocaleManager sInstance;

    private final List<LocaleListener> listeners = new ArrayList<LocaleListener>();
    private List<LocaleInfo> locales;
    private Context localeContext;
    private String localeContextCode;

    public static synchronized LocaleManager getInstance() {
        if (sInstance == null) {
            sInstance = new LocaleManager();
        }
        return sInstance;
    }

    /** "de_DE" or "de" to a Locale. */
    static Locale toLocale(String code) {
        String[] parts = code.split("_", 2);
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    private static Context context() {
        return AppContextHolder.getContext();
    }

    /** The language the user chose; empty when the app follows the device. */
    public String getSavedLocale() {
        return SharedPrefs.getString(context(), KEY_LANGUAGE, "");
    }

    /** The language strings are shown in: the chosen one, else the device's. */
    public String getCurrentLanguage() {
        String saved = getSavedLocale();
        return TextUtils.isEmpty(saved) ? Locale.getDefault().getLanguage() : toLocale(saved).getLanguage();
    }

    /** Reads the list of languages the app ships. */
    public void loadLocales() {
        List<LocaleInfo> list = new ArrayList<LocaleInfo>();
        for (String code : ChannelInfo.LOCALE_CODES) {
            list.add(new LocaleInfo(code));
        }
        locales = list;
    }

    /** The languages the app ships, loading them first if needed; the caller may change the list. */
    public List<LocaleInfo> getLocales() {
        if (locales == null) {
            loadLocales();
        }
        return new ArrayList<LocaleInfo>(locales);
    }

    public String getString(int resId) {
        return getLocaleContext().getString(resId);
    }

    public String getString(int resId, Object... args) {
        return getLocaleContext().getString(resId, args);
    }

    private synchronized Context getLocaleContext() {
        String saved = getSavedLocale();
        if (TextUtils.isEmpty(saved)) {
            return context();
        }
        if (!saved.equals(localeContextCode)) {
            Configuration config = new Configuration(context().getResources().getConfiguration());
            config.setLocale(toLocale(saved));
            localeContext = context().createConfigurationContext(config);
            localeContextCode = saved;
        }
        return localeContext;
    }

    public void register(LocaleListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unregister(LocaleListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
