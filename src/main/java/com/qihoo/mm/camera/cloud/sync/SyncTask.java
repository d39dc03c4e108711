package com.qihoo.mm.camera.cloud.sync;

import com.qihoo.mm.camera.cloud.CloudConfigManager;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

/**
 * Refreshes the cloud config and records the time for SyncGate.
 */
public class SyncTask {
    public static void run() {
        SharedPrefs.putLong(AppContextHolder.getContext(), SyncGate.KEY_LAST_SYNC, System.currentTimeMillis());
        CloudConfigManager.init();
        CloudConfigManager.refresh();
    }
}
