/*
 * Shows a paged, vertical list of sticker goods and runs their purchase flows. The lazy load and
 * the end-of-list scroll both call GoodsStoreLoader.loadStickers with the current page. The shared
 * dataListener then advances page, sets hasMore and loaded, and waits for
 * PurchaseManager.queryGoods before it creates or extends the GoodsAdapter. A buy click either
 * opens a PurchasePopDialog or starts an in-app purchase directly, and each purchase path that
 * succeeds ends in GoodsStoreLoader.downloadGoods with a PurchaseCallback. EventBus delivery is
 * active between register in onCreateView and unregister in onDestroy, and some message types
 * clear the list and reload it from page one.
 */
package com.qihoo.mm.camera.ui.store;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.dialog.PurchasePopDialog;
import com.qihoo.mm.camera.eventbus.EventMessage;
import com.qihoo.mm.camera.eventbus.EventUpdateHome;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo.mm.camera.payment.PurchaseManager;
import com.qihoo.mm.camera.payment.PurchaseToasts;
import com.qihoo.mm.camera.payment.util.PaymentResult;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.slots.SlotsPrefs;
import com.qihoo.mm.camera.widget.preivewpanel.LoadingView;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ToastHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Sticker tab of the store. It pages goods in through GoodsStoreLoader and handles coin unlocks and in-app
 * purchases for each item.
 */
public class StickersFragment extends BaseStoreFragment
        implements Paginated, GoodsItemListener {

    private View rootView;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    private ViewStub noNetworkStub;
    private ViewStub noDataStub;
    private GoodsAdapter goodsAdapter;
    /**
     * Holds the most recent download callback; each coin, action or in-app purchase replaces it
     * with a new instance.
     */
    private PurchaseCallback payCallback;

    /**
     * Next page to request. It starts at 1, onLoaded moves it forward only after a full page, and
     * refreshList sets it back to 1.
     */
    private int page = 1;
    /**
     * Whether another page may exist. A short page clears it, while onEmpty and onError set it
     * again so a later scroll can retry.
     */
    private boolean hasMore = true;
    /**
     * Set after a download or a list-resetting event; the next item click consumes it by posting
     * EventMessage type 2.
     */
    private boolean pendingRefresh = false;
    /**
     * Records the last clicked row; an event that rebuilds the list resets it to -1.
     */
    private int clickedPosition = -1;
    /**
     * Prevents overlapping page requests: the scroll trigger clears it and every dataListener
     * callback sets it again.
     */
    private boolean loaded = false;

    /**
     * Host activity captured in onCreateView; the purchase flows cast it to NewStoreActivity.
     */
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.stickers_layout,
                container, false);
        // Must run before any load, because the load callbacks and the scroll listener use the
        // views looked up here.
        initViews();
        activity = getHostActivity();
        // Registers the onEventMainThread handlers below; onDestroy removes the registration.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override protected void onLazyLoad() {
        super.onLazyLoad();
        // The first page request waits until the lazy-load hook fires, not onCreateView.
        loadStickers();
    }

    @Override protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // While the tab is visible it reports a stat and registers itself for back presses with
        // the host activity; hiding the tab removes that registration.
        if (visible) {
            StatsReporter.report(20066);
            if (isActivityAlive()) {
                ((NewStoreActivity) activity).addBackPressCallback(this);
            }
        } else {
            ((NewStoreActivity) activity).removeBackPressCallback(this);
        }
    }

    private void loadStickers() {
        // Without a network no request is sent, so page stays the same; the list and spinner are
        // hidden and the no-network stub is inflated.
        if (LocaleChecker.isNetworkAvailable(AppContextHolder.getContext())) {
            GoodsStoreLoader.loadStickers(page, false, dataListener);
        } else {
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            noNetworkStub.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.stickers_recycler);
        loadingView = (LoadingView) rootView.findViewById(R.id.request_stickers_loading);

        noNetworkStub = (ViewStub) rootView.findViewById(R.id.stickers_no_network);
        noDataStub = (ViewStub) rootView.findViewById(R.id.stickers_no_data);

        // Vertical scrolling is blocked while the loading view is shown, so the user cannot scroll
        // or trigger paging during the first load or a download.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(AppContextHolder.getContext()) {

            @Override
            public boolean canScrollVertically() {
                return !(loadingView.getVisibility() == View.VISIBLE);
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The scroll callback can arrive before an adapter has been set, so it returns
                // early.
                if (recyclerView == null || recyclerView.getAdapter() == null) {
                    return;
                }
                int totalNum = recyclerView.getAdapter().getItemCount();
                int lastViewPos = layoutManager.findLastVisibleItemPosition();
                int count = recyclerView.getChildCount();
                // Each scroll-state change while more pages may exist shows the footer; onLoaded
                // hides it again after the next batch is appended.
                if (hasMore) {
                    goodsAdapter.setShowFooter(true);
                }
                // Load the next page once the list rests on its last item
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastViewPos == --totalNum
                        && count > 0) {
                    // Example: with 10 items, --totalNum gives 9, so a request is sent only once
                    // scrolling is idle and position 9 is the last visible row. Clearing loaded
                    // keeps repeated idle events from sending the same page again before a
                    // callback answers.
                    if (hasMore && loaded) {
                        GoodsStoreLoader.loadStickers(page, false, dataListener);
                        loaded = false;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Used for the first batch only; later batches go through updateAdapter so earlier rows are
     * kept.
     */
    private void createAdapter(final List<Goods> goodsList) {
        goodsAdapter = new GoodsAdapter(GoodsType.STICKER, goodsList);
        goodsAdapter.setListener(this);
        recyclerView.setAdapter(goodsAdapter);
    }

    private void updateAdapter(List<Goods> goodsList) {
        goodsAdapter.addGoods(goodsList);
    }

    /**
     * Returns false in every case; paging in this class comes from the scroll listener set up in
     * initViews.
     */
    @Override public boolean canLoadMore() {
        return false;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Clicks are ignored while the loading spinner is shown.
        if (loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        StatsReporter.report(20044);
        Goods goods = goodsAdapter.getGoods(position);
        clickedPosition = position;
        // A refresh left pending by a download or an event is posted once, on the next click,
        // before the detail screen opens.
        if (pendingRefresh) {
            pendingRefresh = false;
            EventBus.getDefault().post(EventMessage.obtain(2));
        }
        if (goods != null) {
            if (activity != null) {
                IntentLauncher.startStoreDetailFromHome(activity, goods, GoodsType.STICKER, true);
            }
        }
    }

    @Override public void onItemBuyClick(final View view, final int position) {
        if (loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        // Both the adapter and the host activity are needed to build the dialog and the callbacks.
        if (goodsAdapter == null || activity == null)  {
            return;
        }
        final Goods goods = goodsAdapter.getGoods(position);
        if (goods == null) {
            return;
        }
        StatsReporter.report(20045, goods.set_id, "");
        // Goods that need a store payment get a dialog with four routes: VIP subscription, a coin
        // buy that downloads and deducts coins, a normal in-app purchase, and coin recharge. Other
        // goods go straight to purchaseGoods.
        if (goods.needPurchaseByGp()) {
            int balance = SlotsPrefs.getAvailableCoins();
            PurchasePopDialog dialog = new PurchasePopDialog.Builder(activity)
                    .setCoinCost(goods.coin)
                    .setCoinBalance(balance)
                    .setItemName(goods.priceCurrency)
                    .setVipListener(new PurchasePopDialog.VipListener() {
                        @Override public void onVipPurchase() {
                            IntentLauncher.startVipSubscribe(activity, false);
                        }
                    })
                    .setCoinBuyListener(new PurchasePopDialog.CoinBuyListener() {
                        @Override public void onCoinBuy(int balance) {
                            payCallback =
                                    new PurchaseCallback((NewStoreActivity) activity,
                                            goods, true);
                            GoodsStoreLoader.downloadGoods(goods, GoodsType.STICKER,
                                    position, goods, payCallback);
                        }
                    })
                    .setNormalListener(new PurchasePopDialog.NormalListener() {
                        @Override public void onNormalBuy() {
                            purchaseGoods(goods, position);
                        }
                    })
                    .setCoinListener(new PurchasePopDialog.CoinListener() {
                        @Override public void onCoinPurchase() {
                            showCoinRecharge();
                        }
                    })
                    .build();
            // The coin route is hidden when the item has no coin price, for example a coin value
            // of 0.
            if (goods.coin <= 0) {
                dialog.setCoinOptionHidden(true);
            }
            dialog.show();
        } else {
            purchaseGoods(goods, position);
        }
    }

    /**
     * A finished purchase and a cancelled one both download the item without deducting coins; the
     * cancelled case also shows an already-owned toast. Posting type 6 reaches this fragment's own
     * handler, which reloads the list. An error only shows a toast chosen by errorCode.
     */
    private void purchaseGoods(final Goods goods, final int position) {
        PurchaseManager.getInstance().purchaseInApp(activity, goods,
                new PurchaseManager.PurchaseCallback() {
                    @Override
                    public void onPurchaseFinished(PaymentResult result, final Goods g) {
                        payCallback = new PurchaseCallback((NewStoreActivity) activity,
                                goods, false);
                        GoodsStoreLoader.downloadGoods(goods,
                                GoodsType.STICKER, position, goods, payCallback);
                        if (g.needPurchaseByGp()) {
                            EventBus.getDefault().post(EventMessage.obtain(6));
                            PurchaseToasts.showSuccessToast();
                        }
                    }

                    @Override
                    public void onPurchaseCancelled(PaymentResult result, final Goods g) {
                        payCallback = new PurchaseCallback((NewStoreActivity) activity,
                                goods, false);
                        GoodsStoreLoader.downloadGoods(goods,
                                GoodsType.STICKER, position, goods, payCallback);
                        PurchaseToasts.showAlreadyOwnedToast();
                        if (g.needPurchaseByGp()) {
                            EventBus.getDefault().post(EventMessage.obtain(6));
                        }
                    }

                    @Override
                    public void onPurchaseError(PaymentResult result,
                            Goods g,
                            int errorCode,
                            Exception e) {
                        PurchaseToasts.showResultToast(errorCode);
                    }
                });
    }

    /**
     * Opens the detail screen for an updated item when the host activity is still set.
     */
    @Override public void onItemUpdated(Goods goods) {
        StatsReporter.report(20058, "1", "1");
        if (activity != null) {
            IntentLauncher.startStoreDetail(activity, goods, GoodsType.STICKER);
        }
    }

    @Override
    public void onItemActionClick(final View view, final Goods goods, final int position) {
        // The balance is compared directly with the price. For example, 30 coins against a 20-coin
        // item downloads it and deducts 20; 10 coins opens the recharge dialog. An equal balance
        // is enough.
        int currentCoin = SlotsPrefs.getAvailableCoins();
        if (currentCoin >= goods.coin) {
            payCallback = new PurchaseCallback((NewStoreActivity) activity, goods, true);
            GoodsStoreLoader.downloadGoods(goods, GoodsType.STICKER, position, goods, payCallback);
        } else {
            showCoinRecharge();
        }
    }

    public void showCoinRecharge() {
        // Only a NewStoreActivity host can show the no-coin dialog; any other host gets nothing.
        if (activity instanceof NewStoreActivity) {
            ((NewStoreActivity) activity).showNoCoinDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A null event is ignored. Types 4, 14, 6, 17 and 11 rebuild the list from page one, mark a
     * refresh as pending and clear the clicked position.
     */
    public void onEventMainThread(EventMessage event) {
        if (event == null) {
            return;
        }
        int type = event.getType();
        if (type == 4
                || type == 14
                || type == 6
                || type == 17
                || type == 11) {
            refreshList();
            pendingRefresh = true;
            clickedPosition = -1;
        }
    }

    public void onEventMainThread(EventUpdateHome event) {
        // Only EventUpdateHome type 2 reloads the list; it does not set pendingRefresh.
        if (event != null && event.getEventType() == 2) {
            refreshList();
        }
    }

    private void refreshList() {
        // Does nothing before the first adapter exists. Otherwise it empties the adapter and
        // reloads from page 1; hasMore and loaded are left for the load callbacks to set.
        if (goodsAdapter != null) {
            goodsAdapter.clear();
            page = 1;
            GoodsStoreLoader.loadStickers(page, false, dataListener);
        }
    }

    /**
     * One listener serves every load request. Each callback does nothing once the activity is no
     * longer alive, and each sets loaded so the scroll trigger can fire again.
     */
    private StoreLoadCallback dataListener = new StoreLoadCallback() {

        @Override
        public void onLoaded(final List<Goods> goodsList) {
            if (isActivityAlive()) {
                loaded = true;
                loadingView.setVisibility(View.GONE);
                // A short page means there is nothing more to load
                if (goodsList.size() < 5) {
                    // Example: a page of 3 items sets hasMore false and keeps page as it is; a
                    // page of 5 sets hasMore and moves page from 1 to 2.
                    hasMore = false;
                } else {
                    hasMore = true;
                    page++;
                }
                // The adapter changes only after queryGoods answers, and it changes the same way
                // on success or error: the first batch creates the adapter, later batches are
                // appended and the footer is hidden.
                PurchaseManager.getInstance().queryGoods(goodsList, GoodsType.STICKER,
                        new PurchaseManager.GoodsCallback() {
                    @Override public void onGoodsReady() {
                        if (goodsAdapter == null) {
                            createAdapter(goodsList);
                        } else {
                            updateAdapter(goodsList);
                            goodsAdapter.setShowFooter(false);
                        }
                    }

                    @Override public void onGoodsError(int errorCode) {
                        if (goodsAdapter == null) {
                            createAdapter(goodsList);
                        } else {
                            updateAdapter(goodsList);
                            goodsAdapter.setShowFooter(false);
                        }
                    }
                });
            }
        }

        @Override
        public void onEmpty(int errorCode) {
            if (isActivityAlive()) {
                loaded = true;
                hasMore = true;
                // errorCode 1 replaces the whole list with the no-data stub; any other code only
                // hides the footer. hasMore stays true so a later scroll retries.
                if (errorCode == 1) {
                    loadingView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    noDataStub.setVisibility(View.VISIBLE);
                    noNetworkStub.setVisibility(View.GONE);
                } else {
                    goodsAdapter.setShowFooter(false);
                }
            }
        }

        @Override
        public void onError() {
            if (isActivityAlive()) {
                loaded = true;
                hasMore = true;
                loadingView.setVisibility(View.GONE);
                // page is still 1 only if no full page has loaded, so the list is swapped for the
                // no-network stub. Later pages only hide the footer and keep the rows already
                // shown.
                if (page == 1) {
                    recyclerView.setVisibility(View.GONE);
                    noNetworkStub.setVisibility(View.VISIBLE);
                } else {
                    goodsAdapter.setShowFooter(false);
                }
            }
        }
    };

    /**
     * Download callback tied to one item. The activity is held weakly so a running download does
     * not keep it alive; as an inner class it still reaches this fragment's views and flags.
     * deductCoin decides whether coins are charged when the download ends.
     */
    public class PurchaseCallback implements StoreDownloadCallback {
        protected WeakReference<NewStoreActivity> activityRef;
        private boolean deductCoin = false;
        private Goods goods;

        public PurchaseCallback(NewStoreActivity activity, Goods goods, boolean deductCoin) {
            activityRef = new WeakReference<NewStoreActivity>(activity);
            this.deductCoin = deductCoin;
            this.goods = goods;
        }

        @Override
        public void onLoadStart() {
            // The list is disabled for the length of the download and enabled again in onLoadEnd,
            // which also hides the spinner.
            NewStoreActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                notifySlotsStart();
                recyclerView.setClickable(false);
                recyclerView.setEnabled(false);
            }
        }

        @Override
        public void onLoadEnd() {
            NewStoreActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                loadingView.setVisibility(View.GONE);
                notifySlotsStop();
                recyclerView.setClickable(true);
                recyclerView.setEnabled(true);
            }
        }


        @Override
        public void onGoodsDownloaded(int position, Goods goods) {
            // The coin charge and stats happen before the activity check, so they take effect even
            // if the activity is gone. Example: a balance of 50 and a 20-coin item leaves 30, and
            // the toast shows 20. The charge uses the stored item, not the parameter.
            if (deductCoin) {
                SlotsPrefs.setAvailableCoins(SlotsPrefs.getAvailableCoins() - this.goods.coin);
                StatsReporter.report(20127, this.goods.id, null);
                StatsReporter.report(20128);
                String toast =
                        String.format(LocaleManager.getInstance()
                                        .getString(R.string.coin_download_complete_toast),
                                this.goods.coin);
                ToastHelper.getInstance().show(toast);

            }
            // The pending refresh and the type 2 post happen whatever the activity's state;
            // marking the row bought and opening the detail screen need a live activity.
            pendingRefresh = true;
            EventBus.getDefault().post(EventMessage.obtain(2));
            NewStoreActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            if (goodsAdapter != null) {
                goodsAdapter.markBought(position);
            }
            IntentLauncher.startStoreDetail(activity, goods, GoodsType.STICKER);
        }

        
        public void onPaymentCancel(int position, Goods goods) {
        }

        @Override
        public Activity getHostActivity() {
            // Returns null once the activity has been collected.
            return activityRef.get();
        }

        @Override
        public void onGoodsApplied(int position, Goods goods) {
            // An applied item takes the same path as a finished download, including any coin
            // deduction.
            onGoodsDownloaded(position, goods);
        }
    }
}
