package com.qihoo.mm.camera.config;

import android.content.Context;

/**
 * The app's fixed service settings by group and key, such as the feedback server's host and path.
 * A system property camera.config.GROUP.KEY overrides a value.
 */
public class ConfigStore {
    private static final String[][] DEFAULTS = {
            {"feedback", "host", "feedback.example"},
            {"feedback", "pam1", "feedback"},
            {"feedback", "pam2", "submit"},
    };

    public ConfigStore(Context context) {
    }

    public String getValue(String group, String key) {
        String def = "";
        for (String[] entry : DEFAULTS) {
            if (entry[0].equals(group) && entry[1].equals(key)) {
                def = entry[2];
            }
        }
        return System.getProperty("camera.config." + group + "." + key, def);
    }
}
