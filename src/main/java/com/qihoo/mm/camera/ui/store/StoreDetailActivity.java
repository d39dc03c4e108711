/*
 * Shows one store item, either a filter set or a sticker set, passed in the launching Intent, and
 * lets the user unlock it with coins or an in-app purchase, download its zip and then apply it.
 * onCreate calls loadGoods, which reads the extras, binds views for the goods type, fills the
 * texts and member grid, and queries the purchase state; that query's callback then sets up the
 * purchase button. Button actions lead to startDownload, which builds a ZipDownloadTask whose
 * result factory stores filterLoader or stickerLoader. The static DownloadCallback subclasses hold
 * the activity weakly, drive the button's progress and call observeLoadResult, which reads that
 * stored loader. onResume separately decides whether the item is locked and shows or hides the
 * floating promo ball.
 */
package com.qihoo.mm.camera.ui.store;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qihoo.mm.camera.ActivityTracker;
import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.HomeActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.applock.other.FloatBallManager;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.bean.Subfilter;
import com.qihoo.mm.camera.dialog.PurchasePopDialog;
import com.qihoo.mm.camera.eventbus.EventMessage;
import com.qihoo.mm.camera.filterdata.CameraFilter;
import com.qihoo.mm.camera.loader.remote.RemoteZipType;
import com.qihoo.mm.camera.loader.remote.ZipDownloadTask;
import com.qihoo.mm.camera.loader.remote.ZipResultFactory;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.payment.PaymentReporter;
import com.qihoo.mm.camera.payment.PurchaseManager;
import com.qihoo.mm.camera.payment.util.PaymentResult;
import com.qihoo.mm.camera.sticker.Sticker;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.coin.NoCoinDialog;
import com.qihoo.mm.camera.ui.edit.EditActivity;
import com.qihoo.mm.camera.ui.slots.SlotsPrefs;
import com.qihoo.mm.camera.ui.store.adapter.StickerAdapter;
import com.qihoo.mm.camera.ui.store.adapter.SubfilterAdapter;
import com.qihoo.mm.camera.ui.store.loader.BaseLoader;
import com.qihoo.mm.camera.ui.store.loader.FilterLoader;
import com.qihoo.mm.camera.ui.store.loader.StickerLoader;
import com.qihoo.mm.camera.ui.drawable.DrawableUtils;
import com.qihoo.mm.camera.widget.ProgressButton;
import com.qihoo.mm.camera.widget.filterpanel.SectionView;
import com.qihoo.mm.camera.widget.preivewpanel.FilterSwitcher2;
import com.qihoo.mm.camera.widget.preivewpanel.LoadingView;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ToastHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StoreDetailActivity extends BaseActivity {
    /**
     * These three flags come from Intent extras and default to false; they only steer stats
     * reporting and where onUpdate and onBackPressed send the user.
     */
    private boolean fromSourceActivities;
    private boolean fromPromotion;
    /**
     * Becomes true only when observeLoadResult sees a successful load; onUpdate and the capture
     * option then post refresh EventMessages only while it is true.
     */
    private boolean needsRefreshEvent;

    private LayoutInflater inflater;

    private Goods goods;
    /**
     * Copied from goods.isBuy in refreshPurchaseState and passed to the download builders as
     * allowStale.
     */
    private boolean isBought;
    private GoodsType goodsType;

    private FilterLoader filterLoader;
    private StickerLoader stickerLoader;

    /**
     * Filter sets use 4 columns; bindViews lowers this to 3 for stickers before the
     * GridLayoutManager is built from it.
     */
    private int spanCount = 4;//每行分割数

    private SectionView seriesView;
    private FilterSwitcher2 filterSwitcher;
    private RecyclerView memberList;
    private StoreFloatBallView promoButton;
    private ProgressButton purchaseButton;
    private LoadingView loadingView;

    private ImageView placeholderImage;
    /**
     * Created lazily by displayImage on first use and reused as Glide's error image for every
     * later preview load.
     */
    private Drawable placeholderDrawable;
    private TextView briefText, describeText;

    /**
     * Hosts promoButton; onResume shows or hides the ball inside it on every resume.
     */
    private MyActivityfloatview floatView;

    /**
     * Null until showApplyOptions first inflates the ViewStub; onBackPressed checks for null
     * before reading its visibility.
     */
    private View applyView;

    private boolean fromStoreHome;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        needStatusBarTint = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail);
        // Must be set before loadGoods, because the subfilter and sticker adapters built there
        // receive this inflater.
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        loadGoods();
    }

    /**
     * Each flag is false when its extra is absent.
     */
    private void readIntentExtras(Intent intent) {
        fromStoreHome = intent.getBooleanExtra("bool_extra_from_store_home", false);
        fromSourceActivities = getIntent().getBooleanExtra("bool_extra_from_source_activities", false);
        fromPromotion = getIntent().getBooleanExtra("bool_extra_from_promotion", false);
    }

    /**
     * Needs goodsType already set. Only FILTER binds placeholderImage, filterSwitcher and
     * seriesView, so for stickers those fields stay null, which loadPreviewImage and loadGoods
     * check before use.
     */
    private void bindViews() {
        briefText = (TextView)findViewById(R.id.store_detail_brief);
        describeText = (TextView)findViewById(R.id.store_detail_describe);
        memberList = (RecyclerView)findViewById(R.id.store_detail_member_list);
        purchaseButton = (ProgressButton)findViewById(R.id.store_detail_purchase_btn);
        loadingView = (LoadingView)findViewById(R.id.store_detail_loading);
        if (goodsType == GoodsType.FILTER) {
            findViewById(R.id.placeholder_img_layout).setVisibility(View.VISIBLE);
            placeholderImage = (ImageView)findViewById(R.id.store_detail_placeholder_img);
            filterSwitcher = (FilterSwitcher2) findViewById(R.id.store_detail_filter_switcher);
            seriesView = (SectionView) findViewById(R.id.store_detail_series);
            seriesView.setVisibility(View.VISIBLE);
        }
        else if (goodsType == GoodsType.STICKER) {
            findViewById(R.id.store_detail_divider).setVisibility(View.VISIBLE);
            spanCount = 3;
        }

        // GridLayoutManager takes the column count at construction, so spanCount must have its
        // final value before this line; auto-measure lets the grid size itself to its content
        // inside the scrolling layout.
        GridLayoutManager manager = new GridLayoutManager(this, spanCount);
        manager.setAutoMeasureEnabled(true);
        memberList.setLayoutManager(manager);
        floatView = (MyActivityfloatview) findViewById(R.id.floatview);

        // Built in code rather than taken from the layout; it only appears on screen once onResume
        // hands it to floatView.show.
        promoButton = new StoreFloatBallView(context);
        promoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentLauncher.startSlots(StoreDetailActivity.this.context, 6);
                StatsReporter.report(20132, 2L);
            }
        });
    }

    private void loadGoods() {
        Intent intent = getIntent();
        readIntentExtras(intent);
        // Enum.valueOf throws NullPointerException when the "goods_type" extra is missing and
        // IllegalArgumentException when it names no GoodsType constant, so callers must always
        // supply a valid constant name.
        goodsType = GoodsType.valueOf(intent.getStringExtra("goods_type"));
        goods = (Goods) intent.getSerializableExtra("goods_info");
        // With no "goods_info" extra nothing is bound and no purchase query runs; onResume also
        // returns early in that case.
        if (goods != null) {
            bindViews();
            String breviary = goods.breviary;
            String name = goods.name;
            String des = goods.des;

            // The title is trimmed, upper-cased and cut by truncateTitle; a null name gives an
            // empty title.
            setTitleText(truncateTitle(name == null ? "" : name.trim().toUpperCase()));

            if (!TextUtils.isEmpty(breviary) && seriesView != null) {
                seriesView.setText(breviary);
            }
            briefText.setText(name == null ? "" : name.trim().toUpperCase());
            describeText.setText(des);
            // The grid only gets an adapter when the matching image list is non-empty; otherwise
            // memberList stays empty.
            if (goodsType == GoodsType.FILTER && goods.imgs_subfilter != null && !goods.imgs_subfilter.isEmpty()) {
                showSubfilters(goods.imgs_subfilter);
            }
            else if (goodsType == GoodsType.STICKER && goods.imgs_name != null && !goods.imgs_name.isEmpty()) {
                spanCount = 3;
                showStickerImages(goods.imgs_name);
            }

            // queryGoods takes a list, so the single item is wrapped in a one-element list.
            List<Goods> queryList = new ArrayList<Goods>(1);
            queryList.add(goods);
            // Both the ready and the error callback call refreshPurchaseState, so the purchase
            // button appears even when the query fails, using whatever isBuy value goods already
            // holds.
            PurchaseManager.getInstance().queryGoods(queryList, goodsType, new PurchaseManager.GoodsCallback() {
                @Override public void onGoodsReady() {
                    refreshPurchaseState();
                }
                @Override public void onGoodsError(int error) {
                    refreshPurchaseState();
                }
            });
        }
    }

    private void refreshPurchaseState() {
        isBought = goods.isBuy;
        setupPurchaseButton();
    }

    /**
     * Titles over 20 characters keep their first 20 and gain "...", so a 25-character name becomes
     * 23 characters; a name of exactly 20 is left as it is.
     */
    private String truncateTitle(String title) {
        return title.length() > 20 ? title.substring(0, 20) + "..." : title;
    }

    /**
     * A width of 0 means the view has not been laid out yet, so loading waits for a pre-draw pass
     * instead of targeting an unmeasured view.
     */
    private void loadPreviewImage(String url) {
        if (placeholderImage == null) return;
        if (placeholderImage.getWidth() == 0) {
            loadImageWhenLaidOut(url);
        }
        else {
            displayImage(url);
        }
    }

    private void displayImage(String url) {
        if (placeholderDrawable == null) {
            placeholderDrawable = DrawableUtils.createLogoPlaceholder();
        }
        // dontAnimate shows each new preview at once without a transition when the user switches
        // subfilters; a failed load falls back to the logo placeholder.
        Glide.with(this)
                .load(url)
                .dontAnimate()
                .error(placeholderDrawable)
                .into(placeholderImage);
    }

    // Waits until the preview image has been laid out before loading into it.
    private void loadImageWhenLaidOut(final String url) {
        final ViewTreeObserver observer = placeholderImage.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                // Guards against onPreDraw running a second time before the removal takes effect,
                // so the image is requested and preloading starts only once.
                private boolean handled;
                @Override public boolean onPreDraw() {
                    // The observer is fetched again here because the one captured earlier may no
                    // longer be alive; the listener removes itself on its first call either way.
                    if (placeholderImage.getViewTreeObserver().isAlive()) {
                        placeholderImage.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    if (placeholderImage.getWidth() > 0 && !handled) {
                        handled = true;
                        displayImage(url);
                        // Preloading of the other subfilter images happens on this deferred path,
                        // once the view has a measured size to preload at.
                        preloadSubfilterImages(url);
                    }
                    // Returning true lets the current frame draw.
                    return true;
                }
            });
        }
    }

    /**
     * Warms Glide's cache at the preview's current size for every subfilter except the one being
     * shown, so later switches load faster. Subfilter.name holds the image URL, which is why it is
     * compared with excludeUrl. The cast is only reached under the same FILTER and non-empty
     * condition under which loadGoods installed a SubfilterAdapter.
     */
    private void preloadSubfilterImages(String excludeUrl) {
        if (goodsType == GoodsType.FILTER && goods.imgs_subfilter != null && !goods.imgs_subfilter.isEmpty()) {
            SubfilterAdapter adapter = (SubfilterAdapter) memberList.getAdapter();
            List<Subfilter> subfilters = adapter.getSubfilters();
            for (Subfilter filter : subfilters) {
                if (!excludeUrl.equals(filter.name)) {
                    Glide.with(this)
                            .load(filter.name)
                            .dontAnimate()
                            .preload(placeholderImage.getWidth(), placeholderImage.getHeight());
                }
            }
        }
    }

    /**
     * Wires the three button actions: onBuy starts a purchase, onAction pays with coins, and
     * onUpdate routes the user to apply the item.
     */
    private void setupPurchaseButton() {
        purchaseButton.setVisibility(View.VISIBLE);
        purchaseButton.setGoods(goods);
        purchaseButton.setOnActionListener(new ProgressButton.ProgressActionListener() {
            @Override public void onBuy(View view) {
                // Items that need purchaseByGp get a choice dialog offering VIP, coins or a normal
                // purchase; all others go straight to the in-app billing flow.
                if (goods.needPurchaseByGp()) {
                    int coinCount = SlotsPrefs.getAvailableCoins();
                    final PurchasePopDialog dialog = new PurchasePopDialog.Builder(StoreDetailActivity.this)
                            .setCoinCost(goods.coin)
                            .setCoinBalance(coinCount)
                            .setItemName(goods.priceCurrency)
                            .setVipListener(new PurchasePopDialog.VipListener() {
                                @Override
                                public void onVipPurchase() {
                                    IntentLauncher.startVipSubscribe(StoreDetailActivity.this, false);
                                }
                            })
                            .setCoinBuyListener(new PurchasePopDialog.CoinBuyListener() {
                                @Override
                                public void onCoinBuy(int coinCount) {
                                    // Coin purchase passes shouldCharge = true, so the download
                                    // callback deducts goods.coin from the balance once the
                                    // download completes.
                                    startDownload(true);
                                }
                            })
                            .setNormalListener(new PurchasePopDialog.NormalListener() {
                                @Override public void onNormalBuy() {
                                    // Billing success leads to startDownload(false), so no coins
                                    // are deducted for a paid purchase.
                                    payWithBilling();
                                }
                            })
                            .setCoinListener(new PurchasePopDialog.CoinListener() {
                                @Override public void onCoinPurchase() {
                                    showNoCoinDialog();
                                }
                            })
                            .build();
                    // A coin cost of 0 or less leaves nothing to pay with coins, so that option is
                    // hidden.
                    if (goods.coin <= 0) {
                        dialog.setCoinOptionHidden(true);
                    }
                    dialog.show();
                }
                else {
                    payWithBilling();
                }

            }

            // Reports stats first, then chooses a destination. Outside the store home, stickers
            // open the editor if it is running or the photo picker plus finish otherwise; filters
            // open the editor, else the photo picker if Home is running, else the apply overlay.
            // From the store home, stickers always go to the photo picker and filters to the
            // overlay.
            @Override public void onUpdate(Goods goods) {
                if (fromPromotion) {
                    if (goodsType == GoodsType.STICKER) {
                        StatsReporter.report(20160);
                    }
                    else {
                        if (ActivityTracker.isRunning(EditActivity.class)) {
                            StatsReporter.report(20094, 1L);
                        }
                        else if (ActivityTracker.isRunning(HomeActivity.class)) {
                            StatsReporter.report(20094, 0L);
                        }
                    }
                }
                if (!fromSourceActivities) {
                    StatsReporter.report(20058, "2", goodsType == GoodsType.STICKER ? "1" : "0");
                }
                if (!fromStoreHome) {
                    if (goodsType == GoodsType.STICKER) {
                        if (ActivityTracker.isRunning(EditActivity.class)) {
                            IntentLauncher.startEditForApply(StoreDetailActivity.this, goods, goodsType);
                        }
                        else {
                            IntentLauncher.startPhotosForApply(StoreDetailActivity.this, goods, goodsType);
                            finish();
                        }
                        // Uses the same message codes that observeLoadResult posts on the
                        // promotion path: 2 for stickers and 1 for filters.
                        if (needsRefreshEvent) {
                            EventBus.getDefault().post(EventMessage.obtain(2));
                        }
                    }
                    else {
                        if (ActivityTracker.isRunning(EditActivity.class)) {
                            IntentLauncher.startEditForApply(StoreDetailActivity.this, goods, goodsType);
                        }
                        else if (ActivityTracker.isRunning(HomeActivity.class)) {
                            // Launched with the application context and a fixed FILTER type, and
                            // unlike the sticker branch this activity is not finished here.
                            IntentLauncher.startPhotosForApply(AppContextHolder.getContext(), goods, GoodsType.FILTER);
                        }
                        else {
                            showApplyOptions(goods);
                        }
                        if (needsRefreshEvent) {
                            EventBus.getDefault().post(EventMessage.obtain(1));
                        }
                    }
                }
                else {
                    if (goodsType == GoodsType.STICKER) {
                        IntentLauncher.startPhotosForApply(StoreDetailActivity.this, goods, goodsType);
                        finish();
                    }
                    else {
                        showApplyOptions(goods);
                    }
                }
            }


            // A balance equal to the cost is enough: with 50 coins and a cost of 50 the download
            // starts with charging on and leaves 0 after completion, while a cost of 0 always
            // passes.
            @Override public void onAction(View view, final Goods goods) {
                int coinCount = SlotsPrefs.getAvailableCoins();
                if (coinCount >= goods.coin) {
                    startDownload(true);
                }
                else {
                    showNoCoinDialog();
                }

            }
        });
    }

    public void showNoCoinDialog() {
        new NoCoinDialog().show(getFragmentManager(), "NoCoinDialogFragment");
    }

    @Override protected void onStop() {
        super.onStop();
        // Posts a NoCoinDialog.DismissEvent on the default EventBus every time the activity stops.
        EventBus.getDefault().post(new NoCoinDialog.DismissEvent());
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
        if (goods == null) {
            return;
        }
        // Decides whether the goods still has to be unlocked by the user
        boolean isLocked = true;
        // Worked cases: bought or VIP gives unlocked; purchaseByGp with invalid price currency and
        // coin 0 gives unlocked; price 0 and coin 0 gives unlocked; any other positive price or
        // coin gives locked.
        if (goods.isBuy || goods.isVipUser()) {
            isLocked = false;
        } else if (goods.needPurchaseByGp() && goods.isPriceCurrencyInvalid() && goods.coin  <= 0) {
            isLocked = false;
        }
        else if (goods.needPurchaseByGp() && goods.isPriceCurrencyInvalid() && goods.coin  > 0) {
            isLocked = true;
        }
        else if (goods.price <= 0 && goods.coin <= 0) {
            isLocked = false;
        }
        else if (goods.price <= 0 && goods.coin  > 0) {
            isLocked = true;
        }
        else if (goods.price > 0 && goods.coin  <= 0) {
            isLocked = true;
        }
        else if (goods.price > 0 && goods.coin  > 0) {
            isLocked = true;
        }
        else {
            isLocked = false;
        }
        // A locked item hides the promo ball and reports 0; an unlocked one shows the ball through
        // FloatBallManager and floatView and reports 1.
        if (isLocked) {
            floatView.hide(promoButton, false, 200);
            StatsReporter.report(20132, 0L);
        } else {
            FloatBallManager.with(context).show();
            floatView.show(promoButton);
            StatsReporter.report(20132, 1L);
        }
        // Keeps the floating view above the rest of the layout after its content changes.
        floatView.bringToFront();
    }

    /**
     * The stub is inflated once and reused, but both click listeners are set again on every call
     * so that they capture the goods passed this time.
     */
    private void showApplyOptions(final Goods goods) {
        if (applyView == null) {
            applyView = ((ViewStub) findViewById(R.id.apply_layout)).inflate();
            // Being clickable makes the overlay consume touches, so taps on it do not reach the
            // views beneath.
            applyView.setClickable(true);
        }
        applyView.findViewById(R.id.apply_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromPromotion) {
                    StatsReporter.report(20084);
                }
                applyView.setVisibility(View.GONE);
                if (needsRefreshEvent) {
                    EventBus.getDefault().post(EventMessage.obtain(1));
                }
                // The capture option posts the refresh event before it opens Home; the edit option
                // below posts none. Both hide the overlay and finish this activity.
                IntentLauncher.startHomeForApply(StoreDetailActivity.this, goods);
                finish();
            }
        });
        applyView.findViewById(R.id.apply_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromPromotion) {
                    StatsReporter.report(20085);
                }
                applyView.setVisibility(View.GONE);
                IntentLauncher.startPhotosForApply(StoreDetailActivity.this, goods, goodsType);
                finish();
            }
        });
        applyView.setVisibility(View.VISIBLE);
    }

    /**
     * Inserts into the caller's list itself (goods.imgs_subfilter), so index 0 becomes the item's
     * main image and the real subfilters shift down by one.
     */
    private void showSubfilters(List<Subfilter> imgs_subfilter) {//显示subfilter
        filterSwitcher.setVisibility(View.VISIBLE);

        // The original image is shown first in the list
        Subfilter subfilter = new Subfilter();
        subfilter.sub_id = getString(R.string.filter_original_short_name_original);
        subfilter.sub_name = getString(R.string.filter_original_full_name);
        subfilter.name = goods.img;
        imgs_subfilter.add(0, subfilter);

        SubfilterAdapter adapter = new SubfilterAdapter(//init adapter
                StoreDetailActivity.this, imgs_subfilter, inflater, goods.imgs_base);
        adapter.setOnSubfilterSelectedListener(new SubfilterAdapter.OnSubfilterSelectedListener() {
            // Skips the download-start stat for the first selection callback, so only later
            // selections report it.
            boolean first = true;
            @Override public void onSubfilterSelected(Subfilter subfilter) {
                if (first) {
                    first = false;
                } else {
                    statsTracker.reportDownloadStart();
                }
                if (subfilter != null) {
                    loadPreviewImage(subfilter.name);//加载预览图
                    filterSwitcher.setTexts(subfilter.sub_id, subfilter.sub_name);
                }
            }
        });
        memberList.setAdapter(adapter);
        // Called after setAdapter, so the adapter is already attached to the grid when the default
        // entry is selected.
        adapter.selectDefault();
    }

    private void showStickerImages(final List<String> imgs_name) {
        StickerAdapter adapter = new StickerAdapter(
                StoreDetailActivity.this, imgs_name, inflater, goods.imgs_base);
        memberList.setAdapter(adapter);
        // Stickers have no per-member preview, so the item's main image is shown.
        loadPreviewImage(goods.img);
    }

    /**
     * allowStale follows isBought and keepLocal is the inverse of needPurchaseByGp. The result
     * factory builds filterLoader and stores it in the activity field, which observeLoadResult
     * later reads when hideLoading fires.
     */
    private void downloadFilterSet(boolean shouldCharge) {
        if (fromSourceActivities) {
            StatsReporter.report(25027);
        }

        new ZipDownloadTask.Builder<List<CameraFilter>>()
                .setZipType(RemoteZipType.STORE_FILTER)
                .setUrl(goods.zip)
                .setThemeId(goods.set_id)
                .setAllowStale(isBought)
                .setProgressId(426)
                .setActivity(StoreDetailActivity.this)
                .setKeepLocal(!goods.needPurchaseByGp())
                .setResultFactory(new ZipResultFactory() {
                    @Override
                    public Object create(String zip, String path, String hash,
                                         boolean allowStale, boolean keepLocal) {
                        return loadFilters(zip, path, hash, allowStale, keepLocal);
                    }
                    private List<CameraFilter> loadFilters(String zip, String path, String hash,
                                                   boolean allowStale, boolean keepLocal) {
                        onRemoteParams(zip, path, hash, allowStale, keepLocal);
                        filterLoader = new FilterLoader(hash, allowStale, path, keepLocal);
                        return filterLoader.load();
                    }
                }).build()
                .start(new FilterLoadCallback(StoreDetailActivity.this, goods, shouldCharge));
    }

    /**
     * Same flow as downloadFilterSet, but for stickers: the factory stores stickerLoader and the
     * STORE_STICKER zip type is used.
     */
    private void downloadStickerSet(boolean shouldCharge) {
        if (fromSourceActivities) {
            StatsReporter.report(25027);
        }
        new ZipDownloadTask.Builder<List<Sticker>>()
                .setZipType(RemoteZipType.STORE_STICKER)
                .setUrl(goods.zip)
                .setThemeId(goods.set_id)
                .setAllowStale(isBought)
                .setProgressId(426)
                .setActivity(StoreDetailActivity.this)
                .setKeepLocal(!goods.needPurchaseByGp())
                .setResultFactory(new ZipResultFactory() {
                    @Override
                    public Object create(String zip, String path, String hash,
                                         boolean allowStale,
                                         boolean keepLocal) {
                        return loadStickers(zip, path, hash, allowStale, keepLocal);
                    }
                    private List<Sticker> loadStickers(String zip, String path, String hash,
                                                       boolean allowStale, boolean keepLocal) {
                        onRemoteParams(zip, path, hash, allowStale, keepLocal);
                        stickerLoader = new StickerLoader(hash, allowStale, path, keepLocal);
                        return stickerLoader.load();
                    }
                }).build()
                .start(new StickerLoadCallback(StoreDetailActivity.this, goods, shouldCharge));
    }

    private void onRemoteParams(String zip, String path, String hash,
                                boolean allowStale, boolean keepLocal) {
    }

    private void showToastResource(int resId) {
        ToastHelper.getInstance().show(resId);
    }

    private void showToast(String text) {
        ToastHelper.getInstance().show(text);
    }

    /**
     * Only a finished purchase starts a download; a cancel or an error is only reported, and the
     * button is left as it is.
     */
    private void payWithBilling() {
        PurchaseManager.getInstance().purchaseInApp(this, goods, new PurchaseManager.PurchaseCallback() {
            @Override public void onPurchaseFinished(PaymentResult purchase, Goods item) {
                startDownload(false);
            }
            @Override public void onPurchaseCancelled(PaymentResult purchase, Goods item) {
                PaymentReporter.reportCancel();
            }
            @Override public void onPurchaseError(PaymentResult purchase, Goods item, int errorCode, Exception e) {
                PaymentReporter.reportError(errorCode);
            }
        });
    }

    /**
     * The button enters progress mode before the task starts, and shouldCharge passes through
     * unchanged to the download callback.
     */
    private void startDownload(boolean shouldCharge) {
        purchaseButton.startProgress();
        if (goodsType == GoodsType.FILTER) {
            if (fromPromotion) {
                if (ActivityTracker.isRunning(EditActivity.class)) {
                    StatsReporter.report(20093, 1L);
                }
                else if (ActivityTracker.isRunning(HomeActivity.class)) {
                    StatsReporter.report(20093, 0L);
                }
            }
            downloadFilterSet(shouldCharge);
        }
        else if (goodsType == GoodsType.STICKER) {
            if (fromPromotion) {
                StatsReporter.report(20159);
            }
            downloadStickerSet(shouldCharge);
        }
    }

    /**
     * Runs from the callbacks' hideLoading. On success it completes the button, reports the set,
     * sets needsRefreshEvent and posts code 1 or 3 for filters and 2 or 4 for stickers, depending
     * on fromPromotion. The loading view is hidden whatever the result.
     */
    private void observeLoadResult() {
        if (goodsType == GoodsType.FILTER) {
            filterLoader.load(new BaseLoader.LoadCallback() {
                @Override
                public void onResult(boolean finish) {
                    if (finish) {
                        finishPurchaseButton();
                        statsTracker.reportFilterSet(goods.set_id);
                        needsRefreshEvent = true;
                        if (fromPromotion) {
                            EventBus.getDefault().post(EventMessage.obtain(1));
                        }
                        else {
                            EventBus.getDefault().post(EventMessage.obtain(3));
                        }
                    }
                    else {
                        onDownloadFailed();
                    }
                    loadingView.setVisibility(View.GONE);
                }
            });
        }
        else if (goodsType == GoodsType.STICKER) {
            stickerLoader.load(new BaseLoader.LoadCallback() {
                @Override
                public void onResult(boolean finish) {
                    if (finish) {
                        finishPurchaseButton();
                        statsTracker.reportStickerSet(goods.set_id);
                        needsRefreshEvent = true;
                        if (fromPromotion) {
                            EventBus.getDefault().post(EventMessage.obtain(2));
                        }
                        else {
                            EventBus.getDefault().post(EventMessage.obtain(4));
                        }
                    }
                    else {
                        onDownloadFailed();
                    }
                    loadingView.setVisibility(View.GONE);
                }
            });
        }
    }

    private void finishPurchaseButton() {
        purchaseButton.complete();
    }

    private void onDownloadFailed () {
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while loading is visible; an open apply overlay is closed first, and
        // only otherwise is the exit reported and the activity closed.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (applyView != null && applyView.getVisibility() == View.VISIBLE) {
            applyView.setVisibility(View.GONE);
        }
        else {
            if (fromPromotion) {
                if (goodsType == GoodsType.STICKER) {
                    StatsReporter.report(20161);
                }
                else {
                    if (ActivityTracker.isRunning(EditActivity.class)) {
                        StatsReporter.report(20086, 1L);
                    }
                    else if (ActivityTracker.isRunning(HomeActivity.class)) {
                        StatsReporter.report(20086, 0L);
                    }
                }
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase manager sees the result first, so the in-app billing flow receives its
        // activity result before the base class handles it.
        PurchaseManager.getInstance().handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Field initializers run during construction, so this tracker exists before onCreate uses any
     * of its methods.
     */
    private StatsTracker statsTracker = new StatsTracker();

    /**
     * Each report is skipped when the screen was opened with the from-source-activities flag.
     */
    private class StatsTracker {
        public void reportDownloadStart() {
            if (!fromSourceActivities) {
                StatsReporter.report(20034);
            }
        }

        public void reportFilterSet(String setId) {
            if (!fromSourceActivities) {
                StatsReporter.report(20035, setId, null);
            }
        }

        public void reportStickerSet(String setId) {
            if (!fromSourceActivities) {
                StatsReporter.report(20037, setId, null);
            }
        }
    }


    /**
     * Static, so the pending download reaches the activity only through the base class's weak
     * reference, never through an implicit outer reference.
     */
    private static class FilterLoadCallback extends DownloadCallback<List<CameraFilter>> {

        private Goods goods;

        FilterLoadCallback(StoreDetailActivity ac, Goods goods, boolean shouldCharge) {
            super(ac, shouldCharge);
            this.goods = goods;
        }

        @Override
        public void onComplete(List<CameraFilter> filters) {
            if (filters != null && filters.isEmpty()) {
            }
            // Coin deduction, its stats and its toast run before the activity check, so they
            // happen even if the activity is gone. Example: with a balance of 120 and a cost of 50
            // the balance becomes 70, and the toast is formatted with 50.
            if (shouldCharge) {
                SlotsPrefs.setAvailableCoins(SlotsPrefs.getAvailableCoins() - goods.coin);
                StatsReporter.report(20127, goods.id, null);
                StatsReporter.report(20128);
                String message = String.format(LocaleManager.getInstance().getString(R.string.coin_download_complete_toast), goods.coin);
                ToastHelper.getInstance().show(message);
            }
            StoreDetailActivity ac = activityRef.get();
            if (ac != null && !ac.isDestroyed()) {
                // A non-empty result shows the VIP guide dialog; a null or empty one shows the
                // unknown-error toast.
                if (filters != null && !filters.isEmpty()) {//不为空
                    IntentLauncher.showVipGuideDialog(ac, goods);
                }
                else {
                    ac.showToastResource(R.string.store_unknown_error);
                }
            }
        }



        /**
         * Hands control back to the activity only while it is still alive and not destroyed.
         */
        @Override public void hideLoading() {
            StoreDetailActivity ac = activityRef.get();
            if (ac != null && !ac.isDestroyed()) {
                ac.observeLoadResult();
            }
        }

        /**
         * Shows the reason, hides loading and calls setGoods again to re-bind the button to the
         * item.
         */
        @Override
        public void onError(
                String reason) {
            StoreDetailActivity ac = activityRef.get();
            if (ac != null && !ac.isDestroyed()) {
                ac.showToast(reason);
                ac.loadingView.setVisibility(View.GONE);
                if (goods != null) {
                    ac.purchaseButton.setGoods(goods);
                }
            }
        }
    }


    /**
     * Mirrors FilterLoadCallback for sticker results, with the same charging, guide-dialog and
     * error handling.
     */
    private static class StickerLoadCallback extends DownloadCallback<List<Sticker>> {


        private Goods goods;

        StickerLoadCallback(StoreDetailActivity ac, Goods goods, boolean shouldCharge) {
            super(ac, shouldCharge);
            this.goods = goods;
        }

        @Override
        public void onComplete(List<Sticker> stickers) {
            if (stickers != null && stickers.isEmpty()) {
            }
            if (shouldCharge) {
                SlotsPrefs.setAvailableCoins(SlotsPrefs.getAvailableCoins() - goods.coin);
                StatsReporter.report(20127, goods.id, null);
                StatsReporter.report(20128);
                String message = String.format(LocaleManager.getInstance().getString(R.string.coin_download_complete_toast), goods.coin);
                ToastHelper.getInstance().show(message);
            }
            StoreDetailActivity ac = activityRef.get();
            if (ac != null && !ac.isDestroyed()) {
                if (stickers != null && !stickers.isEmpty()) {
                    IntentLauncher.showVipGuideDialog(ac, goods);
                }
                else {
                    ac.showToastResource(R.string.store_unknown_error);
                }
            }
        }

        @Override
        public void hideLoading() {
            StoreDetailActivity ac = activityRef.get();
            if (ac != null && !ac.isDestroyed()) {
                ac.observeLoadResult();
            }
        }

        @Override
        public void onError(  
                String reason) {
            StoreDetailActivity ac = activityRef.get();
            if (ac != null && !ac.isDestroyed()) {
                ac.showToast(reason);
                ac.loadingView.setVisibility(View.GONE);
                if (goods != null) {
                    ac.purchaseButton.setGoods(goods);
                }
            }
        }
    }

    /**
     * Holds the activity in a WeakReference so that a pending download does not keep a closed
     * activity reachable. The verified, unpacked and ready stages need no action here.
     */
    private static abstract class DownloadCallback<R> implements ZipDownloadTask.DownloadListener<R> {

        protected WeakReference<StoreDetailActivity> activityRef;
        protected boolean shouldCharge;

        DownloadCallback(StoreDetailActivity ac, boolean shouldCharge) {
            activityRef = new WeakReference<>(ac);
            this.shouldCharge = shouldCharge;
        }

        /**
         * Checks only for null, not for isDestroyed as the subclasses do, before updating the
         * button.
         */
        @Override public void onProgress(float percentage) {
            StoreDetailActivity ac = activityRef.get();
            if (ac != null) {
                ac.purchaseButton.setProgress(percentage);
            }
        }
        @Override public void onVerified() {
        }
        @Override public void onUnpacked() {
        }
        @Override public void onReady() {
        }
        /**
         * Marks the button complete as soon as the file arrives; observeLoadResult calls complete
         * again once loading succeeds.
         */
        @Override public void onDownloaded() {
            StoreDetailActivity ac = activityRef.get();
            if (ac != null) {
                ac.purchaseButton.complete();  
            }
        }
    }
}
