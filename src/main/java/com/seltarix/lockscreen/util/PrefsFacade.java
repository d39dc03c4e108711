/*
 * Static pass-throughs to the SDK's PrefsStore for long, boolean and string values. getPrefs
 * fetches the store from the SDK on every call, so each read or write reaches whatever storage the
 * SDK holds at that moment, and the default values are handed to it unchanged.
 */
package com.seltarix.lockscreen.util;

import android.content.Context;

import com.seltarix.lockscreen.sdk.LockScreenSdk;
import com.seltarix.lockscreen.sdk.config.PrefsStore;

public class PrefsFacade {

	public static final PrefsStore getPrefs() {
		return LockScreenSdk.getInstance().getStorage();
	}

	public static final void putLong(Context context, String key, long value) {
		getPrefs().putLong(context, key, value);
	}

	public static final long getLong(Context context, String key, long defValue) {
		return getPrefs().getLong(context, key, defValue);
	}

	public static final void putBoolean(Context context, String key,
			boolean value) {
		getPrefs().putBoolean(context, key, value);
	}

	public static final boolean getBoolean(Context context, String key,
			boolean defValue) {
		return getPrefs().getBoolean(context, key, defValue);
	}

	public static final String getString(Context context, String key,
			String defValue) {
		return getPrefs().getString(context, key, defValue);
	}

	public static final void putString(Context context, String key, String value) {
		getPrefs().putString(context, key, value);
	}
}
