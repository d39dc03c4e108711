/*
 * Starts the download of a collage goods set through RemoteLoader, or reports failure when it
 * can't. A request goes out when the device is online, or when it is offline but a cached copy
 * exists. The request is built from the goods' zip URL and set id with request code 426, and its
 * parser decides success from the unpacked albums. With neither network nor cache, the user gets a
 * no-network toast and the callback, if there is one, gets false.
 */
package com.qihoo.mm.camera.ui.store;

import android.app.Activity;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.collage.template.bean.Album;
import com.qihoo.mm.camera.collage.template.provider.TemplateProvider;
import com.qihoo.mm.camera.db.util.TemplateDbHelper;
import com.qihoo.mm.camera.loader.remote.RemoteGoodsSetManager;
import com.qihoo.mm.camera.loader.remote.RemoteLoader;
import com.qihoo.mm.camera.loader.remote.RemoteZipParser;
import com.qihoo.mm.camera.loader.remote.RemoteZipType;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo.mm.camera.ui.store.adapter.loader.TemplateAlbumLoader;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ToastHelper;

import java.util.List;

public class StoreDownloader {

    /**
     * Uses the application context from AppContextHolder, so it can be called without an Activity.
     */
    public static boolean isNetworkAvailable() {
        return LocaleChecker.isNetworkAvailable(AppContextHolder.getContext());
    }

    public static void downloadGoods(Activity activity, Goods goods, RemoteLoader.RemoteCallback<Boolean> callback) {
        TemplateProvider.TemplateSets provider = null;
        if (provider.exists(goods.set_id)) {
            callback.onDownloadResult(true);
        } else {
            boolean netOk = isNetworkAvailable();
            // Without network the download can only go on from a cached copy
            boolean passPreCache = (!netOk) && RemoteGoodsSetManager.isCached(goods.set_id, 2);
            if (netOk || passPreCache) {
                RemoteLoader.RemoteRequestBuilder<Boolean> builder = new RemoteLoader.RemoteRequestBuilder<Boolean>();
                // setFreeDownload gets the negation of needPurchaseByGp, so goods that need that
                // purchase are not marked free.
                builder.setZipType(RemoteZipType.STORE_COLLAGE)
                        .setZipUrl(goods.zip)
                        .setSetId(goods.set_id)
                        .setFreeDownload(!goods.needPurchaseByGp())
                        .setRequestCode(426)
                        .setActivity(activity)
                        .setParser(new RemoteZipParser<Boolean>() {
                            @Override
                            public Boolean parse(String entryLocation, String albumFolder, String cachedPath, boolean isLocale, boolean isFirst) {
                                List<Album> albumList = new TemplateAlbumLoader(cachedPath, isLocale, albumFolder, isFirst).loadAlbums();
                                // Success means at least one album whose first entry has
                                // templates; the && stops before get(0) when the list is empty.
                                return TemplateDbHelper.isNotEmpty(albumList)
                                        && TemplateDbHelper.isNotEmpty(albumList.get(0).templates);
                            }
                        }).build()
                        .load(callback);
            } else {
                ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.store_no_network));
                // A null callback is allowed on this path; the toast still shows.
                if (callback != null) {
                    callback.onDownloadResult(false);
                }
            }

        }
    }
}
