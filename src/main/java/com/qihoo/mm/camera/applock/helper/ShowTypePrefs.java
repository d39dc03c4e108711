package com.qihoo.mm.camera.applock.helper;

import com.qihoo.mm.camera.cloud.CloudConfigManager;

/**
 * Reads the app lock show type from the cloud config.
 */
public class ShowTypePrefs {

    /**
     * Any exception from the config lookup gives 0, the same as the config default.
     */
    public static int getShowType() {
        int result = 0;

        try {
            result = CloudConfigManager.getIntConfig(
                    "tag_applock",
                    "key_applock_show_type", 0);
        } catch (Exception e) {
            // NO-OP.
        }

        return result;
    }
}
