/*
 * Shows a vertically scrolling, paged list of filter goods and lets the user buy, download and
 * apply them. Each page comes back through loadCallback. That callback updates page, hasMore and
 * loaded, and the scroll listener reads those fields to decide when to request the next page. The
 * first result builds the adapter, and later results append to it. Purchases go through a choice
 * dialog, coin balance checks or in-app billing, and every download reports to a GoodsCallback
 * that deducts coins when asked, marks the row bought and opens the photo apply flow. EventBus
 * messages can mark the opened item bought or reload the list. pendingRefresh makes the screen
 * post a refresh message when another item is opened or when it finishes.
 */
package com.qihoo.mm.camera.ui.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.qihoo.mm.camera.ActivityTracker;
import com.qihoo.mm.camera.BaseActivity;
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
import com.qihoo.mm.camera.ui.coin.NoCoinDialog;
import com.qihoo.mm.camera.ui.edit.EditActivity;
import com.qihoo.mm.camera.ui.slots.SlotsPrefs;
import com.qihoo.mm.camera.widget.preivewpanel.LoadingView;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ToastHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The adapter is given this activity as its GoodsItemListener in setupAdapter, so row taps, buy
 * taps, action taps and update notices all arrive in the methods below.
 */
public class FilterActivity extends BaseActivity implements GoodsItemListener {
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    private View applyPanel;
    private ViewStub noNetworkStub;
    private ViewStub noDataStub;
    private GoodsAdapter adapter;

    /**
     * Starts true so the first scroll can ask for more. onLoaded sets it false when a page returns
     * fewer than 5 items.
     */
    private boolean hasMore = true;
    /**
     * Next page number to request. It advances only when a full page arrives. For example, page 1
     * returning 8 items moves it to 2, and page 2 returning 3 items leaves it at 2 with hasMore
     * false.
     */
    private int page = 1;
    private boolean fromStoreHome;
    private boolean fromSourceActivities;
    private String sourceId;
    /**
     * Set after a download is applied or a type-3 event arrives. When set, a type-1 EventMessage
     * is posted on the next item click or on finish.
     */
    private boolean pendingRefresh = false;
    /**
     * Adapter position of the item last opened from the list, or -1 when none. A type-3 event
     * consumes it.
     */
    private int selectedPosition = -1;
    /**
     * Stops overlapping page requests. The scroll listener clears it when it asks for a page, and
     * every loadCallback outcome sets it back to true. Because it starts false, scrolling cannot
     * request a page before the first result arrives.
     */
    private boolean loaded = false;
    /**
     * Holds the GoodsCallback for the most recent download. Each purchase path replaces it.
     */
    private GoodsCallback purchaseCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_layout);

        // The extras are read before loadGoods, because fromSourceActivities and sourceId decide
        // which loader call is used. The source id is read as a string despite its key.
        fromStoreHome = getIntent().getBooleanExtra("bool_extra_from_store_home", false);
        fromSourceActivities = getIntent().getBooleanExtra("bool_extra_from_source_activities", false);
        sourceId = getIntent().getStringExtra("bool_extra_source_id");

        // initViews must run before loadGoods, since the offline branch hides recyclerView and
        // loadingView and shows noNetworkStub.
        initViews();
        loadGoods();
        EventBus.getDefault().register(this);
    }

    /**
     * Requests the current page only when the network is available, choosing the set-based loader
     * for source activities. Offline, it hides the list and loading view and shows the no-network
     * stub; calling setVisibility(VISIBLE) on a ViewStub inflates it.
     */
    private void loadGoods() {
        if (LocaleChecker.isNetworkAvailable(AppContextHolder.getContext())) {
            if (fromSourceActivities) {
                GoodsStoreLoader.loadGoodsBySet(page, loadCallback, sourceId);
            } else {
                GoodsStoreLoader.loadGoods(page, loadCallback);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            noNetworkStub.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        noNetworkStub = (ViewStub) findViewById(R.id.filter_no_network);
        noDataStub = (ViewStub) findViewById(R.id.filter_no_data);
        loadingView = (LoadingView) findViewById(R.id.request_loading);
        recyclerView = (RecyclerView) findViewById(R.id.filter_recycler);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Vertical scrolling is refused while the loading view is visible, so no paging request
        // can start under the loading overlay.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return loadingView.getVisibility() != View.VISIBLE;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (recyclerView == null || recyclerView.getAdapter() == null) {
                    return;
                }
                // Index of the adapter's last position; with 10 items it is 9.
                int lastItem = recyclerView.getAdapter().getItemCount() - 1;
                int mLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int childCount = recyclerView.getChildCount();
                // The footer is switched on at any scroll-state change while more pages are
                // expected, before the paging check below.
                if (hasMore) {
                    adapter.setShowFooter(true);
                }
                // Requests the next page only when scrolling has stopped, the last position is
                // visible, rows exist, more pages are expected and the previous request has
                // returned. For example, 10 items, idle, last visible 9, hasMore and loaded true:
                // the request is sent and loaded becomes false.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mLastVisibleItemPosition == lastItem && childCount > 0 && hasMore && loaded) {
                    if (fromSourceActivities) {
                        GoodsStoreLoader.loadGoodsBySet(page, loadCallback, sourceId);
                    } else {
                        GoodsStoreLoader.loadGoods(page, loadCallback);
                    }
                    loaded = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Runs only when adapter is still null, that is on the first result. Until then adapter is
     * null, which is why several methods check for it.
     */
    private void setupAdapter(List<Goods> goodsList) {
        adapter = new GoodsAdapter(GoodsType.FILTER, goodsList);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void appendGoods(List<Goods> goodsList) {
        adapter.addGoods(goodsList);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        setTitleText(R.string.more_filters);
        setTitleColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onItemClick(View view, int position) {
        // Taps are ignored while the loading view is shown.
        if (loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!fromSourceActivities) {
            StatsReporter.report(20042);
        }

        final Goods goods = adapter.getGoods(position);
        // Remembered so that a later type-3 event can mark this row bought.
        selectedPosition = position;
        if (goods != null) {
            IntentLauncher.startStoreDetailFromSource(this, goods, GoodsType.FILTER, fromStoreHome, fromSourceActivities);
        }
        // A pending refresh is posted when the user moves on to another item, then cleared so
        // finish does not post it again.
        if (pendingRefresh) {
            pendingRefresh = false;
            EventBus.getDefault().post(EventMessage.obtain(1));
        }
    }

    /**
     * Goods that need a store purchase get a dialog offering coins, a normal purchase or VIP.
     * Other goods go straight to purchaseGoods.
     */
    @Override
    public void onItemBuyClick(View view, final int position) {
        if (loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (adapter == null) {
            return;
        }
        final Goods goods = adapter.getGoods(position);
        if (goods != null) {
            if (!fromSourceActivities) {
                StatsReporter.report(20043, goods.set_id, "");
            }
            if (goods.needPurchaseByGp()) {
                int coinBalance = SlotsPrefs.getAvailableCoins();

                // The coin route downloads with needsCoinDeduct true, so GoodsCallback subtracts
                // goods.coin from the stored balance once the item is applied.
                PurchasePopDialog.CoinBuyListener coinConfirmListener = new PurchasePopDialog.CoinBuyListener() {
                    @Override
                    public void onCoinBuy(int price) {
                        purchaseCallback = new GoodsCallback(FilterActivity.this, goods, true);
                        GoodsStoreLoader.downloadGoods(goods, GoodsType.FILTER, position, goods, purchaseCallback);
                    }
                };
                PurchasePopDialog.NormalListener buyListener = new PurchasePopDialog.NormalListener() {
                    @Override
                    public void onNormalBuy() {
                        purchaseGoods(goods, position);
                    }
                };
                // This listener opens the no-coin dialog.
                PurchasePopDialog.CoinListener cancelListener = new PurchasePopDialog.CoinListener() {
                    @Override
                    public void onCoinPurchase() {
                        showNoCoinDialog();
                    }
                };
                // This listener opens the VIP subscription screen.
                PurchasePopDialog.VipListener dismissListener = new PurchasePopDialog.VipListener() {
                    @Override
                    public void onVipPurchase() {
                        IntentLauncher.startVipSubscribe(FilterActivity.this, false);
                    }
                };
                PurchasePopDialog dialog = new PurchasePopDialog.Builder(this)
                        .setCoinCost(goods.coin)
                        .setCoinBalance(coinBalance)
                        .setItemName(goods.priceCurrency)
                        .setVipListener(dismissListener)
                        .setCoinBuyListener(coinConfirmListener)
                        .setNormalListener(buyListener)
                        .setCoinListener(cancelListener)
                        .build();

                // The coin option is hidden when the item has no positive coin cost.
                if (goods.coin <= 0) {
                    dialog.setCoinOptionHidden(true);
                }

                dialog.show();
            } else {
                purchaseGoods(goods, position);
            }
        }
    }

    /**
     * Both a finished and a cancelled purchase start the download without coin deduction, and a
     * cancelled purchase also shows the already-owned toast. The type-5 message is posted only
     * when the returned item still needs a store purchase. Errors only show a toast for the error
     * code.
     */
    private void purchaseGoods(final Goods item, final int position) {
        PurchaseManager.getInstance().purchaseInApp(this, item, new PurchaseManager.PurchaseCallback() {
            @Override
            public void onPurchaseFinished(PaymentResult result, Goods newItem) {
                purchaseCallback = new GoodsCallback(FilterActivity.this, item, false);
                if (fromSourceActivities) {
                    StatsReporter.report(25027);
                }
                GoodsStoreLoader.downloadGoods(item, GoodsType.FILTER, position, item, purchaseCallback);
                if (newItem.needPurchaseByGp()) {
                    EventBus.getDefault().post(EventMessage.obtain(5));
                    PurchaseToasts.showSuccessToast();
                }
            }

            @Override
            public void onPurchaseCancelled(PaymentResult result, Goods newItem) {
                purchaseCallback = new GoodsCallback(FilterActivity.this, item, false);
                if (fromSourceActivities) {
                    StatsReporter.report(25027);
                }
                GoodsStoreLoader.downloadGoods(item, GoodsType.FILTER, position, item, purchaseCallback);
                PurchaseToasts.showAlreadyOwnedToast();
                if (newItem.needPurchaseByGp()) {
                    EventBus.getDefault().post(EventMessage.obtain(5));
                }
            }

            @Override
            public void onPurchaseError(PaymentResult result, Goods newItem, int errorCode, Exception e) {
                PurchaseToasts.showResultToast(errorCode);
            }
        });
    }

    /**
     * Opened from outside the store home, this shows store detail if EditActivity is running,
     * otherwise the photo picker for applying, and then closes. Opened from the store home, it
     * shows the apply panel instead.
     */
    @Override
    public void onItemUpdated(Goods goods) {
        if (!fromSourceActivities) {
            StatsReporter.report(20058, "1", "0");
        }

        if (!fromStoreHome) {
            if (ActivityTracker.isRunning(EditActivity.class)) {
                IntentLauncher.startStoreDetail(this, goods, GoodsType.FILTER);
            } else {
                IntentLauncher.startPhotosForApply(AppContextHolder.getContext(), goods, GoodsType.FILTER);
            }
            finish();
        } else {
            showApplyPanel(goods);
        }
    }

    /**
     * An equal balance is enough. For example, a balance of 50 against a cost of 50 downloads with
     * coin deduction, while a balance of 49 opens the no-coin dialog.
     */
    @Override
    public void onItemActionClick(View view, Goods goods, int position) {
        if (SlotsPrefs.getAvailableCoins() >= goods.coin) {
            purchaseCallback = new GoodsCallback(FilterActivity.this, goods, true);
            GoodsStoreLoader.downloadGoods(goods, GoodsType.FILTER, position, goods, purchaseCallback);
        } else {
            showNoCoinDialog();
        }
    }

    public void showNoCoinDialog() {
        NoCoinDialog dialog = new NoCoinDialog();
        dialog.show(getFragmentManager(), "NoCoinDialogFragment");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Posts a DismissEvent for NoCoinDialog whenever this screen stops.
        EventBus.getDefault().post(new NoCoinDialog.DismissEvent());
    }

    /**
     * The stub is inflated once and then reused. The click listeners are set again on every call
     * so that they capture the goods being applied now. Capture closes this screen, while edit
     * leaves it open.
     */
    private void showApplyPanel(final Goods goods) {
        if (applyPanel == null) {
            applyPanel = ((ViewStub) findViewById(R.id.apply_layout)).inflate();
            applyPanel.setClickable(true);
        }
        applyPanel.findViewById(R.id.apply_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyPanel.setVisibility(View.GONE);
                IntentLauncher.startHomeForApply(FilterActivity.this, goods);
                finish();
            }
        });
        applyPanel.findViewById(R.id.apply_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyPanel.setVisibility(View.GONE);
                IntentLauncher.startPhotosForApply(FilterActivity.this, goods, GoodsType.FILTER);
            }
        });
        applyPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while loading. When the apply panel is showing, back hides the panel
        // before it can leave the screen.
        if (loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (applyPanel != null && applyPanel.getVisibility() == View.VISIBLE) {
            applyPanel.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // pendingRefresh is not cleared here, so each call with it set posts the message.
        if (pendingRefresh) {
            EventBus.getDefault().post(EventMessage.obtain(1));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventMessage factory) {
        if (factory == null) {
            return;
        }
        // Type 3 marks the last opened row bought, flags a refresh and clears the selection, so a
        // repeated event does not mark a row again.
        if (factory.getType() == 3) {
            // drop the selected item from the list
            if (adapter != null && selectedPosition != -1) {
                adapter.markBought(selectedPosition);
            }
            pendingRefresh = true;
            selectedPosition = -1;
        }
    }

    public void onEventMainThread(EventUpdateHome update) {
        if (update == null) {
            return;
        }
        // Type 2 empties the adapter and reloads from page 1 with the same loader choice as
        // loadGoods.
        if (update.getEventType() == 2) {
            if (adapter != null) {
                adapter.clear();
            }
            page = 1;
            if (fromSourceActivities) {
                GoodsStoreLoader.loadGoodsBySet(page, loadCallback, sourceId);
            } else {
                GoodsStoreLoader.loadGoods(page, loadCallback);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The purchase manager sees the result before the base class handles it.
        PurchaseManager.getInstance().handleActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Receives download progress and completion for one item. It checks its weak reference before
     * touching views, and needsCoinDeduct decides whether a completed item costs coins.
     */
    public class GoodsCallback implements StoreDownloadCallback {
        protected WeakReference<FilterActivity> activityRef;
        private Goods goods;
        private boolean needsCoinDeduct;

        public GoodsCallback(final FilterActivity activity, Goods goods, boolean needsCoinDeduct) {
            activityRef = new WeakReference<>(activity);
            this.needsCoinDeduct = needsCoinDeduct;
            this.goods = goods;
        }

        @Override
        public void onLoadStart() {
            FilterActivity activity = activityRef.get();
            // View changes are made only while the activity is still alive.
            if (activity != null && !activity.isDestroyed()) {
                recyclerView.setEnabled(false);
                recyclerView.setClickable(false);
            }
        }

        @Override
        public void onLoadEnd() {
            FilterActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                loadingView.setVisibility(View.GONE);
                recyclerView.setEnabled(true);
                recyclerView.setClickable(true);
            }
        }

        @Override
        public void onGoodsApplied(int position, Goods goods) {
            if (needsCoinDeduct) {
                // The deduction uses the goods passed to the constructor, not the callback
                // argument. For example, a balance of 120 minus a cost of 30 stores 90, and the
                // toast is formatted with 30.
                SlotsPrefs.setAvailableCoins(SlotsPrefs.getAvailableCoins() - this.goods.coin);

                StatsReporter.report(20127, this.goods.id, null);
                StatsReporter.report(20128);

                String message = String.format(LocaleManager.getInstance().getString(
                        R.string.coin_download_complete_toast), this.goods.coin);
                ToastHelper.getInstance().show(message);
            }

            // The refresh flag and type-5 message are set whether or not coins were spent.
            pendingRefresh = true;
            EventBus.getDefault().post(EventMessage.obtain(5));

            final FilterActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                if (adapter != null) {
                    adapter.markBought(position);
                }
                IntentLauncher.startPhotosForApply(activity, goods, GoodsType.FILTER);
            }
        }

        
        public void onFailure(int position, Goods goods) {

        }

        @Override
        public Activity getHostActivity() {
            // Returns the enclosing activity directly rather than going through the weak
            // reference.
            return FilterActivity.this;
        }

        @Override
        public void onGoodsDownloaded(int position, Goods goods) {
            // A finished download is handled exactly like an applied item.
            onGoodsApplied(position, goods);
        }
    }

    /**
     * Shared by every page request. Each outcome sets loaded to true, so the scroll listener can
     * ask again.
     */
    private StoreLoadCallback loadCallback = new StoreLoadCallback() {
        @Override
        public void onLoaded(final List<Goods> goodsList) {
            // Results that arrive after the screen started finishing are dropped.
            if (isFinishing()) {
                return;
            }
            loaded = true;
            loadingView.setVisibility(View.GONE);
            // A page with fewer than 5 items is taken as the last page, so page only advances
            // after a full page.
            if (goodsList.size() < 5) {
                hasMore = false;
            } else {
                hasMore = true;
                page += 1;
            }

            // Goods are queried through the purchase manager before display. Success and error
            // take the same path, so the list is shown either way, and the footer is hidden after
            // an append.
            PurchaseManager.getInstance().queryGoods(goodsList, GoodsType.FILTER, new PurchaseManager.GoodsCallback() {
                @Override
                public void onGoodsReady() {
                    if (adapter == null) {
                        setupAdapter(goodsList);
                    } else {
                        appendGoods(goodsList);
                        adapter.setShowFooter(false);
                    }
                }

                @Override
                public void onGoodsError(int errorCode) {
                    if (adapter == null) {
                        setupAdapter(goodsList);
                    } else {
                        appendGoods(goodsList);
                        adapter.setShowFooter(false);
                    }
                }
            });
        }

        @Override
        public void onEmpty(int code) {
            if (isFinishing()) {
                return;
            }
            // hasMore stays true here, so a later scroll can try the same page again.
            loaded = true;
            hasMore = true;
            //没数据
            if (code == 1) {
                loadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                noNetworkStub.setVisibility(View.GONE);
                noDataStub.setVisibility(View.VISIBLE);
            } else {
                adapter.setShowFooter(false);
            }
        }

        @Override
        public void onError() {
            if (isFinishing()) {
                return;
            }
            loaded = true;
            hasMore = true;
            loadingView.setVisibility(View.GONE);
            if (page == 1) {
                recyclerView.setVisibility(View.GONE);
                noNetworkStub.setVisibility(View.VISIBLE);
            } else {
                adapter.setShowFooter(false);
            }
        }
    };
}
