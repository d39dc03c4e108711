package com.qihoo.mm.camera.locale;

/**
 * A language the app offers: its code ("de_DE", "en"; empty for the device's own), and its shown name.
 */
public class LocaleInfo {
    public String locale;
    public String name;
    /** Shipped with the app. */
    public boolean buildin = true;

    public LocaleInfo(String locale) {
        this.locale = locale;
    }
}
