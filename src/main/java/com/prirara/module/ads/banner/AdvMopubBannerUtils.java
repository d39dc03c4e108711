/*
 * Loads MoPub banners and hands the inflated banner layout to a caller's BannerAdvListener. A
 * request inflates one of two layouts, finds the MoPubView in it, sets the unit id and attaches a
 * MopubBannerListener that carries the caller's listener, mode and layout flag. On load,
 * layoutBanner makes the banner visible and, for the preload layout, sizes it by screen density
 * and mode before calling updateView. Failures hide the banner, and clicks are forwarded.
 */
package com.prirara.module.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.Pinkamena;
import com.prirara.module.ads.R;
import com.prirara.module.ads.utils.DisplayUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

/**
 * Process-wide singleton holding only the latest banner; each request replaces bannerView and
 * mopubView, so a load callback from an older request lays out the newer view.
 */
public class AdvMopubBannerUtils {
    private View bannerView;
    private MoPubView mopubView;
    /**
     * volatile lets the unlocked first null check in getInstance see a fully built instance, while
     * the lock ensures only one thread creates it.
     */
    private static volatile AdvMopubBannerUtils instance = null;
    private static Object lock = new Object();

    public static AdvMopubBannerUtils getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AdvMopubBannerUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Defaults needPreLoad to true, which selects the preload layout and the density-based sizing
     * in layoutBanner.
     */
    public void requestMopubBannerAd(Context context, String adUnitId, BannerAdvListener listener, int mode) {
        requestMopubBannerAd(context, adUnitId, listener, mode, true);
    }

    public void requestMopubBannerAd(Context context, String adUnitId, BannerAdvListener listener, int mode, boolean needPreLoad) {
        // A null context or empty unit id returns without any callback, so the caller's listener
        // hears nothing.
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }

        // Any exception while inflating or wiring the view is swallowed, and again no callback
        // fires.
        try {
            if (needPreLoad) {
                bannerView = View.inflate(context, R.layout.ads_mopub_banner_layout, null);
            } else {
                bannerView = View.inflate(context, R.layout.ads_normal_mopub_banner_layout, null);
            }

            mopubView = (MoPubView)bannerView.findViewById(R.id.adview);
            mopubView.setAdUnitId(adUnitId);
            Pinkamena.DianePie();
            // needPreLoad is passed on as normalLayout, which chooses the branch in layoutBanner.
            MopubBannerListener bannerListener = new MopubBannerListener(context, listener, mode, needPreLoad);
            mopubView.setBannerAdListener(bannerListener);

        } catch (Exception e) {
        }

    }

    /**
     * One instance per request, so each callback goes to the listener, mode and layout flag of the
     * request that created it.
     */
    private class MopubBannerListener implements MoPubView.BannerAdListener {
        private Context context;
        private BannerAdvListener listener;
        private int layoutMode;
        private boolean normalLayout;

        public MopubBannerListener(Context context, BannerAdvListener listener, int mode, boolean normalLayout) {
            this.context = context;
            this.listener = listener;
            this.layoutMode = mode;
            this.normalLayout = normalLayout;
        }

        @Override
        public void onBannerLoaded(MoPubView moPubView) {
            if (moPubView == null) {
                return;
            }

            // Layout runs before onBannerLoaded, so the caller receives updateView first.
            layoutBanner(context, listener, layoutMode, normalLayout);

            if (listener != null) {
                listener.onBannerLoaded(moPubView);
            }

        }

        @Override
        public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
            // Only the current banner is hidden; a failure from an already replaced view leaves
            // the newer banner visible, though that request's listener is still told.
            if (bannerView != null && moPubView == mopubView) {
                bannerView.setVisibility(View.GONE);
            }

            if (listener != null) {
                listener.onBannerFailed(moPubErrorCode.toString());
            }

        }

        @Override
        public void onBannerClicked(MoPubView moPubView) {
            if (listener != null) {
                listener.onBannerClicked();
            }
        }

        @Override
        public void onBannerExpanded(MoPubView moPubView) {

        }

        @Override
        public void onBannerCollapsed(MoPubView moPubView) {

        }
    }

    /**
     * Hides the right icon and the recommend block and clears the root background; an id not found
     * in the inflated layout is skipped.
     */
    private void hideExtras(){
        if (bannerView == null) {
            return;
        }

        View extraRightIcon = bannerView.findViewById(R.id.ad_right_icon);
        View recommendBug = bannerView.findViewById(R.id.recommend_layout);
        View bannerLayout = bannerView.findViewById(R.id.banner_root);

        if (extraRightIcon != null) {
            extraRightIcon.setVisibility(View.GONE);
        }

        if (recommendBug != null) {
            recommendBug.setVisibility(View.GONE);
        }

        if (bannerLayout != null) {
            bannerLayout.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    /**
     * Reverses hideExtras and gives the root a translucent white background.
     */
    private void showExtras() {

        if (bannerView == null) {
            return;
        }

        View extraRightIcon = bannerView.findViewById(R.id.ad_right_icon);
        View recommendBug = bannerView.findViewById(R.id.recommend_layout);
        View bannerLayout = bannerView.findViewById(R.id.banner_root);

        if (extraRightIcon != null) {
            extraRightIcon.setVisibility(View.VISIBLE);
        }

        if (recommendBug != null) {
            recommendBug.setVisibility(View.VISIBLE);
        }

        if (bannerLayout != null) {
            bannerLayout.setBackgroundColor(Color.parseColor("#24ffffff"));
        }

    }

    private void layoutBanner(Context context, BannerAdvListener listener, int mode, boolean normalLayout) {
        if (context == null) {
            return;
        }

        // Makes a banner hidden by an earlier failure visible again once a load succeeds.
        if (bannerView != null && bannerView.getVisibility() != View.VISIBLE) {
            bannerView.setVisibility(View.VISIBLE);
        }

        // Without the preload layout, the view is passed on untouched with null params.
        if (!normalLayout) {
            if (listener != null) {
                listener.updateView(bannerView, null);
            }
        } else {
            // Detaches the banner before handing it over; removeAllViews also removes any siblings
            // in that parent.
            if (bannerView.getParent() != null) {
                ((ViewGroup)bannerView.getParent()).removeAllViews();
            }

            boolean isHighDensity = isHighDensity(context);
            FrameLayout.LayoutParams params = null;
            // Example at 480 dpi: mode 2 shows extras and fills the parent through MATCH_PARENT
            // params; mode 1 hides extras at natural size with null params; any other mode hides
            // extras and scales the view to 70%.
            if (isHighDensity) {
                if (mode == 1) {
                    hideExtras();
                } else if (mode == 2) {
                    showExtras();
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                } else {
                    hideExtras();
                    bannerView.setScaleX(0.7f);
                    bannerView.setScaleY(0.7f);
                }
            } else {
                // At or below DENSITY_HIGH, for example 240 dpi, the mode is ignored: extras are
                // hidden and the view is scaled to 0.7.
                hideExtras();
                bannerView.setScaleX(0.7f);
                bannerView.setScaleY(0.7f);
            }

            if (listener != null) {
                listener.updateView(bannerView, params);
            }
        }

    }

    private boolean isHighDensity(Context context) {
        // The comparison is strict, so exactly 240 dpi counts as not high.
        return DisplayUtils.getDefaultDisplayMetrics(context).densityDpi > DisplayMetrics.DENSITY_HIGH;
    }

    /**
     * Destroys only the latest MoPubView; bannerView still references the inflated layout.
     */
    public void destroyView() {
        if (mopubView != null) {
            mopubView.destroy();
        }
    }

    /**
     * Callback contract; updateView gets non-null params only for mode 2 on a high-density screen.
     */
    public interface BannerAdvListener {
        void onBannerLoaded(MoPubView moPubView);

        void onBannerFailed(String msg);

        void onBannerClicked();

        void updateView(View view, FrameLayout.LayoutParams params);
    }

}
