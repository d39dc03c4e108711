/*
 * Saves and loads long, boolean and string preferences by key, and each call takes a Context.
 * getLong and getBoolean also take a fallback value.
 */
package com.seltarix.lockscreen.sdk.config;

import android.content.Context;

public interface PrefsStore {
    void putLong(Context context, String key, long value);
    long getLong(Context context, String key, long defaultValue);
    void putBoolean(Context context, String key, boolean value);
    boolean getBoolean(Context context, String key, boolean defaultValue);
    String getString(final Context context, final String name, final String value);
    void putString(final Context context, final String name, final String value);
}
