package com.qihoo.mm.camera.config;

import com.qihoo.mm.camera.api.cache.OutsideConfigApi;
import com.qihoo.mm.camera.api.cache.OutsideRequestCache;
import com.qihoo.mm.camera.api.swap.faceswap.FaceSwapGroupApi;
import com.qihoo.mm.camera.cloud.CloudConfigManager;
import com.qihoo.mm.camera.loader.local.LocalZipInitializer;
import com.qihoo.mm.camera.sticker.fetch.StickerFetcher;
import com.qihoo360.mobilesafe.util.AppContextHolder;

/**
 * What the app sets going at start, and the cloud settings read through it.
 * init() runs in every process that needs the cloud settings (the Application, CoreService);
 * start() runs when the home screen opens: it fetches fresh settings, unpacks the bundled collage
 * templates, and syncs the sticker groups, face swap groups and campaign config that the camera,
 * face swap and home screens read from their stores.
 */
public class AppInit {

    public static void init() {
        CloudConfigManager.init();
    }

    public static void start() {
        init();
        CloudConfigManager.refresh();
        LocalZipInitializer.loadCollageTemplates();
        StickerFetcher.fetchStickerGroups(null);
        FaceSwapGroupApi.loadFaceSwapGroups(null);
        if (OutsideRequestCache.shouldRequest(AppContextHolder.getContext())) {
            OutsideConfigApi.fetchOutsideConfig();
        }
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
