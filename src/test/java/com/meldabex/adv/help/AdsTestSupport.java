package com.meldabex.adv.help;

import android.content.Context;

import com.prirara.module.ads.keep.MagicAds;
import com.qihoo.mm.camera.ads.AppAdvProvider;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import server.AdConfigServer;

/** Starts the ad config server and the ad SDK with the app's provider, as the app's start does. */
public final class AdsTestSupport {
    public static void start(Context context) {
        AppContextHolder.setContext(context);
        AdConfigServer.start();
        MagicAds.getInstance().sdkInitialize(context, new AppAdvProvider(context));
    }
}
