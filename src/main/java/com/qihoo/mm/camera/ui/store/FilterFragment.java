/*
 * Shows the filter goods of the store as a paged vertical list, and drives buying, downloading and
 * applying a filter from it. Pages are fetched through GoodsStoreLoader into loadListener, which
 * checks each batch's status with PurchaseManager. The first batch then creates the GoodsAdapter,
 * and later batches are appended; scrolling to the last row at rest asks for the next page. Item
 * taps open details and buy taps run an in-app or coin purchase, and each download reports back
 * through a PurchaseCallback that can deduct coins and marks the row bought. The fragment
 * registers with EventBus in onCreateView and reloads from page one on certain event types, and
 * while visible it takes part in NewStoreActivity's back handling through canLoadMore.
 */
package com.qihoo.mm.camera.ui.store;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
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

public class FilterFragment extends BaseStoreFragment implements Paginated, GoodsItemListener {
    /**
     * Next page number to request; starts at 1, advances after each full page and goes back to 1
     * on reload.
     */
    private int pageIndex = 1;
    /**
     * Becomes false once a page returns fewer than 5 goods, which stops the scroll listener asking
     * for more; the empty and error callbacks set it back to true.
     */
    private boolean hasMore = true;
    private View rootView;
    private Activity hostActivity;
    private ViewStub noNetworkStub;
    private ViewStub noDataStub;
    private LoadingView loadingView;
    private RecyclerView goodsRecycler;
    private GoodsAdapter goodsAdapter;
    /**
     * Callback of the most recent download; replaced each time a purchase or download starts.
     */
    private PurchaseCallback purchaseCallback;
    /**
     * Set after a download is applied or a reload event arrives; the next item tap clears it and
     * posts an EventMessage of type 1.
     */
    private boolean refreshOnReturn = false;
    private View applyLayout;
    /**
     * Position of the last tapped item, -1 when none; reset by reload events.
     */
    private int selectedPosition = -1;
    /**
     * Gate for paging: cleared when a next-page request is sent and set again by every load
     * callback, so scrolling cannot fire a second request for a page while the first is pending.
     * It starts false, so no paging happens before the first page arrives.
     */
    private boolean dataLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.filter_layout, container, false);
        bindViews();
        hostActivity = getHostActivity();
        // Registration here pairs with the unregister in onDestroy; the two onEventMainThread
        // methods are the subscribers.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // The first page is fetched only when the base class triggers the lazy load, not when the
        // view is created.
        requestGoods();
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Only the visible page stays in the activity's back-press list, so a hidden page never
        // answers a back press.
        if (visible) {
            StatsReporter.report(20065);
            if (isActivityAlive()) {
                ((NewStoreActivity) hostActivity).addBackPressCallback(this);
            }
        } else {
            ((NewStoreActivity) hostActivity).removeBackPressCallback(this);
        }
    }

    private void requestGoods() {
        // Without a network no request is sent; setting a ViewStub to VISIBLE inflates the
        // no-network layout in place of the list and spinner.
        if (LocaleChecker.isNetworkAvailable(AppContextHolder.getContext())) {
            GoodsStoreLoader.loadGoods(pageIndex, loadListener);
        } else {
            goodsRecycler.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            noNetworkStub.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews() {
        noNetworkStub = (ViewStub) rootView.findViewById(R.id.filter_no_network);
        noDataStub = (ViewStub) rootView.findViewById(R.id.filter_no_data);
        loadingView = (LoadingView) rootView.findViewById(R.id.request_loading);
        goodsRecycler = (RecyclerView) rootView.findViewById(R.id.filter_recycler);
        goodsRecycler.setItemAnimator(new DefaultItemAnimator());

        // Vertical scrolling is refused while the loading view is showing, so the list stays still
        // during a download.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(AppContextHolder.getContext()) {
            @Override
            public boolean canScrollVertically() {
                return loadingView.getVisibility() != View.VISIBLE;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        goodsRecycler.setLayoutManager(layoutManager);

        goodsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (recyclerView == null || recyclerView.getAdapter() == null) return;

                int totalCount = recyclerView.getAdapter().getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int count = recyclerView.getChildCount();

                // The footer is switched on at every scroll state change while more pages may
                // exist; the load callbacks switch it off again.
                if (hasMore) {
                    goodsAdapter.setShowFooter(true);
                }

                // Loads the next page only when scrolling has stopped with the last adapter
                // position visible: for 10 items lastVisibleItem must be 9, since --totalCount
                // turns 10 into 9 before the comparison. hasMore and dataLoaded must both be true,
                // and dataLoaded is cleared at once so the next request waits for this one's
                // callback.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == --totalCount
                        && count > 0 && hasMore && dataLoaded) {
                    GoodsStoreLoader.loadGoods(pageIndex, loadListener);
                    dataLoaded = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private StoreLoadCallback loadListener = new StoreLoadCallback() {
        @Override
        public void onLoaded(final List<Goods> goods) {
            // Results are dropped when the host activity is gone, so no view is touched after it.
            if (isActivityAlive()) {
                dataLoaded = true;
                loadingView.setVisibility(View.GONE);
                // A short page ends paging: 5 goods on page 1 move the next request to page 2,
                // while 4 goods leave pageIndex at 1 and set hasMore false.
                if (goods.size() < 5) {
                    hasMore = false;
                } else {
                    hasMore = true;
                    ++pageIndex;
                }

                // Check goods status(downloaded/downloadable).
                PurchaseManager.getInstance().queryGoods(goods, GoodsType.FILTER,
                        new PurchaseManager.GoodsCallback() {
                            // Both outcomes of the status query show the batch the same way, so a
                            // failed query still displays the goods; the first batch builds the
                            // adapter and later ones are appended with the footer hidden.
                            @Override
                            public void onGoodsReady() {
                                if (goodsAdapter == null) {
                                    showGoods(goods);
                                } else {
                                    updateGoods(goods);
                                    goodsAdapter.setShowFooter(false);
                                }
                            }

                            @Override
                            public void onGoodsError(int errorCode) {
                                if (goodsAdapter == null) {
                                    showGoods(goods);
                                } else {
                                    updateGoods(goods);
                                    goodsAdapter.setShowFooter(false);
                                }
                            }
                        });
            }
        }

        @Override
        public void onEmpty(int errorCode) {
            if (isActivityAlive()) {
                dataLoaded = true;
                hasMore = true;
                // Error code 1 swaps the whole list for the no-data stub; any other code only
                // hides the paging footer. pageIndex is not advanced, so a later scroll to the end
                // asks for the same page.
                if (errorCode == 1) {
                    loadingView.setVisibility(View.GONE);
                    goodsRecycler.setVisibility(View.GONE);
                    noNetworkStub.setVisibility(View.GONE);
                    noDataStub.setVisibility(View.VISIBLE);
                } else {
                    goodsAdapter.setShowFooter(false);
                }
            }
        }

        @Override
        public void onError() {
            if (isActivityAlive()) {
                dataLoaded = true;
                hasMore = true;
                loadingView.setVisibility(View.GONE);
                // On the first page the failure replaces the list with the no-network stub; on
                // later pages only the footer is hidden and pageIndex is unchanged, so the next
                // scroll to the end retries that page.
                if (pageIndex == 1) {
                    goodsRecycler.setVisibility(View.GONE);
                    noNetworkStub.setVisibility(View.VISIBLE);
                } else {
                    goodsAdapter.setShowFooter(false);
                }
            }
        }
    };

    /**
     * Builds the adapter from the first batch and makes this fragment its item listener; later
     * batches go through updateGoods.
     */
    private void showGoods(List<Goods> goods) {
        goodsAdapter = new GoodsAdapter(GoodsType.FILTER, goods);
        goodsAdapter.setListener(this);
        goodsRecycler.setAdapter(goodsAdapter);
    }

    private void updateGoods(List<Goods> goods) {
        goodsAdapter.addGoods(goods);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Taps are ignored while the loading view is up.
        if (loadingView.getVisibility() != View.VISIBLE) {
            StatsReporter.report(20042);
            final Goods goods = goodsAdapter.getGoods(position);
            selectedPosition = position;
            if (goods != null && hostActivity != null) {
                IntentLauncher.startStoreDetailFromHome(hostActivity, goods, GoodsType.FILTER, true);
            }
            // A pending refresh is announced once, on the first tap after it was set.
            if (refreshOnReturn) {
                refreshOnReturn = false;
                EventBus.getDefault().post(EventMessage.obtain(1));
            }
        }
    }

    @Override
    public void onItemBuyClick(View view, int position) {
        if (loadingView.getVisibility() != View.VISIBLE && goodsAdapter != null && hostActivity != null) {
            Goods goods = goodsAdapter.getGoods(position);
            if (goods != null) {
                StatsReporter.report(20043, goods.set_id, "");
                // Goods for which needPurchaseByGp is true get a choice dialog offering VIP
                // subscription, a coin download, a normal in-app purchase or the no-coin dialog;
                // other goods go straight to purchaseGoods.
                if (goods.needPurchaseByGp()) {
                    int cc = SlotsPrefs.getAvailableCoins();
                    PurchasePopDialog dialog = new PurchasePopDialog.Builder(hostActivity)
                            .setCoinCost(goods.coin).setCoinBalance(cc).setItemName(goods.priceCurrency)
                            .setVipListener(new PurchasePopDialog.VipListener() {
                                @Override
                                public void onVipPurchase() {
                                    IntentLauncher.startVipSubscribe(hostActivity, false);
                                }
                            }).setCoinBuyListener(new PurchasePopDialog.CoinBuyListener() {
                                @Override
                                public void onCoinBuy(int mode) {
                                    // The coin path downloads with showToast true, which makes
                                    // onGoodsApplied deduct goods.coin from the balance.
                                    purchaseCallback = new PurchaseCallback((NewStoreActivity) hostActivity, goods, true);
                                    GoodsStoreLoader.downloadGoods(goods, GoodsType.FILTER, position, goods, purchaseCallback);
                                }
                            })
                            .setNormalListener(new PurchasePopDialog.NormalListener() {
                                @Override
                                public void onNormalBuy() {
                                    purchaseGoods(goods, position);
                                }
                            })
                            .setCoinListener(new PurchasePopDialog.CoinListener() {
                                @Override
                                public void onCoinPurchase() {
                                    showNoCoinDialog();
                                }
                            }).build();
                    // Goods with a coin price of 0 or less hide the coin option.
                    if (goods.coin <= 0) {
                        dialog.setCoinOptionHidden(true);
                    }
                    dialog.show();
                } else {
                    purchaseGoods(goods, position);
                }
            }
        }
    }

    private void purchaseGoods(final Goods goods, final int position) {
        // Completion and cancellation both start the download with showToast false, so no coins
        // are charged; they differ only in the toast and event. An error shows a toast for the
        // result code and downloads nothing.
        PurchaseManager.getInstance().purchaseInApp(hostActivity, goods, new PurchaseManager.PurchaseCallback() {
            @Override
            public void onPurchaseFinished(PaymentResult result, Goods goods_purchased) {
                purchaseCallback = new PurchaseCallback((NewStoreActivity) hostActivity, goods, false);
                GoodsStoreLoader.downloadGoods(goods, GoodsType.FILTER, position, goods, purchaseCallback);
                if (goods_purchased.needPurchaseByGp()) {
                    // Type 5 is one of the types this fragment's own subscriber reloads on, so a
                    // finished purchase also refreshes the list from page one.
                    EventBus.getDefault().post(EventMessage.obtain(5));
                    PurchaseToasts.showSuccessToast();
                }
            }

            @Override
            public void onPurchaseCancelled(PaymentResult result, Goods ownedGoods) {
                purchaseCallback = new PurchaseCallback((NewStoreActivity) hostActivity, goods, false);
                GoodsStoreLoader.downloadGoods(goods, GoodsType.FILTER, position, goods, purchaseCallback);
                PurchaseToasts.showAlreadyOwnedToast();
                if (ownedGoods.needPurchaseByGp()) {
                    EventBus.getDefault().post(EventMessage.obtain(5));
                }
            }

            @Override
            public void onPurchaseError(PaymentResult result, Goods failedGoods, int resultCode, Exception e) {
                PurchaseToasts.showResultToast(resultCode);
            }
        });
    }

    @Override
    public void onItemUpdated(Goods goods) {
        // Apply layer.
        StatsReporter.report(20058, "1", "0");
        // The adapter's update callback opens the apply layer once the host activity is known.
        if (hostActivity != null) {
            showApplyLayer(goods);
        }
    }

    @Override
    public void onItemActionClick(View view, final Goods goods, int index) {
        // Download or try.
        int cc = SlotsPrefs.getAvailableCoins();
        // The balance must cover the price: with 30 coins and a price of 20 the download starts
        // and onGoodsApplied later leaves 10; with 15 coins the no-coin dialog opens instead.
        if (cc >= goods.coin) {
            purchaseCallback = new PurchaseCallback((NewStoreActivity) hostActivity, goods, true);
            GoodsStoreLoader.downloadGoods(goods, GoodsType.FILTER, index, goods, purchaseCallback);
        } else {
            showNoCoinDialog();
        }
    }

    public void showNoCoinDialog() {
        // Does nothing unless the host is a NewStoreActivity.
        if (hostActivity instanceof NewStoreActivity) {
            ((NewStoreActivity) hostActivity).showNoCoinDialog();
        }
    }

    private void showApplyLayer(final Goods goods) {
        // The stub is inflated only once and then reused; making it clickable keeps touches from
        // reaching the list beneath.
        if (applyLayout == null) {
            applyLayout = ((ViewStub) rootView.findViewById(R.id.apply_layout)).inflate();
            applyLayout.setClickable(true);
        }
        // Listeners are set again on every call so they act on the goods passed this time, not an
        // earlier one.
        applyLayout.findViewById(R.id.apply_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyLayout.setVisibility(View.GONE);
                IntentLauncher.startHomeForApply(hostActivity, goods);
                // Capture leaves the store after launching home; edit hides the layer and leaves
                // the store activity running.
                finishActivity();
            }
        });
        applyLayout.findViewById(R.id.apply_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyLayout.setVisibility(View.GONE);
                IntentLauncher.startPhotosForApply(hostActivity, goods, GoodsType.FILTER);
            }
        });
        applyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventMessage event) {
        if (event != null) {
            int type = event.getType();
            // Any of these event types reloads from page one and marks a refresh to announce on
            // the next item tap; other types are ignored.
            if (type == 3
                    || type == 13
                    || type == 5
                    || type == 16
                    || type == 10
                    ) {
                reloadGoods();
                refreshOnReturn = true;
                selectedPosition = -1;
            }
        }
    }

    public void onEventMainThread(EventUpdateHome event) {
        if (event == null) return;
        int type = event.getEventType();
        // Only type 2 reloads here, without setting the refresh flag.
        if (type == 2) {
            reloadGoods();
        }
    }

    /**
     * Clears the rows only when the adapter holds some, then requests page one without the network
     * check that requestGoods makes.
     */
    private void reloadGoods() {
        if (goodsAdapter != null && goodsAdapter.getItemCount() > 0) {
            goodsAdapter.clear();
        }
        pageIndex = 1;
        GoodsStoreLoader.loadGoods(pageIndex, loadListener);
    }

    @Override
    public boolean canLoadMore() {
        // Serves as this page's back-press test: it returns true to consume the press while the
        // loading view is up, or after hiding a visible apply layer, and false otherwise, which
        // lets the activity handle the press.
        boolean canBack = true;
        if (loadingView.getVisibility() != View.VISIBLE) {
            if (applyLayout != null && applyLayout.getVisibility() == View.VISIBLE) {
                applyLayout.setVisibility(View.GONE);

            } else {
                canBack = false;
            }
        }
        return canBack;
    }

    /**
     * Download callback bound to one goods item. The activity is held weakly so a pending download
     * does not keep it alive, and each UI step first checks that it is still present and not
     * destroyed.
     */
    public class PurchaseCallback implements StoreDownloadCallback {
        private boolean showToast;
        private Goods goods;
        protected WeakReference<NewStoreActivity> activityRef;

        public PurchaseCallback(NewStoreActivity activity, Goods goods, boolean showToast) {
            activityRef = new WeakReference<>(activity);
            this.showToast = showToast;
            this.goods = goods;
        }

        @Override
        public void onLoadStart() {
            NewStoreActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                notifySlotsStart();
                // The list stays disabled for the length of the download and is re-enabled in
                // onLoadEnd.
                goodsRecycler.setEnabled(false);
                goodsRecycler.setClickable(false);
            }
        }

        @Override
        public void onLoadEnd() {
            NewStoreActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                loadingView.setVisibility(View.GONE);
                notifySlotsStop();
                goodsRecycler.setEnabled(true);
                goodsRecycler.setClickable(true);
            }
        }

        @Override
        public void onGoodsApplied(int position, Goods goods) {
            if (showToast) {
                // Coins are charged for the goods given to the constructor, not for the argument:
                // a balance of 50 and a coin price of 20 stores 30, and the toast string is
                // formatted with 20.
                SlotsPrefs.setAvailableCoins(SlotsPrefs.getAvailableCoins() - this.goods.coin);
                StatsReporter.report(20127, this.goods.id, null);
                StatsReporter.report(20128);
                String format = LocaleManager.getInstance().getString(R.string.coin_download_complete_toast);
                format = String.format(format, this.goods.coin);
                ToastHelper.getInstance().show(format);
            }
            // The refresh flag and the type 1 event are set even when the activity is gone; only
            // the row update and the VIP guide need a live activity.
            refreshOnReturn = true;
            EventBus.getDefault().post(EventMessage.obtain(1));
            NewStoreActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                if (goodsAdapter != null) {
                    goodsAdapter.markBought(position);
                }
                IntentLauncher.showVipGuideDialog(activity, goods);
            }
        }

        
        public void onFailure(int position, Goods goods) {
        }

        @Override
        public Activity getHostActivity() {
            return activityRef.get();
        }

        @Override
        public void onGoodsDownloaded(int position, Goods goods) {
            // A finished download is handled exactly like an applied one.
            onGoodsApplied(position, goods);
        }
    }

}
