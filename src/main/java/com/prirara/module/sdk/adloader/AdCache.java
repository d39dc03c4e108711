package com.prirara.module.sdk.adloader;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.prirara.module.sdk.ad.config.AdConfig;
import com.prirara.module.sdk.data.model.ParamBundle;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Disk cache of the ad server's answers: one json file per placement (and the data map) under
 * files/magic_ads.
 */
public class AdCache {
    /** Time a cached config stays fresh when the server gave no ttl: 1 hour. */
    static final long DEFAULT_TTL = 60 * 60 * 1000L;
    private static final Gson GSON = new Gson();

    private static File file(Context context, String key) {
        File dir = new File(context.getFilesDir(), "magic_ads");
        dir.mkdirs();
        return new File(dir, key);
    }

    private static String read(Context context, String key) {
        File f = file(context, key);
        if (!f.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static ParamBundle loadDataMap(Context context, String key) {
        String text = read(context, key);
        try {
            return text != null ? GSON.fromJson(text, ParamBundle.class) : null;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static AdConfig loadConfig(Context context, int mid) {
        String text = read(context, String.valueOf(mid));
        try {
            AdConfig config = text != null ? GSON.fromJson(text, AdConfig.class) : null;
            if (config != null) {
                config.setMid(mid);
            }
            return config;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static void save(Context context, String key, JSONObject json) {
        if (json == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file(context, key))) {
            out.write(json.toString().getBytes("UTF-8"));
        } catch (IOException e) {
        }
    }

    public static void remove(Context context, String key) {
        file(context, key).delete();
    }

    /** True once the config is older than its ttl (or the default hour). */
    public static boolean isExpired(AdConfig config) {
        long ttl = config.ttl > 0 ? config.ttl * 1000L : DEFAULT_TTL;
        return System.currentTimeMillis() - config.responseTime > ttl;
    }
}
