package com.prirara.module.kit.tools;

import android.content.Intent;

import java.io.Serializable;

/**
 * Intent extra getters that answer the default, instead of throwing, for a null intent or a bad
 * extra.
 */
public class IntentExtra {
    public static int getIntExtra(Intent intent, String name, int def) {
        try {
            return intent != null ? intent.getIntExtra(name, def) : def;
        } catch (Throwable e) {
            return def;
        }
    }

    public static String getStringExtra(Intent intent, String name) {
        try {
            return intent != null ? intent.getStringExtra(name) : null;
        } catch (Throwable e) {
            return null;
        }
    }

    public static String getStringExtra(Intent intent, String name, String def) {
        String value = getStringExtra(intent, name);
        return value != null ? value : def;
    }

    public static Serializable getSerializableExtra(Intent intent, String name) {
        try {
            return intent != null ? intent.getSerializableExtra(name) : null;
        } catch (Throwable e) {
            return null;
        }
    }
}
