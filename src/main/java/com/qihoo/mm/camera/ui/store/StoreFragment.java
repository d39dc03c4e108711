/*
 * Builds a store page with three non-scrolling two-column grids of goods (filters, stickers,
 * collages), each backed by a GoodsAdapter2 that is exposed to the StorePresenter through the
 * StoreView getters. Taps in a grid go through per-type StoreActionListener callbacks into
 * preview, purchase, apply or redeem paths. Purchases either go straight to the presenter or
 * through a PurchasePopDialog offering VIP, coin or normal buying. The presenter answers through
 * the StoreView callbacks, which mark cells bought and post EventBus messages. Incoming EventBus
 * messages refresh the presenter and set per-type changed flags, which survive recreation through
 * the saved Bundle and are posted back out before the user leaves the page.
 */
package com.qihoo.mm.camera.ui.store;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.qihoo.mm.camera.ActivityTracker;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.collage.TemplateWorkSpaceActivity;
import com.qihoo.mm.camera.collage.template.provider.TemplateProvider;
import com.qihoo.mm.camera.dialog.PurchasePopDialog;
import com.qihoo.mm.camera.eventbus.EventMessage;
import com.qihoo.mm.camera.eventbus.EventUpdateHome;
import com.qihoo.mm.camera.payment.PurchaseManager;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.edit.EditActivity;
import com.qihoo.mm.camera.ui.slots.SlotsPrefs;
import com.qihoo.mm.camera.ui.store.banner.Banner;
import com.qihoo.mm.camera.ui.store.banner.BannerFragment;
import com.qihoo.mm.camera.ui.store.banner.BannerListener;
import com.qihoo.mm.camera.widget.preivewpanel.LoadingView;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

/**
 * Serves as the view side of StoreContract, and registers itself with the host NewStoreActivity as
 * a back-press callback while visible.
 */
public class StoreFragment extends BaseStoreFragment implements View.OnClickListener, Paginated,
        StoreContract.StoreView {
    /**
     * Bundle keys for the three changed flags, written in onSaveInstanceState and read in both
     * onCreate and onActivityCreated.
     */
    private static final String KEY_FILTERS_CHANGED = "keyFiltersChanged";
    private static final String KEY_STICKERS_CHANGED = "keyStickersChanged";
    private static final String KEY_COLLAGES_CHANGED = "keyCollagesChanged";

    private View loadingText;
    private LoadingView loadingView;
    private View applyLayout;

    private ViewGroup filtersLayout;
    private RecyclerView filtersList;
    private GoodsAdapter2 filtersAdapter;
    private View filtersMore;

    private ViewGroup stickersLayout;
    private RecyclerView stickersList;
    private GoodsAdapter2 stickersAdapter;
    private View stickersMore;

    private ViewGroup collagesLayout;
    private RecyclerView collagesList;
    private GoodsAdapter2 collagesAdapter;
    private View collagesMore;
    /**
     * Changed flags are set when the presenter reports a bought item or when an EventBus message
     * of that section's group arrives. A set filter or sticker flag is cleared and posted as
     * EventBus type 1 or 2 before a preview or apply launch, and is posted again in onDestroy if
     * still set.
     */
    private boolean filtersChanged = false;
    private boolean stickersChanged = false;
    private boolean collagesChanged = false;
    private StoreContract.StorePresenter presenter;
    private View rootView;
    /**
     * Cached from getHostActivity in onCreateView; every launch that needs it checks it for null
     * first.
     */
    private Activity hostActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here and again in onActivityCreated from the same Bundle, so the flags hold their
        // saved values from the earliest callback on.
        if (savedInstanceState != null){
            filtersChanged = savedInstanceState.getBoolean(KEY_FILTERS_CHANGED, false);
            stickersChanged = savedInstanceState.getBoolean(KEY_STICKERS_CHANGED, false);
            collagesChanged = savedInstanceState.getBoolean(KEY_COLLAGES_CHANGED, false);
        }
        // Paired with the unregister in onDestroy; while registered, the two onEventMainThread
        // overloads receive posted events on the main thread.
        EventBus.getDefault().register(this);
        StatsReporter.report(20060);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must exist before initViews looks up its children, and the adapters initViews
        // creates must exist before the presenter is attached and can ask for them through the
        // getters.
        rootView = inflater.inflate(R.layout.store_fragment_layout, container, false);
        initViews();
        hostActivity = getHostActivity();
        presenter = new StorePresenter();
        presenter.attachView(this);
        // The presenter gets the same Bundle that onSaveInstanceState filled through
        // presenter.onSaveState, so it can recover its own state.
        presenter.onRestoreState(savedInstanceState);
        return rootView;
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        if (null != presenter) {
            presenter.onRefresh();
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // The fragment is added as a back-press callback only while visible and removed again when
        // hidden.
        if (visible){
            StatsReporter.report(20065);
            if (isActivityAlive()){
                ((NewStoreActivity) hostActivity).addBackPressCallback(this);
            }
        }else {
            ((NewStoreActivity) hostActivity).removeBackPressCallback(this);
        }
    }

    @Override
    public void onResume() {
        final PurchaseManager purchaseManager = PurchaseManager.getInstance();
        // A query of in-app purchases is started on every resume, before the superclass resume
        // runs.
        purchaseManager.queryInApp(new PurchaseManager.QueryListener() {
            @Override
            public void onQuerySuccess(List<String> purchases) {
            }

            @Override
            public void onQueryError(int errorCode) {
            }
        });
        super.onResume();
    }

    private void initViews() {
        loadingText = rootView.findViewById(R.id.store_loading_text);
        loadingView = (LoadingView) rootView.findViewById(R.id.store_loading);

        filtersLayout = (ViewGroup) rootView.findViewById(R.id.store_filters_layout);
        filtersMore = rootView.findViewById(R.id.store_filters_more);
        filtersMore.setOnClickListener(this);

        stickersLayout = (ViewGroup) rootView.findViewById(R.id.store_stickers_layout);
        stickersMore = rootView.findViewById(R.id.store_stickers_more);
        stickersMore.setOnClickListener(this);

        collagesLayout = (ViewGroup) rootView.findViewById(R.id.store_collages_layout);
        collagesMore = rootView.findViewById(R.id.store_collages_more);
        collagesMore.setOnClickListener(this);

        filtersList = (RecyclerView) rootView.findViewById(R.id.store_filters_list);
        // Two columns with scrolling disabled in both directions, so the grid never scrolls by
        // itself; the sticker and collage grids are set up the same way.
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
        // In the filter listener, preview and apply first flush a pending filtersChanged flag as
        // EventBus type 1, then launch the next screen.
        filtersAdapter = new GoodsAdapter2(GoodsType.FILTER);
        filtersAdapter.setListener(new StoreActionListener() {

            @Override
            public void onPreview(int position) {
                if (filtersAdapter != null) {
                    Goods goods = filtersAdapter.getGoods(position);
                    if (goods != null && hostActivity != null) {
                        StatsReporter.report(20030, goods.set_id, "");
                        if (filtersChanged) {
                            filtersChanged = false;
                            EventBus.getDefault().post(EventMessage.obtain(1));
                        }
                        // The trailing true is passed for launches from this page; the same launch
                        // is used by the sticker grid and the banner.
                        IntentLauncher.startStoreDetailFromHome(hostActivity, goods, GoodsType.FILTER, true);
                    }
                }
            }

            @Override
            public void onPurchase(int position) {
                if (filtersAdapter != null) {
                    Goods goods = filtersAdapter.getGoods(position);
                    if (goods != null) {
                        StatsReporter.report(20031, goods.set_id, "");
                        if (presenter != null) {
                            // The presenter check gates this call; purchaseGoods then chooses
                            // between direct selection and the purchase dialog.
                            purchaseGoods(goods, GoodsType.FILTER, position);
                        }
                    }
                }
            }

            @Override
            public void onApply(Goods goods) {
                StatsReporter.report(20058, "0", "0");
                if (filtersChanged) {
                    filtersChanged = false;
                    EventBus.getDefault().post(EventMessage.obtain(1));
                }
                if (hostActivity != null) {
                    // When an EditActivity is already running, the filter is sent to it; otherwise
                    // the in-page apply panel lets the user choose between capture and edit.
                    if (ActivityTracker.isRunning(EditActivity.class)) {
                        IntentLauncher.startEditForApply(hostActivity, goods, GoodsType.FILTER);
                    } else {
                        showApplyPanel(goods);
                    }
                }
            }

            @Override
            public void onRedeem(Goods goods, int i) {
                // Redeeming pays with coins, so tryApplyGoods compares the balance with the price
                // before calling the presenter.
                tryApplyGoods(goods, GoodsType.FILTER, i);
            }
        });
        filtersList.setAdapter(filtersAdapter);

        stickersList = (RecyclerView) rootView.findViewById(R.id.store_stickers_list);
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
        // The sticker listener follows the filter one with flag type 2, but without a running
        // editor it goes straight to the photos screen instead of the apply panel.
        stickersAdapter = new GoodsAdapter2(GoodsType.STICKER);
        stickersAdapter.setListener(new StoreActionListener() {

            @Override
            public void onPreview(int position) {
                if (stickersAdapter != null) {
                    Goods goods = stickersAdapter.getGoods(position);
                    if (goods != null && hostActivity != null) {
                        StatsReporter.report(20032, goods.set_id, "");
                        if (stickersChanged) {
                            stickersChanged = false;
                            EventBus.getDefault().post(EventMessage.obtain(2));
                        }
                        IntentLauncher.startStoreDetailFromHome(hostActivity, goods, GoodsType.STICKER, true);

                    }
                }
            }

            @Override
            public void onPurchase(int pos) {
                if (null != stickersAdapter) {
                    Goods goods = stickersAdapter.getGoods(pos);
                    if (null != goods) {
                        StatsReporter.report(20033, goods.set_id, "");
                        if (null != presenter) {
                            purchaseGoods(goods, GoodsType.STICKER, pos);
                        }
                    }
                }
            }

            @Override
            public void onApply(Goods goods) {
                StatsReporter.report(20058, "0", "1");
                if (stickersChanged) {
                    stickersChanged = false;
                    EventBus.getDefault().post(EventMessage.obtain(2));
                }
                if (hostActivity != null) {
                    if (ActivityTracker.isRunning(EditActivity.class)) {
                        IntentLauncher.startEditForApply(hostActivity, goods, GoodsType.STICKER);
                    } else {
                        IntentLauncher.startPhotosForApply(hostActivity, goods, GoodsType.STICKER);
                    }
                }
            }

            @Override
            public void onRedeem(Goods goods, int i) {
                tryApplyGoods(goods, GoodsType.STICKER, i);
            }
        });
        stickersList.setAdapter(stickersAdapter);

        collagesList = (RecyclerView) rootView.findViewById(R.id.store_collages_list);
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
        // The collage listener hands the adapter position to the template detail screen and posts
        // no changed flag on preview.
        collagesAdapter = new GoodsAdapter2(GoodsType.COLLAGE);
        collagesAdapter.setListener(new StoreActionListener() {

            @Override
            public void onPreview(int position) {
                if (null != collagesAdapter) {
                    Goods goods = collagesAdapter.getGoods(position);
                    if (null != goods && hostActivity != null) {
                        IntentLauncher.startTemplateStoreDetailFromHome(hostActivity, goods, position, true);
                    }
                }
            }

            @Override
            public void onPurchase(int position) {
                if (null != collagesAdapter) {
                    Goods goods = collagesAdapter.getGoods(position);
                    if (null != goods) {
                        if (null != presenter) {
                            purchaseGoods(goods, GoodsType.COLLAGE, position);
                        }
                    }
                }
            }

            @Override
            public void onApply(Goods goods) {
                StatsReporter.report(20058, "0", "2");
                if (hostActivity != null) {
                    if (ActivityTracker.isRunning(TemplateWorkSpaceActivity.class)) {
                        IntentLauncher.startTemplateWorkSpaceForApply(hostActivity, goods);
                    } else {
                        IntentLauncher.startTemplateWorkSpaceForApply(hostActivity, goods);
                    }
                }
            }

            @Override
            public void onRedeem(Goods goods, int i) {
                tryApplyGoods(goods, GoodsType.COLLAGE, i);
            }
        });
        collagesList.setAdapter(collagesAdapter);
    }

    /**
     * Goods whose needPurchaseByGp is false, or any goods when there is no host activity to show a
     * dialog, go straight to selectGoodsByType. Otherwise the dialog offers four routes: VIP opens
     * the subscription screen, coin buy calls presenter.onGoodsAction with true, normal buy runs
     * selectGoodsByType, and the coin option calls openStoreActivity for the no-coin dialog.
     */
    private void purchaseGoods(final Goods goods, final GoodsType type, final int position) {
        if (!goods.needPurchaseByGp() || hostActivity == null) {
            selectGoodsByType(goods, type, position);
        } else {
            // The balance is read once, when the dialog is built, and handed to the builder
            // together with goods.coin.
            final int coinBalance = SlotsPrefs.getAvailableCoins();
            PurchasePopDialog dialog = new PurchasePopDialog.Builder(hostActivity).setCoinCost(goods.coin).
                    setCoinBalance(coinBalance).setItemName(goods.priceCurrency).setVipListener(new PurchasePopDialog.VipListener() {
                @Override
                public void onVipPurchase() {
                    IntentLauncher.startVipSubscribe(hostActivity, false);
                }
            }).setCoinBuyListener(new PurchasePopDialog.CoinBuyListener() {
                @Override
                public void onCoinBuy(int coinCost) {
                    presenter.onGoodsAction(goods, type, position, true);
                }
            }).setNormalListener(new PurchasePopDialog.NormalListener() {
                @Override
                public void onNormalBuy() {
                    selectGoodsByType(goods, type, position);
                }
            }).setCoinListener(new PurchasePopDialog.CoinListener() {
                @Override
                public void onCoinPurchase() {
                    openStoreActivity();
                }
            }).build();
            // A price of zero or less hides the coin option. For example goods.coin = 0 hides it,
            // and goods.coin = 50 leaves it shown.
            if (goods.coin <= 0) {
                dialog.setCoinOptionHidden(true);
            }
            dialog.show();
        }
    }

    /**
     * Each type goes to its own presenter call with the adapter position: FILTER to onItemRestore,
     * STICKER to onItemUpdate, COLLAGE to onItemBuy. Any other type does nothing.
     */
    private void selectGoodsByType(final Goods goods, GoodsType type, final int position) {
        switch (type) {
            case FILTER:
                presenter.onItemRestore(position, goods);
                break;
            case STICKER:
                presenter.onItemUpdate(position, goods);
                break;
            case COLLAGE:
                presenter.onItemBuy(position, goods);
                break;
            default:
                break;
        }
    }

    /**
     * The ViewStub is inflated only on first use and the inflated panel is kept for later calls.
     * Both button listeners are rebound on every call because they capture the goods passed this
     * time.
     */
    private void showApplyPanel(final Goods goods) {
        if (null == applyLayout) {
            applyLayout = ((ViewStub)rootView.findViewById(R.id.apply_layout)).inflate();
            // Being clickable, the panel takes taps on its background instead of letting them
            // reach the grids beneath it.
            applyLayout.setClickable(true);
        }
        applyLayout.findViewById(R.id.apply_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyLayout.setVisibility(View.GONE);
                // Capture hides the panel, launches the home screen with the goods and then calls
                // finishActivity; edit only hides the panel and opens the photos screen, so the
                // store stays open.
                IntentLauncher.startHomeForApply(hostActivity, goods);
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

    /**
     * The loading text and loading view are shown only when isSlotsWorking is true, and the
     * loading view is made clickable so it takes touches. notifySlotsStop runs whether or not
     * anything was shown.
     */
    @Override
    public void setError(boolean isSlotsWorking) {
        if (loadingText != null && isSlotsWorking) {
            loadingText.setVisibility(View.VISIBLE);
        }
        if (loadingView != null && isSlotsWorking) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setClickable(true);
        }
        notifySlotsStop();
    }

    /**
     * Hides both loading views, makes the loading view non-clickable again and calls
     * notifySlotsStart. It is the reverse of setError and also runs from onDestroy.
     */
    @Override
    public void showEmpty() {
        if (loadingText != null) {
            loadingText.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingView.setClickable(false);
        }
        notifySlotsStart();
    }

    @Override
    public void showNoNetwork() {
        // Making a ViewStub visible inflates its layout and removes the stub from the tree, so a
        // repeat call can find no view under this id and the null check skips it.
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.store_no_network);
        if (viewStub != null) {
            viewStub.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void showNoData() {
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.store_no_data);
        if (viewStub != null) {
            viewStub.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shutdown runs in order: showEmpty hides the loading state, pending filter and sticker flags
     * are posted, the adapter listeners are cleared so they no longer call into this fragment,
     * presenter.onRetry runs, and only then does the fragment leave EventBus.
     */
    @Override
    public void onDestroy() {
        showEmpty();
        if (filtersChanged) {
            EventBus.getDefault().post(EventMessage.obtain(1));
        }
        if (stickersChanged) {
            EventBus.getDefault().post(EventMessage.obtain(2));
        }
        if (null != filtersAdapter) {
            filtersAdapter.setListener(null);
        }
        if (null != stickersAdapter) {
            stickersAdapter.setListener(null);
        }
        if (null != collagesAdapter) {
            collagesAdapter.setListener(null);
        }
        if (null != presenter) {
            presenter.onRetry();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The presenter writes into the same Bundle first, followed by the three flags under their
        // keys.
        if (presenter != null) {
            presenter.onSaveState(savedInstanceState);
        }
        savedInstanceState.putBoolean(KEY_FILTERS_CHANGED, filtersChanged);
        savedInstanceState.putBoolean(KEY_STICKERS_CHANGED, stickersChanged);
        savedInstanceState.putBoolean(KEY_COLLAGES_CHANGED, collagesChanged);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // By this point onCreateView has built the presenter, so presenter.onCreate normally runs;
        // the flags are read again from the same Bundle.
        if (null != presenter) {
            presenter.onCreate(savedInstanceState);
        }
        if (savedInstanceState != null){
            filtersChanged = savedInstanceState.getBoolean(KEY_FILTERS_CHANGED, false);
            stickersChanged = savedInstanceState.getBoolean(KEY_STICKERS_CHANGED, false);
            collagesChanged = savedInstanceState.getBoolean(KEY_COLLAGES_CHANGED, false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Returns the host activity cached in onCreateView; no state is changed.
     */
    @Override
    public Activity resetState() {
        return hostActivity;
    }

    /**
     * Filter adapter for the presenter; the next two getters return the sticker and collage
     * adapters.
     */
    @Override
    public GoodsAdapter2 getGoodsAdapter() {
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
     * Does nothing when the activity is gone or the fragment is null. Otherwise the banner is
     * placed in the store_banner container with commitAllowingStateLoss, so the replace does not
     * throw after state has been saved, and a click listener is attached.
     */
    @Override
    public void showBanner(BannerFragment fragment) {
        if (isActivityAlive() && fragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.store_banner, fragment);
            transaction.commitAllowingStateLoss();
            fragment.setBannerListener(new BannerListener() {
                @Override
                public void onBannerClick(View view, Banner banner, int position) {
                    StatsReporter.report(20029);
                    Serializable serializable = banner.getData();
                    // Clicks act only when the banner carries data and a host activity exists;
                    // every click is reported first, whatever follows.
                    if (null != serializable && hostActivity != null) {
                        // Banner type 1 opens the store detail as a filter and type 2 as a
                        // sticker. Type 3 opens the template detail with the goods' collage
                        // adapter index, or -1 when there is no adapter. Any other type acts only
                        // if the banner is VIP.
                        if (banner.getType() == 1) {
                            IntentLauncher.startStoreDetailFromHome(hostActivity, serializable, GoodsType.FILTER, true);
                        } else if (banner.getType() == 2) {
                            IntentLauncher.startStoreDetailFromHome(hostActivity, serializable, GoodsType.STICKER, true);
                        } else if (banner.getType() == 3) {
                            Goods goods = (Goods) serializable;
                            if (goods != null) {
                                goods.isBuy = ((TemplateProvider.TemplateChecker) null).isAdded(goods.set_id);
                            }
                            int i = -1;
                            if (collagesAdapter != null) {
                                i = collagesAdapter.indexOf(goods);
                            }
                            IntentLauncher.startTemplateStoreDetailFromHome(hostActivity, goods, i, true);
                        }else if (banner.isVip()){
                            IntentLauncher.startVipSubscribe(hostActivity, false);
                            StatsReporter.report(29003);
                        }
                    }
                }

                @Override
                public void onBannerShow(Banner banner, int position) {
                    // Only VIP banners are reported when shown.
                    if (banner != null && banner.isVip()){
                        StatsReporter.report(29002);
                    }
                }
            });
        }
    }

    /**
     * Controls the filters section: the layout is always made visible, and the more button is
     * shown only for true. For example, false shows the section and hides filtersMore.
     */
    @Override
    public void setLoading(boolean isLoading) {
        if (isActivityAlive() && filtersLayout != null) {
            filtersLayout.setVisibility(View.VISIBLE);
            if (filtersMore != null) {
                if (isLoading) {
                    filtersMore.setVisibility(View.VISIBLE);
                } else {
                    filtersMore.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Same pattern for the stickers section and its more button.
     */
    @Override
    public void setEmpty(boolean isRefreshing) {
        if (isActivityAlive() && stickersLayout != null) {
            stickersLayout.setVisibility(View.VISIBLE);
            if (null != stickersMore) {
                if (isRefreshing) {
                    stickersMore.setVisibility(View.VISIBLE);
                } else {
                    stickersMore.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Same pattern for the collages section, except that the collage list is also forced visible.
     */
    @Override
    public void setRefreshing(boolean isRefreshing) {
        if (isActivityAlive() && collagesLayout != null) {
            collagesLayout.setVisibility(View.VISIBLE);
            collagesList.setVisibility(View.VISIBLE);
            if (collagesMore != null) {
                if (isRefreshing) {
                    collagesMore.setVisibility(View.VISIBLE);
                } else {
                    collagesMore.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Filter result from the presenter: sets filtersChanged so it is posted later, marks the cell
     * at this position bought, posts EventBus type 13, then shows the VIP guide. Type 13 is in
     * none of the groups handled by onEventMainThread, so it causes no refresh here.
     */
    @Override
    public void onItemClick(int position, Goods goods) {
        filtersChanged = true;
        if (null != filtersAdapter) {
            filtersAdapter.markBought(position);
        }
        EventBus.getDefault().post(EventMessage.obtain(13));
        if (null != hostActivity) {
            IntentLauncher.showVipGuideDialog(hostActivity, goods);
        }
    }

    /**
     * Sticker counterpart, posting type 14 and setting stickersChanged.
     */
    @Override
    public void onItemUpdated(int position, Goods goods) {
        stickersChanged = true;
        if (null != stickersAdapter) {
            stickersAdapter.markBought(position);
        }
        EventBus.getDefault().post(EventMessage.obtain(14));
        if (null != hostActivity) {
            IntentLauncher.showVipGuideDialog(hostActivity, goods);
        }
    }

    /**
     * Collage counterpart, posting type 15 and setting collagesChanged.
     */
    @Override
    public void onItemBought(int position, Goods goods) {
        collagesChanged = true;
        if (null != collagesAdapter) {
            collagesAdapter.markBought(position);
        }
        EventBus.getDefault().post(EventMessage.obtain(15));
        if (null != hostActivity) {
            IntentLauncher.showVipGuideDialog(hostActivity, goods);
        }
    }

    /**
     * Each type group refreshes the presenter and marks its section changed. Types outside all
     * three groups, such as the 13 to 15 posted by the item callbacks, are ignored.
     */
    public void onEventMainThread(EventMessage message) {
        if (null != message) {
            // Types 1 and 2 are also the values this fragment posts when flushing its flags, so
            // its own flush comes back here on the main thread, refreshes the presenter and sets
            // the flag again.
            int type = message.getType();
            // filter, sticker and collage event groups
            if (type == 3
                    || type == 5
                    || type == 10
                    || type == 1
                    || type == 16) {
                if (null != presenter) {
                    presenter.onRefresh();
                }
                filtersChanged = true;
            } else if (type == 4
                    || type == 6
                    || type == 11
                    || type == 2
                    || type == 17) {
                if (null != presenter) {
                    presenter.onRefresh();
                }
                stickersChanged = true;
            } else if (type == 9
                    || type == 7
                    || type == 12
                    || type == 8
                    || type == 18) {
                if (null != presenter) {
                    presenter.onRefresh();
                }
                collagesChanged = true;
            }
        }
    }

    /**
     * Only home-update events of type 2 refresh the presenter; the changed flags are left
     * untouched.
     */
    public void onEventMainThread(EventUpdateHome event) {
        if (null != event && event.getEventType() == 2 && null != presenter) {
            presenter.onRefresh();
        }
    }


    /**
     * The more buttons open the full filter, sticker or template list. Only the filter and sticker
     * buttons are reported.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_filters_more:
                StatsReporter.report(20038);
                if (null != hostActivity) {
                    IntentLauncher.startFilterFromHome(hostActivity, true);
                }
                break;
            case R.id.store_stickers_more:
                StatsReporter.report(20040);
                if (null != hostActivity) {
                    IntentLauncher.startStickersFromHome(hostActivity, true, false);
                }
                break;
            case R.id.store_collages_more:
                if (null != hostActivity) {
                    IntentLauncher.startTemplateFromHome(hostActivity, true);
                }
                break;
        }
    }

    /**
     * Returns true while the loading view is visible. Otherwise, if the apply panel is showing, it
     * hides the panel and returns true. In all other cases it returns false. loadingView is
     * dereferenced directly, so onCreateView must have run first.
     */
    @Override
    public boolean canLoadMore() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            return true;
        } else if (applyLayout != null && applyLayout.getVisibility() == View.VISIBLE) {
            applyLayout.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }


    /**
     * A balance equal to the price counts as enough. For example, with 100 coins and goods.coin
     * 80, presenter.onGoodsAction runs with true; with 50 coins the no-coin dialog opens instead.
     */
    public void tryApplyGoods(Goods goods, GoodsType type, int position) {
        int currentCoins = SlotsPrefs.getAvailableCoins();
        if (currentCoins >= goods.coin) {
            if (presenter != null) {
                presenter.onGoodsAction(goods, type, position, true);
            }
        } else {
            openStoreActivity();
        }
    }

    /**
     * Only a NewStoreActivity host can show the no-coin dialog; with any other host, or none,
     * nothing happens.
     */
    public void openStoreActivity(){
        if (hostActivity instanceof NewStoreActivity) {
            ((NewStoreActivity) hostActivity).showNoCoinDialog();
        }
    }
}
