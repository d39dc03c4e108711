package com.prirara.module.kit.tools;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A key=value config file in the app's assets; a missing file or key gives the default.
 */
public class AssetsConfig {
    private final Properties properties = new Properties();

    public AssetsConfig(Context context, String fileName) {
        if (context == null) {
            return;
        }
        try (InputStream in = context.getAssets().open(fileName)) {
            properties.load(in);
        } catch (IOException e) {
        }
    }

    public String getHost(String key, String def) {
        return properties.getProperty(key, def);
    }
}
