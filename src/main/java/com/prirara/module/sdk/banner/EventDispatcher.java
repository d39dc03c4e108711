package com.prirara.module.sdk.banner;

import android.text.TextUtils;

import com.prirara.module.sdk.network.NetworkManager;
import com.prirara.module.sdk.network.impl.RequestImpl;
import com.prirara.module.sdk.view.background.BannerData;

/**
 * Fires the click tracker of a banner.
 */
public class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void init(BannerData data) {
        if (data == null || TextUtils.isEmpty(data.url)) {
            return;
        }
        RequestImpl.Builder builder = new RequestImpl.Builder();
        builder.get().setUrl(data.url);
        NetworkManager.getUrl().send(builder.build(), null);
    }
}
