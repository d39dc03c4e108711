/*
 * Loads the home banner through HomeCache and passes its goods list to the shared
 * HomeDataView.Callback. attach must run before load, because attach builds the cache from the
 * callback's activity. A result or error that arrives after detach, or once the callback is gone,
 * is dropped. A response without data is delivered as null, and finishLoad then marks the load as
 * succeeded or failed.
 */
package com.qihoo.mm.camera.home;

import android.os.Bundle;

import com.qihoo.mm.camera.api.cache.HomeCache;
import com.qihoo.mm.camera.bean.ContentResponse;

public class BannerCardLoader extends BaseHomeLoader {

    private HomeCache bannerLoader;

    @Override
    public void attach(Bundle savedInstanceState) {
        super.attach(savedInstanceState);
        bannerLoader = new HomeCache(callback.getActivity());
    }

    @Override
    public void load() {
        if (!isInvalid()) {
            bannerLoader.load(new HomeCache.Callback2<ContentResponse>() {
                @Override
                public void onResult(ContentResponse response, boolean isFromCache) {
                    if (!isInvalid()) {
                        onBannerLoaded(response);
                    }
                }

                @Override
                public void onError(String e) {
                    if (!isInvalid()) {
                        onLoadFailed(e);
                    }
                }
            });
        }
    }

    private void onLoadFailed(String msg) {
        // On failure, finishLoad, and with it callback.onFinished, runs before the null list is
        // delivered; the success path below delivers first and finishes after.
        finishLoad(false);
        callback.onDataLoaded(null);
    }

    private void onBannerLoaded(ContentResponse bannerResponse) {
        // Only the response and its data are checked, so a null goods list still counts as success
        // and is passed on as it is.
        boolean success = bannerResponse != null
                && bannerResponse.data != null;
        if (success) {
            callback.onDataLoaded(bannerResponse.data.goods);
        } else {
            callback.onDataLoaded(null);
        }
        finishLoad(success);
    }
}
