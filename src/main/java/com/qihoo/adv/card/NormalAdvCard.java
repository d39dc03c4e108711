/*
 * Shows a group's ad as a light card in a container the caller supplies. attachTo stores the
 * container, sets viewReady and tries to show. Once the base request has loaded an ad, bindAd
 * builds the card and replaces the container's children. Ads that AdvUtils reports as sid
 * thirty-three get a transparent background. Detaching the container from its window runs release,
 * which empties the container and clears the flags.
 */
package com.qihoo.adv.card;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prirara.module.ads.keep.AdvCardConfig;
import com.prirara.module.ads.keep.AdvCardType;
import com.prirara.module.ads.keep.IContract;
import com.prirara.module.ads.keep.MagicAds;
import com.prirara.module.sdk.AdListener;
import com.meldabex.adv.help.entity.AdvData;
import com.qihoo.adv.AdvUtils;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ScreenUtil;

public class NormalAdvCard extends BaseAdvCard {

    private FrameLayout.LayoutParams layoutParams;

    /**
     * Held in a field so attachTo can remove this instance from an old container.
     */
    private View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            release();
        }
    };

    public NormalAdvCard(int groupId) {
        super(groupId);
    }

    /**
     * The container is stored as given. The listener is moved from any previous container to this
     * one, so it is registered only once.
     */
    public View attachTo(ViewGroup parent) {
        if (this.container != null) {
            this.container.removeOnAttachStateChangeListener(attachListener);
        }
        this.container = parent;
        this.container.addOnAttachStateChangeListener(attachListener);
        viewReady.set(true);
        // Shows at once if an ad has already loaded.
        tryShow();
        return container;
    }

    @Override
    protected boolean bindAd(AdvData data) {
        boolean res = false;
        AdvCardConfig config = createCardConfig();
        boolean isIns = AdvUtils.isSidThirtyThree(data);
        if (isIns) {
            // A transparent begin color replaces the default light background for these ads.
            config.beginColor = 0x0;
        }

        View v = buildCard(data, config);
        if (v != null) {
            // Built once, at the first bind that yields a view, and reused for later binds.
            // Whether the 10 dp side margins are added depends on that bind's ad.
            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                if (!isIns) {
                    layoutParams.leftMargin = ScreenUtil.dpToPx(AppContextHolder.getContext(), 10);
                    layoutParams.rightMargin = ScreenUtil.dpToPx(AppContextHolder.getContext(), 10);
                }
            }
            // Every existing child is removed, so the container ends up holding only this card.
            container.removeAllViews();
            container.addView(v, layoutParams);
            res = true;
        }
        return res;
    }

    @Override
    protected AdvCardConfig createCardConfig() {
        AdvCardConfig config = new AdvCardConfig();
        config.isComplain = false;
        config.titleColor = 0xFF1E1E1E;
        config.textColor = 0xFF9B9B9B;
        config.btnColor[0] = 0xFF14D6BD;
        config.btnTextColor = 0xFFFFFFFF;
        config.beginColor = 0xFAFAFAFA;
        config.btnCorner = 0;
        return config;
    }

    @Override
    protected AdvCardType getCardType() {
        return AdvCardType.TYPE_ADV_NORMAL;
    }

    private View buildCard(AdvData ad, AdvCardConfig config) {
        IContract.IAdvView<AdvData, AdvCardConfig> it = MagicAds.getAdCardView(AppContextHolder.getContext(), ad, getCardType(), config);
        if (it == null) {
            return null;
        } else {
            it.addAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    startRequest(false);
                }
            });
            return it.getItemView();
        }
    }

    @Override
    public void addAdView(View v) {

    }

    /**
     * Public, and also run on detach. It needs a container from attachTo. Clearing requesting lets
     * the next startRequest(false) start at once.
     */
    public void release() {
        container.removeAllViews();
        loaded.set(false);
        requesting.set(false);
        viewReady.set(false);
    }
}
