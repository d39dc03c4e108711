package com.qihoo.mm.camera.ads;

import android.content.Context;

import com.meldabex.adv.help.init.AdvProvider;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.config.ChannelInfo;
import com.qihoo.mm.camera.utils.vip.VipUtil;

/**
 * What the camera app tells the ad SDK about itself: its ad app id and key, its channel, and whether
 * the user is VIP (VIP users get no ads). The app's start hands it to MagicAds.sdkInitialize.
 */
public class AppAdvProvider implements AdvProvider {
    private final Context context;

    public AppAdvProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public String getMagicAppId() {
        return context.getString(R.string.magic_app_id);
    }

    @Override
    public String getMagicAppKey() {
        return context.getString(R.string.magic_app_key);
    }

    @Override
    public String getActiveCid() {
        return ChannelInfo.getChannelId(context);
    }

    @Override
    public String getCid() {
        return ChannelInfo.getChannelId(context);
    }

    @Override
    public String getSubCid() {
        return String.valueOf(ChannelInfo.getBucket(context));
    }

    /** No spare placement: a placement without ads stays empty. */
    @Override
    public int getSpareMid() {
        return 0;
    }

    @Override
    public void registerOnline(Class<?> receiver) {
    }

    @Override
    public void unRegisterOnline(Class<?> receiver) {
    }

    @Override
    public boolean isVip() {
        return VipUtil.isVip();
    }
}
