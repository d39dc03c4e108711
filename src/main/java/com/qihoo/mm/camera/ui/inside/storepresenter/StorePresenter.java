/*
 * Loads the store home page and lets the user buy and download filters, stickers and collages.
 * loadData fetches page JSON from the network in the China region, or reads it back through the
 * InsideStoreCache callback onRead, then splits it into three sections. Each section's goods go
 * through PurchaseManager.queryGoods before being pushed into the view's adapter, while
 * finishPendingRequest counts completions to hide the loading view. Buying leads to downloadGoods,
 * which unpacks a zip, builds a loader in the result factory and saves it once the download
 * completes. Call attachView, then onCreate, before loadData; onDestroy detaches everything.
 */
package com.qihoo.mm.camera.ui.inside.storepresenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.FilterItem;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.bean.GoodsPage;
import com.qihoo.mm.camera.bean.parser.HomeConfigParser;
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
import com.qihoo.mm.camera.api2.CameraApi;
import com.qihoo.mm.camera.callback.StringCallback;
import com.qihoo.mm.camera.payment.PaymentReporter;
import com.qihoo.mm.camera.payment.PurchaseManager;
import com.qihoo.mm.camera.payment.util.PaymentResult;
import com.qihoo.mm.camera.sticker.Sticker;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.inside.InsideStoreCache;
import com.qihoo.mm.camera.ui.inside.storecontract.StoreContract;
import com.qihoo.mm.camera.ui.slots.SlotsPrefs;
import com.qihoo.mm.camera.ui.store.GoodsAdapter2;
import com.qihoo.mm.camera.ui.store.GoodsType;
import com.qihoo.mm.camera.ui.store.loader.AlbumLoader;
import com.qihoo.mm.camera.ui.store.loader.FilterLoader;
import com.qihoo.mm.camera.ui.store.loader.StickerLoader;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ToastHelper;

import java.util.List;

import okhttp3.Call;

/**
 * 商店首页Presenter: 加载首页元数据, 购买并下载滤镜/表情/相框
 */
public class StorePresenter implements StoreContract.Presenter, InsideStoreCache.CacheCallback {

    /**
     * Set by attachView and nulled in onDestroy, so every asynchronous callback must check it
     * before use.
     */
    private StoreContract.StoreView view;

    /**
     * Created in onCreate with this presenter as its callback; readCache answers through onRead
     * with the cached JSON. loadData dereferences it, so it needs onCreate to have run.
     */
    private InsideStoreCache model;

    /**
     * Starts true, so callbacks that arrive before onCreate or after onDestroy are dropped.
     */
    private boolean destroyed = true;

    /**
     * Main-looper handler that exists only between onCreate and onDestroy.
     */
    private Handler handler = null;

    /**
     * Filled by the zip result factory in downloadGoods and read back in onComplete to save the
     * result. Each field holds the loader from the latest download of that type.
     */
    private FilterLoader filterLoader;

    private StickerLoader stickerLoader;

    private AlbumLoader collageLoader;

    /**
     * Counts finished section requests; see finishPendingRequest for the threshold and the reset.
     */
    private int pendingCount = 0;

    @Override
    public void attachView(StoreContract.StoreView view) {
        this.view = view;
    }

    /**
     * Attach the view first, otherwise the loading view is not shown here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
        handler = new Handler(Looper.getMainLooper());
        model = new InsideStoreCache();
        model.setCallback(this);
        if (null != view) {
            view.showLoading();
        }
    }

    @Override
    public void onWritten(boolean allowRetry) {
    }

    /**
     * Receives the JSON that model.readCache produced; allowRetry tells whether a broken or empty
     * cache may be wiped and fetched again from the network.
     */
    @Override
    public void onRead(final String json, final boolean allowRetry) {
        view.hideLoading();
        if (destroyed || null == view || null == model) {
            return;
        }
        // An empty cache is retried only in the China region with allowRetry set; otherwise China
        // shows the error view and every other region shows the empty view.
        if (TextUtils.isEmpty(json)) {
            if (!allowRetry || !isChinaRegion()) {
                view.hideLoading();
                if (isChinaRegion()) {
                    view.showErrorView();
                } else {
                    view.showEmptyView();
                }
            } else {
                // Clearing the saved version and the cache before reloading means loadData starts
                // as if nothing had been stored.
                model.saveVersion(null);
                model.deleteCache();
                loadData();
            }
        } else {
            try {
                // Any parse or field-access exception falls through to the catch below, which
                // follows the same retry-or-error rule as empty JSON.
                GoodsPage page = HomeConfigParser.parseHomeConfig(json);
                // Banners only count toward the all-empty check.
                List<FilterItem> banners = page.banners;
                List<Goods> filterGoods = page.filterGoods;
                List<Goods> stickerGoods = page.stickerGoods;
                List<Goods> collageGoods = page.collageGoods;
                int filterCount = page.filterCount;
                int stickerCount = page.stickerCount;
                int collageCount = page.collageCount;
                boolean emptyFilterList = null == filterGoods || 0 == filterGoods.size();
                boolean emptyStickerList = null == stickerGoods || 0 == stickerGoods.size();
                boolean emptyCollageList = null == banners || 0 == banners.size();
                boolean emptyDataArray = null == collageGoods || 0 == collageGoods.size();
                // 中文环境多尝试一次
                if (emptyFilterList && emptyStickerList && emptyCollageList && emptyDataArray) {
                    // The page counts as empty only when all four lists are null or empty; a
                    // single filled list is enough to show the sections.
                    if (allowRetry && isChinaRegion()) {
                        model.saveVersion(null);
                        model.deleteCache();
                        loadData();
                    } else {
                        if (isChinaRegion()) {
                            view.showErrorView();
                        } else {
                            view.showEmptyView();
                        }
                    }
                } else {
                    // 拆成滤镜/表情/相框3个分区显示
                    queryFilterStatus(filterGoods, filterCount);
                    queryStickerStatus(stickerGoods, stickerCount);
                    queryCollageStatus(collageGoods, collageCount);
                }
            } catch(Exception ex) {
                // 容错
                if (allowRetry && isChinaRegion()) {
                    model.saveVersion(null);
                    model.deleteCache();
                    loadData();
                } else {
                    view.hideLoading();
                    if (isChinaRegion()) {
                        view.showErrorView();
                    } else {
                        view.showEmptyView();
                    }
                }
            }
        }
    }

    /**
     * The position argument is really the section's count from the page. An empty list or a
     * detached view still counts as one finished request, so the loading counter advances either
     * way.
     */
    private void queryFilterStatus(final List<Goods> goods, final int position) {
        if (null == goods || 0 == goods.size()) {
            finishPendingRequest();
            return;
        }
        if (null == view || destroyed) {
            finishPendingRequest();
            return;
        }

        // Success and error both show the goods, so a failed purchase query still displays the
        // section, just without updated purchase state.
        PurchaseManager.getInstance().queryGoods(goods, GoodsType.FILTER, new PurchaseManager.GoodsCallback() {
            @Override
            public void onGoodsReady() {
                showFilters(position, goods);
            }

            @Override
            public void onGoodsError(int error) {
                showFilters(position, goods);
            }
        });
    }

    /**
     * Counts the request first, so it advances even when the view is gone.
     */
    private void showFilters(int position, List<Goods> goods) {
        finishPendingRequest();
        if (null == view || destroyed) {
            return;
        }
        // A count above 6 turns on endless looping; for example 7 gives true and 6 gives false.
        // Looping is only set when at least one goods item exists.
        boolean unlimited = position > 6;
        GoodsAdapter2 g2a = view.getFilterAdapter();
        if (null != g2a) {
            g2a.setGoods(goods);
        }
        if (goods.size() > 0) {
            view.setFilterLooping(unlimited);
        }
    }

    /**
     * Same flow as queryFilterStatus, for the sticker section and adapter.
     */
    private void queryStickerStatus(final List<Goods> goods, final int position) {
        if (null == goods || 0 == goods.size()) {
            finishPendingRequest();
            return;
        }
        if (null == view || destroyed) {
            finishPendingRequest();
            return;
        }

        PurchaseManager.getInstance().queryGoods(goods, GoodsType.STICKER, new PurchaseManager.GoodsCallback() {
            @Override
            public void onGoodsReady() {
                showStickers(position, goods);
            }

            @Override
            public void onGoodsError(int error) {
                showStickers(position, goods);
            }
        });
    }

    /**
     * Same as showFilters, but for the sticker adapter and the sticker looping flag.
     */
    private void showStickers(int position, List<Goods> goods) {
        finishPendingRequest();
        if (null == view || destroyed) {
            return;
        }
        boolean unlimited = position > 6;
        GoodsAdapter2 g2a = view.getStickerAdapter();
        if (null != g2a) {
            g2a.setGoods(goods);
        }
        if (goods.size() > 0) {
            view.setStickerLooping(unlimited);
        }
    }

    /**
     * Same early exits as the other sections, but the list passes through markPurchased before the
     * purchase query.
     */
    private void queryCollageStatus(final List<Goods> goods, final int position) {
        if (null == goods || 0 == goods.size()) {
            finishPendingRequest();
            return;
        }
        if (null == view || destroyed) {
            finishPendingRequest();
            return;
        }

        // The collage section counts once here and once more in showCollages. Together with filter
        // and sticker, four completions reach the threshold in finishPendingRequest.
        finishPendingRequest();

        final List<Goods> purchased = markPurchased(goods);

        PurchaseManager.getInstance().queryGoods(purchased, GoodsType.COLLAGE, new PurchaseManager.GoodsCallback() {
            @Override
            public void onGoodsReady() {
                showCollages(position, purchased);
            }

            @Override
            public void onGoodsError(int error) {
                showCollages(position, purchased);
            }
        });
    }

    /**
     * Same as showFilters, applied to the list returned by markPurchased.
     */
    private void showCollages(int position, List<Goods> goods) {
        finishPendingRequest();
        if (null == view || destroyed) {
            return;
        }
        boolean unlimited = position > 6;
        GoodsAdapter2 g2a = view.getCollageAdapter();
        if (null != g2a) {
            g2a.setGoods(goods);
        }
        if (goods.size() > 0) {
            view.setCollageLooping(unlimited);
        }
    }


    /**
     * Sets isBuy on each goods item of the given list from the template checker.
     */
    private List<Goods> markPurchased(List<Goods> source) {
        if (null != source && 0 != source.size()) {
            TemplateProvider.TemplateChecker checker = null;
            for (Goods g : source) {
                g.isBuy = checker.isAdded(g.set_id);
            }
        }
        // Returns the same list it received, so the caller's goods objects carry the isBuy flags.
        return source;
    }

    // 每完成一个请求计数一次, 计数达到4时隐藏Loading并重置
    public void finishPendingRequest() {
        // Example: filter, sticker and both collage calls bring the count 1, 2, 3, 4; at 4 loading
        // is hidden if the view is still attached, and the count goes back to 0.
        pendingCount ++;
        if (pendingCount >= 4) {
            if (!destroyed && null != view) {
                view.hideLoading();
            }
            pendingCount = 0;
        }
    }

    private boolean isChinaRegion() {
        // Checked on every call, so a region change between calls changes the branch taken.
        return LocaleChecker.isDomestic(AppContextHolder.getContext());
    }

    @Override
    public void onDestroy() {
        // Nulling view and setting destroyed makes pending network, purchase and download
        // callbacks skip the UI.
        view = null; // 视图实例引用置空
        if (null != model) {
            model.setCallback(null); // 取消注册回调
            model = null;
        }
        if (null != handler) {
            // A null token removes all pending callbacks and messages of this handler.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        destroyed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Do nothing here
    }

    @Override
    public void loadData() {
        // The cached version is captured once, and the callbacks below use it to decide between
        // the cache and the error view.
        final String version = model.getCachedVersion();
        // 如果是中文环境, 则尝试获取最新数据
        if (isChinaRegion()) {
            // In the China region the cached version is posted to the server, and the reply
            // decides whether fresh JSON or the cache is shown.
            CameraApi.postVersionWithActivity(version, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (destroyed || null == view || null == model) {
                        return;
                    }
                    // With no cached version there is nothing to fall back on, so the error view
                    // is shown; otherwise the cache is read without allowing a retry.
                    if (TextUtils.isEmpty(version)) {
                        if (null != view) {
                            view.hideLoading();
                            view.showErrorView();
                        }
                    } else {
                        model.readCache(false);
                    }
                }

                @Override
                public void onResponse(String json, int id) {
                    if (destroyed || null == view || null == model) {
                        return;
                    }
                    // Empty response: show the error view, or read the cache without retry when a
                    // cached version exists.
                    if (TextUtils.isEmpty(json)) { // 返回值为null或空字符串
                        if (TextUtils.isEmpty(version)) { // 没有缓存
                            view.hideLoading();
                            view.showErrorView();
                        } else {
                            model.readCache(false);
                        }
                    } else {
                        GoodsPage page = HomeConfigParser.parseHomeConfig(json);
                        // An unparsable reply with a cached version reads the cache with retry
                        // allowed, so a bad cache can still trigger a fresh fetch in onRead.
                        if (null == page) {
                            if (TextUtils.isEmpty(version)) { // 没有缓存
                                view.hideLoading();
                                view.showErrorView();
                            } else {
                                model.readCache(true);
                            }
                        } else {
                            // Status 2 makes the presenter show the cached copy with retry allowed
                            // instead of this reply's lists.
                            if (2 == page.status) {
                                model.readCache(true);
                            } else {
                                List<FilterItem> banners = page.banners;
                                List<Goods> filterGoods = page.filterGoods;
                                List<Goods> stickerGoods = page.stickerGoods;
                                List<Goods> collageGoods = page.collageGoods;
                                int filterCount = page.filterCount;
                                int stickerCount = page.stickerCount;
                                int collageCount = page.collageCount;
                                boolean emptyFilterList = null == filterGoods || 0 == filterGoods.size();
                                boolean emptyStickerList = null == stickerGoods || 0 == stickerGoods.size();
                                boolean emptyCollageList = null == banners || 0 == banners.size();
                                boolean emptyDataArray = null == collageGoods || 0 == collageGoods.size();
                                // Same all-four-empty rule as onRead; an empty reply never
                                // overwrites the cache.
                                if (emptyFilterList && emptyStickerList && emptyCollageList && emptyDataArray) {
                                    if (TextUtils.isEmpty(version)) { // 没有缓存
                                        view.hideLoading();
                                        view.showErrorView();
                                    } else {
                                        model.readCache(false);
                                    }
                                } else {
                                    view.hideLoading();
                                    // Only non-empty replies are stored: the page title becomes
                                    // the cached version and the raw JSON is written, so later
                                    // reads go through onRead.
                                    model.saveVersion(page.title);
                                    model.writeCache(json);
                                    // 拆成滤镜/表情/相框3个分区显示
                                    queryFilterStatus(filterGoods, filterCount);
                                    queryStickerStatus(stickerGoods, stickerCount);
                                    queryCollageStatus(collageGoods, collageCount);
                                }
                            }
                        }
                    }
                }
            }, "1");
        } else {
            // Outside China no request is made: the cache is shown if a version exists, otherwise
            // the empty view.
            if (TextUtils.isEmpty(version)) {
                if (null != view) {
                    view.hideLoading();
                    view.showEmptyView();
                }
            } else {
                model.readCache(false);
            }
        }
    }

    @Override
    public void buyFilter(final int position, final Goods g) {
        // Needs an attached view for the host activity. Finished and cancelled purchases both
        // download with chargeForNotFree false; only an error stops the download.
        PurchaseManager.getInstance().purchaseInApp(view.getHostActivity(), g, new PurchaseManager.PurchaseCallback() {
            @Override
            public void onPurchaseFinished(PaymentResult result, Goods goods) {
                downloadGoods(g, GoodsType.FILTER, position, false);
                if (goods.needPurchaseByGp()) {
                    // The purchase is reported only for goods that need Google Play payment.
                    PaymentReporter.reportPurchased();
                }
            }

            @Override
            public void onPurchaseCancelled(PaymentResult result, Goods goods) {
                downloadGoods(g, GoodsType.FILTER, position, false);
                PaymentReporter.reportCancel();
            }

            @Override
            public void onPurchaseError(PaymentResult result, Goods goods, int m, Exception e) {
                // The error code m is reported and nothing is downloaded.
                PaymentReporter.reportError(m);
            }
        });
    }

    @Override
    public void buySticker(final int position, final Goods g) {
        // Same purchase flow as buyFilter, downloading as a sticker.
        PurchaseManager.getInstance().purchaseInApp(view.getHostActivity(), g, new PurchaseManager.PurchaseCallback() {
            @Override
            public void onPurchaseFinished(PaymentResult result, Goods goods) {
                downloadGoods(g, GoodsType.STICKER, position, false);
                if (goods.needPurchaseByGp()) {
                    PaymentReporter.reportPurchased();
                }
            }

            @Override
            public void onPurchaseCancelled(PaymentResult result, Goods goods) {
                downloadGoods(g, GoodsType.STICKER, position, false);
                PaymentReporter.reportCancel();
            }

            @Override
            public void onPurchaseError(PaymentResult result, Goods goods, int m, Exception e) {
                PaymentReporter.reportError(m);
            }
        });
    }

    @Override
    public void buyCollage(final int position, final Goods g) {
        // Same purchase flow as buyFilter, downloading as a collage.
        PurchaseManager.getInstance().purchaseInApp(view.getHostActivity(), g, new PurchaseManager.PurchaseCallback() {
            @Override
            public void onPurchaseFinished(PaymentResult result, Goods goods) {
                downloadGoods(g, GoodsType.COLLAGE, position, false);
                if (goods.needPurchaseByGp()) {
                    PaymentReporter.reportPurchased();
                }
            }

            @Override
            public void onPurchaseCancelled(PaymentResult result, Goods goods) {
                downloadGoods(g, GoodsType.COLLAGE, position, false);
                PaymentReporter.reportCancel();
            }

            @Override
            public void onPurchaseError(PaymentResult result, Goods goods, int m, Exception e) {
                PaymentReporter.reportError(m);
            }
        });
    }

    /**
     * 下载组件并加载相应的Loader
     * @param goods g
     * @param type t
     * @param position p
     */
    @Override
    public void downloadGoods(final Goods goods, final GoodsType type, final int position, final boolean chargeForNotFree) {
        // 非中文环境只能使用本地已有的资源
        if (!isChinaRegion()) {
            // Maps the type to the index RemoteZipChecker expects: FILTER gives 0, STICKER gives
            // 1, and any other type gives 2.
            int t = type == GoodsType.FILTER ?
                    0 : (type == GoodsType.STICKER ? 1 : 2);
            // Without a local zip the no-network toast is shown and the method returns before
            // loading is shown.
            if (!RemoteZipChecker.hasLocalZip(goods.set_id, t)) {
                ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.store_no_network));
                return;
            }
        }
        if (null != view) {
            view.showLoading();
        }
        // Builds the download from the goods' zip URL and set_id. The local zip is kept only when
        // the goods do not need Google Play payment.
        new ZipDownloadTask.Builder<Boolean>().setZipType(toRemoteZipType(type))
                .setUrl(goods.zip)
                .setThemeId(goods.set_id)
                .setProgressId(426)
                .setActivity(view.getHostActivity())
                .setKeepLocal((goods.needPurchaseByGp() ? false : true))
                .setResultFactory(new ZipResultFactory<Boolean>() {
                    @Override
                    public Boolean create(String local, String extracted, String child, boolean selected, boolean add) {
                        // Runs after extraction and reports success only if the new loader yields
                        // at least one item. The loader stays in its field so onComplete can save
                        // it.
                        Boolean result = false;
                        if (type == GoodsType.FILTER) {
                            filterLoader = new FilterLoader(
                                    child, selected, extracted, add);
                            List<CameraFilter> filters = filterLoader.load();
                            if (null != filters && filters.size() > 0) {
                                result = true;
                            }
                        } else if (type == GoodsType.STICKER) {
                            stickerLoader = new StickerLoader(
                                    child, selected, extracted, add);
                            List<Sticker> stickers = stickerLoader.load();
                            if (null != stickers && stickers.size() > 0) {
                                result = true;
                            }
                        } else if (type == GoodsType.COLLAGE) {
                            collageLoader = new AlbumLoader(
                                    child, selected, extracted, add);
                            List<Album> albums = collageLoader.load();
                            // A collage counts as loaded only when the first album has templates;
                            // a non-empty album list with an empty first album gives false.
                            if (EmptyUtil.isNotEmpty(albums)
                                    && EmptyUtil.isNotEmpty(albums.get(0).templates)) {
                                result = true;
                            }
                        }
                        return result;
                    }
                }).build().start(new ZipDownloadTask.DownloadListener<Boolean>() {
            @Override
            public void hideLoading() {
                // Do nothing here
            }

            @Override
            public void onProgress(float percent) {
            }

            @Override
            public void onComplete(Boolean zip) {
                // False means the result factory found nothing usable; the toast text depends on
                // region.
                if (!zip) {
                    if (isChinaRegion()) {
                        ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.store_unknown_error));
                    } else {
                        ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.store_no_network));
                    }
                } else {
                    if (chargeForNotFree) {
                        // Coins are taken only for coin-charged downloads. Example: 100 available
                        // coins and a goods cost of 30 leave 70, then the stats are reported and a
                        // toast shows the cost.
                        SlotsPrefs.setAvailableCoins(SlotsPrefs.getAvailableCoins()
                                - goods.coin);
                        StatsReporter.report(20127, goods.id, null);
                        StatsReporter.report(20128);
                        String prompt = String.format(
                                LocaleManager.getInstance().getString(R.string.coin_download_complete_toast),
                                goods.coin);
                        ToastHelper.getInstance().show(prompt);
                    }
                    if (type == GoodsType.FILTER) {
                        // The loader is saved even if the view is gone, but the view is told only
                        // while it is attached and not destroyed.
                        if (filterLoader.save()
                                && null != view && !destroyed) {
                            view.onFilterReady(position, goods);
                        }
                    } else if (type == GoodsType.STICKER) {
                        if (stickerLoader.save()
                                && null != view && !destroyed) {
                            view.onStickerReady(position, goods);
                        }
                    } else if (type == GoodsType.COLLAGE) {
                        if (collageLoader.save()
                                && null != view && !destroyed) {
                            view.onCollageReady(position, goods);
                        }
                    }
                }
            }

            @Override
            public void onVerified() {
                // Do nothing here
            }

            @Override
            public void onError(String message) {
                // Hides loading if still attached, then shows the same region-dependent toast as a
                // failed result.
                if (null != view && !destroyed) {
                    view.hideLoading();
                }
                if (isChinaRegion()) {
                    ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.store_unknown_error));
                } else {
                    ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.store_no_network));
                }
            }

            @Override
            public void onReady() {
                // The loading view shown at the start of downloadGoods is hidden here.
                if (null != view && !destroyed) {
                    view.hideLoading();
                }
            }

            @Override
            public void onUnpacked() {
                // Do nothing here
            }

            @Override
            public void onDownloaded() {
                // Do nothing here
            }
        });
    }

    private RemoteZipType toRemoteZipType(GoodsType type) {
        // Any type other than FILTER or STICKER maps to STORE_COLLAGE.
        return type == GoodsType.FILTER
                ? RemoteZipType.STORE_FILTER
                : (type == GoodsType.STICKER ?
                RemoteZipType.STORE_STICKER
                : RemoteZipType.STORE_COLLAGE);
    }

}
