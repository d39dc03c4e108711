package com.prirara.module.sdk.ad.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meldabex.adv.help.AdvDataHelper;
import com.meldabex.adv.help.entity.AdvData;
import com.prirara.module.sdk.adloader.HostConfig;
import com.prirara.module.sdk.keep.MagicIntentService;
import com.prirara.module.sdk.network.NetworkManager;
import com.prirara.module.sdk.network.api.NetworkCallbacks;
import com.prirara.module.sdk.network.impl.RequestImpl;

import java.util.List;

/**
 * Follows up what the ad server asked for: preloading placements, pulling its orders, and pinging
 * the impression urls of shown ads.
 */
public class AdvManager {
    private static final AdvManager INSTANCE = new AdvManager();

    public static AdvManager getInstance() {
        return INSTANCE;
    }

    public void preloadAds(Context context, int mid, List<Integer> preloadList) {
        if (preloadList == null) {
            return;
        }
        for (Integer preload : preloadList) {
            if (preload != null && preload != mid) {
                AdvDataHelper.getInstance().beginRequestAdvGroup(preload);
            }
        }
    }

    /** Asks the ad server for its orders; the answer goes to MagicIntentService as ACTION_CONFIG. */
    public void pullOrders(final Context context) {
        RequestImpl.Builder builder = new RequestImpl.Builder();
        builder.get().setUrl(HostConfig.getAHost() + "orders");
        NetworkManager.getUrl().send(builder.build(), new NetworkCallbacks.ResponseCallback() {
            @Override
            public void onSuccess(byte[] bytes) {
                Intent intent = new Intent(context, MagicIntentService.class).setAction(MagicIntentService.ACTION_CONFIG);
                intent.putExtra(MagicIntentService.EXTRA_DATA, new String(bytes));
                try {
                    context.startService(intent);
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(String errMsg, int code) {
            }
        });
    }

    public void reportImpressions(Context context, List<AdvData> list) {
        for (AdvData data : list) {
            ping(data.impr);
            ping(data.impr2);
        }
    }

    private static void ping(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        RequestImpl.Builder builder = new RequestImpl.Builder();
        builder.get().setUrl(url);
        NetworkManager.getUrl().send(builder.build(), null);
    }
}
