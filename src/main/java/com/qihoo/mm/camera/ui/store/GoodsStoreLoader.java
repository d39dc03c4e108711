/*
 * Fetches paged store listings for filters, stickers and collage templates through CameraApi, and
 * downloads a chosen filter or sticker package. Each listing loader parses the response into
 * Goods, sets isBuy on each item from whether its set_id is already installed locally, and reports
 * onLoaded, onEmpty with the requested page, or onError through a StoreLoadCallback that may be
 * null. downloadGoods builds a ZipDownloadTask whose result factory parses the unpacked package
 * with a FilterLoader or StickerLoader. On completion the task saves that loader and reports
 * through a StoreDownloadCallback. The static fields hold the directory and loaders of whichever
 * download wrote last, and every download shares them.
 */
package com.qihoo.mm.camera.ui.store;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.api2.CameraApi;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.bean.parser.GoodsParser;
import com.qihoo.mm.camera.callback.StringCallback;
import com.qihoo.mm.camera.collage.template.provider.TemplateProvider;
import com.qihoo.mm.camera.filterdata.CameraFilter;
import com.qihoo.mm.camera.filterdata.FilterDao;
import com.qihoo.mm.camera.loader.remote.RemoteZipChecker;
import com.qihoo.mm.camera.loader.remote.RemoteZipType;
import com.qihoo.mm.camera.loader.remote.ZipDownloadTask;
import com.qihoo.mm.camera.loader.remote.ZipResultFactory;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo.mm.camera.sticker.Sticker;
import com.qihoo.mm.camera.sticker.StickerDatabase;
import com.qihoo.mm.camera.ui.store.loader.FilterLoader;
import com.qihoo.mm.camera.ui.store.loader.StickerLoader;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ToastHelper;

import java.util.List;

import okhttp3.Call;

public class GoodsStoreLoader {
    /**
     * Holds the loader from the most recent filter download. loadResult writes it, while onComplete
     * saves the loader kept by its own download.
     */
    private static FilterLoader filterRepo;

    /**
     * Holds the loader from the most recent sticker download. It is written and kept the same way
     * as filterRepo.
     */
    private static StickerLoader stickerRepo;

    /**
     * Sub-directory of the most recently unpacked package, written by the result factory before
     * parsing.
     */
    private static String localDir;

    /**
     * Unzipped directory of the most recently unpacked package, written together with localDir.
     */
    private static String localName;

    /**
     * Loads filter listings with a default page size of 5.
     */
    public static void loadGoods(int page, StoreLoadCallback callback) {
        loadGoodsPage(page, 5, callback);
    }

    /**
     * page and limitNum go straight to the request. The callback is reached only from the network
     * callback, and every use checks it for null.
     */
    public static void loadGoodsPage(int page, int limitNum, final StoreLoadCallback callback) {
        CameraApi.getFilterPage(page, limitNum, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                // A null or empty parse result is reported as onEmpty with the requested page: a
                // request for page 3 that parses to no items yields onEmpty(3).
                List<Goods> goodsArray = GoodsParser.parseGoodsList(response);
                if (goodsArray == null || goodsArray.size() == 0) {
                    if (callback != null) {
                        callback.onEmpty(page);
                    }
                } else {
                    // isBuy is assigned in both branches, so FilterDao's installed state replaces
                    // whatever value parsing left on each item.
                    for (int i = 0; i < goodsArray.size(); i++) {
                        if (FilterDao.FilterQueries.isThemeAdded(goodsArray.get(i).set_id)) {
                            goodsArray.get(i).isBuy = true;
                        } else {
                            goodsArray.get(i).isBuy = false;
                        }
                    }
                    if (callback != null) {
                        callback.onLoaded(goodsArray);
                    }
                }
            }
        });
    }

    /**
     * Follows the same flow as loadGoodsPage, but for the activity set given by id and with no
     * limit argument.
     */
    public static void loadGoodsBySet(int page, final StoreLoadCallback callback, String id) {
        // Inside the callback the int parameter id shadows the set id, which is passed as the
        // request's last argument.
        CameraApi.getFilterPageForActivity(page, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                List<Goods> goodsArray = GoodsParser.parseGoodsList(response);
                if (goodsArray == null || goodsArray.size() == 0) {
                    if (callback != null) {
                        callback.onEmpty(page);
                    }
                } else {
                    for (int i = 0; i < goodsArray.size(); i++) {
                        if (FilterDao.FilterQueries.isThemeAdded(goodsArray.get(i).set_id)) {
                            goodsArray.get(i).isBuy = true;
                        } else {
                            goodsArray.get(i).isBuy = false;
                        }
                    }
                    if (callback != null) {
                        callback.onLoaded(goodsArray);
                    }
                }
            }
        }, id);
    }

    /**
     * Loads sticker listings with a default page size of 5 and passes local to CameraApi
     * unchanged.
     */
    public static void loadStickers(int page, boolean local,
                                        final StoreLoadCallback callback) {
        loadStickersPage(page, local, 5, callback);
    }

    public static void loadStickersPage(int page, boolean local,
                                            int limitNum, final StoreLoadCallback callback) {
        CameraApi.getStickerPage(page, local, limitNum, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                List<Goods> goodsArray = GoodsParser.parseGoodsList(response);
                if (goodsArray == null || goodsArray.size() == 0) {
                    if (callback != null) {
                        callback.onEmpty(page);
                    }
                } else {
                    for (int i = 0; i < goodsArray.size(); i++) {
                        // Stickers take their installed state from StickerDatabase rather than
                        // FilterDao.
                        if (StickerDatabase.isThemeAdded(goodsArray.get(i).set_id)) {
                            goodsArray.get(i).isBuy = true;
                        } else {
                            goodsArray.get(i).isBuy = false;
                        }
                    }
                    if (callback != null) {
                        callback.onLoaded(goodsArray);
                    }
                }
            }
        });
    }

    /**
     * Sticker counterpart of loadGoodsBySet: local is passed through unchanged, and id selects the
     * set.
     */
    public static void loadStickersBySet(int page, boolean local, final StoreLoadCallback callback,
                                             String id) {
        CameraApi.getStickerPageForActivity(page, local, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                List<Goods> goodsArray = GoodsParser.parseGoodsList(response);
                if (goodsArray == null || goodsArray.size() == 0) {
                    if (callback != null) {
                        callback.onEmpty(page);
                    }
                } else {
                    for (int i = 0; i < goodsArray.size(); i++) {
                        if (StickerDatabase.isThemeAdded(goodsArray.get(i).set_id)) {
                            goodsArray.get(i).isBuy = true;
                        } else {
                            goodsArray.get(i).isBuy = false;
                        }
                    }
                    if (callback != null) {
                        callback.onLoaded(goodsArray);
                    }
                }
            }
        }, id);
    }

    public static void loadTemplatesBySet(int page, final StoreLoadCallback callback, String id) {
        // The response parameter is named id1, leaving the outer set id unshadowed, though only
        // the request uses that id.
        CameraApi.getCollagePageForActivity(page, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onResponse(String response, int id1) {
                List<Goods> goodsArray = GoodsParser.parseGoodsList(response);
                if (goodsArray == null || goodsArray.size() == 0) {
                    if (callback != null) {
                        callback.onEmpty(page);
                    }
                } else {
                    for (int i = 0; i < goodsArray.size(); i++) {
                        TemplateProvider.TemplateChecker checker = null;
                        if (checker.isAdded(goodsArray.get(i).set_id)) {
                            goodsArray.get(i).isBuy = true;
                        } else {
                            goodsArray.get(i).isBuy = false;
                        }
                    }
                    if (callback != null) {
                        callback.onLoaded(goodsArray);
                    }
                }
            }
        }, id);
    }

    /**
     * Collage template listing with neither a set id nor a page size.
     */
    public static void loadTemplates(int page, final StoreLoadCallback callback) {
        CameraApi.getCollagePage(page, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onResponse(String response, int id1) {
                List<Goods> goodsArray = GoodsParser.parseGoodsList(response);
                if (goodsArray == null || goodsArray.size() == 0) {
                    if (callback != null) {
                        callback.onEmpty(page);
                    }
                } else {
                    for (int i = 0; i < goodsArray.size(); i++) {
                        TemplateProvider.TemplateChecker checker = null;
                        if (checker.isAdded(goodsArray.get(i).set_id)) {
                            goodsArray.get(i).isBuy = true;
                        } else {
                            goodsArray.get(i).isBuy = false;
                        }
                    }
                    if (callback != null) {
                        callback.onLoaded(goodsArray);
                    }
                }
            }
        });
    }

    /**
     * Implements every StoreLoadCallback method as a no-op, so a subclass overrides only the
     * events it handles.
     */
    public static class SimpleStoreCallback implements StoreLoadCallback {
        @Override
        public void onLoaded(List<Goods> goodsArray) {

        }

        @Override
        public void onEmpty(int currPage) {

        }

        @Override
        public void onError() {

        }
    }

    /**
     * goods supplies the zip URL, theme id and purchase flag for the task. pos and item are only
     * handed back to the callback after a successful save.
     */
    public static void downloadGoods(Goods goods, GoodsType type, int pos,
                                     Goods item, final StoreDownloadCallback callback) {
        // Outside the domestic locale the remote zip is checked first, with zip type 0 for filters
        // and 1 for any other type. An unavailable package shows the no-network toast and returns
        // before onLoadStart, so no loading state starts.
        if (!LocaleChecker.isDomestic(AppContextHolder.getContext())) {
            int zipType = type == GoodsType.FILTER ? 0 : 1;
            if (!RemoteZipChecker.isAvailable(item.set_id, zipType)) {
                ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.store_no_network));
                return;
            }
        }

        // onLoadStart fires before the task is built. onLoadEnd follows from the listener's
        // hideLoading on success, or from onError.
        if (callback != null) {
            callback.onLoadStart();
        }
        // These single-element arrays let the anonymous factory pass its loader to onComplete,
        // because captured locals must be effectively final. Each download gets its own holders,
        // unlike the shared static fields.
        final FilterLoader[] filterHolder = new FilterLoader[1];
        final StickerLoader[] stickerHolder = new StickerLoader[1];

        // The zip type is STORE_FILTER for filters and STORE_STICKER for any other type. keepLocal
        // is true when needPurchaseByGp returns false, and the activity comes from the callback.
        new ZipDownloadTask.Builder<>()
                .setZipType(type == GoodsType.FILTER ?
                        RemoteZipType.STORE_FILTER : RemoteZipType.STORE_STICKER)
                .setUrl(goods.zip)
                .setThemeId(goods.set_id)
                .setProgressId(426)
                .setKeepLocal(!goods.needPurchaseByGp())
                .setActivity(callback.getHostActivity())
                .setResultFactory(new ZipResultFactory() {
                    @Override
                    public Object create(String subDir, String unzippedDir,
                                         String configPath, boolean hadDefaultCfg,
                                         boolean shouldAutoFix) {
                        return loadResult(subDir, unzippedDir, configPath, hadDefaultCfg, shouldAutoFix);
                    }

                    // Parses the unpacked package and returns true only when the loader yields at
                    // least one filter or sticker. Any other goods type returns false, which
                    // onComplete turns into a failure toast.
                    public Boolean loadResult(String subDir, String unzippedDir,
                                              String configPath, boolean hadDefaultCfg,
                                              boolean shouldAutoFix) {
                        // The directory names are stored before parsing, so they are set even when
                        // parsing yields nothing.
                        localDir = subDir;
                        localName = unzippedDir;
                        if (type == GoodsType.FILTER) {
                            FilterLoader loader = new FilterLoader(configPath, hadDefaultCfg, unzippedDir, shouldAutoFix);
                            filterRepo = loader;
                            filterHolder[0] = loader;
                            List<CameraFilter> filters = loader.load();
                            return filters != null && filters.size() > 0;
                        } else if (type == GoodsType.STICKER) {
                            StickerLoader loader = new StickerLoader(configPath, hadDefaultCfg, unzippedDir, shouldAutoFix);
                            stickerRepo = loader;
                            stickerHolder[0] = loader;
                            List<Sticker> stickers = loader.load();
                            return stickers != null && stickers.size() > 0;
                        } else {
                            return false;
                        }
                    }
                })
                .build()
                .start(new ZipDownloadTask.DownloadListener<Boolean>() {
                    // Ends the loading state once the task has its result.
                    @Override
                    public void hideLoading() {
                        if (callback != null) {
                            callback.onLoadEnd();
                        }
                    }

                    @Override
                    public void onDownloaded() {
                    }

                    @Override
                    public void onVerified() {
                    }

                    @Override
                    public void onUnpacked() {
                    }

                    @Override
                    public void onReady() {
                    }

                    @Override
                    public void onProgress(float progress) {
                    }

                    // A download error ends the loading state and shows the unknown-error toast in
                    // the domestic locale, or the no-network toast otherwise.
                    @Override
                    public void onError(String msg) {
                        if (callback != null) {
                            callback.onLoadEnd();
                        }
                        if (LocaleChecker.isDomestic(AppContextHolder.getContext())) {
                            ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.store_unknown_error));
                        } else {
                            ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.store_no_network));
                        }
                    }

                    @Override
                    public void onComplete(Boolean result) {

                        // A false result means no filters or stickers were parsed, and it shows
                        // the same locale-dependent toast as onError.
                        if (!result) {
                            if (LocaleChecker.isDomestic(AppContextHolder.getContext())) {
                                ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.store_unknown_error));
                            } else {
                                ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.store_no_network));
                            }
                        } else {
                            // Only a successful save reaches the callback: filters report
                            // onGoodsApplied and stickers onGoodsDownloaded, both with the pos and
                            // item passed to downloadGoods. A failed save reports nothing.
                            if (type == GoodsType.FILTER) {
                                boolean success = filterHolder[0].save();
                                if (success && callback != null) {
                                    callback.onGoodsApplied(pos, item);
                                }
                            } else if (type == GoodsType.STICKER) {
                                boolean success = stickerHolder[0].save();
                                if (success && callback != null) {
                                    callback.onGoodsDownloaded(pos, item);
                                }
                            }
                        }
                    }
                });
    }
}
