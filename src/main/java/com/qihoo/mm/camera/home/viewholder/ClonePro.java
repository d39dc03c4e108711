/*
 * Reports whether the remote home config value for clone pro status equals 1; missing config means
 * 0.
 */
package com.qihoo.mm.camera.home.viewholder;

import com.qihoo.mm.camera.cloud.CloudConfigManager;

class ClonePro {
    public static boolean isClonePro() {
        int status = CloudConfigManager.getIntConfig("tag_home_config", "key_home_clone_pro_status", 0);
        return status == 1;
    }
}
