/*
 * Shows a group's ad as a bottom-aligned, translucent card in a container the caller supplies.
 * attachTo stores the container, sets viewReady and tries to show. When the base request
 * completes, bindAd builds the card and replaces the container's children. When the container
 * leaves its window, release empties it and clears all three flags, so both a new attachTo and a
 * newly completed request are needed before a card shows again.
 */
package com.qihoo.adv.card;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prirara.module.ads.keep.AdvCardConfig;
import com.prirara.module.ads.keep.AdvCardType;
import com.prirara.module.ads.keep.IContract;
import com.prirara.module.ads.keep.MagicAds;
import com.prirara.module.sdk.AdListener;
import com.meldabex.adv.help.entity.AdvData;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ScreenUtil;

public class CameraAdvCard extends BaseAdvCard {

    private FrameLayout.LayoutParams layoutParams;

    /**
     * Kept in a field so the same instance can be removed when attachTo moves to a new container.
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

    public CameraAdvCard(int groupId) {
        super(groupId);
    }

    /**
     * The listener is moved from any previous container to this one. The container is stored as
     * given and cleared on each bind.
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
        // Uses this class's config directly, so createAdView's base styling is not applied.
        AdvCardConfig config = createCardConfig();
        View v = buildCard(data, config);
        if (v != null) {
            if (layoutParams == null) {
                // Full width with 20 dp side margins; built once and reused for every later bind.
                int padding = ScreenUtil.dpToPx(AppContextHolder.getContext(), 20);
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.BOTTOM;

                layoutParams.leftMargin = padding;
                layoutParams.rightMargin = padding;
            }
            // container is set at this point, because bindAd runs only through tryShow, which
            // needs viewReady, and only attachTo sets viewReady.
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
        config.beginColor = 0x0;
        config.endColor = 0x99FFFFFF;
        config.btnColor[0] = 0xFF14D6BD;
        config.btnColor[1] = 0xFF14D6BD;
        config.btnTextColor = 0xffffffff;
        config.textColor = 0x99ffffff;
        config.titleColor = 0xffffffff;
        config.cardStyle = 2;
        config.btnCorner = 0;
        return config;
    }

    @Override
    protected AdvCardType getCardType() {
        return AdvCardType.TYPE_CAMERA;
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
     * Also public. It dereferences container, so attachTo must have run first. Clearing requesting
     * lets the next startRequest(false) start even if a request was in flight.
     */
    public void release() {
        container.removeAllViews();
        loaded.set(false);
        requesting.set(false);
        viewReady.set(false);
    }
}
