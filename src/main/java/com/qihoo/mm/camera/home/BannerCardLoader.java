package com.qihoo.mm.camera.home;

import android.os.Bundle;

import com.qihoo.mm.camera.bean.BannerResponse;
import com.qihoo.mm.camera.network.loader.BannerLoader;

public class BannerCardLoader extends BaseHomeLoader {

    private BannerLoader bannerLoader;

    /**
     * setCallback must be called before attach, because callback.getActivity() is used right away.
     */
    @Override
    public void attach(Bundle savedInstanceState) {
        super.attach(savedInstanceState);
        bannerLoader = new BannerLoader(callback.getActivity());
    }

    @Override
    public void load() {
        if (!isInvalid()) {
            bannerLoader.load(new BannerLoader.Callback<BannerResponse>() {
                @Override
                public void onSuccess(BannerResponse response, boolean isFromCache) {
                    // Results arriving after detach() are ignored, so callback cannot be null
                    // below.
                    if (!isInvalid()) {
                        onBannerLoaded(response);
                    }
                }

                @Override
                public void onFailure(String e) {
                    if (!isInvalid()) {
                        onLoadFailed(e);
                    }
                }
            });
        }
    }

    private void onLoadFailed(String msg) {
        // On failure, onFinished fires before the null data. On success the data is delivered
        // first.
        finishLoad(false);
        callback.onDataLoaded(null);
    }

    private void onBannerLoaded(BannerResponse bannerResponse) {
        // A response without content counts as failure and delivers null rather than an empty
        // list.
        boolean success = bannerResponse != null
                && bannerResponse.content != null;
        if (success) {
            callback.onDataLoaded(((BannerResponse.Content) bannerResponse.content).banners);
        } else {
            callback.onDataLoaded(null);
        }
        finishLoad(success);
    }
}
