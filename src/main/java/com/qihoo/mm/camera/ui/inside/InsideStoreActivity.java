/*
 * Shows a store page with two-column grids of filters, stickers and collages, leaving data loading
 * and buying to a presenter that reports back through the StoreView methods here. Each grid's
 * listener routes preview, purchase, apply and redeem taps. Purchases go through a price dialog or
 * straight to the presenter's buy method, and redeems check the coin balance before downloading.
 * Per-category changed flags record that store content changed and are posted as EventBus messages
 * before leaving for a detail or apply screen, and for filters and stickers also on destroy. While
 * showLoading is in effect, the back button and back key are ignored.
 */
package com.qihoo.mm.camera.ui.inside;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qihoo.mm.camera.ActivityTracker;
import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.bean.OutsideConfig;
import com.qihoo.mm.camera.collage.TemplateWorkSpaceActivity;
import com.qihoo.mm.camera.dialog.PurchasePopDialog;
import com.qihoo.mm.camera.eventbus.ApplyFinishedEvent;
import com.qihoo.mm.camera.eventbus.EventMessage;
import com.qihoo.mm.camera.eventbus.EventUpdateHome;
import com.qihoo.mm.camera.payment.PurchaseManager;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.coin.NoCoinDialog;
import com.qihoo.mm.camera.ui.edit.EditActivity;
import com.qihoo.mm.camera.ui.inside.storecontract.StoreContract;
import com.qihoo.mm.camera.ui.inside.storepresenter.StorePresenter;
import com.qihoo.mm.camera.ui.slots.SlotsPrefs;
import com.qihoo.mm.camera.ui.store.GoodsAdapter2;
import com.qihoo.mm.camera.ui.store.GoodsType;
import com.qihoo.mm.camera.ui.store.StoreActionListener;
import com.qihoo.mm.camera.widget.preivewpanel.LoadingView;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Implements StoreView so the presenter can reach the three adapters and drive section visibility,
 * the loading overlay and the error or empty views.
 */
public class InsideStoreActivity extends BaseActivity
        implements View.OnClickListener, StoreContract.StoreView {

    private ImageView backButton;
    private ImageView topImage;

    private View applyLayout;

    private RecyclerView filtersList;
    private RecyclerView stickersList;
    private RecyclerView collagesList;

    private ViewGroup filtersLayout;
    private ViewGroup stickersLayout;
    private ViewGroup collagesLayout;

    private View filtersMore;
    private View stickersMore;
    private View collagesMore;

    private GoodsAdapter2 filtersAdapter;
    private GoodsAdapter2 stickersAdapter;
    private GoodsAdapter2 collagesAdapter;

    private View loadingText;
    private LoadingView loadingView;

    /**
     * Each flag is set when its category changes, either through a matching bus event or a
     * finished buy. postChange clears it once the change is reported, and onCreate restores all
     * three from saved state.
     */
    private boolean filtersChanged = false;
    private boolean stickersChanged = false;
    private boolean collagesChanged = false;
    /**
     * True from showLoading until hideLoading or a ready callback. While it is true, the back
     * button and back key both do nothing.
     */
    private boolean loading = false;
    /**
     * Raised only for the duration of postChange's post, so this activity's own onEventMainThread
     * ignores a message it is posting itself.
     */
    private boolean flushing = false;

    /**
     * Becomes 1 when the user picks capture in the apply panel. onDestroy checks it and then posts
     * ApplyFinishedEvent.
     */
    private int applyResult;

    /**
     * Stays null until onCreate creates it, which is why most callers check it for null first.
     */
    StoreContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        needTitleBar = false;
        super.onCreate(savedInstanceState);

        // Pairs with the unregister at the end of onDestroy. Events posted in between reach the
        // two onEventMainThread handlers.
        EventBus.getDefault().register(this);

        StatsReporter.report(25025);

        // On a new activity the presenter is still null at this point, so this call is skipped.
        // The presenter is created and given the saved state further below.
        if (presenter != null) {
            presenter.onCreate(savedInstanceState);
        }
        // Restores the change flags so a recreated activity still reports changes made before it
        // was recreated.
        if (savedInstanceState != null) {
            filtersChanged = savedInstanceState.getBoolean("keyFiltersChanged", false);
            stickersChanged = savedInstanceState.getBoolean("keyStickersChanged", false);
            collagesChanged = savedInstanceState.getBoolean("keyCollagesChanged", false);
        }
        setContentView(R.layout.activity_inside_store);

        // Views and adapters are built before the presenter is attached and loadData runs, because
        // the getters and setters the presenter can call return or touch these fields.
        initViews();

        presenter = new StorePresenter();
        presenter.attachView(this);

        presenter.onCreate(savedInstanceState);
        presenter.loadData();
    }

    /**
     * Callers here pass 1 for filters and 2 for stickers. Without the flushing guard, a
     * synchronous delivery of postChange(1) to this activity would match the filter case, call
     * loadData and set filtersChanged back to true.
     */
    private void postChange(int type) {
        flushing = true;
        EventBus.getDefault().post(EventMessage.obtain(type));
        flushing = false;
    }

    @Override
    public void onResume() {
        // Queries in-app purchases on every resume. Both callbacks are empty, so the result is not
        // used on this screen.
        PurchaseManager.getInstance().queryInApp(new PurchaseManager.QueryListener() {
            @Override
            public void onQuerySuccess(List<String> paySkus) {

            }

            @Override
            public void onQueryError(int code) {

            }
        });
        super.onResume();
    }

    /**
     * Reloads data and marks the matching category changed. Types 1, 3, 5, 10 and 16 count as
     * filters, 2, 4, 6, 11 and 17 as stickers, and 7, 8, 9, 12 and 18 as collages. For example,
     * type 4 calls loadData and sets stickersChanged. Other types, and messages that arrive during
     * postChange, are ignored.
     */
    public void onEventMainThread(EventMessage event) {
        if (event != null && !flushing) {
            int eventType = event.getType();
            switch (eventType) {
                // filter events
                case 3:
                case 5:
                case 10:
                case 1:
                case 16:
                    if (presenter != null) {
                        presenter.loadData();
                    }
                    filtersChanged = true;
                    break;
                // sticker events
                case 4:
                case 6:
                case 11:
                case 2:
                case 17:
                    if (presenter != null) {
                        presenter.loadData();
                    }
                    stickersChanged = true;
                    break;
                // collage events
                case 9:
                case 7:
                case 12:
                case 8:
                case 18:
                    if (presenter != null) {
                        presenter.loadData();
                    }
                    collagesChanged = true;
                    break;
            }
        }

    }

    /**
     * Only type 2 triggers a reload here, and no change flag is set.
     */
    public void onEventMainThread(EventUpdateHome eventUpdateHome) {
        if (eventUpdateHome != null) {
            if (eventUpdateHome.getEventType() == 2) {
                if (presenter != null) {
                    presenter.loadData();
                }
            }
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        topImage = (ImageView) findViewById(R.id.iv_top_image);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while loading, matching the back-key handling in onKeyDown.
                if (!loading) {

                    StatsReporter.report(25026);
                    finish();
                }
            }
        });
        // The header image is loaded only when the intent carries an OutsideConfig whose top_img
        // is non-null and non-empty. Otherwise the layout's own image stays.
        OutsideConfig outsideConfig = (OutsideConfig) getIntent().getSerializableExtra("out_side_config");
        if (outsideConfig != null && outsideConfig.top_img != null && !outsideConfig.top_img.equals("")) {
            Glide.with(AppContextHolder.getContext()).load(outsideConfig.top_img).into(topImage);
        }

        loadingText = findViewById(R.id.store_loading_text);
        loadingView = (LoadingView) findViewById(R.id.store_loading);

        filtersLayout = (ViewGroup) findViewById(R.id.store_filters_layout);
        filtersMore = findViewById(R.id.store_filters_more);
        filtersMore.setOnClickListener(this);

        stickersLayout = (ViewGroup) findViewById(R.id.store_stickers_layout);
        stickersMore = findViewById(R.id.store_stickers_more);
        stickersMore.setOnClickListener(this);

        collagesLayout = (ViewGroup) findViewById(R.id.store_collages_layout);
        collagesMore = findViewById(R.id.store_collages_more);
        collagesMore.setOnClickListener(this);

        filtersList = (RecyclerView) findViewById(R.id.store_filters_list);
        // Two columns, with scrolling turned off in both directions so the grid never scrolls on
        // its own.
        filtersList.setLayoutManager(new GridLayoutManager(AppContextHolder.getContext(), 2) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        filtersAdapter = new GoodsAdapter2(GoodsType.FILTER);
        filtersAdapter.setListener(new StoreActionListener() {
            @Override
            public void onPreview(int position) {
                if (filtersAdapter != null) {
                    Goods goods = filtersAdapter.getGoods(position);
                    if (goods != null) {
                        // Reports a pending filter change once, then clears the flag, before
                        // opening the detail screen.
                        if (filtersChanged) {
                            filtersChanged = false;
                            postChange(1);
                        }
                        IntentLauncher.startStoreDetailFromSource(AppContextHolder.getContext(),
                                goods, GoodsType.FILTER, false, true);
                    }
                }
            }

            @Override
            public void onPurchase(int position) {
                if (filtersAdapter != null) {
                    Goods goods = filtersAdapter.getGoods(position);
                    // Buying needs both a real item at that position and a created presenter.
                    if (goods != null && presenter != null) {
                        requestPurchase(goods, GoodsType.FILTER, position);
                    }
                }
            }

            @Override
            public void onApply(final Goods goods) {
                // Same one-time flush as in preview, done before leaving for an apply target.
                if (filtersChanged) {
                    filtersChanged = false;
                    postChange(1);
                }
                // When an EditActivity is running, the filter is sent to it. Otherwise the apply
                // panel lets the user choose between capture and edit.
                if (ActivityTracker.isRunning(EditActivity.class)) {
                    IntentLauncher.startEditForApply(AppContextHolder.getContext(),
                            goods, GoodsType.FILTER);
                } else {
                    showApplyPanel(goods);
                }
            }

            @Override
            public void onRedeem(Goods goods, int position) {
                // Redeeming spends coins, so tryApplyGoods checks the balance before downloading.
                tryApplyGoods(goods, GoodsType.FILTER, position);
            }
        });
        filtersList.setAdapter(filtersAdapter);

        stickersList = (RecyclerView) findViewById(R.id.store_stickers_list);
        stickersList.setLayoutManager(new GridLayoutManager(AppContextHolder.getContext(), 2) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        stickersAdapter = new GoodsAdapter2(GoodsType.STICKER);
        stickersAdapter.setListener(new StoreActionListener() {
            @Override
            public void onPreview(int position) {
                if (stickersAdapter != null) {
                    Goods goods = stickersAdapter.getGoods(position);
                    if (goods != null) {
                        // Stickers use their own flag and message type 2, the same way filters use
                        // 1.
                        if (stickersChanged) {
                            stickersChanged = false;
                            postChange(2);
                        }
                        IntentLauncher.startStoreDetailFromSource(AppContextHolder.getContext(),
                                goods, GoodsType.STICKER, false, true);
                    }
                }
            }

            @Override
            public void onPurchase(int position) {
                if (stickersAdapter != null) {
                    Goods goods = stickersAdapter.getGoods(position);
                    if (goods != null && presenter != null) {
                        requestPurchase(goods, GoodsType.STICKER, position);
                    }
                }
            }

            @Override
            public void onApply(Goods goods) {
                if (stickersChanged) {
                    stickersChanged = false;
                    postChange(2);
                }
                // Stickers have no apply panel. They go to a running editor, or else to photo
                // selection.
                if (ActivityTracker.isRunning(EditActivity.class)) {
                    IntentLauncher.startEditForApply(AppContextHolder.getContext(),
                            goods, GoodsType.STICKER);
                } else {
                    IntentLauncher.startPhotosForApply(AppContextHolder.getContext(),
                            goods, GoodsType.STICKER);
                }

            }

            @Override
            public void onRedeem(Goods goods, int position) {
                tryApplyGoods(goods, GoodsType.STICKER, position);
            }
        });
        stickersList.setAdapter(stickersAdapter);

        collagesList = (RecyclerView) findViewById(R.id.store_collages_list);
        collagesList.setLayoutManager(new GridLayoutManager(AppContextHolder.getContext(), 2) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        collagesAdapter = new GoodsAdapter2(GoodsType.COLLAGE);
        collagesAdapter.setListener(new StoreActionListener() {
            @Override
            public void onPreview(int position) {
                if (collagesAdapter != null) {
                    Goods goods = collagesAdapter.getGoods(position);
                    // Opens the template detail with the item and its adapter position. No change
                    // message is posted on this path.
                    IntentLauncher.startTemplateStoreDetailFromSource(AppContextHolder.getContext(), goods, position, false, true);
                }
            }

            @Override
            public void onPurchase(int position) {
                if (stickersAdapter != null) {
                    Goods goods = collagesAdapter.getGoods(position);
                    if (goods != null && presenter != null) {
                        requestPurchase(goods, GoodsType.COLLAGE, position);
                    }
                }
            }

            @Override
            public void onApply(Goods goods) {
                // A collage is applied in a running TemplateWorkSpaceActivity if there is one,
                // otherwise through template selection.
                if (ActivityTracker.isRunning(TemplateWorkSpaceActivity.class)) {
                    IntentLauncher.startTemplateWorkSpaceForApply(AppContextHolder.getContext(), goods);
                } else {
                    IntentLauncher.startSelectTemplateForApply(AppContextHolder.getContext(), goods);
                }
            }

            @Override
            public void onRedeem(Goods goods, int position) {
                tryApplyGoods(goods, GoodsType.COLLAGE, position);
            }
        });
        collagesList.setAdapter(collagesAdapter);
    }

    /**
     * The ViewStub is inflated on the first call and reused afterwards. Click listeners are
     * rebound on each call so they capture the goods currently being applied. The panel is made
     * clickable so taps on it are consumed by it.
     */
    private void showApplyPanel(final Goods goods) {
        if (applyLayout == null) {
            applyLayout = ((ViewStub) findViewById(R.id.apply_layout)).inflate();
            applyLayout.setClickable(true);
        }
        applyLayout.findViewById(R.id.apply_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capture hides the panel, opens template selection, records applyResult so
                // onDestroy posts ApplyFinishedEvent, and closes the store.
                applyLayout.setVisibility(View.GONE);
                IntentLauncher.startSelectTemplateForApply(InsideStoreActivity.this, goods);
                applyResult = 1;
                finish();
            }
        });

        applyLayout.findViewById(R.id.apply_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit opens photo selection for the filter but leaves the store open and
                // applyResult unchanged.
                applyLayout.setVisibility(View.GONE);
                IntentLauncher.startPhotosForApply(AppContextHolder.getContext(),
                        goods, GoodsType.FILTER);
            }
        });
        applyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Each "more" button opens the full screen for its category with source "1". Only the
        // filter case checks the context for null.
        switch (v.getId()) {
            case R.id.store_filters_more:
                if (AppContextHolder.getContext() != null) {
                    IntentLauncher.startFilterWithSource(AppContextHolder.getContext(), false, true, "1");
                }
                break;
            case R.id.store_stickers_more:
                IntentLauncher.startStickersWithSource(AppContextHolder.getContext(), false, false, true, "1");
                break;
            case R.id.store_collages_more:
                IntentLauncher.startTemplateWithSource(AppContextHolder.getContext(), false, true, "1");
                break;
            default:
                break;
        }
    }

    /**
     * Goods that need a Play purchase get a dialog offering VIP, coin and normal buying. Any other
     * goods are reported and go straight to the presenter's buy method through applyGoodsByType.
     */
    private void requestPurchase(final Goods goods, final GoodsType type, final int adapterPosition) {
        if (goods.needPurchaseByGp()) {
            // The current coin balance is shown in the dialog next to the item's coin cost.
            int selected = SlotsPrefs.getAvailableCoins();
            PurchasePopDialog coinDialog = new PurchasePopDialog.Builder(this)
                    .setCoinCost(goods.coin)
                    .setCoinBalance(selected)
                    .setItemName(goods.priceCurrency)
                    .setVipListener(new PurchasePopDialog.VipListener() {
                        @Override
                        public void onVipPurchase() {
                            IntentLauncher.startVipSubscribe(AppContextHolder.getContext(), false);
                        }
                    })
                    .setCoinBuyListener(new PurchasePopDialog.CoinBuyListener() {
                        @Override
                        public void onCoinBuy(int coinCount) {
                            // Coin buying downloads through the presenter, the same call as a
                            // redeem, and does not use coinCount.
                            presenter.downloadGoods(goods, type, adapterPosition, true);
                        }
                    })
                    .setNormalListener(new PurchasePopDialog.NormalListener() {
                        @Override
                        public void onNormalBuy() {
                            // Normal buying takes the same route as goods that need no Play
                            // purchase.
                            applyGoodsByType(goods, type, adapterPosition);
                        }
                    })
                    .setCoinListener(new PurchasePopDialog.CoinListener() {
                        @Override
                        public void onCoinPurchase() {
                            // This dialog choice leads to the no-coin dialog rather than buying.
                            showNoCoinDialog();
                        }
                    })
                    .build();
            // For example, goods.coin 0 or -1 hides the coin option, leaving only the VIP and
            // normal choices.
            if (goods.coin <= 0) {
                coinDialog.setCoinOptionHidden(true);
            }
            coinDialog.show();

        } else {
            StatsReporter.report(25027);
            applyGoodsByType(goods, type, adapterPosition);
        }
    }

    /**
     * Forwards the adapter position with the item to the presenter's buy method for the given
     * category. Any other type does nothing.
     */
    private void applyGoodsByType(Goods goods, GoodsType type, int adapterPosition) {
        switch (type) {
            case FILTER:
                presenter.buyFilter(adapterPosition, goods);
                break;
            case STICKER:
                presenter.buySticker(adapterPosition, goods);
                break;
            case COLLAGE:
                presenter.buyCollage(adapterPosition, goods);
                break;
            default:
                break;
        }
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public GoodsAdapter2 getFilterAdapter() {
        return filtersAdapter;
    }

    @Override
    public GoodsAdapter2 getStickerAdapter() {
        return stickersAdapter;
    }

    @Override
    public GoodsAdapter2 getCollageAdapter() {
        return collagesAdapter;
    }

    /**
     * Does nothing while finishing or before initViews has bound the layout. Otherwise it shows
     * the section, and showMore decides whether the "more" button is shown.
     */
    @Override
    public void setFilterLooping(boolean showMore) {
        if (!isFinishing() && filtersLayout != null) {
            filtersLayout.setVisibility(View.VISIBLE);
            if (filtersMore != null) {
                if (showMore) {
                    filtersMore.setVisibility(View.VISIBLE);
                } else {
                    filtersMore.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void setStickerLooping(boolean showMore) {
        if (!isFinishing() && stickersLayout != null) {
            stickersLayout.setVisibility(View.VISIBLE);
            if (stickersMore != null) {
                if (showMore) {
                    stickersMore.setVisibility(View.VISIBLE);
                } else {
                    stickersMore.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void setCollageLooping(boolean showMore) {
        if (!isFinishing() && collagesLayout != null) {
            collagesLayout.setVisibility(View.VISIBLE);
            // Unlike the other two sections, the collage grid itself is also made visible here.
            collagesList.setVisibility(View.VISIBLE);
            if (collagesMore != null) {
                if (showMore) {
                    collagesMore.setVisibility(View.VISIBLE);
                } else {
                    collagesMore.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clears loading, marks filters changed so they are reported later, and marks the cell at
     * index as bought. Message type 13 is not among the cases onEventMainThread handles, so this
     * activity does not reload on it.
     */
    @Override
    public void onFilterReady(int index, Goods goods) {
        loading = false;
        filtersChanged = true;
        if (filtersAdapter != null) {
            filtersAdapter.markBought(index);
        }

        EventBus.getDefault().post(EventMessage.obtain(13));
        IntentLauncher.showVipGuideDialog(AppContextHolder.getContext(), goods);
    }

    @Override
    public void onStickerReady(int index, Goods goods) {
        // Same steps as onFilterReady for stickers, posting type 14, which this activity also does
        // not handle.
        loading = false;
        stickersChanged = true;
        if (stickersAdapter != null) {
            stickersAdapter.markBought(index);
        }

        EventBus.getDefault().post(EventMessage.obtain(14));
        IntentLauncher.showVipGuideDialog(AppContextHolder.getContext(), goods);


    }

    @Override
    public void onCollageReady(int index, Goods goods) {
        // Same steps for collages with type 15. collagesChanged is set here, but onDestroy reports
        // only filters and stickers.
        loading = false;

        collagesChanged = true;
        if (collagesAdapter != null) {
            collagesAdapter.markBought(index);
        }

        EventBus.getDefault().post(EventMessage.obtain(15));
        IntentLauncher.showVipGuideDialog(AppContextHolder.getContext(), goods);
    }

    @Override
    public void showLoading() {
        // Disables the back button and shows the loading view. The view is made clickable so it
        // consumes taps on itself.
        this.loading = true;
        backButton.setEnabled(false);
        if (loadingText != null) {
            loadingText.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setClickable(true);
        }
    }

    @Override
    public void hideLoading() {
        // Reverses showLoading. It is also called from onDestroy so the flag and views are reset
        // on teardown.
        this.loading = false;
        backButton.setEnabled(true);
        if (loadingText != null) {
            loadingText.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingView.setClickable(false);
        }
    }

    @Override
    public void showErrorView() {
        // Making a ViewStub visible inflates its layout. The null check covers the case where the
        // stub is not found.
        ViewStub noNetStub = (ViewStub) findViewById(R.id.store_no_network);
        if (noNetStub != null) {
            noNetStub.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showEmptyView() {
        // Same pattern as showErrorView, using the no-data stub.
        ViewStub noNetStub = (ViewStub) findViewById(R.id.store_no_data);
        if (noNetStub != null) {
            noNetStub.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
        // Reports pending filter and sticker changes before unregistering. flushing keeps this
        // activity from reacting to its own posts.
        if (filtersChanged) {
            postChange(1);
        }
        if (stickersChanged) {
            postChange(2);
        }

        // Clearing the listeners drops the adapters' references to the anonymous classes that
        // point back to this activity.
        if (filtersAdapter != null) {
            filtersAdapter.setListener(null);
        }
        if (stickersAdapter != null) {
            stickersAdapter.setListener(null);
        }
        if (collagesAdapter != null) {
            collagesAdapter.setListener(null);
        }
        if (presenter != null) {
            presenter.onDestroy();
        }
        // set when the user chose to capture from the apply panel
        if (applyResult == 1) {
            EventBus.getDefault().post(new ApplyFinishedEvent());
        }
        // Unregistering comes last, so every post above is made while this activity is still
        // subscribed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key while loading, so the activity stays open.
            if (loading) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Downloads only when the balance covers the cost. For example, a balance of 50 against a cost
     * of 30 downloads, while a balance of 20 opens the no-coin dialog. The download is skipped,
     * without a dialog, when the presenter is null.
     */
    public void tryApplyGoods(Goods goods, GoodsType type, int position) {
        if (SlotsPrefs.getAvailableCoins() >= goods.coin) {
            if (presenter != null) {
                presenter.downloadGoods(goods, type, position, true);
            }
        } else {
            showNoCoinDialog();
        }
    }

    public void showNoCoinDialog() {
        // A new dialog instance is created and shown each time, under the "NoCoinDialogFragment"
        // tag.
        NoCoinDialog noCoinDialog = new NoCoinDialog();
        noCoinDialog.show(getFragmentManager(), "NoCoinDialogFragment");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Posts a DismissEvent on every stop, for whatever subscribes to
        // NoCoinDialog.DismissEvent.
        EventBus.getDefault().post(new NoCoinDialog.DismissEvent());
    }
}
