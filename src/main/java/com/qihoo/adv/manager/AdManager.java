package com.qihoo.adv.manager;

import com.qihoo.adv.pushadv.PushAdvManager;
import com.qihoo.mm.camera.utils.vip.VipUtil;

/**
 * Applies the VIP state to the ads: the ad cards read it when they show, and a VIP user's pending
 * pushed ads are dropped here.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public void refreshAdState() {
        if (VipUtil.isVip()) {
            PushAdvManager.getInstance().destroy();
        }
    }
}
