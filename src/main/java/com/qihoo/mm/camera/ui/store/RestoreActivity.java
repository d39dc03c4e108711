/*
 * Builds the restore screen, which lists previously purchased filters, stickers and collages that
 * are either missing locally or whose cached zip url differs from the server's. With network,
 * loadData asks PurchaseManager for owned ids, GoodsDownloader turns them into a GoodsResponse,
 * and loadListener splits it into three bean lists that showFilters, showStickers and showCollages
 * filter against RemoteZipChecker's cached sets, sort and hand to their adapters. Grid taps start
 * downloads through GoodsDownloader, and the StoreActionCallback methods then mark items in an
 * adapter and post EventBus messages. initViews must run before loadData, because every async
 * callback touches the views, adapters and bean lists it creates.
 */
package com.qihoo.mm.camera.ui.store;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.bean.GoodsResponse;
import com.qihoo.mm.camera.eventbus.EventMessage;
import com.qihoo.mm.camera.loader.remote.ZipCacheEntry;
import com.qihoo.mm.camera.loader.remote.RemoteZipChecker;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo.mm.camera.payment.PurchaseManager;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.widget.preivewpanel.LoadingView;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Restore screen with three sections (filters, stickers, collages), each a grid of goods loaded
 * for the ids returned by PurchaseManager.queryAllInventory. StoreActionCallback events then mark
 * items in the matching adapter.
 */
public class RestoreActivity extends BaseActivity implements StoreActionCallback {

    /**
     * Its visibility works as a busy flag: grid taps are ignored while it is visible, and it is
     * hidden on results, errors and onRefresh.
     */
    private LoadingView loadingView;

    /**
     * restoreLayout is the content switched off whenever a stub is shown; each section layout is
     * hidden on its own when it has nothing to list.
     */
    private LinearLayout restoreLayout, filtersLayout, stickersLayout, collageLayout;

    /**
     * Setting a ViewStub to VISIBLE inflates its layout the first time, so the empty and offline
     * views cost nothing until they are needed.
     */
    private ViewStub noRestoreStub, noNetworkStub;

    private RecyclerView filterRecycler, stickerRecycler, collageRecycler;

    /**
     * Each adapter starts empty and receives the matching bean list in its show method.
     */
    private RestoreAdapter filterAdapter, stickerAdapter, collageAdapter;

    /**
     * Only the show methods append to these lists, and loadListener reads all three to decide
     * whether the screen is empty; each list is the instance passed to its adapter.
     */
    private List<RestoreBean> collageBeans, filterBeans, stickerBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Base activity option, turned off before the base setup runs
        needStatusBarTint = false;

        // The base setup runs before the layout is set, with the status bar option already cleared
        // above.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_layout);
        // Views and adapters are needed by the query callbacks that loadData registers, so this
        // order must stay.
        initViews();
        loadData();

    }

    private void initViews() {
        loadingView = (LoadingView) findViewById(R.id.request_loading);
        restoreLayout = (LinearLayout) findViewById(R.id.restore_linear);
        filtersLayout = (LinearLayout) findViewById(R.id.filters_restore);
        stickersLayout = (LinearLayout) findViewById(R.id.stickers_restore);
        collageLayout = (LinearLayout) findViewById(R.id.collage_restore);
        noRestoreStub = (ViewStub) findViewById(R.id.no_restore);
        noNetworkStub = (ViewStub) findViewById(R.id.no_network);

        // Three columns with vertical scrolling disabled, so the grid lays out all its rows rather
        // than scrolling by itself.
        GridLayoutManager filterLayoutManager = new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        filterRecycler = (RecyclerView) findViewById(R.id.filter_restore_recycler);
        filterRecycler.setLayoutManager(filterLayoutManager);
        filterAdapter = new RestoreAdapter();
        filterRecycler.setAdapter(filterAdapter);

        GridLayoutManager stickerLayoutManager = new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        stickerRecycler = (RecyclerView) findViewById(R.id.stickers_restore_recycler);
        stickerRecycler.setLayoutManager(stickerLayoutManager);
        stickerAdapter = new RestoreAdapter();
        stickerRecycler.setAdapter(stickerAdapter);

        GridLayoutManager collageLayoutManager = new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        collageRecycler = (RecyclerView) findViewById(R.id.collage_restore_recycler);
        collageRecycler.setLayoutManager(collageLayoutManager);
        collageAdapter = new RestoreAdapter();
        collageRecycler.setAdapter(collageAdapter);

        // Created before loadData so that the show methods can append to them as soon as results
        // arrive.
        filterBeans = new ArrayList<>();
        stickerBeans = new ArrayList<>();
        collageBeans = new ArrayList<>();

        // Selecting an item starts a download with final argument 0 and deselecting with 1, each
        // after reporting its stats event; getItem can return null, in which case nothing is
        // downloaded.
        filterAdapter.setListener(new PageSelectionListener() {
            @Override
            public void onPageSelected(int position) {
                if (loadingView.getVisibility() != View.VISIBLE) {
                    StatsReporter.report(20047);
                    RestoreBean bean = filterAdapter.getItem(position);
                    if (bean != null) {
                        GoodsDownloader.downloadGoods(bean.goods, GoodsType.FILTER, position, bean.goods, RestoreActivity.this, 0);
                    }
                }
            }

            @Override
            public void onPageDeselected(int position) {
                if (loadingView.getVisibility() != View.VISIBLE) {
                    StatsReporter.report(20048);
                    RestoreBean bean = filterAdapter.getItem(position);
                    if (bean != null) {
                        GoodsDownloader.downloadGoods(bean.goods, GoodsType.FILTER, position, bean.goods, RestoreActivity.this, 1);
                    }
                }
            }
        });

        // Same handling as the filter grid, but with sticker beans and GoodsType.STICKER.
        stickerAdapter.setListener(new PageSelectionListener() {
            @Override
            public void onPageSelected(int position) {
                if (loadingView.getVisibility() != View.VISIBLE) {
                    StatsReporter.report(20047);
                    RestoreBean bean = stickerAdapter.getItem(position);
                    if (bean != null) {
                        GoodsDownloader.downloadGoods(bean.goods, GoodsType.STICKER, position, bean.goods, RestoreActivity.this, 0);
                    }
                }

            }

            @Override
            public void onPageDeselected(int position) {
                if (loadingView.getVisibility() != View.VISIBLE) {
                    StatsReporter.report(20048);
                    RestoreBean bean = stickerAdapter.getItem(position);
                    if (bean != null) {
                        GoodsDownloader.downloadGoods(bean.goods, GoodsType.STICKER, position, bean.goods, RestoreActivity.this, 1);
                    }
                }
            }
        });

        // Same handling as the filter grid, but with collage beans and GoodsType.COLLAGE.
        collageAdapter.setListener(new PageSelectionListener() {
            @Override
            public void onPageSelected(int position) {
                if (loadingView.getVisibility() != View.VISIBLE) {
                    StatsReporter.report(20047);
                    RestoreBean bean = collageAdapter.getItem(position);
                    if (bean != null) {
                        GoodsDownloader.downloadGoods(bean.goods, GoodsType.COLLAGE, position, bean.goods, RestoreActivity.this, 0);
                    }
                }

            }

            @Override
            public void onPageDeselected(int position) {
                if (loadingView.getVisibility() != View.VISIBLE) {
                    StatsReporter.report(20048);
                    RestoreBean bean = collageAdapter.getItem(position);
                    if (bean != null) {
                        GoodsDownloader.downloadGoods(bean.goods, GoodsType.COLLAGE, position, bean.goods, RestoreActivity.this, 1);
                    }
                }
            }
        });

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The title comes from LocaleManager rather than the activity's own resources.
        setTitleText(LocaleManager.getInstance().getString(R.string.restore_title));
        setTitleColor(getResources().getColor(R.color.white));
        setToolbarNavigationIcon(R.drawable.ic_close);
    }

    /**
     * Keeps a server item if its set is not cached locally, or if it is cached under a different
     * zip url. For example, cached set "a" with url U1 and server zip U2 gives isLocal true and
     * isUpdated false, and the item is listed; if the server zip equals U1 the item is skipped; an
     * uncached set is listed with isLocal and isRestored false. A null or empty list hides the
     * section.
     */
    private void showFilters(List<RestoreBean> list) {
        if (list == null || list.isEmpty()) {
            filtersLayout.setVisibility(View.GONE);
        } else {
            // Argument 0 selects the filter sets; the returned map is keyed by set_id.
            Map<String, ZipCacheEntry> localSets = RemoteZipChecker.getSets(0);
            for (String set_id : localSets.keySet()) {

            }

            for (int i = 0; i < list.size(); i++) {
                if (localSets.containsKey(list.get(i).goods.set_id)) {
                    list.get(i).isLocal = true;
                    if (!localSets.get(list.get(i).goods.set_id).url.equals(list.get(i).goods.zip)) {
                        list.get(i).isUpdated = false;
                        // Writes the server url into the cached entry held by the returned map, so
                        // that map now matches the server for this set.
                        localSets.get(list.get(i).goods.set_id).url = list.get(i).goods.zip;
                        filterBeans.add(list.get(i));
                    }
                } else {
                    list.get(i).isLocal = false;
                    list.get(i).isRestored = false;
                    filterBeans.add(list.get(i));
                }
            }

            // The section can still be hidden after a non-empty input when every item is cached
            // and current.
            if (filterBeans.isEmpty()) {
                filtersLayout.setVisibility(View.GONE);
            } else {
                filtersLayout.setVisibility(View.VISIBLE);
                // Sorted with RestoreComparator before the list is given to the adapter, so
                // adapter positions follow the sorted order.
                Collections.sort(filterBeans, new RestoreComparator());
                filterAdapter.setData(filterBeans);
            }
        }
    }

    /**
     * Same selection rules as showFilters, using sets 1 and the sticker list and adapter.
     */
    private void showStickers(List<RestoreBean> list) {
        if (list == null || list.isEmpty()) {
            stickersLayout.setVisibility(View.GONE);
        } else {
            Map<String, ZipCacheEntry> localSets = RemoteZipChecker.getSets(1);
            for (String set_id : localSets.keySet()) {

            }

            for (int i = 0; i < list.size(); i++) {
                if (localSets.containsKey(list.get(i).goods.set_id)) {
                    list.get(i).isLocal = true;
                    if (!localSets.get(list.get(i).goods.set_id).url.equals(list.get(i).goods.zip)) {
                        list.get(i).isUpdated = false;
                        localSets.get(list.get(i).goods.set_id).url = list.get(i).goods.zip;
                        stickerBeans.add(list.get(i));
                    }
                } else {
                    list.get(i).isLocal = false;
                    list.get(i).isRestored = false;
                    stickerBeans.add(list.get(i));
                }
            }

            if (stickerBeans.isEmpty()) {
                stickersLayout.setVisibility(View.GONE);
            } else {
                for (int i = 0; i < stickerBeans.size(); i++) {

                }
                Collections.sort(stickerBeans, new RestoreComparator());
                for (int i = 0; i < stickerBeans.size(); i++) {

                }
                stickersLayout.setVisibility(View.VISIBLE);
                stickerAdapter.setData(stickerBeans);
            }
        }
    }

    /**
     * Same selection rules as showFilters, using sets 2 and the collage list and adapter.
     */
    private void showCollages(List<RestoreBean> list) {
        if (list == null || list.isEmpty()) {
            collageLayout.setVisibility(View.GONE);
        } else {
            Map<String, ZipCacheEntry> localSets = RemoteZipChecker.getSets(2);
            for (String set_id : localSets.keySet()) {

            }

            for (int i = 0; i < list.size(); i++) {
                if (localSets.containsKey(list.get(i).goods.set_id)) {
                    list.get(i).isLocal = true;
                    if (!localSets.get(list.get(i).goods.set_id).url.equals(list.get(i).goods.zip)) {
                        list.get(i).isUpdated = false;
                        localSets.get(list.get(i).goods.set_id).url = list.get(i).goods.zip;
                        collageBeans.add(list.get(i));
                    }
                } else {
                    list.get(i).isLocal = false;
                    list.get(i).isRestored = false;
                    collageBeans.add(list.get(i));
                }
            }

            if (collageBeans.isEmpty()) {
                collageLayout.setVisibility(View.GONE);
            } else {
                for (int i = 0; i < collageBeans.size(); i++) {

                }
                Collections.sort(collageBeans, new RestoreComparator());
                for (int i = 0; i < collageBeans.size(); i++) {

                }
                collageLayout.setVisibility(View.VISIBLE);
                collageAdapter.setData(collageBeans);
            }
        }
    }

    /**
     * Without network only the offline stub is shown and no query is made; with network the
     * content is shown while the inventory query runs.
     */
    private void loadData() {
        if (LocaleChecker.isNetworkAvailable(AppContextHolder.getContext())) {
            noNetworkStub.setVisibility(View.GONE);
            restoreLayout.setVisibility(View.VISIBLE);

            PurchaseManager.getInstance().queryAllInventory(new PurchaseManager.QueryListener() {
                @Override
                public void onQuerySuccess(List<String> ids) {
                    List<String> purchasedGroupIds = new ArrayList<>();

                    // With no owned ids the empty state is shown at once, yet loadGoodsInfo still
                    // runs, with an empty list instead of null.
                    if (ids == null || ids.isEmpty()) {
                        loadingView.setVisibility(View.GONE);
                        noNetworkStub.setVisibility(View.GONE);
                        restoreLayout.setVisibility(View.GONE);
                        noRestoreStub.setVisibility(View.VISIBLE);
                        ids = purchasedGroupIds;
                    }

                    // loadListener is a field initializer, so it is already set before onCreate
                    // reaches this call.
                    GoodsDownloader.loadGoodsInfo(ids, loadListener);
                }

                @Override
                public void onQueryError(int code) {
                    loadingView.setVisibility(View.GONE);
                    noNetworkStub.setVisibility(View.GONE);
                    restoreLayout.setVisibility(View.GONE);
                    noRestoreStub.setVisibility(View.VISIBLE);
                }
            });
        } else {
            noNetworkStub.setVisibility(View.VISIBLE);
            restoreLayout.setVisibility(View.GONE);
            noRestoreStub.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the goods response into the three sections and falls back to the empty state if none
     * of them ends up with items.
     */
    PurchaseCallback loadListener = new PurchaseCallback() {
        @Override
        public void onPurchaseResult(GoodsResponse restoreGoodsGroup) {
            loadingView.setVisibility(View.GONE);
            // toRestoreBean returns null for null or empty goods, which the show methods treat as
            // an empty section.
            List<RestoreBean> filters = RestoreBean.toRestoreBean(restoreGoodsGroup.filterGoods);
            List<RestoreBean> stickers = RestoreBean.toRestoreBean(restoreGoodsGroup.stickerGoods);
            List<RestoreBean> collages = RestoreBean.toRestoreBean(restoreGoodsGroup.collageGoods);

            showFilters(filters);
            showStickers(stickers);
            showCollages(collages);

            // Checked only after all three show methods have filled their lists; restoreLayout is
            // left as it was.
            if (filterBeans.isEmpty() && stickerBeans.isEmpty() && collageBeans.isEmpty()) {
                noRestoreStub.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPurchaseStart() {
            loadingView.setVisibility(View.GONE);
            noNetworkStub.setVisibility(View.GONE);
            restoreLayout.setVisibility(View.GONE);
            noRestoreStub.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPurchaseEnd() {
            loadingView.setVisibility(View.GONE);
            noNetworkStub.setVisibility(View.GONE);
            restoreLayout.setVisibility(View.GONE);
            noRestoreStub.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onMoreLoad() {

    }

    @Override
    public void onRefresh() {
        loadingView.setVisibility(View.GONE);

    }

    @Override
    public void onGoodsSelected(int setId, Goods goods) {
        if (!isFinishing()) {
            if (filterAdapter != null) {
                filterAdapter.markRestored(setId);
            }
            EventBus.getDefault().post(EventMessage.obtain(16));
        }
    }

    @Override
    public void onGoodsBought(int setId, Goods goods) {
        if (!isFinishing()) {
            if (filterAdapter != null) {
                filterAdapter.markUpdated(setId);
            }
        }
    }

    @Override
    public void onGoodsShared(int setId, Goods goods) {
        if (!isFinishing()) {
            if (stickerAdapter != null) {
                stickerAdapter.markRestored(setId);
            }
            EventBus.getDefault().post(EventMessage.obtain(17));
        }
    }


    @Override
    public void onGoodsPreview(int setId, Goods goods) {
        if (!isFinishing()) {
            if (stickerAdapter != null) {
                stickerAdapter.markUpdated(setId);
            }
        }
    }

    @Override
    public void onGoodsDownloadStart(int setId, Goods goods) {
        if (!isFinishing()) {
            if (collageAdapter != null) {
                collageAdapter.markRestored(setId);

            }
            EventBus.getDefault().post(EventMessage.obtain(18));
        }
    }

    @Override
    public void onGoodsDownloadEnd(int setId, Goods goods) {
        if (!isFinishing()) {
            if (collageAdapter != null) {
                collageAdapter.markUpdated(setId);

            }
        }
    }

    /**
     * Gives GoodsDownloader this activity instance.
     */
    @Override
    public Activity getActivityContext() {
        return this;
    }
}
