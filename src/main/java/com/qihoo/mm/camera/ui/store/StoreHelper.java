/*
 * Static helpers for the store: a locale check shared with the store screen, and a routine that
 * makes sure a collage template set is present, downloading and validating it when it is not.
 * ensureCollageDownloaded reports its outcome through the given listener, either at once or when
 * the ZipDownloadTask finishes.
 */
package com.qihoo.mm.camera.ui.store;

import android.app.Activity;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.collage.template.bean.Album;
import com.qihoo.mm.camera.collage.template.provider.TemplateProvider;
import com.qihoo.mm.camera.db.util.EmptyUtil;
import com.qihoo.mm.camera.loader.remote.RemoteZipChecker;
import com.qihoo.mm.camera.loader.remote.RemoteZipType;
import com.qihoo.mm.camera.loader.remote.ZipDownloadTask;
import com.qihoo.mm.camera.loader.remote.ZipResultFactory;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo.mm.camera.ui.store.loader.AlbumLoader;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ToastHelper;

import java.util.List;

public class StoreHelper {

    /**
     * True for the domestic locale of the application context; outside it, downloads are first
     * gated by RemoteZipChecker.
     */
    public static boolean isDomesticLocale() {
        return LocaleChecker.isDomestic(AppContextHolder.getContext());
    }

    /**
     * Completes with true when isAdded reports the set present. Otherwise, outside the domestic
     * locale, a set that RemoteZipChecker marks unavailable (code 2, the same code StorePresenter
     * uses for collages) gives a no-network toast and false. Every other case starts a
     * STORE_COLLAGE download.
     */
    public static void ensureCollageDownloaded(
            Activity activity, final Goods goods, ZipDownloadTask.DownloadListener<Boolean> listener) {
        if (((TemplateProvider.TemplateChecker) null).isAdded(goods.set_id)) {
            listener.onComplete(true);
        } else {
            if(!isDomesticLocale() && !RemoteZipChecker.isAvailable(goods.set_id, 2)) {
                // 提示用户加载失败
                ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.store_no_network));
                if(listener != null) {
                    listener.onComplete(false);
                }
            } else {
                new ZipDownloadTask.Builder<>()
                        .setZipType(RemoteZipType.STORE_COLLAGE)
                        .setUrl(goods.zip)
                        .setThemeId(goods.set_id)
                        .setKeepLocal(goods.needPurchaseByGp() ? false : true)
                        .setProgressId(426)
                        .setActivity(activity)
                        .setResultFactory(new ZipResultFactory() {

                            @Override
                            public Object create(String folder, String path, String id,
                                                 boolean exists, boolean keepLocal) {
                                return loadContent(folder, path, id, exists, keepLocal);
                            }

                            // Only validates: the set counts as loaded when it has at least one
                            // album and the first album has templates. Nothing in this method
                            // calls save() on the loader, unlike StorePresenter.onGoodsAction,
                            // which saves its loader on completion.
                            public Boolean loadContent(String folder, String path, String id,
                                                       boolean exists, boolean keepLocal) {
                                AlbumLoader loader = new AlbumLoader(id, exists, path, keepLocal);
                                List<Album> albums = loader.load();
                                if (!EmptyUtil.isNotEmpty(albums)
                                        || !EmptyUtil.isNotEmpty((albums.get(0)).templates)) {
                                    return false;
                                }
                                return true;
                            }
                        })
                        .build()
                        .start(listener);
            }
        }
    }

}
