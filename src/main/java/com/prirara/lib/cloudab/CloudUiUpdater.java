package com.prirara.lib.cloudab;

/**
 * The app's side of the cloud config: reads its values, and asks for a fresh copy.
 */
public class CloudUiUpdater {
    /** Reloads the config the master service fetched. */
    public static void updateUi() {
        CloudDataManager.getInstance().loadCloudData();
    }

    public static int getInt(String tag, String key, int def) {
        if (AppEnv.getContext() == null) {
            return def;
        }
        return CloudDataManager.getInstance().getInt(tag, key, def);
    }

    public static String getString(String tag, String key, String def) {
        if (AppEnv.getContext() == null) {
            return def;
        }
        return CloudDataManager.getInstance().getString(tag, key, def);
    }

    /** Starts the master service, which fetches the config when its interval has passed. */
    public static void refresh() {
        if (AppEnv.getContext() != null) {
            CloudDataManager.getInstance().startMasterService();
        }
    }

    public static void setChannel(String channel) {
        AppEnv.setChannel(channel);
    }
}
