/*
 * Fetches goods details from the server, and downloads, unpacks and installs the zip of a filter,
 * sticker or collage set. loadGoodsInfo posts ids and reports the parsed GoodsResponse through a
 * PurchaseCallback. downloadGoods checks the network first, then runs a ZipDownloadTask. Its
 * result factory builds the loader for the goods type and reports whether that loader found
 * content. The listener then saves the loader and tells the StoreActionCallback, choosing the
 * callback method by type and by restore or update.
 */
package com.qihoo.mm.camera.ui.store;

import android.text.TextUtils;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.bean.GoodsResponse;
import com.qihoo.mm.camera.bean.parser.StickerConfigParser;
import com.qihoo.mm.camera.collage.template.bean.Album;
import com.qihoo.mm.camera.collage.template.provider.TemplateProvider;
import com.qihoo.mm.camera.db.util.EmptyUtil;
import com.qihoo.mm.camera.filterdata.CameraFilter;
import com.qihoo.mm.camera.filterdata.FilterDao;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo.mm.camera.loader.remote.RemoteZipChecker;
import com.qihoo.mm.camera.loader.remote.RemoteZipType;
import com.qihoo.mm.camera.loader.remote.ZipDownloadTask;
import com.qihoo.mm.camera.loader.remote.ZipResultFactory;
import com.qihoo.mm.camera.api2.CameraApi;
import com.qihoo.mm.camera.callback.StringCallback;
import com.qihoo.mm.camera.sticker.Sticker;
import com.qihoo.mm.camera.sticker.StickerDatabase;
import com.qihoo.mm.camera.ui.store.loader.AlbumLoader;
import com.qihoo.mm.camera.ui.store.loader.FilterLoader;
import com.qihoo.mm.camera.ui.store.loader.StickerLoader;
import com.qihoo.mm.camera.utils.FileUtils;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ToastHelper;

import java.util.List;

import okhttp3.Call;

/**
 * Loaders and zip path are static fields. The result factory writes them, so they hold whichever
 * result was created last.
 */
public class GoodsDownloader {
    private static AlbumLoader collageResult;
    private static StickerLoader stickerResult;
    private static FilterLoader filterResult;
    private static String zipPath;
    private static String zipName;

    /**
     * A network error calls onPurchaseStart, a response that parses calls onPurchaseResult, and
     * one that parses to null calls onPurchaseEnd. A null callback turns all three into no-ops.
     */
    public static void loadGoodsInfo(List<String> ids, final PurchaseCallback callback) {
        CameraApi.postIds(ids, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                if (callback != null) {
                    callback.onPurchaseStart();
                }
            }

            @Override
            public void onResponse(String s, int id) {
                GoodsResponse goodsResponse = StickerConfigParser.parseStickerConfig(s);
                if (goodsResponse != null) {
                    if (callback != null) {
                        callback.onPurchaseResult(goodsResponse);
                    }
                } else {
                    if (callback != null) {
                        callback.onPurchaseEnd();
                    }
                }

            }
        });
    }

    /**
     * downloadType 0 is a restore and any other value is an update, as the failure toasts show.
     * goods supplies zip, set_id and the purchase flag. reportedGoods is handed back through the
     * callback and used for the offline check.
     */
    public static void downloadGoods(final Goods goods, final GoodsType type, final int position, final Goods reportedGoods, final StoreActionCallback callback, final int downloadType) {
        // The network check comes before onMoreLoad, so stopping while offline never leaves a
        // loading state shown.
        if (!LocaleChecker.isNetworkAvailable(AppContextHolder.getContext())) {
            // Offline: only a restore whose zip is already on the device can go on
            int pureZipType;
            // The local-zip check numbers the types FILTER 0, STICKER 1 and any other type 2,
            // grouped as getRemoteZipType groups them.
            if (type == GoodsType.FILTER) {
                pureZipType = 0;
            } else if (type == GoodsType.STICKER) {
                pureZipType = 1;
            } else {
                pureZipType = 2;
            }
            // Offline, an update always stops here. A restore stops only when no local zip exists
            // for reportedGoods.set_id.
            if (downloadType == 0) {
                // The offline check uses reportedGoods.set_id, while the download below uses
                // goods.set_id and goods.zip.
                if (!RemoteZipChecker.hasLocalZip(reportedGoods.set_id, pureZipType)) {
                    ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.store_no_network));
                    return;
                }
            } else {
                ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.store_no_network));
                return;
            }
        }

        // onMoreLoad marks the start of the download, and the listener's hideLoading or onError
        // later calls onRefresh.
        if (callback != null) {
            callback.onMoreLoad();
        }
        // One-slot arrays let the factory pass this call's loader and zip path to this call's
        // listener. The static fields can be overwritten by another download before onComplete
        // runs.
        final FilterLoader[] filterHolder = new FilterLoader[1];
        final StickerLoader[] stickerHolder = new StickerLoader[1];
        final AlbumLoader[] collageHolder = new AlbumLoader[1];
        final String[] zipPathHolder = new String[1];
        ZipDownloadTask.Builder<Boolean> builder = new ZipDownloadTask.Builder<>();
        // allowStale is true when isDownloaded finds the set already added, and keepLocal is false
        // only when goods.needPurchaseByGp() is true.
        builder.setZipType(getRemoteZipType(type))
                .setUrl(goods.zip)
                .setThemeId(goods.set_id)
                .setAllowStale(isDownloaded(type, goods.set_id))
                .setProgressId(426)
                .setActivity(callback.getActivityContext())
                .setKeepLocal(goods.needPurchaseByGp() ? false : true)
                .setResultFactory(new ZipResultFactory<Boolean>() {
                    @Override
                    public Boolean create(String path, String dest, String extractPath, boolean isLocal, boolean needInit) {
                        // The same values go to the static fields and to this call's holder, and
                        // the listener below reads only the holder.
                        zipName = dest;
                        zipPath = zipPathHolder[0] = path;
                        if (type == GoodsType.FILTER) {
                            filterResult = filterHolder[0] = new FilterLoader(extractPath, isLocal, dest, needInit);
                            List<CameraFilter> filters = filterHolder[0].load();
                            return filters != null && filters.size() > 0;
                        } else if (type == GoodsType.STICKER) {
                            stickerResult = stickerHolder[0] = new StickerLoader(extractPath, isLocal, dest, needInit);
                            List<Sticker> stickers = stickerHolder[0].load();
                            return stickers != null && stickers.size() > 0;
                        } else if (type == GoodsType.COLLAGE){
                            collageResult = collageHolder[0] = new AlbumLoader(extractPath, isLocal, dest, needInit);
                            // A restore passes 2 to load and an update passes 3. Success needs at
                            // least one album, and the first album must have templates.
                            int limit = downloadType == 0 ? 2 : 3;
                            List<Album> albums = collageHolder[0].load(limit);
                            return EmptyUtil.isNotEmpty(albums) && EmptyUtil.isNotEmpty(albums.get(0).templates);
                        }else{
                            // A type with no loader returns false, which sends onComplete to the
                            // failure toasts.
                            return false;
                        }
                    }
                }).build()
                .start(new ZipDownloadTask.DownloadListener<Boolean>() {
                    @Override
                    public void hideLoading() {
                        if (callback != null) {
                            callback.onRefresh();
                        }
                    }

                    @Override
                    public void onProgress(float progress) {
                    }

                    @Override
                    public void onDownloaded() {
                    }

                    @Override
                    public void onVerified() {
                    }

                    @Override
                    public void onReady() {
                    }

                    @Override
                    public void onUnpacked() {
                    }

                    @Override
                    public void onComplete(Boolean aBoolean) {
                        // On false the toast is chosen by the network state at completion time:
                        // no_network when offline, otherwise restore_failed for downloadType 0 and
                        // update_failed for any other value.
                        if (!aBoolean) {
                            if (LocaleChecker.isNetworkAvailable(AppContextHolder.getContext())) {
                                if (downloadType == 0) {
                                    ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.restore_failed));
                                } else {
                                    ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.update_failed));
                                }
                            } else {
                                ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.store_no_network));
                            }
                        } else {
                            // The install runs only after the factory above returned true, which
                            // also set the matching loader for this download. After an update the downloaded
                            // zip is deleted; a restore keeps it.
                            if (type == GoodsType.FILTER) {
                                // When save() returns false, or the callback is null, nothing is
                                // reported and the zip is not deleted. FILTER reports a restore
                                // through onGoodsSelected and an update through onGoodsBought.
                                if (filterHolder[0].save() && callback != null) {
                                    if (downloadType == 0) {
                                        callback.onGoodsSelected(position, reportedGoods);
                                    } else {
                                        callback.onGoodsBought(position, reportedGoods);
                                        if (!TextUtils.isEmpty(zipPathHolder[0])) {
                                            FileUtils.deleteFile(zipPathHolder[0]);
                                        }
                                    }
                                }
                            } else if (type == GoodsType.STICKER) {
                                // STICKER reports a restore through onGoodsShared and an update
                                // through onGoodsPreview.
                                if (stickerHolder[0].save() && callback != null) {
                                    if (downloadType == 0) {
                                        callback.onGoodsShared(position, reportedGoods);
                                    } else {
                                        callback.onGoodsPreview(position, reportedGoods);
                                        if (!TextUtils.isEmpty(zipPathHolder[0])) {
                                            FileUtils.deleteFile(zipPathHolder[0]);
                                        }
                                    }
                                }
                            }
                            else if (type == GoodsType.COLLAGE) {
                                // COLLAGE reports a restore through onGoodsDownloadStart and an
                                // update through onGoodsDownloadEnd.
                                if (collageHolder[0].save() && callback != null) {
                                    if (downloadType == 0) {
                                        callback.onGoodsDownloadStart(position, reportedGoods);
                                    } else {
                                        callback.onGoodsDownloadEnd(position, reportedGoods);
                                        if (!TextUtils.isEmpty(zipPathHolder[0])) {
                                            FileUtils.deleteFile(zipPathHolder[0]);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (callback != null) {
                            callback.onRefresh();
                        }
                        if (LocaleChecker.isNetworkAvailable(AppContextHolder.getContext())) {
                            if (downloadType == 0) {
                                ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.restore_failed));
                            } else {
                                ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.update_failed));
                            }
                        } else {
                            ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.store_no_network));
                        }
                    }
                });
    }

    private static RemoteZipType getRemoteZipType(GoodsType type) {
        // Any type other than FILTER or STICKER maps to STORE_COLLAGE.
        return type == GoodsType.FILTER ? RemoteZipType.STORE_FILTER : type == GoodsType.STICKER ? RemoteZipType.STORE_STICKER : RemoteZipType.STORE_COLLAGE;
    }

    /**
     * A blank or null setId counts as not downloaded. Otherwise the check goes to the collage,
     * filter or sticker store that matches the type.
     */
    private static boolean isDownloaded(GoodsType type, String setId) {
        if (EmptyUtil.isNotBlank(setId)) {
            switch (type) {
                case COLLAGE:
                    return ((TemplateProvider.TemplateChecker) null).isAdded(setId);
                case FILTER:
                    return FilterDao.FilterQueries.isThemeAdded(setId);
                case STICKER:
                    return StickerDatabase.isThemeAdded(setId);
                default:
                    return false;
            }
        }
        return false;
    }

}
