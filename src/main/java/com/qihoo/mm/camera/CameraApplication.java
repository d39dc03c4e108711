package com.qihoo.mm.camera;

import android.app.Application;
import android.content.Intent;

import com.prirara.module.ads.keep.MagicAds;
import com.qihoo.mm.camera.ads.AppAdvProvider;
import com.qihoo.mm.camera.config.AppInit;
import com.qihoo.mm.camera.config.ChannelInfo;
import com.qihoo.mm.camera.loader.local.LocalZipInitializer;
import com.qihoo.mm.camera.lockscreen.SmartLockConfig;
import com.qihoo.mm.camera.region.RegionProvider;
import com.qihoo.mm.camera.service.CoreService;
import com.qihoo.mm.liba.Liba;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.seltarix.pic.PicSdk;
import com.seltarix.pic.PicSdkParam;

import java.io.File;

/**
 * The app's start: gives the app context to AppContextHolder, then sets going what the rest of the
 * code expects to be running (cloud settings, native helper, ads, lock screen, pictures, bundled
 * packs, the core service). The first start records the install time that the new-user rules read.
 */
public class CameraApplication extends Application {
    private static final String KEY_INSTALL_TIME = "key_new_user_install_time";

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.setContext(this);
        if (SharedPrefs.getLong(this, KEY_INSTALL_TIME, 0L) == 0L) {
            SharedPrefs.putLong(this, KEY_INSTALL_TIME, System.currentTimeMillis());
        }
        Liba.initialize(this);
        AppInit.init();
        MagicAds.getInstance().sdkInitialize(this, new AppAdvProvider(this));
        SmartLockConfig.init(this);
        PicSdk.init(this, new PicSdkParam(20, new File(getFilesDir(), "pic").getPath(), true,
                ChannelInfo.getChannelId(this), 59, 1, 5, true, 15000L, 1080, ""), new RegionProvider());
        PicSdk.start();
        LocalZipInitializer.initialize();
        startService(new Intent(this, CoreService.class));
    }
}
