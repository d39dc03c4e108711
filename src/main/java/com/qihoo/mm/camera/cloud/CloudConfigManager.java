/*
 * Static entry point to the cloud A/B configuration library. The getters, setChannel and refresh
 * pass straight through to CloudUiUpdater, while init sets up AppEnv with a device identifier, the
 * install channel and the service address. init only does its work while AppEnv reports an empty
 * uid, so later calls do nothing once it has one.
 */
package com.qihoo.mm.camera.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.prirara.lib.cloudab.AppEnv;
import com.prirara.lib.cloudab.CloudConfig;
import com.prirara.lib.cloudab.CloudUiUpdater;
import com.qihoo.mm.camera.config.ChannelInfo;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.DeviceIdUtils;
import com.qihoo360.mobilesafe.util.StringUtils;

public class CloudConfigManager {

    public static int getIntConfig(String group, String key, int defValue) {
        return CloudUiUpdater.getInt(group, key, defValue);
    }

    public static String getStringConfig(String group, String key, String defValue) {
        return CloudUiUpdater.getString(group, key, defValue);
    }

    /**
     * Synchronized, so concurrent callers cannot both pass the empty-uid check. Without an
     * application context nothing is configured. A null device id is sent as a single space, and
     * any other id goes through StringUtils.encode first.
     */
    public static synchronized void init() {
        if (TextUtils.isEmpty(AppEnv.getUid())) {
            Context context = AppContextHolder.getContext();
            if (context != null) {
                CloudConfig env = new CloudConfig.Builder(context, DeviceIdUtils.getDeviceId(context) == null ? " " : StringUtils.encode(DeviceIdUtils.getDeviceId(context))).setChannel(ChannelInfo.getChannelId(context)).setServerUrl("https://pks.cloudab.example").setDebug(false).build();
                AppEnv.init(env);
            }
        }
    }

    public static void setChannel(String channel) {
        CloudUiUpdater.setChannel(channel);
    }

    public static void refresh() {
        CloudUiUpdater.refresh();
    }
}
