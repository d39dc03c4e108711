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
import com.qihoo.mm.camera.dialog.CoinDialog;
import com.qihoo.mm.camera.eventbus.EventFactory;
import com.qihoo.mm.camera.eventbus.EventUpdateHome;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.check.LocaleChecker;
import com.qihoo.mm.camera.payment.PurchaseManager;
import com.qihoo.mm.camera.payment.PurchaseToasts;
import com.qihoo.mm.camera.payment.util.PurchaseResult;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.GoodsNavigator;
import com.qihoo.mm.camera.ui.coin.NoCoinDialog;
import com.qihoo.mm.camera.ui.slots.CoinManager;
import com.qihoo.mm.camera.widget.preivewpanel.LoadingView;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ToastHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

public class StickersActivity extends BaseActivity implements GoodsActionListener {
    private boolean fromStoreHome;
    private boolean fromHomeBanner;
    private boolean fromSourceActivities;
    private String sourceId;
    private GoodsAdapter adapter;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    private ViewStub noNetworkStub;
    private ViewStub noDataStub;
    private DownloadCallback downloadCallback;
    private int pageIndex = 1;
    private boolean hasMore = true;
    private boolean needsRefresh = false;
    /**
     * A value of -1 means no row is waiting for a refresh.
     */
    private int selectedPosition = -1;
    /**
     * Starts false so the scroll listener cannot request a page before the first result arrives.
     * Every result callback sets it back to true.
     */
    private boolean loadable = false;

    // 处理贴纸分页请求的结果
    private GoodsDataListener loadListener = new GoodsDataListener() {

        @Override
        public void onGoodsLoaded(final List<Goods> stickers) {
            // Results can arrive after the screen has started closing, and are dropped in that
            // case.
            if (isFinishing()) {
                return;
            }
            loadable = true;
            loadingView.setVisibility(View.GONE);
            // A page with fewer than 5 items is taken as the last one. pageIndex only advances on
            // a full page, so a short page leaves it where it is. For example, 5 items on page 1
            // move it to 2, while 3 items set hasMore to false and leave pageIndex at 1.
            if (stickers.size() < 5) {
                hasMore = false;
            } else {
                hasMore = true;
                pageIndex++;
            }
            // 先检查已购状态，再显示贴纸
            PurchaseManager.getInstance().checkGoodsOwned(stickers, GoodsType.STICKER,
                    new PurchaseManager.ResultListener() {
                        @Override
                        public void onSuccess() {
                            if (adapter == null) {
                                showStickers(stickers);
                            } else {
                                updateStickers(stickers);
                                adapter.setLoadingMore(false);
                            }
                        }

                        @Override
                        public void onFailure(int retCode) {
                            if (adapter == null) {
                                showStickers(stickers);
                            } else {
                                updateStickers(stickers);
                                adapter.setLoadingMore(false);
                            }
                        }
                    }
            );
        }

        @Override
        public void onLoadFailed(int error) {
            if (isFinishing()) {
                return;
            }
            loadable = true;
            hasMore = true; // 将hasMore改为true，触碰时就会重新加载
            if (error == 1) { // 没有更多数据
                loadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                noDataStub.setVisibility(View.VISIBLE);
                noNetworkStub.setVisibility(View.GONE);
            } else if (adapter != null) {
                adapter.setLoadingMore(false);
            }
        }

        @Override
        public void onNetworkError() {
            if (isFinishing()) {
                return;
            }
            loadable = true;
            hasMore = true;
            loadingView.setVisibility(View.GONE);
            // On the first page there is no list to keep, so the whole screen switches to the
            // no-network view. On later pages only the loading footer is stopped and the loaded
            // items stay.
            if (pageIndex == 1) {
                recyclerView.setVisibility(View.GONE);
                noNetworkStub.setVisibility(View.VISIBLE);
            } else {
                adapter.setLoadingMore(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class's onCreate runs with them already in place.
        useDefaultWindow = false;
        useDefaultTheme = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stickers_layout);
        // Order matters here: loadStickers reads the parsed flags and, when there is no network,
        // the views that initViews looks up.
        parseIntent(getIntent());
        initViews();
        loadStickers();
        // Registered after the first request is sent, and unregistered in onDestroy.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the source flags are updated and the list is not reloaded. Later page requests and
        // the return path in onGoodsSelected use the new values.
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
        if (LocaleChecker.isNetworkAvailable(AppContextHolder.getContext())) {
            if (fromSourceActivities) {
                GoodsApi.requestStickers(pageIndex, fromHomeBanner, loadListener, sourceId);
            } else {
                GoodsApi.requestStickers(pageIndex, fromHomeBanner, loadListener);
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
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            // Vertical scrolling is locked while the loading view is visible. Clicks, buy clicks
            // and back presses are ignored in the same state.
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
                if (null != recyclerView && null != recyclerView.getAdapter()) {
                    int totalItemCount = recyclerView.getAdapter().getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    int childCount = recyclerView.getChildCount();
                    // The loading footer is switched on at every scroll state change while more
                    // pages may exist. The result callbacks switch it off.
                    if (hasMore) {
                        adapter.setLoadingMore(true);
                    }
                    // The next page is requested only when scrolling has stopped on the last row,
                    // hasMore is set and no request is in flight. Clearing loadable below blocks
                    // repeat requests until one of the result callbacks sets it back.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount - 1
                            && childCount > 0 && hasMore && loadable) {
                        if (fromSourceActivities) {
                            GoodsApi.requestStickers(pageIndex, fromHomeBanner, loadListener, sourceId);
                        } else {
                            GoodsApi.requestStickers(pageIndex, fromHomeBanner, loadListener);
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
        adapter.setGoodsActionListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void updateStickers(List<Goods> stickers) {
        adapter.addGoods(stickers);
    }

    @Override
    protected void setupTitle() {
        super.setupTitle();
        setTitleText(R.string.store_stickers);
        setTitleColor(getResources().getColor(R.color.white));
    }

    //特效列表数点击
    @Override
    public void onItemClick(View view, int position) {
        if (loadingView.getVisibility() != View.VISIBLE) {
            if (!fromSourceActivities) {
                StatsReporter.countEvent(20044);
            }
            Goods sticker = adapter.getGoods(position);
            selectedPosition = position;
            // A pending refresh is posted once, before opening the detail screen. The flag is
            // cleared so finish does not post it again.
            if (needsRefresh) {
                needsRefresh = false;
                EventBus.getDefault().post(EventFactory.create
                        (2));
            }
            if (sticker != null) {
                GoodsNavigator.openGoodsDetail(this, sticker,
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
                    StatsReporter.reportEvent(20045,
                            goods.set_id, "");
                }

                if (goods.needPurchaseByGp()) {
                    final int selfCoin = CoinManager.getCoins();
                    CoinDialog coinDialog = new CoinDialog.Builder(this)
                            .setCoin(goods.coin).setSelfCoin(selfCoin)
                            .setPriceCurrency(goods.priceCurrency)
                            .setOnNavigateListener(new CoinDialog.OnNavigateListener() {
                                @Override
                                public void onNavigate() {
                                    GoodsNavigator.openCoinStore
                                            (StickersActivity.this,
                                                    false);
                                }
                            })
                            .setOnCoinConfirmListener(new CoinDialog.OnCoinConfirmListener() {
                                @Override
                                public void onCoinConfirm(int coin) {
                                    downloadCallback = new DownloadCallback(StickersActivity.this, goods, true);
                                    GoodsApi.download(goods, GoodsType.STICKER,
                                            position, goods,
                                            downloadCallback);
                                }
                            })
                            .setOnBuyListener(new CoinDialog.OnBuyListener() {
                                @Override
                                public void onBuy() {
                                    startPurchase(goods, position);
                                }
                            })
                            .setOnCancelListener(new CoinDialog.OnCancelListener() {
                                @Override
                                public void onCancel() {
                                    showNoCoinDialog();
                                }
                            }).build();
                    // Goods with no coin price show the dialog without the coin option.
                    if (goods.coin <= 0) {
                        coinDialog.setCoinHidden(true);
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
        PurchaseManager.getInstance().purchaseInApp(this, goods,
                new PurchaseManager.PurchaseListener() {
                    @Override
                    public void onPurchaseSuccess(PurchaseResult purchaseResult,
                                  Goods goods1) {
                        downloadCallback = new DownloadCallback(StickersActivity.this, goods, false);
                        if (fromSourceActivities) {
                            StatsReporter.countEvent(25027);
                        }
                        GoodsApi.download(goods, GoodsType.STICKER, position,
                                goods, downloadCallback);
                        // The download uses the goods from this row, but whether the event and
                        // success toast follow is decided by the goods passed back from the
                        // purchase.
                        if (goods1.needPurchaseByGp()) {
                            EventBus.getDefault().post(EventFactory.create
                                    (6));
                            PurchaseToasts.showPurchaseSuccess();
                        }
                    }

                    @Override
                    public void onPurchaseOwned(PurchaseResult purchaseResult,
                                  Goods goods1) {
                        downloadCallback = new DownloadCallback(StickersActivity.this, goods, false);
                        if (fromSourceActivities) {
                            StatsReporter.countEvent(25027);
                        }
                        GoodsApi.download(goods, GoodsType.STICKER, position,
                                goods, downloadCallback);
                        // Goods that are already owned are downloaded again with no charge, and
                        // the owned toast is always shown.
                        PurchaseToasts.showPurchaseOwned();
                        if (goods1.needPurchaseByGp()) {
                            EventBus.getDefault().post(EventFactory.create
                                    (6));
                        }
                    }

                    @Override
                    public void onPurchaseFailed(PurchaseResult purchaseResult,
                                  Goods goods1, int code,
                                  Exception exception) {
                        PurchaseToasts.showPurchaseError(code);
                    }
                });
    }

    // 点击应用
    @Override
    public void onGoodsSelected(Goods goods) {
        if (!fromSourceActivities) {
            //应用按钮
            StatsReporter.reportEvent(20058, "1", "1");
        }
        // 来自商店的主页或者banner返回特殊数据
        if (fromStoreHome || fromHomeBanner) {
            // This path keeps the activity open. The else branch applies the goods to the home
            // screen and closes this one.
            GoodsNavigator.returnGoodsResult(this, goods, GoodsType.STICKER);
            // 来自商店的列表返回按正常的流程返回数据，进入主页
        } else {
            GoodsNavigator.applyGoodsToHome(this, goods, GoodsType.STICKER);
            finish();
        }
    }

    @Override
    public void onItemCoinClick(View view, Goods goods, final int position) {
        int selfCoin = CoinManager.getCoins();

        // With 30 coins and a price of 20 the download starts, and success leaves 10 coins. With
        // 15 coins the no-coin dialog opens instead.
        if (selfCoin >= goods.coin) { // 金币足够
            downloadCallback = new DownloadCallback(this, goods, true);
            GoodsApi.download(goods, GoodsType.STICKER, position, goods, downloadCallback);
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
        // Leaving the foreground closes any open NoCoinDialog through its dismiss event.
        EventBus.getDefault().post(new NoCoinDialog.DismissEvent());
    }

    @Override
    public void finish() {
        super.finish();
        // Posted after super.finish, and only when a download or a detail result changed the data,
        // so the screen below can refresh.
        if (needsRefresh) {
            EventBus.getDefault().post(EventFactory.create
                    (2));
        }
    }

    @Override
    public void onBackPressed() {
        if (loadingView.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventFactory eventFactory) {
        if (eventFactory != null) {
            int eventType = eventFactory.getType();
            switch (eventType) {
                case 4:
                    // The row last opened from the list is refreshed once. Resetting
                    // selectedPosition to -1 keeps a later event from refreshing a stale row.
                    if (adapter != null && selectedPosition != -1) {
                        adapter.refreshItem(selectedPosition);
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
            // Reloading restarts from the first page after the current items are cleared.
            pageIndex = 1;
            if (fromSourceActivities) {
                GoodsApi.requestStickers(pageIndex, fromHomeBanner, loadListener, sourceId);
            } else {
                GoodsApi.requestStickers(pageIndex, fromHomeBanner, loadListener);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passed to PurchaseManager before the base class so that a purchase flow started here
        // receives its result.
        PurchaseManager.getInstance().handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tracks one download started from this screen and mirrors it in the list. Input is disabled
     * on start, restored on completion, and the row is refreshed on success.
     */
    public class DownloadCallback implements PurchaseListener {
        protected WeakReference<StickersActivity> activityRef;
        private Goods goods;
        private boolean needsCoin;

        public DownloadCallback(StickersActivity activity, Goods goods, boolean needsCoin) {
            activityRef = new WeakReference<StickersActivity>(activity);
            this.needsCoin = needsCoin;
            this.goods = goods;
        }

        @Override
        public void onStart() {
            StickersActivity activity = activityRef.get();
            // The activity is looked up through the weak reference and checked for destruction
            // before views are touched, since the download can finish after the screen is gone.
            if (activity != null && !activity.isDestroyed()) {
                recyclerView.setClickable(false);
                recyclerView.setEnabled(false);

            }
        }

        @Override
        public void onComplete() {
            StickersActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                loadingView.setVisibility(View.GONE);
                recyclerView.setClickable(true);
                recyclerView.setEnabled(true);
            }
        }

        @Override
        public void onSuccess(int position, Goods goods) {
            // Coins are deducted only for coin downloads and only after the download succeeded,
            // using the price of the goods given to the constructor. Purchase downloads pass false
            // and cost no coins.
            if (needsCoin) {
                CoinManager.setCoins(CoinManager.getCoins() - this.goods.coin);
                StatsReporter.reportEvent(20127, this.goods.id, null);
                StatsReporter.countEvent(20128);
                String completeToast = String.format(LocaleManager.getInstance().getString(R.string.coin_download_complete_toast),
                        this.goods.coin);
                ToastHelper.getInstance().show(completeToast);
            }
            // Marks the data as changed so the refresh event is posted on the next row click or on
            // finish.
            needsRefresh = true;
            EventBus.getDefault().post(EventFactory.create
                    (6));
            StickersActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                if (adapter != null) {
                    adapter.refreshItem(position);
                }
                GoodsNavigator.handleDownloaded(activity, goods);
            }
        }

        @Override
        public void onFailed(int position, Goods goods) {

        }

        @Override
        public Activity getActivity() {
            return StickersActivity.this;
        }
    }
}
