package com.prirara.lib.cloudab;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The cloud config library's preferences and file reading.
 */
public class CloudPrefs {
    private static SharedPreferences prefs() {
        return AppEnv.getContext().getSharedPreferences("cloudab", Context.MODE_PRIVATE);
    }

    public static long getLong(String key) {
        return AppEnv.getContext() != null ? prefs().getLong(key, 0) : 0;
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /** A/B reports go out once the library is set up. */
    public static boolean isEnabled() {
        return AppEnv.getContext() != null;
    }

    public static String readStreamText(Context context, InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
