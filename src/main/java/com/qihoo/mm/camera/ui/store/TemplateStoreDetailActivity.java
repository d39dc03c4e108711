/*
 * Shows the detail page of one collage goods taken from the launching intent, and lets the user
 * buy it, unlock it with coins or apply it in the template workspace. The page first asks
 * PurchaseManager about the goods. Once that query answers either way, it binds the name,
 * description, two-column preview grid and ProgressButton. Buying goes through a purchase dialog
 * or straight to an in-app purchase, and both coin unlocks and finished purchases end in
 * downloadGoods, which hands the goods to StoreHelper with this activity as listener. The
 * pendingDownload field carries from downloadGoods to onComplete whether coins must be charged,
 * and onComplete, onError, onProgress and onDownloaded ignore calls once the activity is finishing
 * or destroyed.
 */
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

import com.qihoo.mm.camera.ActivityTracker;
import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.collage.TemplateWorkSpaceActivity;
import com.qihoo.mm.camera.dialog.PurchasePopDialog;
import com.qihoo.mm.camera.eventbus.EventMessage;
import com.qihoo.mm.camera.loader.remote.ZipDownloadTask;
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.payment.PurchaseManager;
import com.qihoo.mm.camera.payment.PurchaseToasts;
import com.qihoo.mm.camera.payment.util.PaymentResult;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.coin.NoCoinDialog;
import com.qihoo.mm.camera.ui.slots.SlotsPrefs;
import com.qihoo.mm.camera.ui.store.adapter.TemplateDetailAdapter;
import com.qihoo.mm.camera.widget.ProgressButton;
import com.qihoo.mm.camera.widget.preivewpanel.LoadingView;
import com.qihoo360.mobilesafe.util.ScreenUtil;
import com.qihoo360.mobilesafe.util.ToastHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TemplateStoreDetailActivity extends BaseActivity implements ZipDownloadTask.DownloadListener<Boolean>  {

    /**
     * Goods from the "template_detail_data_key" extra; initViews runs only when it is non-null and
     * has an image base and a name list.
     */
    private Goods goods;
    /**
     * Shown by onComplete when a download fails offline, and hidden again by downloadGoods before
     * each new attempt.
     */
    private ViewStub noNetworkStub;
    private LoadingView loadingView;
    private ProgressButton progressButton;

    /**
     * When set, purchaseGoods reports stats event 25027 before starting the purchase.
     */
    private boolean fromSourceActivities;
    /**
     * When set, onUpdate finishes this page after opening the workspace.
     */
    private boolean fromStoreHome;
    /**
     * Overwritten on each downloadGoods call: true for coin unlocks (onAction and the dialog's
     * coin buy), false after an in-app purchase. onComplete deducts goods.coin only when it is
     * true, using the latest call's value.
     */
    private boolean pendingDownload;
    private int sourceFrom = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place when the base class
        // initialises.
        needStatusBarTint = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_store_detail);
        goods = (Goods) getIntent().getSerializableExtra("template_detail_data_key");
        fromStoreHome = getIntent().getBooleanExtra("bool_extra_from_store_home", false);
        fromSourceActivities = getIntent().getBooleanExtra("bool_extra_from_source_activities", false);
        // Without goods, an image base or the name list, the preview URLs can't be built, so the
        // page closes before any view is bound.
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


        // queryGoods takes a list, so the single goods is wrapped in one.
        ArrayList<Goods> checkGoods = new ArrayList<>();
        checkGoods.add(goods);
        // Binding waits for the query: success and error both hide the loading view and bind the
        // same way, so the page becomes usable whether or not the query succeeds.
        PurchaseManager.getInstance().queryGoods(checkGoods, GoodsType.COLLAGE, new PurchaseManager.GoodsCallback() {
            @Override
            public void onGoodsReady() {
                TemplateStoreDetailActivity.this.loadingView.setVisibility(View.GONE);
                bindGoodsDetail(nameView, descView, listView);
            }

            @Override
            public void onGoodsError(int errorCode) {
                TemplateStoreDetailActivity.this.loadingView.setVisibility(View.GONE);
                bindGoodsDetail(nameView, descView, listView);
            }
        });
    }

    private void bindGoodsDetail(TextView nameView, TextView descView, RecyclerView listView) {
        nameView.setText(goods.name);
        descView.setText(goods.des);

        // Two spans; the item decoration below tells left from right by the parity of the layout
        // position, which matches only this column count with one-span items.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setAutoMeasureEnabled(true);
        listView.setLayoutManager(manager);


        progressButton.setGoods(goods);
        progressButton.setOnActionListener(new ProgressButton.ProgressActionListener() {
            @Override
            public void onBuy(View view) {
                // Goods for which needPurchaseByGp is true get a dialog offering VIP, coins, a
                // normal purchase or the no-coin dialog; other goods go straight to purchaseGoods.
                if (goods.needPurchaseByGp()) {
                    int coinCount = SlotsPrefs.getAvailableCoins();
                    PurchasePopDialog coinDialog = new PurchasePopDialog.Builder(TemplateStoreDetailActivity.this)
                            .setCoinCost(goods.coin)
                            .setCoinBalance(coinCount)
                            .setItemName(goods.priceCurrency)
                            .setVipListener(new PurchasePopDialog.VipListener() {
                                @Override
                                public void onVipPurchase() {
                                    IntentLauncher.startVipSubscribe(TemplateStoreDetailActivity.this, false);
                                }
                            })
                            .setCoinBuyListener(new PurchasePopDialog.CoinBuyListener() {
                                @Override
                                public void onCoinBuy(int coinCount) {
                                    // The dialog's coin buy downloads with pendingDownload true,
                                    // so the coins are deducted in onComplete only after the
                                    // download succeeds.
                                    downloadGoods(true);
                                }
                            })
                            .setNormalListener(new PurchasePopDialog.NormalListener() {
                                @Override
                                public void onNormalBuy() {
                                    purchaseGoods();
                                }
                            }).setCoinListener(new PurchasePopDialog.CoinListener() {
                                @Override
                                public void onCoinPurchase() {
                                    showNoCoinDialog();
                                }
                            })
                            .build();
                    // A coin price of 0 or less hides the coin option, so such goods can't be
                    // taken for coins from this dialog.
                    if (goods.coin <= 0) {
                        coinDialog.setCoinOptionHidden(true);
                    }
                    coinDialog.show();

                } else {
                    purchaseGoods();
                }
            }

            @Override
            public void onUpdate(Goods goods) {
                StatsReporter.report(20058, "2", "2");
                // From the store home, the page closes after handing the goods to the workspace;
                // from elsewhere it stays open.
                if (fromStoreHome) {
                    IntentLauncher.startTemplateWorkSpaceForApply(TemplateStoreDetailActivity.this, goods);
                    finish();
                } else {
                    Class wsActivity = TemplateWorkSpaceActivity.class;
                    if (ActivityTracker.isRunning(wsActivity)) {
                        IntentLauncher.startTemplateWorkSpaceForApply(TemplateStoreDetailActivity.this, goods);
                    } else {
                        IntentLauncher.startTemplateWorkSpaceForApply(TemplateStoreDetailActivity.this, goods);
                    }
                }

            }

            @Override
            public void onAction(View view, Goods goods) {
                // An equal balance is enough: with goods.coin 100, a balance of 100 or 120 starts
                // a coin download, while 80 opens the no-coin dialog. Nothing is deducted until
                // onComplete.
                if (SlotsPrefs.getAvailableCoins() >= goods.coin) {
                    downloadGoods(true);
                } else {
                    showNoCoinDialog();
                }
            }
        });

        // Gap between grid cells, converted from 16 dp to pixels for this screen.
        final int spacing = ScreenUtil.dpToPx(this, 16.0F);

        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Even positions are the left column. With spacing 48 px, position 4 gets 24 px on
                // its right and 48 px below, and position 5 gets 24 px on its left, so the halves
                // make one 48 px gap and the outer edges get none.
                int pos = ((RecyclerView.LayoutParams) (view.getLayoutParams())).getViewLayoutPosition();
                boolean isLeft;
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

        // Each URL is imgs_base followed directly by one name, e.g. "b/" and "1.jpg" give
        // "b/1.jpg". No separator is added, so the base must already end with one.
        for (int i = 0; i < goods.imgs_name.size(); i++) {
            list.add(goods.imgs_base + goods.imgs_name.get(i));
        }

        listView.setAdapter(new TemplateDetailAdapter(this, list, LayoutInflater.from(TemplateStoreDetailActivity.this)));
    }

    /**
     * Shown under the tag "NoCoinDialogFragment" through the platform fragment manager, not the
     * support one.
     */
    public void showNoCoinDialog() {
        NoCoinDialog dialog = new NoCoinDialog();
        dialog.show(getFragmentManager(), "NoCoinDialogFragment");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Posted on every stop, after super.onStop, whether or not a no-coin dialog is showing.
        EventBus.getDefault().post(new NoCoinDialog.DismissEvent());
    }

    private void purchaseGoods() {
        if (fromSourceActivities) {
            StatsReporter.report(25027);
        }
        // No download starts here; it starts only from the purchase callbacks, after
        // PurchaseManager reports back.
        PurchaseManager.getInstance().purchaseInApp(this, goods, new PurchaseManager.PurchaseCallback() {
            @Override
            public void onPurchaseFinished(PaymentResult purchaseResult, Goods goods) {
                // After a purchase the download runs with pendingDownload false, so onComplete
                // takes no coins.
                downloadGoods(false);
                // goods here is the callback's argument, which shadows the activity's field.
                if (goods.needPurchaseByGp()) {
                    EventBus.getDefault().post(EventMessage.obtain(9));
                    PurchaseToasts.showSuccessToast();
                }
            }

            @Override
            public void onPurchaseCancelled(PaymentResult purchaseResult, Goods goods) {
                downloadGoods(false);
                if (goods.needPurchaseByGp()) {
                    EventBus.getDefault().post(EventMessage.obtain(9));
                    PurchaseToasts.showSuccessToast();
                }
            }

            @Override
            public void onPurchaseError(PaymentResult purchaseResult, Goods goods, int errorCode, Exception e) {
                // Errors only show a toast for the error code; no download starts.
                PurchaseToasts.showResultToast(errorCode);
            }
        });
    }

    /**
     * Hides the no-network stub left by an earlier failure and shows the waiting state. It then
     * passes this activity, which implements ZipDownloadTask.DownloadListener, to StoreHelper as
     * listener for its progress and result.
     */
    private void downloadGoods(boolean pendingDownload) {
        this.pendingDownload = pendingDownload;
        noNetworkStub.setVisibility(View.GONE);
        progressButton.showWaiting();
        StoreHelper.ensureCollageDownloaded(this, goods, this);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        setTitleText(LocaleManager.getInstance().getString(R.string.Collages).toUpperCase());
        setTitleColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to PurchaseManager first, whatever the request code, before the base
        // class sees it.
        PurchaseManager.getInstance().handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onComplete(Boolean result) {
        // The download can end after the page is closed; nothing is shown or charged then.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // On failure, network state picks the message: online gives an unknown-error toast, while
        // offline also reveals the no-network stub. In both cases the button shows failed at once
        // and again from a posted runnable.
        if (!result) {
            if (LocaleChecker.isNetworkAvailable(AppContextHolder.getContext())) {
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
            // The stored balance is read and rewritten: 250 coins with goods.coin 100 leaves 150,
            // and the toast formats goods.coin into its text.
            int oldBalance = SlotsPrefs.getAvailableCoins();
            SlotsPrefs.setAvailableCoins(oldBalance - goods.coin);
            StatsReporter.report(20127, goods.id, null);
            StatsReporter.report(20128);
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
        // Posted after every successful download, the same message purchaseGoods posts after a
        // purchase of goods with needPurchaseByGp.
        EventBus.getDefault().post(EventMessage.obtain(9));

        // Success ends by opening the template workspace for this goods, whichever path started
        // the download.
        if (goods != null) {
            IntentLauncher.startTemplateWorkSpaceForApply(this, goods);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingView != null) {
            // Posting runs the hide on the UI thread whatever thread calls this; unlike onError,
            // it has no finishing or destroyed check.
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
        if (isFinishing() || isDestroyed()) {
            return;
        }

        if (goods != null) {
            // Binds the button to the goods again after the waiting or progress state shown during
            // the download.
            progressButton.setGoods(goods);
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
    public void onDownloaded() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        progressButton.showDownloading();
    }

    @Override
    public void onVerified() {
        if (!isFinishing() && isDestroyed()) {
        }
    }

    @Override
    public void onReady() {
        if (!isFinishing() && isDestroyed()) {
        }
    }

    @Override
    public void onUnpacked() {
        if (!isFinishing() && isDestroyed()) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading view is visible, that is, until the goods query
        // answers or hideLoading or onError hides it.
        if (loadingView.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }

    }

}
