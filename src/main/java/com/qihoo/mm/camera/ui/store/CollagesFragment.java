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
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo.mm.camera.loader.remote.ZipDownloadTask;
import com.qihoo.mm.camera.payment.PaymentReporter;
import com.qihoo.mm.camera.payment.PurchaseManager;
import com.qihoo.mm.camera.payment.util.PaymentResult;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.slots.SlotsPrefs;
import com.qihoo.mm.camera.widget.ProgressButton;
import com.qihoo.mm.camera.widget.preivewpanel.LoadingView;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ToastHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Collage tab of the store: the paged collage templates, as TemplateActivity lists them, bought with
 * coins or in-app, downloaded into the collage store and opened in the workspace.
 */
public class CollagesFragment extends BaseStoreFragment implements Paginated, GoodsItemListener {
    private int pageIndex = 1;
    private boolean hasMore = true;
    private boolean dataLoaded = false;
    private View rootView;
    private Activity hostActivity;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    private ViewStub noNetworkStub;
    private ViewStub noDataStub;
    private GoodsAdapter adapter;
    private ProgressButton progressButton;
    private Goods selectedGoods;
    private int selectedPosition = -1;
    private boolean coinUnlock;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.activity_template, container, false);
        hostActivity = getHostActivity();
        noNetworkStub = (ViewStub) rootView.findViewById(R.id.template_no_network);
        noDataStub = (ViewStub) rootView.findViewById(R.id.template_no_data);
        loadingView = (LoadingView) rootView.findViewById(R.id.request_loading);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.template_recycler);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(AppContextHolder.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (adapter == null) {
                    return;
                }
                if (hasMore) {
                    adapter.setShowFooter(true);
                }
                boolean atBottom = layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1;
                if (newState == RecyclerView.SCROLL_STATE_IDLE && atBottom && hasMore && dataLoaded) {
                    dataLoaded = false;
                    GoodsStoreLoader.loadTemplates(pageIndex, loadCallback);
                }
            }
        });
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        if (LocaleChecker.isNetworkAvailable(AppContextHolder.getContext())) {
            GoodsStoreLoader.loadTemplates(pageIndex, loadCallback);
        } else {
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            noNetworkStub.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            if (isActivityAlive()) {
                ((NewStoreActivity) hostActivity).addBackPressCallback(this);
            }
        } else {
            ((NewStoreActivity) hostActivity).removeBackPressCallback(this);
        }
    }

    private StoreLoadCallback loadCallback = new StoreLoadCallback() {
        @Override
        public void onLoaded(final List<Goods> goodsList) {
            if (!isActivityAlive()) {
                return;
            }
            dataLoaded = true;
            loadingView.setVisibility(View.GONE);
            hasMore = goodsList.size() >= 5;
            if (hasMore) {
                pageIndex++;
            }
            PurchaseManager.getInstance().queryGoods(goodsList, GoodsType.COLLAGE, new PurchaseManager.GoodsCallback() {
                @Override
                public void onGoodsReady() {
                    showGoods(goodsList);
                }

                @Override
                public void onGoodsError(int errorCode) {
                    showGoods(goodsList);
                }
            });
        }

        @Override
        public void onEmpty(int currPage) {
            if (!isActivityAlive()) {
                return;
            }
            dataLoaded = true;
            if (currPage == 1) {
                loadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                noDataStub.setVisibility(View.VISIBLE);
            } else {
                hasMore = false;
                adapter.setShowFooter(false);
            }
        }

        @Override
        public void onError() {
            if (!isActivityAlive()) {
                return;
            }
            dataLoaded = true;
            loadingView.setVisibility(View.GONE);
            if (pageIndex == 1) {
                recyclerView.setVisibility(View.GONE);
                noNetworkStub.setVisibility(View.VISIBLE);
            } else {
                adapter.setShowFooter(false);
            }
        }
    };

    private void showGoods(List<Goods> goodsList) {
        if (adapter == null) {
            adapter = new GoodsAdapter(GoodsType.COLLAGE, goodsList);
            adapter.setListener(this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.addGoods(goodsList);
            adapter.setShowFooter(false);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        Goods goods = adapter.getGoods(position);
        if (loadingView.getVisibility() != View.VISIBLE && goods != null) {
            selectedPosition = position;
            IntentLauncher.startTemplateStoreDetailFromHome(hostActivity, goods, position, true);
        }
    }

    @Override
    public void onItemBuyClick(final View view, int position) {
        final Goods goods = adapter.getGoods(position);
        if (loadingView.getVisibility() == View.VISIBLE || goods == null) {
            return;
        }
        selectedPosition = position;
        PurchasePopDialog dialog = new PurchasePopDialog.Builder(hostActivity)
                .setCoinCost(goods.coin)
                .setCoinBalance(SlotsPrefs.getAvailableCoins())
                .setItemName(goods.priceCurrency)
                .setVipListener(new PurchasePopDialog.VipListener() {
                    @Override
                    public void onVipPurchase() {
                        IntentLauncher.startVipSubscribe(hostActivity, false);
                    }
                })
                .setCoinBuyListener(new PurchasePopDialog.CoinBuyListener() {
                    @Override
                    public void onCoinBuy(int coinCost) {
                        startDownload(view, goods, true);
                    }
                })
                .setNormalListener(new PurchasePopDialog.NormalListener() {
                    @Override
                    public void onNormalBuy() {
                        purchase(view, goods);
                    }
                })
                .setCoinListener(new PurchasePopDialog.CoinListener() {
                    @Override
                    public void onCoinPurchase() {
                        ((NewStoreActivity) hostActivity).showNoCoinDialog();
                    }
                })
                .build();
        if (goods.coin <= 0) {
            dialog.setCoinOptionHidden(true);
        }
        dialog.show();
    }

    private void purchase(final View view, final Goods goods) {
        PurchaseManager.getInstance().purchaseInApp(hostActivity, goods, new PurchaseManager.PurchaseCallback() {
            @Override
            public void onPurchaseFinished(PaymentResult info, Goods purchasedGoods) {
                startDownload(view, goods, false);
                PaymentReporter.reportPurchased();
            }

            @Override
            public void onPurchaseError(PaymentResult info, Goods purchasedGoods, int errorCode, Exception e) {
                PaymentReporter.reportError(errorCode);
            }

            @Override
            public void onPurchaseCancelled(PaymentResult info, Goods purchasedGoods) {
                startDownload(view, goods, false);
                PaymentReporter.reportCancel();
            }
        });
    }

    @Override
    public void onItemUpdated(Goods goods) {
        StatsReporter.report(20058, "1", "2");
        IntentLauncher.startTemplateWorkSpaceForApply(hostActivity, goods);
        finishActivity();
    }

    @Override
    public void onItemActionClick(View view, Goods goods, int index) {
        selectedPosition = index;
        if (SlotsPrefs.getAvailableCoins() >= goods.coin) {
            startDownload(view, goods, true);
        } else {
            ((NewStoreActivity) hostActivity).showNoCoinDialog();
        }
    }

    private void startDownload(View itemView, Goods goods, boolean coin) {
        selectedGoods = goods;
        coinUnlock = coin;
        notifySlotsStart();
        if (itemView instanceof ProgressButton) {
            progressButton = (ProgressButton) itemView;
            progressButton.startProgress();
        }
        StoreHelper.ensureCollageDownloaded(hostActivity, goods, downloadListener);
    }

    private final ZipDownloadTask.DownloadListener<Boolean> downloadListener = new ZipDownloadTask.DownloadListener<Boolean>() {
        @Override
        public void hideLoading() {
            notifySlotsStop();
        }

        @Override
        public void onProgress(float progress) {
            if (progressButton != null) {
                progressButton.setProgress(progress);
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
        public void onError(String message) {
            notifySlotsStop();
            if (progressButton != null) {
                progressButton.resetProgress();
            }
            ToastHelper.getInstance().show(message);
        }

            // A coin unlock takes the coins once the pack is in; the bought row then offers to apply.
        @Override
        public void onComplete(Boolean success) {
            notifySlotsStop();
            if (!isActivityAlive()) {
                return;
            }
            if (!success) {
                if (progressButton != null) {
                    progressButton.resetProgress();
                }
                return;
            }
            if (coinUnlock) {
                SlotsPrefs.setAvailableCoins(SlotsPrefs.getAvailableCoins() - selectedGoods.coin);
            }
            EventBus.getDefault().post(EventMessage.obtain(7));
            if (selectedPosition != -1) {
                adapter.markBought(selectedPosition);
            }
            if (progressButton != null) {
                progressButton.showFinished();
            }
        }
    };

    public void onEventMainThread(EventMessage message) {
        if (message != null && message.getType() == 9 && adapter != null && selectedPosition != -1) {
            adapter.markBought(selectedPosition);
        }
    }

    @Override
    public boolean canLoadMore() {
        return loadingView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
