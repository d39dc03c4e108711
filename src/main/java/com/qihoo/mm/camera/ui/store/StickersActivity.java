/*
 * Shows a paged vertical list of stickers and handles buying, downloading and applying them. Each
 * page request goes through GoodsStoreLoader to loadListener, which asks PurchaseManager for
 * ownership state and then either creates the adapter or appends to it; scrolling to the last row
 * while idle asks for the next page. A buy click either opens a purchase dialog with VIP, coin and
 * normal options or goes straight to in-app purchase, and every download path reports through a
 * DownloadCallback that marks the row bought and sets needsRefresh. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy; while registered, a type-4 EventMessage marks
 * the last clicked row bought and a type-2 EventUpdateHome reloads from page one.
 */
package com.qihoo.mm.camera.ui.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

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
import com.qihoo.mm.camera.ui.slots.SlotsPrefs;
import com.qihoo.mm.camera.widget.preivewpanel.LoadingView;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ToastHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

public class StickersActivity extends BaseActivity implements GoodsItemListener {
    /**
     * Set by parseIntent; decides whether finishing after "apply" is needed and whether pages come
     * from a set or the general list.
     */
    private boolean fromStoreHome;
    private boolean fromHomeBanner;
    private boolean fromSourceActivities;
    /**
     * Set id passed to loadStickersBySet; read from a string extra despite the key's bool_ prefix.
     */
    private String sourceId;
    private GoodsAdapter adapter;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    private ViewStub noNetworkStub;
    private ViewStub noDataStub;
    private DownloadCallback downloadCallback;
    /**
     * One-based page number for the next request; it only advances after a page of at least five
     * items.
     */
    private int pageIndex = 1;
    private boolean hasMore = true;
    /**
     * Set after a purchase or download; consumed by the next item click or by finish, each of
     * which posts a type-2 EventMessage.
     */
    private boolean needsRefresh = false;
    /**
     * Row last opened via onItemClick, or -1 when none; a type-4 event marks that row bought and
     * resets it.
     */
    private int selectedPosition = -1;
    /**
     * Starts false and is cleared when a scroll-triggered request is sent, so a second request
     * cannot start before a callback sets it back to true.
     */
    private boolean loadable = false;

    // 处理贴纸分页请求的结果
    private StoreLoadCallback loadListener = new StoreLoadCallback() {

        @Override
        public void onLoaded(final List<Goods> stickers) {
            if (isFinishing()) {
                return;
            }
            loadable = true;
            loadingView.setVisibility(View.GONE);
            // A short page ends paging: a 3-item reply leaves pageIndex and stops requests, while
            // a 5-item reply moves pageIndex from 1 to 2.
            if (stickers.size() < 5) {
                hasMore = false;
            } else {
                hasMore = true;
                pageIndex++;
            }
            // 先检查已购状态，再显示贴纸
            PurchaseManager.getInstance().queryGoods(stickers, GoodsType.STICKER,
                    new PurchaseManager.GoodsCallback() {
                        @Override
                        public void onGoodsReady() {
                            // The adapter is null only before the first page; after a reload the
                            // cleared adapter is reused and the new page is appended.
                            if (adapter == null) {
                                showStickers(stickers);
                            } else {
                                updateStickers(stickers);
                                adapter.setShowFooter(false);
                            }
                        }

                        @Override
                        public void onGoodsError(int retCode) {
                            if (adapter == null) {
                                showStickers(stickers);
                            } else {
                                updateStickers(stickers);
                                adapter.setShowFooter(false);
                            }
                        }
                    }
            );
        }

        @Override
        public void onEmpty(int error) {
            if (isFinishing()) {
                return;
            }
            loadable = true;
            hasMore = true; // 将hasMore改为true，触碰时就会重新加载
            // Any other code only hides the footer of an existing list.
            if (error == 1) { // 没有更多数据
                loadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                noDataStub.setVisibility(View.VISIBLE);
                noNetworkStub.setVisibility(View.GONE);
            } else if (adapter != null) {
                adapter.setShowFooter(false);
            }
        }

        @Override
        public void onError() {
            if (isFinishing()) {
                return;
            }
            loadable = true;
            hasMore = true;
            loadingView.setVisibility(View.GONE);
            // A pageIndex still at 1 means no full page has arrived, so the whole list gives way
            // to the no-network view; later failures just hide the footer.
            if (pageIndex == 1) {
                recyclerView.setVisibility(View.GONE);
                noNetworkStub.setVisibility(View.VISIBLE);
            } else {
                adapter.setShowFooter(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class's onCreate runs with it already in place.
        needStatusBarTint = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stickers_layout);
        parseIntent(getIntent());
        // Views must be bound before loadStickers, which hides or shows them on the offline path.
        initViews();
        loadStickers();
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the flags change; the list already shown is not reloaded for the new intent.
        parseIntent(intent);
    }

    private void parseIntent(Intent intent) {
        if (intent != null) {
            fromStoreHome = intent.getBooleanExtra("bool_extra_from_store_home", false);
            fromHomeBanner = intent.getBooleanExtra("bool_extra_from_home_banner", false);
            fromSourceActivities = intent.getBooleanExtra("bool_extra_from_source_activities", false);
            sourceId = intent.getStringExtra("bool_extra_source_id");
        }
    }

    private void loadStickers() {
        // When offline, the no-network view is shown and loadable stays false, so scrolling cannot
        // trigger a request.
        if (LocaleChecker.isNetworkAvailable(AppContextHolder.getContext())) {
            if (fromSourceActivities) {
                GoodsStoreLoader.loadStickersBySet(pageIndex, fromHomeBanner, loadListener, sourceId);
            } else {
                GoodsStoreLoader.loadStickers(pageIndex, fromHomeBanner, loadListener);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            noNetworkStub.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.stickers_recycler);
        loadingView = (LoadingView) findViewById(R.id.request_stickers_loading);
        noNetworkStub = (ViewStub) findViewById(R.id.stickers_no_network);
        noDataStub = (ViewStub) findViewById(R.id.stickers_no_data);
        // Scrolling is locked while the loading view is visible, matching the guards on clicks and
        // back press.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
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
                // The listener checks the RecyclerView's adapter but then uses the field;
                // showStickers sets both together.
                if (null != recyclerView && null != recyclerView.getAdapter()) {
                    int totalItemCount = recyclerView.getAdapter().getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    int childCount = recyclerView.getChildCount();
                    // The footer spinner is shown on every scroll state change while more pages
                    // may exist.
                    if (hasMore) {
                        adapter.setShowFooter(true);
                    }
                    // Example: with 10 rows, the request fires when the list settles with row 9 as
                    // the last visible row and no request is pending.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount - 1
                            && childCount > 0 && hasMore && loadable) {
                        if (fromSourceActivities) {
                            GoodsStoreLoader.loadStickersBySet(pageIndex, fromHomeBanner, loadListener, sourceId);
                        } else {
                            GoodsStoreLoader.loadStickers(pageIndex, fromHomeBanner, loadListener);
                        }
                        loadable = false;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void showStickers(List<Goods> stickers) {
        adapter = new GoodsAdapter(GoodsType.STICKER, stickers);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void updateStickers(List<Goods> stickers) {
        // Appends the page to the existing rows rather than replacing them.
        adapter.addGoods(stickers);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        setTitleText(R.string.store_stickers);
        setTitleColor(getResources().getColor(R.color.white));
    }

    //特效列表数点击
    @Override
    public void onItemClick(View view, int position) {
        // Clicks are ignored while the loading view is up.
        if (loadingView.getVisibility() != View.VISIBLE) {
            if (!fromSourceActivities) {
                StatsReporter.report(20044);
            }
            Goods sticker = adapter.getGoods(position);
            selectedPosition = position;
            // Any pending refresh is flushed before leaving for the detail screen.
            if (needsRefresh) {
                needsRefresh = false;
                EventBus.getDefault().post(EventMessage.obtain(2));
            }
            if (sticker != null) {
                IntentLauncher.startStoreDetailFromSource(this, sticker,
                        GoodsType.STICKER, fromStoreHome,
                        fromSourceActivities);
            }
        }
    }

    @Override
    public void onItemBuyClick(View view, final int position) {
        if (loadingView.getVisibility() != View.VISIBLE && null != adapter) {
            final Goods goods = adapter.getGoods(position);
            if (goods != null) {
                if (!fromSourceActivities) {
                    StatsReporter.report(20045,
                            goods.set_id, "");
                }

                if (goods.needPurchaseByGp()) {
                    // The balance is read once here and shown in the dialog; it is not re-read if
                    // coins change while the dialog is open.
                    final int selfCoin = SlotsPrefs.getAvailableCoins();
                    PurchasePopDialog coinDialog = new PurchasePopDialog.Builder(this)
                            .setCoinCost(goods.coin).setCoinBalance(selfCoin)
                            .setItemName(goods.priceCurrency)
                            .setVipListener(new PurchasePopDialog.VipListener() {
                                @Override
                                public void onVipPurchase() {
                                    IntentLauncher.startVipSubscribe
                                            (StickersActivity.this,
                                                    false);
                                }
                            })
                            .setCoinBuyListener(new PurchasePopDialog.CoinBuyListener() {
                                @Override
                                public void onCoinBuy(int coin) {
                                    // needsCoin true makes the callback deduct goods.coin only
                                    // once the download completes.
                                    downloadCallback = new DownloadCallback(StickersActivity.this, goods, true);
                                    GoodsStoreLoader.downloadGoods(goods, GoodsType.STICKER,
                                            position, goods,
                                            downloadCallback);
                                }
                            })
                            .setNormalListener(new PurchasePopDialog.NormalListener() {
                                @Override
                                public void onNormalBuy() {
                                    startPurchase(goods, position);
                                }
                            })
                            .setCoinListener(new PurchasePopDialog.CoinListener() {
                                @Override
                                public void onCoinPurchase() {
                                    showNoCoinDialog();
                                }
                            }).build();
                    // A price of zero or less hides the coin option entirely.
                    if (goods.coin <= 0) {
                        coinDialog.setCoinOptionHidden(true);
                    }
                    coinDialog.show();
                } else {
                    startPurchase(goods, position);
                }

            }
        }
    }

    //goods为特效，点击后的购买与下载
    private void startPurchase(final Goods goods, final int position) {
        // Both a finished and a cancelled purchase lead to a download; an error only shows a toast
        // for its code.
        PurchaseManager.getInstance().purchaseInApp(this, goods,
                new PurchaseManager.PurchaseCallback() {
                    @Override
                    public void onPurchaseFinished(PaymentResult purchaseResult,
                                  Goods goods1) {
                        // needsCoin false: a paid purchase must not also take coins.
                        downloadCallback = new DownloadCallback(StickersActivity.this, goods, false);
                        if (fromSourceActivities) {
                            StatsReporter.report(25027);
                        }
                        GoodsStoreLoader.downloadGoods(goods, GoodsType.STICKER, position,
                                goods, downloadCallback);
                        if (goods1.needPurchaseByGp()) {
                            EventBus.getDefault().post(EventMessage.obtain(6));
                            PurchaseToasts.showSuccessToast();
                        }
                    }

                    @Override
                    public void onPurchaseCancelled(PaymentResult purchaseResult,
                                  Goods goods1) {
                        downloadCallback = new DownloadCallback(StickersActivity.this, goods, false);
                        if (fromSourceActivities) {
                            StatsReporter.report(25027);
                        }
                        GoodsStoreLoader.downloadGoods(goods, GoodsType.STICKER, position,
                                goods, downloadCallback);
                        PurchaseToasts.showAlreadyOwnedToast();
                        if (goods1.needPurchaseByGp()) {
                            EventBus.getDefault().post(EventMessage.obtain(6));
                        }
                    }

                    @Override
                    public void onPurchaseError(PaymentResult purchaseResult,
                                  Goods goods1, int code,
                                  Exception exception) {
                        PurchaseToasts.showResultToast(code);
                    }
                });
    }

    // 点击应用
    @Override
    public void onItemUpdated(Goods goods) {
        if (!fromSourceActivities) {
            //应用按钮
            StatsReporter.report(20058, "1", "1");
        }
        // 来自商店的主页或者banner返回特殊数据
        if (fromStoreHome || fromHomeBanner) {
            // Both branches open the home screen for applying; only a launch from the store list
            // also closes this screen.
            IntentLauncher.startHomeForApply(this, goods);
            // 来自商店的列表返回按正常的流程返回数据，进入主页
        } else {
            IntentLauncher.startHomeForApply(this, goods);
            finish();
        }
    }

    @Override
    public void onItemActionClick(View view, Goods goods, final int position) {
        // Example: a balance of 30 against a price of 50 opens the no-coin dialog; a balance of 50
        // starts the download and leaves 0 after it completes.
        int selfCoin = SlotsPrefs.getAvailableCoins();

        if (selfCoin >= goods.coin) { // 金币足够
            downloadCallback = new DownloadCallback(this, goods, true);
            GoodsStoreLoader.downloadGoods(goods, GoodsType.STICKER, position, goods, downloadCallback);
        } else {
            showNoCoinDialog();
        }

    }

    // 金币不足的对话框
    public void showNoCoinDialog() {
        NoCoinDialog dialogFragment = new NoCoinDialog();
        dialogFragment.show(getFragmentManager(), "NoCoinDialogFragment");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Posting DismissEvent lets an open NoCoinDialog close itself when the activity stops.
        EventBus.getDefault().post(new NoCoinDialog.DismissEvent());
    }

    @Override
    public void finish() {
        super.finish();
        // Same flush as in onItemClick, so a purchase made here is reported when the user leaves.
        if (needsRefresh) {
            EventBus.getDefault().post(EventMessage.obtain(2));
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the loading view is shown.
        if (loadingView.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventMessage eventFactory) {
        if (eventFactory != null) {
            int eventType = eventFactory.getType();
            switch (eventType) {
                // Only type 4 is handled; the row opened in the detail screen is marked bought and
                // a refresh is queued.
                case 4:
                    if (adapter != null && selectedPosition != -1) {
                        adapter.markBought(selectedPosition);
                    }
                    needsRefresh = true;
                    selectedPosition = -1;
                    break;
            }
        }
    }

    //刷新本页，更新本页数据状态
    public void onEventMainThread(EventUpdateHome eventUpdateHome) {
        if (null != eventUpdateHome && eventUpdateHome.getEventType() ==
                2) {
            if (adapter != null) {
                adapter.clear();
            }
            // Only the page counter is reset; hasMore and loadable keep their current values.
            pageIndex = 1;
            if (fromSourceActivities) {
                GoodsStoreLoader.loadStickersBySet(pageIndex, fromHomeBanner, loadListener, sourceId);
            } else {
                GoodsStoreLoader.loadStickers(pageIndex, fromHomeBanner, loadListener);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PurchaseManager sees the result before the base class so the purchase flow can complete.
        PurchaseManager.getInstance().handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reports download progress for one goods item; views are touched only while the weakly held
     * activity is not destroyed, and as an inner class it reaches the activity's fields directly.
     */
    public class DownloadCallback implements StoreDownloadCallback {
        protected WeakReference<StickersActivity> activityRef;
        private Goods goods;
        private boolean needsCoin;

        public DownloadCallback(StickersActivity activity, Goods goods, boolean needsCoin) {
            activityRef = new WeakReference<StickersActivity>(activity);
            this.needsCoin = needsCoin;
            this.goods = goods;
        }

        @Override
        public void onLoadStart() {
            StickersActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                recyclerView.setClickable(false);
                recyclerView.setEnabled(false);

            }
        }

        @Override
        public void onLoadEnd() {
            StickersActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                loadingView.setVisibility(View.GONE);
                recyclerView.setClickable(true);
                recyclerView.setEnabled(true);
            }
        }

        @Override
        public void onGoodsDownloaded(int position, Goods goods) {
            if (needsCoin) {
                // Uses the goods captured at construction, not the parameter: a balance of 120 and
                // a coin price of 50 leaves 70.
                SlotsPrefs.setAvailableCoins(SlotsPrefs.getAvailableCoins() - this.goods.coin);
                StatsReporter.report(20127, this.goods.id, null);
                StatsReporter.report(20128);
                String completeToast = String.format(LocaleManager.getInstance().getString(R.string.coin_download_complete_toast),
                        this.goods.coin);
                ToastHelper.getInstance().show(completeToast);
            }
            // The refresh flag and type-6 event are set even if the activity is gone; only view
            // work is guarded.
            needsRefresh = true;
            EventBus.getDefault().post(EventMessage.obtain(6));
            StickersActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                if (adapter != null) {
                    adapter.markBought(position);
                }
                // The VIP guide dialog is shown for the downloaded goods after the row is marked.
                IntentLauncher.showVipGuideDialog(activity, goods);
            }
        }

        
        public void onFailed(int position, Goods goods) {

        }

        @Override
        public Activity getHostActivity() {
            // Returns the enclosing activity directly rather than through activityRef.
            return StickersActivity.this;
        }

        @Override
        public void onGoodsApplied(int position, Goods goods) {
            // Applying is treated exactly as a finished download, including the coin deduction
            // when needsCoin is set.
            onGoodsDownloaded(position, goods);
        }
    }
}
