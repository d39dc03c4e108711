/*
 * Drives the store screen: it fetches the home config or a cached copy, splits it into banner,
 * filter, sticker and collage sections, fills the view's adapters, and handles buying and
 * downloading single goods. onRestoreState must run before onRefresh, since it creates the
 * StoreCache model and clears the destroyed flag; onRetry tears these down again, after which
 * async callbacks return early. Fresh server data is cached and rendered directly, while fallbacks
 * go through model.readCache, which answers via onCacheLoaded. Each section loader reports to
 * checkLoadComplete, and purchases end in onGoodsAction, which downloads, validates and saves the
 * goods' zip.
 */
package com.qihoo.mm.camera.ui.store;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.api2.CameraApi;
import com.qihoo.mm.camera.bean.FilterItem;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.bean.GoodsPage;
import com.qihoo.mm.camera.bean.parser.HomeConfigParser;
import com.qihoo.mm.camera.callback.StringCallback;
import com.qihoo.mm.camera.collage.template.bean.Album;
import com.qihoo.mm.camera.collage.template.provider.TemplateProvider;
import com.qihoo.mm.camera.db.util.EmptyUtil;
import com.qihoo.mm.camera.filterdata.CameraFilter;
import com.qihoo.mm.camera.loader.remote.RemoteZipChecker;
import com.qihoo.mm.camera.loader.remote.RemoteZipType;
import com.qihoo.mm.camera.loader.remote.ZipDownloadTask;
import com.qihoo.mm.camera.loader.remote.ZipResultFactory;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo.mm.camera.payment.PaymentReporter;
import com.qihoo.mm.camera.payment.PurchaseManager;
import com.qihoo.mm.camera.payment.util.PaymentResult;
import com.qihoo.mm.camera.sticker.Sticker;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.slots.SlotsPrefs;
import com.qihoo.mm.camera.ui.store.banner.Banner;
import com.qihoo.mm.camera.ui.store.banner.BannerFragment;
import com.qihoo.mm.camera.ui.store.loader.AlbumLoader;
import com.qihoo.mm.camera.ui.store.loader.FilterLoader;
import com.qihoo.mm.camera.ui.store.loader.StickerLoader;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ScreenUtil;
import com.qihoo360.mobilesafe.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class StorePresenter implements StoreCache.CacheCallback,StoreContract.StorePresenter {
    /**
     * Set by attachView and reset to null by onRetry, so every use after an async step re-checks
     * it.
     */
    private StoreContract.StoreView view;
    /**
     * Cache and version store; it exists only between onRestoreState and onRetry, and this
     * presenter is its callback while it does.
     */
    private StoreCache model;
    /**
     * Starts true so callbacks arriving before onRestoreState or after onRetry are dropped; only
     * onRestoreState sets it false.
     */
    private boolean destroyed = true;
    /**
     * Main-looper handler made in onRestoreState; onRetry removes all of its pending callbacks and
     * messages before dropping it.
     */
    private Handler handler = null;

    @Override
    public void attachView(StoreContract.StoreView view) {
        // Only stores the reference; onRestoreState touches the view only if this was called
        // first.
        this.view = view;

    }

    @Override
    public void onRestoreState(Bundle savedState) {
        destroyed = false;
        handler = new Handler(Looper.getMainLooper());
        model = new StoreCache();
        model.setCallback(this);
        if(view != null){
            view.setError(true);
        }
    }

    @Override
    public void onCreate(Bundle extras) {
    }

    @Override
    public void onRetry() {
        view = null;

        if (model != null) {
            model.setCallback(null);
            model = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        destroyed = true;
    }

    @Override
    public void onSaveState(Bundle outState) {

    }

    @Override
    public void onRefresh() {
        // Captured once, so the offline branch and the later callbacks all test the version that
        // was stored when this refresh started.
        final String cachedVersion = model.getCachedVersion();
        if(!isDomesticLocale()) {
            if (TextUtils.isEmpty(cachedVersion)) {
                if(view != null) {
                    view.showEmpty();
                    view.showNoNetwork();
                }
            } else {
                model.readCache(false);
            }
            return;
        }
        CameraApi.postVersion(cachedVersion, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (destroyed || view == null || model == null) {
                    return;
                }
                // A network failure falls back to the cache when a version was ever stored,
                // otherwise shows the no-data state.
                if (TextUtils.isEmpty(cachedVersion)) {
                    if(view != null) {
                        view.showEmpty();
                        view.showNoData();
                    }
                } else {
                    model.readCache(false);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                if (destroyed || view == null || model == null) {
                    return;
                }
                // An empty body is handled like an error: the cache if a version is known,
                // otherwise the no-data state.
                if (TextUtils.isEmpty(response)) {
                    if (TextUtils.isEmpty(cachedVersion)) {
                        view.showEmpty();
                        view.showNoData();
                    } else {
                        model.readCache(false);
                    }
                    return;
                }
                GoodsPage page = HomeConfigParser.parseHomeConfig(response);
                // An unparsable reply reads the cache with refreshOnEmpty true, so if that cache
                // is also empty, onCacheLoaded clears it and refetches in the domestic locale.
                if(page == null) {
                    if (TextUtils.isEmpty(cachedVersion)) {
                        view.showEmpty();
                        view.showNoData();
                    } else {
                        model.readCache(true);
                    }
                    return;
                }
                // Status 2 also goes to the cache with refreshOnEmpty true, skipping the section
                // checks below.
                if(page.status == 2) {
                    model.readCache(true);
                    return;
                }
                List<FilterItem> banners = page.banners;
                List<Goods> filters = page.filterGoods;
                List<Goods> stickers = page.stickerGoods;
                List<Goods> collages = page.collageGoods;
                int filterCount = page.filterCount;
                int stickerCount = page.stickerCount;
                int collageCount = page.collageCount;
                boolean filterEmpty = filters == null || filters.size() == 0;
                boolean stickerEmpty = stickers == null || stickers.size() == 0;
                boolean isBannerEmpty = banners == null || banners.size() == 0;
                boolean isCollageEmpty = collages == null || collages.size() == 0;
                // The reply is dropped only when all four sections are empty; one non-empty
                // section is enough to save and render it.
                if (filterEmpty && stickerEmpty && isBannerEmpty && isCollageEmpty) {
                    if (TextUtils.isEmpty(cachedVersion)) {
                        view.showEmpty();
                        view.showNoData();
                    } else {
                        model.readCache(false);
                    }
                } else {
                    // The page title is stored as the version the next refresh posts, and the raw
                    // reply string is cached so onCacheLoaded can parse it again.
                    model.saveVersion(page.title);
                    model.writeCache(response);
                    // Each of the four calls below reports to checkLoadComplete on every path,
                    // either at once when it has nothing to do or from its purchase-query
                    // callback, which is what lets the counter reach 4.
                    processBanners(banners);
                    loadFilters(filters, filterCount);
                    loadStickers(stickers, stickerCount);
                    loadCollages(collages, collageCount);
                }
            }
        });
    }

    private void processBanners(List<FilterItem> banners) {
        // Empty banners or a dead presenter count the section as done at once. Otherwise both
        // query callbacks show the banners, so they still appear when the query fails.
        if (banners == null || banners.size() == 0 || view == null || destroyed) {
            checkLoadComplete();
            return;
        }
        final ArrayList<Banner> bannerList = Banner.bannerItemToBanner(banners);
        PurchaseManager.getInstance().queryBannerGoods(
                bannerList, new PurchaseManager.GoodsCallback() {
                    @Override
                    public void onGoodsReady() {
                        showBanners(bannerList);
                    }

                    @Override
                    public void onGoodsError(int errorReason) {
                        showBanners(bannerList);
                    }
                });
    }

    private void showBanners(ArrayList<Banner> banners) {
        // Counted before the liveness check, so a destroyed presenter still advances the counter
        // for this section.
        checkLoadComplete();
        if (view == null || destroyed) return;
        int screenWidth = ScreenUtil.getScreenWidth();

        BannerFragment fragment = BannerFragment.newInstance(
                banners, screenWidth, (int) (screenWidth * 0.6666667f));
        view.showBanner(fragment);
    }

    private void loadFilters(final List<Goods> filters, final int filterCount) {
        // Same pattern as the banners: empty or detached input counts the section done at once;
        // otherwise the goods are queried from PurchaseManager and the list is shown whether the
        // query succeeds or fails.
        if (filters == null || filters.size() == 0) {
            checkLoadComplete();
            return;
        }
        if (view == null || destroyed) {
            checkLoadComplete();
            return;
        }
        PurchaseManager.getInstance()
                .queryGoods(
                        filters, GoodsType.FILTER, new PurchaseManager.GoodsCallback() {
                            @Override
                            public void onGoodsReady() {
                                showFilters(filterCount, filters);
                            }

                            @Override
                            public void onGoodsError(int errorReason) {
                                showFilters(filterCount, filters);
                            }
                        });
    }

    private void showFilters(int count, List<Goods> filters) {
        checkLoadComplete();
        if (view == null || destroyed) return;
        // The view gets whether the page's filterCount exceeds 6; e.g. 10 sends true and 6 sends
        // false.
        boolean loading = count > 6;
        GoodsAdapter2 adapter = view.getGoodsAdapter();
        if (adapter != null) adapter.setGoods(filters);
        if (filters.size() > 0) {
            view.setLoading(loading);
        }
    }

    private void loadStickers(final List<Goods> stickers, final int stickerCount) {
        if (stickers == null || stickers.size() == 0) {
            checkLoadComplete();
            return;
        }
        if (view == null || destroyed) {
            checkLoadComplete();
            return;
        }
        PurchaseManager.getInstance()
                .queryGoods(
                        stickers, GoodsType.STICKER, new PurchaseManager.GoodsCallback() {
                            @Override
                            public void onGoodsReady() {
                                showStickers(stickerCount, stickers);
                            }

                            @Override
                            public void onGoodsError(int errorReason) {
                                showStickers(stickerCount, stickers);
                            }
                        });
    }

    private void showStickers(int count, List<Goods> stickers) {
        checkLoadComplete();
        if (view == null || destroyed) return;
        // As with filters, a count above 6 gives true, but here it is passed to view.setEmpty
        // rather than setLoading.
        boolean loading = count > 6;
        GoodsAdapter2 adapter = view.getStickerAdapter();
        if (adapter != null) adapter.setGoods(stickers);
        if (stickers.size() > 0) {
            view.setEmpty(loading);
        }
    }

    private void loadCollages(final List<Goods> collages, final int collageCount) {
        if (collages == null || collages.size() == 0) {
            checkLoadComplete();
            return;
        }
        if (view == null || destroyed) {
            checkLoadComplete();
            return;
        }
        // Collages get their isBuy flag from isAdded first, so the query and the adapter both see
        // the flag already set.
        final List<Goods> goods = markPurchased(collages);
        PurchaseManager.getInstance()
                .queryGoods(
                        goods, GoodsType.COLLAGE, new PurchaseManager.GoodsCallback() {
                            @Override
                            public void onGoodsReady() {
                                showCollages(collageCount, goods);
                            }

                            @Override
                            public void onGoodsError(int errorReason) {
                                showCollages(collageCount, goods);
                            }
                        });
    }

    private void showCollages(int count, List<Goods> collages) {
        checkLoadComplete();
        if (view == null || destroyed) return;
        // A collageCount above 6 is passed to view.setRefreshing.
        boolean loadingEnd = count > 6;
        GoodsAdapter2 adapter = view.getCollageAdapter();
        if (adapter != null) adapter.setGoods(collages);
        if (collages.size() > 0) {
            view.setRefreshing(loadingEnd);
        }
    }

    /**
     * Changes each Goods in place and returns the same list object; a null or empty list is
     * returned untouched.
     */
    private List<Goods> markPurchased(List<Goods> collages) {
        if (collages != null && collages.size() != 0) {
            for (Goods g : collages) {
                g.isBuy = ((TemplateProvider.TemplateChecker) null).isAdded(g.set_id);
            }
        }
        return collages;
    }

    @Override
    public void onCacheWritten(boolean success) {
    }

    @Override
    public void onCacheLoaded(String response, boolean refreshOnEmpty) {
        // Cache reads may answer after onRetry, when model is already null.
        if (destroyed || view == null || model == null) return;
        if (TextUtils.isEmpty(response)) {
            if (refreshOnEmpty && isDomesticLocale()) {
                // Version and cache are cleared before onRefresh runs, so the refetch reads the
                // version from the model after this reset rather than the one that led to the
                // empty cache.
                model.saveVersion(null);
                model.clearCache();
                onRefresh();
            } else {
                view.showEmpty();
                if(isDomesticLocale()) {
                    view.showNoData();
                } else {
                    view.showNoNetwork();
                }
            }
            return;
        }
        try {
            // A null page makes the field reads below throw, which lands in the same catch as a
            // parse failure.
            GoodsPage page = HomeConfigParser.parseHomeConfig(response);
            List<FilterItem> banners = page.banners;
            List<Goods> filters = page.filterGoods;
            List<Goods> stickers = page.stickerGoods;
            List<Goods> collages = page.collageGoods;
            int filterCount = page.filterCount;
            int stickerCount = page.stickerCount;
            int collageCount = page.collageCount;
            boolean filterEmpty = filters == null || filters.size() == 0;
            boolean stickerEmpty = stickers == null || stickers.size() == 0;
            boolean isBannerEmpty = banners == null || banners.size() == 0;
            boolean isCollageEmpty = collages == null || collages.size() == 0;
            if (filterEmpty && stickerEmpty && isBannerEmpty && isCollageEmpty) {
                if (refreshOnEmpty && isDomesticLocale()) {
                    model.saveVersion(null);
                    model.clearCache();
                    onRefresh();
                } else {
                    view.showEmpty();
                    if(isDomesticLocale()) {
                        view.showNoData();
                    } else {
                        view.showNoNetwork();
                    }
                }
            } else {
                // Cached data renders through the same four loaders as a fresh reply, but nothing
                // is written back to the cache here.
                processBanners(banners);

                loadFilters(filters, filterCount);
                loadStickers(stickers, stickerCount);
                loadCollages(collages, collageCount);
            }
        } catch (Exception e) {
            if (refreshOnEmpty && isDomesticLocale()) {
                model.saveVersion(null);
                model.clearCache();
                onRefresh();
            } else {
                view.showEmpty();
                if(isDomesticLocale()) {
                    view.showNoData();
                } else {
                    view.showNoNetwork();
                }
            }
        }
    }

    /**
     * How many of the four sections have reported since the last reset; it is shared across
     * refreshes and reset only when it reaches 4.
     */
    private int loadCount = 0;

    private boolean isDomesticLocale() {
        return LocaleChecker.isDomestic(AppContextHolder.getContext());
    }

    /**
     * On the fourth call it tells a live view showEmpty and resets to 0. E.g. empty banners bring
     * it to 1 and empty filters to 2, then the sticker and collage query callbacks bring it to 3
     * and 4, firing showEmpty once.
     */
    public void checkLoadComplete() {
        ++loadCount;
        if (loadCount >= 4) {
            if (!destroyed && view != null) {
                view.showEmpty();
            }

            loadCount = 0;
        }
    }

    @Override
    public void onItemRestore(final int position, final Goods goods) {
        PurchaseManager.getInstance()
                .purchaseInApp(
                        view.resetState(), goods, new PurchaseManager.PurchaseCallback() {
                            @Override
                            public void onPurchaseFinished(PaymentResult result, Goods goods1) {
                                // The download uses the goods passed to this method, not goods1
                                // handed back by the callback.
                                onGoodsAction(goods, GoodsType.FILTER, position, false);
                                if(goods1.needPurchaseByGp()) {
                                    PaymentReporter.reportPurchased();
                                }
                            }

                            @Override
                            public void onPurchaseCancelled(PaymentResult result, Goods goods1) {
                                PaymentReporter.reportCancel();
                            }

                            @Override
                            public void onPurchaseError(PaymentResult result, Goods goods1, int step, Exception e) {
                                PaymentReporter.reportError(step);
                            }
                        });
    }

    @Override
    public void onItemUpdate(final int position, final Goods goods) {
        PurchaseManager.getInstance()
                .purchaseInApp(
                        view.resetState(), goods, new PurchaseManager.PurchaseCallback() {
                            @Override
                            public void onPurchaseFinished(PaymentResult result, Goods goods1) {
                                onGoodsAction(goods, GoodsType.STICKER, position, false);
                                if(goods1.needPurchaseByGp()) {
                                    PaymentReporter.reportPurchased();
                                }
                            }

                            @Override
                            public void onPurchaseCancelled(PaymentResult result, Goods goods1) {
                                PaymentReporter.reportCancel();
                            }

                            @Override
                            public void onPurchaseError(PaymentResult result, Goods goods1, int step, Exception e) {
                                PaymentReporter.reportError(step);
                            }
                        });

    }

    @Override
    public void onItemBuy(final int position, final Goods goods) {
        PurchaseManager.getInstance()
                .purchaseInApp(
                        view.resetState(), goods, new PurchaseManager.PurchaseCallback() {
                            @Override
                            public void onPurchaseFinished(PaymentResult result, Goods goods1) {
                                onGoodsAction(goods, GoodsType.COLLAGE, position, false);
                                if(goods1.needPurchaseByGp()) {
                                    PaymentReporter.reportPurchased();
                                }
                            }

                            @Override
                            public void onPurchaseCancelled(PaymentResult result, Goods goods1) {
                                PaymentReporter.reportCancel();
                            }

                            @Override
                            public void onPurchaseError(PaymentResult result, Goods goods1, int step, Exception e) {
                                PaymentReporter.reportError(step);
                            }
                        });

    }

    @Override
    public void onGoodsAction(final Goods goods, final GoodsType type, final int position, final boolean showCoinsInfo) {
        if(!isDomesticLocale()) {
            int noticeType = type == GoodsType.FILTER ? 0 :
                    type == GoodsType.STICKER ? 1 : 2;
            if(!RemoteZipChecker.isAvailable(goods.set_id, noticeType)) {
                ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.store_no_network));
                return;
            }
        }
        // setError(false) is reached only after the availability check passes.
        if (view != null) view.setError(false);
        // One-element arrays let the anonymous factory store the loader it builds so the anonymous
        // listener can save that same instance; a captured local would have to be final and could
        // not be assigned inside the factory.
        final FilterLoader[] filterModel = new FilterLoader[1];
        final StickerLoader[] stickerModel = new StickerLoader[1];
        final AlbumLoader[] collageModel = new AlbumLoader[1];
        new ZipDownloadTask.Builder<>()
                .setZipType(toRemoteZipType(type))
                .setUrl(goods.zip)
                .setThemeId(goods.set_id)
                .setProgressId(426)
                .setActivity(view.resetState())
                .setKeepLocal(goods.needPurchaseByGp() ? false : true)
                .setResultFactory(new ZipResultFactory() {
                    @Override
                    public Object create(String folder, String path, String id, boolean exists, boolean keepLocal) {
                        return loadContent(folder, path, id, exists, keepLocal);
                    }

                    // Each download keeps its own loader, which its onComplete commits.
                    public Boolean loadContent(String folder, String path, String id,
                                            boolean exists, boolean keepLocal) {
                        // Returns true only when the loader finds at least one item, and for
                        // collages the first album must also have templates; any other type
                        // returns false.
                        if (type == GoodsType.FILTER) {
                            filterModel[0] = new FilterLoader(id, exists, path, keepLocal);
                            List<CameraFilter> filters = filterModel[0].load();
                            if (filters != null && filters.size() > 0) return true;
                        } else if (type == GoodsType.STICKER) {
                            stickerModel[0] = new StickerLoader(id, exists, path, keepLocal);
                            List<Sticker> stickers = stickerModel[0].load();
                            if (stickers != null && stickers.size() > 0) return true;
                        } else if (type == GoodsType.COLLAGE) {
                            collageModel[0] = new AlbumLoader(id, exists, path, keepLocal);
                            List<Album> albums = collageModel[0].load();
                            if (EmptyUtil.isNotEmpty(albums)) {
                                if (EmptyUtil.isNotEmpty(
                                        (albums.get(0)).templates)) {
                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                })
                .build()
                .start(new ZipDownloadTask.DownloadListener<Boolean>() {
                    @Override
                    public void hideLoading() {
                        // hideLoading maps onto view.showEmpty, the same call checkLoadComplete
                        // makes.
                        if (view == null || destroyed) return;
                        view.showEmpty();
                    }

                    @Override
                    public void onError(String message) {
                        // The error toast is shown even after onRetry; only the view update is
                        // skipped.
                        if (view != null && !destroyed) {
                            view.showEmpty();
                        }
                        boolean domestic = isDomesticLocale();
                        if (domestic) {
                            ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.store_unknown_error));
                        } else {
                            ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.store_no_network));
                        }
                    }

                    @Override
                    public void onReady() {}

                    @Override
                    public void onDownloaded() {}

                    @Override
                    public void onVerified() {}

                    @Override
                    public void onUnpacked() {}

                    @Override
                    public void onProgress(float i) {}

                    @Override
                    public void onComplete(Boolean complete) {
                        // A false result means the loader found nothing usable, so nothing is
                        // charged or saved and only a toast is shown.
                        if (!complete) {
                            boolean domestic = isDomesticLocale();
                            if (domestic) {
                                ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.store_unknown_error));
                            } else {
                                ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.store_no_network));
                            }
                        } else {
                            if (showCoinsInfo) {
                                // Coins are deducted only after a successful download, e.g. 50
                                // available and goods.coin of 20 leaves 30.
                                int availableCoins = SlotsPrefs.getAvailableCoins();
                                availableCoins -= goods.coin;
                                SlotsPrefs.setAvailableCoins(availableCoins);
                                StatsReporter.report(20127, goods.id, null);
                                StatsReporter.report(20128);
                                // The toast text is the localized template filled with the coin
                                // cost of these goods.
                                String toast = String.format(LocaleManager.getInstance().getString(R.string.coin_download_complete_toast), goods.coin);
                                ToastHelper.getInstance().show(toast);
                            }
                            // The view hears about the item only if save() succeeds and the
                            // presenter is still live, through onItemClick, onItemUpdated or
                            // onItemBought for filter, sticker and collage.
                            if (type == GoodsType.FILTER) {
                                if (filterModel[0].save() && view != null && !destroyed) {
                                    view.onItemClick(position, goods);
                                }
                            } else if (type == GoodsType.STICKER) {
                                if (stickerModel[0].save() && view != null && !destroyed) {
                                    view.onItemUpdated(position, goods);
                                }
                            } else if (type == GoodsType.COLLAGE) {
                                if (collageModel[0].save() && view != null && !destroyed) {
                                    view.onItemBought(position, goods);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Any type other than FILTER or STICKER maps to STORE_COLLAGE, matching code 2 in the
     * availability check of onGoodsAction.
     */
    private RemoteZipType toRemoteZipType(GoodsType type) {
        return type == GoodsType.FILTER ? RemoteZipType.STORE_FILTER :
                type == GoodsType.STICKER ? RemoteZipType.STORE_STICKER : RemoteZipType.STORE_COLLAGE;
    }
}
