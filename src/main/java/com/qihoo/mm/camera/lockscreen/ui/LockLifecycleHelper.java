package com.qihoo.mm.camera.lockscreen.ui;

import android.content.Context;

/**
 * The ads of the lock screen over its life: requested when it shows, told of the screen turning on
 * and off, and let go when it hides.
 */
public class LockLifecycleHelper {
    private final LockScreenAdsController adsController;

    public LockLifecycleHelper(Context context, SWTContainer container) {
        adsController = new LockScreenAdsController(context, container);
    }

    public void onLockShown() {
        adsController.requestAds();
    }

    public void onLockHidden() {
        adsController.unregisterEvents();
    }

    public void onScreenOn() {
        adsController.onScreenOn();
    }

    public void onScreenOff() {
        adsController.onScreenOff();
    }
}
