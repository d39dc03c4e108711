package com.qihoo.mm.camera.config;

import com.qihoo.mm.camera.cloud.CloudConfigManager;

/**
 * What the app sets going at start, and the cloud settings read through it.
 * init() runs in every process that needs the cloud settings (the Application, CoreService);
 * start() runs when the home screen opens and fetches fresh settings.
 */
public class AppInit {

    public static void init() {
        CloudConfigManager.init();
    }

    public static void start() {
        init();
        CloudConfigManager.refresh();
    }

    public static int getInt(String group, String key, int defValue) {
        return CloudConfigManager.getIntConfig(group, key, defValue);
    }

    public static int getValue(String group, String key, int defValue) {
        return getInt(group, key, defValue);
    }

    public static String getValue(String group, String key, String defValue) {
        return CloudConfigManager.getStringConfig(group, key, defValue);
    }
}
