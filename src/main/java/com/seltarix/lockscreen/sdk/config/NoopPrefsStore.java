/*
 * Implements PrefsStore without storing anything. The put methods do nothing, and the getters
 * return 0, false or null whatever default is passed, so a written value is never read back.
 */
package com.seltarix.lockscreen.sdk.config;

import android.content.Context;

public class NoopPrefsStore implements PrefsStore {

    @Override
    public void putLong(Context context, String key, long value) {

    }

    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return 0;
    }

    @Override
    public void putBoolean(Context context, String key, boolean value) {

    }

    @Override
    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        return false;
    }

    @Override
    public String getString(Context context, String name, String value) {
        return null;
    }

    @Override
    public void putString(Context context, String name, String value) {

    }
}
