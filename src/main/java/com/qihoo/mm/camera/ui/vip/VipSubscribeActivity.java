/*
 * Runs the VIP purchase screen: a banner carousel, prices for three store goods and an option to
 * pay with game coins. onCreate reads extras, initViews hides the content behind a loading view,
 * and loadGoods, when the network is up, requests banners through loadCallback, builds goodsList
 * in the order month SKU, year SKU, lifelong SKU and starts two price queries whose callbacks fill
 * labels. Clicks pick goods from goodsList by index, not by view name, and start a subscription or
 * one-time purchase. Every success path goes through onPurchaseSuccess, which stores the VIP flag,
 * refreshes home and ads and finishes.
 */
package com.qihoo.mm.camera.ui.vip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.HomeActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.CategoryItem;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.config.AppInit;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.remote.TemplateListFetcher;
import com.qihoo.mm.camera.callback.ValueCallback;
import com.qihoo.mm.camera.payment.PurchaseManager;
import com.qihoo.mm.camera.payment.PurchaseToasts;
import com.qihoo.mm.camera.payment.util.PaymentResult;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.slots.SlotsPrefs;
import com.qihoo.mm.camera.ui.store.GoodsType;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo.mm.camera.widget.PageChangeListener;
import com.qihoo.mm.camera.widget.preivewpanel.LoadingView;
import com.qihoo.mm.camera.widget.viewpager.ScrollViewPager;
import com.qihoo.mm.camera.widget.viewpager.pageIndicator.PageIndicatorView;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.TextSpanHelper;
import com.qihoo360.mobilesafe.util.ToastHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class VipSubscribeActivity extends BaseActivity implements View.OnClickListener, BannerItemClickListener {
    private ScrollViewPager bannerPager;
    private PageIndicatorView pageIndicator;
    private ImageView defaultImage;
    private PageChangeListener bannerPageListener;
    private LocaleTextView bannerNameView;
    private LocaleTextView bannerDescView;
    private View fullLifeGoldView;
    private LocaleTextView oneMonthView;
    private LocaleTextView oneYearView;
    private LocaleTextView threeMonthView;
    private LocaleTextView goldNumView;
    private LocaleTextView oneYearPriceView;
    private LocaleTextView threeMonthPriceView;
    private ViewStub noNetworkStub;
    private LoadingView loadingView;
    private View vipContentView;
    /**
     * Index 0 is the month subscription, 1 the year subscription, 2 the lifelong one-time
     * purchase. Stays null when offline, so the purchase clicks do nothing. The same Goods objects
     * are handed to the price queries, whose callbacks then read price fields from them.
     */
    private List<Goods> goodsList;
    /**
     * Written as a side effect of formatPrice and read right after it by createSizedSpan; both
     * price callbacks share it, so a label uses whichever symbol was extracted last.
     */
    private String currencySymbol;
    /**
     * A value of 1 makes finish also launch the home screen.
     */
    private int fromSource = 0;
    private LocaleManager localeHelper;
    /**
     * From the if_renew extra; when true a successful purchase finishes without launching home.
     */
    private boolean renewFlag;
    /**
     * Coin cost of the gold exchange; stays 0 when updateGoldView hides that option.
     */
    private int goldPrice;

    public VipSubscribeActivity() {
        this.bannerPageListener = new PageChangeListener();
        // loadCallback has no initializer, so the value assigned here is kept. Both outcomes
        // reveal the content and drop the loading view; only a non-empty list gets a carousel.
        this.loadCallback = new ValueCallback<List<CategoryItem>>() {
            @Override
            public void onFailure(Throwable throwable) {
                VipSubscribeActivity.this.vipContentView.setVisibility(View.VISIBLE);
                VipSubscribeActivity.this.loadingView.setVisibility(View.GONE);
                VipSubscribeActivity.this.showDefaultBanner();
            }

            @Override
            public void onSuccess(List<CategoryItem> bannerInfos) {
                VipSubscribeActivity.this.vipContentView.setVisibility(View.VISIBLE);
                // Null and empty lists fall back to the static default image, the same as a
                // failure.
                if(bannerInfos != null && !bannerInfos.isEmpty()) {
                    VipSubscribeActivity.this.noNetworkStub.setVisibility(View.GONE);
                    VipSubscribeActivity.this.defaultImage.setVisibility(View.GONE);
                    VipSubscribeActivity.this.setupBanners(bannerInfos);
                } else {
                    VipSubscribeActivity.this.showDefaultBanner();
                }

                VipSubscribeActivity.this.loadingView.setVisibility(View.GONE);
            }
        };
    }

    private ValueCallback<List<CategoryItem>> loadCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flags are already in place during the base call.
        this.needStatusBarTint = false;
        this.needTitleBar = false;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.vip_subscribe_layout);
        StatsReporter.report(29005);
        Intent intent = this.getIntent();
        if(intent != null) {
            this.renewFlag = intent.getBooleanExtra("if_renew", false);
        }

        this.readIntentExtras(intent);
        this.initViews();
        this.loadGoods();
    }

    /**
     * A missing extra gives 0, which leaves finish without a home launch.
     */
    private void readIntentExtras(Intent intent) {
        this.fromSource = intent.getIntExtra("extras_from", 0);
    }

    private void initViews() {
        this.vipContentView = this.findViewById(R.id.vip_subscribe);
        this.bannerPager = (ScrollViewPager)this.findViewById(R.id.vip_view_pager);
        this.pageIndicator = (PageIndicatorView)this.findViewById(R.id.vip_pageIndicatorView);
        this.bannerNameView = (LocaleTextView)this.findViewById(R.id.banner_name);
        this.bannerDescView = (LocaleTextView)this.findViewById(R.id.banner_des);
        this.oneMonthView = (LocaleTextView)this.findViewById(R.id.one_month_text);
        this.oneYearView = (LocaleTextView)this.findViewById(R.id.one_year_text);
        this.threeMonthView = (LocaleTextView)this.findViewById(R.id.three_month_text);
        this.oneYearPriceView = (LocaleTextView)this.findViewById(R.id.one_year_price);
        this.threeMonthPriceView = (LocaleTextView)this.findViewById(R.id.three_month_price);
        this.noNetworkStub = (ViewStub)this.findViewById(R.id.store_no_network);
        this.loadingView = (LoadingView)this.findViewById(R.id.request_loading);
        this.defaultImage = (ImageView)this.findViewById(R.id.default_image);
        this.fullLifeGoldView = this.findViewById(R.id.vip_full_life_gold);
        this.goldNumView = (LocaleTextView)this.findViewById(R.id.vip_gold_num);
        this.updateGoldView();
        this.findViewById(R.id.vip_close).setOnClickListener(this);
        this.findViewById(R.id.vip_one_month).setOnClickListener(this);
        this.findViewById(R.id.vip_one_year).setOnClickListener(this);
        this.findViewById(R.id.vip_three_month).setOnClickListener(this);
        this.fullLifeGoldView.setOnClickListener(this);
        this.localeHelper = LocaleManager.getInstance();
        // Content stays hidden behind the loading view until loadCallback reports; offline,
        // loadGoods replaces the loading view with the no-network stub.
        this.vipContentView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
        this.onViewsReady();
    }

    private void updateGoldView() {
        // Shown only when the remote switch (default 1) is non-zero and the user is not VIP;
        // otherwise the row is hidden and goldPrice stays 0.
        if(AppInit.getValue("tag_vip_id", "key_gold_exchange_if_open", 1) != 0 && !VipUtil.isVip()) {
            this.goldPrice = VipUtil.getGoldPrice();
            this.goldNumView.setText("" + this.goldPrice);
            this.goldNumView.setCompoundDrawablesWithIntrinsicBounds(AppContextHolder.getResources().getDrawable(R.drawable.ic_16dp_game), null, null, null);
        } else {
            this.fullLifeGoldView.setVisibility(View.GONE);
        }
    }

    private void onViewsReady() {
    }

    /**
     * Month and year SKUs come from remote config with VipUtil defaults; the lifelong SKU is
     * always taken from VipUtil.
     */
    private void loadGoods() {

        String month = AppInit.getValue("tag_vip_id", "key_one_month_vip", VipUtil.VIP.ONE_MONTH_SKU.sku());
        String year = AppInit.getValue("tag_vip_id", "key_one_year_vip", VipUtil.VIP.ONE_YEAR_SKU.sku());
        boolean canBeConnected = LocaleChecker.isNetworkAvailable(this);
        if(canBeConnected) {
            TemplateListFetcher.fetchTemplateList(this.loadCallback);
            // The order here defines the indexes used by both price queries and by onClick.
            this.goodsList = new ArrayList(3);
            Goods monthGoods = new Goods();
            monthGoods.id = month;
            this.goodsList.add(monthGoods);
            Goods yearGoods = new Goods();
            yearGoods.id = year;
            this.goodsList.add(yearGoods);
            Goods lifelongGoods = new Goods();
            lifelongGoods.id = VipUtil.VIP.LIFELONG_SKU.sku();
            this.goodsList.add(lifelongGoods);
            // Each query's callback writes only its own labels.
            this.fetchLifelongPrice();
            this.fetchMonthYearPrices();
        } else {
            this.loadingView.setVisibility(View.GONE);
            this.noNetworkStub.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Expects a non-empty list, since the first banner's name and description are shown before any
     * page change.
     */
    private void setupBanners(final List<CategoryItem> banners) {
        BannerPagerAdapter adapter = new BannerPagerAdapter(this, banners);
        this.bannerNameView.setText(banners.get(0).name);
        this.bannerDescView.setText(banners.get(0).des);
        adapter.setItemClickListener(this);
        this.bannerPager.addOnPageChangeListener(this.bannerPageListener);
        this.bannerPager.setAdapter(adapter);
        // Cycling is enabled only when the adapter padded the list.
        this.bannerPager.setCycle(adapter.isInfinite());
        this.bannerPager.setStopScrollWhenTouch(true);
        this.bannerPager.setSlideBorderMode(1);
        this.bannerPager.setInterval(3000L);
        this.bannerPager.startAutoScroll();
        this.pageIndicator.setViewPager(this.bannerPager, this.bannerPageListener);
        this.pageIndicator.setCount(adapter.getRealCount());
        this.pageIndicator.setVisibility(View.VISIBLE);
        // Page 1 is the first real banner when padded: for A, B, C the pages are C, A, B, C, A.
        this.bannerPager.setCurrentItem(1);
        this.bannerPageListener.setPageIndicator(this.pageIndicator);
        this.bannerPageListener.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            // Only pages 1 to banners.size() update the text; the padding pages 0 and size + 1
            // leave the previous labels. Example with three banners: page 3 shows banners.get(2).
            @Override
            public void onPageSelected(int i) {
                // Pager positions are shifted by one because of the padding item in front.
                if(i <= banners.size() && i > 0) {
                    VipSubscribeActivity.this.bannerNameView.setText(((CategoryItem)banners.get(i - 1)).name);
                    VipSubscribeActivity.this.bannerDescView.setText(((CategoryItem)banners.get(i - 1)).des);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Used on failure and on empty results: hides the indicator and no-network stub, shows the
     * static image and blanks the banner text.
     */
    private void showDefaultBanner() {
        this.noNetworkStub.setVisibility(View.GONE);
        this.pageIndicator.setVisibility(View.GONE);
        this.defaultImage.setVisibility(View.VISIBLE);
        this.bannerNameView.setText("");
        this.bannerDescView.setText("");
    }

    /**
     * Fills the one-month and three-month labels from goods 0 and 1, the month and year SKUs.
     */
    private void fetchMonthYearPrices() {
        final ArrayList ownedGoods = new ArrayList();
        ownedGoods.add(this.goodsList.get(0));
        ownedGoods.add(this.goodsList.get(1));
        PurchaseManager.getInstance().queryVipGoods(ownedGoods, new PurchaseManager.GoodsCallback() {
            @Override
            public void onGoodsReady() {
                if(ownedGoods != null && ownedGoods.size() >= 2) {
                    String monthPrice = ((Goods)ownedGoods.get(0)).priceCurrency;
                    String yearPrice = ((Goods)ownedGoods.get(1)).priceCurrency;
                    // "N/A" as priceCurrency means no usable price; the full-price line then gets
                    // an empty argument.
                    if(yearPrice.equals("N/A")) {
                        VipSubscribeActivity.this.threeMonthPriceView.setText(VipSubscribeActivity.this.localeHelper.getString(R.string.vip_paid_one, new Object[]{""}));
                    } else {
                        VipSubscribeActivity.this.threeMonthPriceView.setText(VipSubscribeActivity.this.localeHelper.getString(R.string.vip_paid_one, new Object[]{yearPrice}));
                    }

                    String priceString;
                    SpannableString spannable;
                    // The year price is split over 12 months for the per-month line; this call
                    // also sets currencySymbol used just below.
                    priceString = VipSubscribeActivity.this.formatPrice((Goods)ownedGoods.get(1), 12);
                    int textSize;
                    if(!TextUtils.isEmpty(priceString)) {
                        textSize = AppContextHolder.getContext().getResources().getDimensionPixelSize(R.dimen.dialog_message_size);
                        spannable = TextSpanHelper.createSizedSpan(priceString, VipSubscribeActivity.this.currencySymbol, textSize);
                        if(!TextUtils.isEmpty(spannable)) {
                            VipSubscribeActivity.this.threeMonthView.setText(spannable);
                        } else {
                            VipSubscribeActivity.this.threeMonthView.setText("N/A");
                        }
                    } else {
                        VipSubscribeActivity.this.threeMonthView.setText("N/A");
                    }

                    // The month label shows the raw price string, sized with the symbol taken from
                    // the year goods above.
                    priceString = monthPrice;
                    textSize = AppContextHolder.getContext().getResources().getDimensionPixelSize(R.dimen.dialog_message_size);
                    spannable = TextSpanHelper.createSizedSpan(priceString, VipSubscribeActivity.this.currencySymbol, textSize);
                    if(!TextUtils.isEmpty(spannable)) {
                        VipSubscribeActivity.this.oneMonthView.setText(spannable);
                    } else {
                        VipSubscribeActivity.this.oneMonthView.setText("N/A");
                    }

                }
            }

            // On query error every label of this pair falls back to "N/A" or an empty price.
            @Override
            public void onGoodsError(int i) {
                VipSubscribeActivity.this.oneMonthView.setText("N/A");
                VipSubscribeActivity.this.threeMonthView.setText("N/A");
                VipSubscribeActivity.this.threeMonthPriceView.setText(VipSubscribeActivity.this.localeHelper.getString(R.string.vip_paid_one, new Object[]{""}));
            }
        });
    }

    /**
     * Fills the one-year labels from the lifelong goods: the full price and a per-month value over
     * 36 months.
     */
    private void fetchLifelongPrice() {
        final ArrayList ownedGoods = new ArrayList();
        ownedGoods.add(this.goodsList.get(2));
        PurchaseManager.getInstance().queryGoods(ownedGoods, GoodsType.LIFELONG_VIP, new PurchaseManager.GoodsCallback() {
            @Override
            public void onGoodsReady() {
                if(ownedGoods != null && ownedGoods.size() >= 1) {
                    String priceString = ((Goods)ownedGoods.get(0)).priceCurrency;
                    if(priceString.equals("N/A")) {
                        VipSubscribeActivity.this.oneYearPriceView.setText(VipSubscribeActivity.this.localeHelper.getString(R.string.paid_by_full_life, new Object[]{""}));
                    } else {
                        VipSubscribeActivity.this.oneYearPriceView.setText(VipSubscribeActivity.this.localeHelper.getString(R.string.paid_by_full_life, new Object[]{priceString}));
                    }

                    // Example: a $35.99 lifelong price is 35,990,000 micros; 35.99 / 36 = 0.9997
                    // rounds up to 1.0, shown as "$1.0".
                    priceString = VipSubscribeActivity.this.formatPrice((Goods)ownedGoods.get(0), 36);
                    if(!TextUtils.isEmpty(priceString)) {
                        int spannable = AppContextHolder.getContext().getResources().getDimensionPixelSize(R.dimen.dialog_message_size);
                        SpannableString monthPrice = TextSpanHelper.createSizedSpan(priceString, VipSubscribeActivity.this.currencySymbol, spannable);
                        if(!TextUtils.isEmpty(monthPrice)) {
                            VipSubscribeActivity.this.oneYearView.setText(monthPrice);
                        } else {
                            VipSubscribeActivity.this.oneYearView.setText("N/A");
                        }
                    } else {
                        VipSubscribeActivity.this.oneYearView.setText("N/A");
                    }

                }
            }

            @Override
            public void onGoodsError(int i) {
                VipSubscribeActivity.this.oneYearView.setText("N/A");
                VipSubscribeActivity.this.oneYearPriceView.setText(VipSubscribeActivity.this.localeHelper.getString(R.string.paid_by_full_life, new Object[]{""}));
            }
        });
    }

    /**
     * Returns "" for null goods or month 0, which callers turn into "N/A".
     */
    private String formatPrice(Goods good, int month) {
        if(good != null && month != 0) {
            StringBuilder priceString = new StringBuilder();
            // Micros are millionths of the price unit, so 2,400,000,000 micros over 12 months is
            // 200.0.
            double priceValue = (double)good.mPriceAmountMicros / 1000000.0D / (double)month;

            try {
                this.currencySymbol = this.extractCurrencySymbol(good.priceCurrency);
                priceString.append(this.currencySymbol);
                // Above 100 the value is rounded to a whole number (200.0 gives "200"); otherwise
                // it is rounded up to two decimals and printed through doubleValue, so 2.50 prints
                // as "2.5".
                if(priceValue > 100.0D) {
                    priceString.append(Math.round(priceValue));
                } else {
                    BigDecimal rounded = new BigDecimal(priceValue);
                    rounded = rounded.setScale(2, RoundingMode.UP);
                    priceString.append(rounded.doubleValue());
                }

                return priceString.toString();
            } catch (Exception ex) {
                priceString.append(good.mPriceCurrencyCode).append(priceValue);
                return priceString.toString();
            }
        } else {
            return "";
        }
    }

    // Returns the non-numeric part of a formatted price, whether it stands before or after the amount.
    private String extractCurrencySymbol(String currencyCode) {
        String result = "";
        // Null or empty input gives "".
        if(TextUtils.isEmpty(currencyCode)) {
            return result;
        }

        try {
            char first = currencyCode.charAt(0);
            // 48 and 57 are the codes of '0' and '9'; any non-digit first character means the
            // symbol leads.
            boolean isCurrencyFirst = first < 48 || first > 57;
            int end;
            if(isCurrencyFirst) {
                end = -1;

                for(int i = 0; i < currencyCode.length(); ++i) {
                    if(currencyCode.charAt(i) >= 48 && currencyCode.charAt(i) <= 57) {
                        end = i;
                        break;
                    }
                }

                // Example: "$4.99" gives "$". A string with no digit leaves end at -1, substring
                // throws and the catch returns "".
                result = currencyCode.substring(0, end);
            } else {
                end = -1;

                for(int i = currencyCode.length() - 1; i >= 0; --i) {
                    if(currencyCode.charAt(i) >= 48 && currencyCode.charAt(i) <= 57) {
                        end = i;
                        break;
                    }
                }

                // Steps past the last digit: "4,99 €" gives " €", space included.
                end++;
                result = currencyCode.substring(end, currencyCode.length());
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.vip_close:
                this.finish();
                break;
            // The one-month view buys goods 0 as a subscription; the stats event is sent even when
            // goodsList is null.
            case R.id.vip_one_month:
                if(this.goodsList != null && !this.goodsList.isEmpty()) {
                    this.purchaseSubscription(this.goodsList.get(0));
                }

                StatsReporter.report(29006);
                break;
            // The one-year view buys the lifelong goods at index 2 as a one-time purchase.
            case R.id.vip_one_year:
                if(this.goodsList != null && !this.goodsList.isEmpty()) {
                    this.purchaseOneTime(this.goodsList.get(2));
                }

                StatsReporter.report(29007);
                break;
            case R.id.vip_full_life_gold:
                StatsReporter.report(29018);
                int pref = SlotsPrefs.getAvailableCoins();
                // onPurchaseSuccess runs first and calls finish, but the method continues, so the
                // coins are still deducted: 500 held at a price of 300 leaves 200.
                if(pref >= this.goldPrice) {
                    this.onPurchaseSuccess();
                    SlotsPrefs.setAvailableCoins(pref - this.goldPrice);
                    StatsReporter.report(29019);
                } else {
                    // Passes the cost so the dialog can compute the shortfall.
                    VipCoinsNotEnoughDialog coinsNotEnoughDialog = new VipCoinsNotEnoughDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt("gold_to_vip_counts", this.goldPrice);
                    coinsNotEnoughDialog.setArguments(bundle);
                    coinsNotEnoughDialog.show(this.getFragmentManager(), "GoldNotEnoughDialog");
                    StatsReporter.report(29020);
                }
                break;
            // The three-month view subscribes to goods 1, the year SKU.
            case R.id.vip_three_month:
                if(this.goodsList != null && !this.goodsList.isEmpty()) {
                    this.purchaseSubscription(this.goodsList.get(1));
                }

                StatsReporter.report(29008);
        }

    }

    private void showPremiumToast() {
        ToastHelper.getInstance().show(R.string.vip_premium);
    }

    /**
     * A cancelled result is treated like an already-owned item: VIP flag set and toast shown, but
     * the screen stays open. Errors only show a toast for the code.
     */
    private void purchaseSubscription(final Goods good) {
        if(good != null) {
            PurchaseManager.getInstance().subscribe(this, good, new PurchaseManager.PurchaseCallback() {
                @Override
                public void onPurchaseFinished(PaymentResult purchaseResult, Goods goods) {
                    VipSubscribeActivity.this.onPurchaseSuccess();
                }

                @Override
                public void onPurchaseCancelled(PaymentResult purchaseResult, Goods goods) {
                    VipSubscribeActivity.this.onPaymentComplete();
                }

                @Override
                public void onPurchaseError(PaymentResult purchaseResult, Goods goods, int code, Exception e) {
                    PurchaseToasts.showResultToast(code);
                }
            });
        }

    }

    /**
     * Same callbacks as purchaseSubscription, but through PurchaseManager's in-app purchase
     * instead of a subscription.
     */
    private void purchaseOneTime(final Goods good) {
        if(good != null) {
            PurchaseManager.getInstance().purchaseInAppDirect(this, good, new PurchaseManager.PurchaseCallback() {
                @Override
                public void onPurchaseFinished(PaymentResult purchaseResult, Goods goods) {
                    VipSubscribeActivity.this.onPurchaseSuccess();
                }

                @Override
                public void onPurchaseCancelled(PaymentResult purchaseResult, Goods goods) {
                    VipSubscribeActivity.this.onPaymentComplete();
                }

                @Override
                public void onPurchaseError(PaymentResult purchaseResult, Goods goods, int code, Exception e) {
                    PurchaseToasts.showResultToast(code);
                }
            });
        }

    }

    /**
     * Any banner tap, whatever its item or position, starts the lifelong one-time purchase.
     */
    @Override
    public void onItemClick(View view, CategoryItem info, int position) {
        if(this.goodsList != null && !this.goodsList.isEmpty()) {
            this.purchaseOneTime(this.goodsList.get(2));
        }

        StatsReporter.report(29017);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to PurchaseManager first, then to the base class.
        PurchaseManager.getInstance().handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Also reached by the coin exchange, without any store purchase.
     */
    private void onPurchaseSuccess() {
        SharedPrefs.putBoolean(AppContextHolder.getContext(), "key_vip_state", true);
        this.showPremiumToast();
        HomeActivity.postUpdateHome(2);
        com.qihoo.adv.manager.AdManager.getInstance().refreshAdState();
        // A renewal just closes the screen; otherwise home is launched, and with fromSource 1 the
        // overridden finish launches it again.
        if(!this.renewFlag) {
            IntentLauncher.startHome(this);
        }

        this.finish();
    }

    /**
     * Unlike onPurchaseSuccess it neither finishes the activity nor refreshes ads.
     */
    private void onPaymentComplete() {
        SharedPrefs.putBoolean(AppContextHolder.getContext(), "key_vip_state", true);
        HomeActivity.postUpdateHome(2);
        PurchaseToasts.showAlreadyOwnedToast();
    }

    @Override
    public void finish() {
        // Applies to every exit through finish, including the close button and successful
        // purchases.
        super.finish();
        if(this.fromSource == 1) {
            IntentLauncher.startHome(this);
        }

    }


}
