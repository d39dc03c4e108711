package com.qihoo.mm.camera.ui.store;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.qihoo.mm.camera.ActivityChecker;
import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.collage.TemplateWorkSpaceActivity;
import com.qihoo.mm.camera.dialog.CoinDialog;
import com.qihoo.mm.camera.eventbus.EventFactory;
import com.qihoo.mm.camera.loader.remote.RemoteLoader;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.payment.PurchaseManager;
import com.qihoo.mm.camera.payment.PurchaseToasts;
import com.qihoo.mm.camera.payment.util.PurchaseResult;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.GoodsNavigator;
import com.qihoo.mm.camera.ui.coin.NoCoinDialog;
import com.qihoo.mm.camera.ui.slots.CoinManager;
import com.qihoo.mm.camera.ui.store.adapter.TemplateDetailAdapter;
import com.qihoo.mm.camera.widget.ProgressButton;
import com.qihoo.mm.camera.widget.preivewpanel.LoadingView;
import com.qihoo360.mobilesafe.util.DimensionUtils;
import com.qihoo360.mobilesafe.util.ToastHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail screen for one collage template. It checks ownership, shows the preview images in two
 * columns, and drives purchase, coin unlock and download through the progress button. It also
 * receives the download callbacks.
 */
public class TemplateStoreDetailActivity extends BaseActivity implements RemoteLoader.RemoteCallback<Boolean>  {

    private Goods goods;
    private ViewStub noNetworkStub;
    private LoadingView loadingView;
    private ProgressButton progressButton;

    private boolean fromSourceActivities;
    private boolean fromStoreHome;
    private boolean pendingDownload;
    private int sourceFrom = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so both flags are already in place when the base class
        // initialises.
        applyWindowStyle = false;
        applyStatusBarStyle = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_store_detail);
        goods = (Goods) getIntent().getSerializableExtra("template_detail_data_key");
        fromStoreHome = getIntent().getBooleanExtra("bool_extra_from_store_home", false);
        fromSourceActivities = getIntent().getBooleanExtra("bool_extra_from_source_activities", false);
        // Without goods, an image base path or an image name list there is nothing to show, so the
        // screen closes at once. initViews never runs in that case, so the view fields stay null.
        if (goods == null || TextUtils.isEmpty(goods.imgs_base) || goods.imgs_name == null) {
            finish();
        } else {
            readExtraFrom(getIntent());
            initViews();
        }
    }

    private void readExtraFrom(Intent intent) {
        sourceFrom = intent.getIntExtra("extra_from", 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {

        noNetworkStub = (ViewStub) findViewById(R.id.template_no_network);
        loadingView = (LoadingView) findViewById(R.id.store_detail_loading);
        TextView nameView = (TextView) findViewById(R.id.store_template_name);
        TextView descView = (TextView) findViewById(R.id.store_template_des);
        RecyclerView listView = (RecyclerView) findViewById(R.id.store_template_list);
        progressButton = (ProgressButton) findViewById(R.id.store_template_free_button);


        // Ownership is checked for this single goods first. The detail is bound whether the check
        // succeeds or fails, so an error never blocks the screen.
        ArrayList<Goods> checkGoods = new ArrayList<>();
        checkGoods.add(goods);
        PurchaseManager.getInstance().checkGoodsOwned(checkGoods, GoodsType.COLLAGE, new PurchaseManager.ResultListener() {
            @Override
            public void onComplete() {
                TemplateStoreDetailActivity.this.loadingView.setVisibility(View.GONE);
                bindGoodsDetail(nameView, descView, listView);
            }

            @Override
            public void onError(int errorCode) {
                TemplateStoreDetailActivity.this.loadingView.setVisibility(View.GONE);
                bindGoodsDetail(nameView, descView, listView);
            }
        });
    }

    /**
     * Fills the texts, the progress button and the two-column preview grid. Called once, from the
     * ownership check callback.
     */
    private void bindGoodsDetail(TextView nameView, TextView descView, RecyclerView listView) {
        nameView.setText(goods.name);
        descView.setText(goods.des);

        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setAutoMeasureEnabled(true);
        listView.setLayoutManager(manager);


        progressButton.bindGoods(goods);
        progressButton.setOnActionListener(new ProgressButton.OnActionListener() {
            @Override
            public void onClick(View view) {
                // Goods sold through Play open a dialog offering coins or a purchase. All other
                // goods go straight to purchaseGoods.
                if (goods.needPurchaseByGp()) {
                    int coinCount = CoinManager.getCoins();
                    CoinDialog coinDialog = new CoinDialog.Builder(TemplateStoreDetailActivity.this)
                            .setCoinPrice(goods.coin)
                            .setCoinBalance(coinCount)
                            .setPriceCurrency(goods.priceCurrency)
                            .setOnCancelListener2(new CoinDialog.OnCancelListener2() {
                                @Override
                                public void onCancel() {
                                    GoodsNavigator.openStore(TemplateStoreDetailActivity.this, false);
                                }
                            })
                            .setOnCoinConfirmListener(new CoinDialog.OnCoinConfirmListener() {
                                @Override
                                public void onConfirm(int coinCount) {
                                    // true marks a coin unlock, so onDownloadResult deducts
                                    // goods.coin after a successful download.
                                    downloadGoods(true);
                                }
                            })
                            .setOnBuyListener(new CoinDialog.OnBuyListener() {
                                @Override
                                public void onBuy() {
                                    purchaseGoods();
                                }
                            }).setOnCancelListener(new CoinDialog.OnCancelListener() {
                                @Override
                                public void onCancel() {
                                    showNoCoinDialog();
                                }
                            })
                            .build();
                    // A price of zero or less cannot be paid in coins, so that option is disabled.
                    if (goods.coin <= 0) {
                        coinDialog.setCoinOptionDisabled(true);
                    }
                    coinDialog.show();

                } else {
                    purchaseGoods();
                }
            }

            @Override
            public void onOpen(Goods goods) {
                StatsReporter.logEvent(20058, "2", "2");
                // From the store home the workspace is opened and this screen closes. Otherwise a
                // running workspace is brought back instead of being started a second time.
                if (fromStoreHome) {
                    GoodsNavigator.openWorkspace(TemplateStoreDetailActivity.this, goods);
                    finish();
                } else {
                    Class wsActivity = TemplateWorkSpaceActivity.class;
                    if (ActivityChecker.isActivityRunning(wsActivity)) {
                        GoodsNavigator.backToWorkspace(TemplateStoreDetailActivity.this, goods);
                    } else {
                        GoodsNavigator.openWorkspace(TemplateStoreDetailActivity.this, goods);
                    }
                }

            }

            @Override
            public void onLockedClick(View view, Goods goods) {
                // The coin unlock goes ahead only when the balance covers the price. For example,
                // a balance of 30 with a price of 30 downloads, while 29 shows the no-coin dialog.
                if (CoinManager.getCoins() >= goods.coin) {
                    downloadGoods(true);
                } else {
                    showNoCoinDialog();
                }
            }
        });

        // The gutter is split between the two columns. With 16dp, even positions get 8dp on the
        // right and odd positions 8dp on the left, and every item gets 16dp below.
        final int spacing = DimensionUtils.dpToPx(this, 16.0F);

        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = ((RecyclerView.LayoutParams) (view.getLayoutParams())).getViewLayoutPosition();
                boolean isLeft;
                // Even layout positions are the left column of the 2-span grid.
                if (pos % 2 == 0) {
                    isLeft = true;
                } else {
                    isLeft = false;
                }
                if (isLeft) {
                    outRect.set(0, 0, spacing / 2, spacing);
                } else {
                    outRect.set(spacing / 2, 0, 0, spacing);
                }
            }
        });
        listView.setHasFixedSize(true);


        List<String> list = new ArrayList<>();

        // Each URL is imgs_base joined to the name with no separator added. For example, "a/" and
        // "1.png" give "a/1.png".
        for (int i = 0; i < goods.imgs_name.size(); i++) {
            list.add(goods.imgs_base + goods.imgs_name.get(i));
        }

        listView.setAdapter(new TemplateDetailAdapter(this, list, LayoutInflater.from(TemplateStoreDetailActivity.this)));
    }

    public void showNoCoinDialog() {
        NoCoinDialog dialog = new NoCoinDialog();
        dialog.show(getFragmentManager(), "NoCoinDialogFragment");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Posted on stop so an open no-coin dialog is dismissed when this screen leaves the
        // foreground.
        EventBus.getDefault().post(new NoCoinDialog.DismissEvent());
    }

    private void purchaseGoods() {
        if (fromSourceActivities) {
            StatsReporter.logCount(25027);
        }
        PurchaseManager.getInstance().purchaseInApp(this, goods, new PurchaseManager.PurchaseListener() {
            @Override
            public void onPurchased(PurchaseResult purchaseResult, Goods goods) {
                // false means no coins are deducted for a paid download.
                downloadGoods(false);
                if (goods.needPurchaseByGp()) {
                    EventBus.getDefault().post(EventFactory.create(9));
                    PurchaseToasts.showSuccessToast();
                }
            }

            @Override
            public void onAlreadyOwned(PurchaseResult purchaseResult, Goods goods) {
                // An already owned item is handled exactly like a fresh purchase.
                downloadGoods(false);
                if (goods.needPurchaseByGp()) {
                    EventBus.getDefault().post(EventFactory.create(9));
                    PurchaseToasts.showSuccessToast();
                }
            }

            @Override
            public void onPurchaseError(PurchaseResult purchaseResult, Goods goods, int errorCode, Exception e) {
                PurchaseToasts.showResultToast(errorCode);
            }
        });
    }

    private void downloadGoods(boolean pendingDownload) {
        // Kept for onDownloadResult. A later call overwrites it.
        this.pendingDownload = pendingDownload;
        noNetworkStub.setVisibility(View.GONE);
        progressButton.showWaiting();
        StoreDownloader.downloadGoods(this, goods, this);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        setTitleText(LocaleManager.getInstance().getString((int) R.string.Collages).toUpperCase());
        setTitleColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so the billing flow started by purchaseInApp receives its result.
        PurchaseManager.getInstance().handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDownloadResult(Boolean result) {
        // Callbacks can arrive after the screen has closed, and are ignored then.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        if (!result) {
            // Without network the no-network view is shown. Any other failure is reported as an
            // unknown error.
            if (StoreDownloader.isNetworkAvailable()) {
                ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.store_unknown_error));
            } else {
                noNetworkStub.setVisibility(View.VISIBLE);
                ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.store_no_network));
            }
            if (progressButton != null) {
                progressButton.showFailed();
                progressButton.post(new Runnable() {
                    @Override
                    public void run() {
                        TemplateStoreDetailActivity.this.progressButton.showFailed();
                    }
                });
            }
            return;
        }

        // Coins are only charged when the download was unlocked with coins
        if (pendingDownload) {
            // The balance is lowered by the price with no floor. For example, 50 coins and a price
            // of 30 leave 20.
            int oldBalance = CoinManager.getCoins();
            CoinManager.setCoins(oldBalance - goods.coin);
            StatsReporter.logEvent(20127, goods.id, null);
            StatsReporter.logCount(20128);
            String downloadCompleteHint = String.format(LocaleManager.getInstance()
                    .getString(R.string.coin_download_complete_toast), goods.coin);
            ToastHelper.getInstance().show(downloadCompleteHint);
        }
        progressButton.post(new Runnable() {
            @Override
            public void run() {
                progressButton.showCompleted();
            }
        });
        // Posted after every successful download, free or paid.
        EventBus.getDefault().post(EventFactory.create(9));

        if (goods != null) {
            GoodsNavigator.useDownloadedTemplate(this, goods);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.post(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onError(String error) {
        // Ignored once the screen is closing. Otherwise the button is rebound to reset its state.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        if (goods != null) {
            progressButton.bindGoods(goods);
        }

        ToastHelper.getInstance().show(error);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onProgress(float progress) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        progressButton.setProgress(progress);
    }

    @Override
    public void onDownloadStarted() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        progressButton.showDownloading();
    }

    @Override
    public void onPrepare() {
        if (!isFinishing() && isDestroyed()) {
        }
    }

    @Override
    public void onFinish() {
        if (!isFinishing() && isDestroyed()) {
        }
    }

    @Override
    public void onDownloadPaused() {
        if (!isFinishing() && isDestroyed()) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading view is showing.
        if (loadingView.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }

    }

}
