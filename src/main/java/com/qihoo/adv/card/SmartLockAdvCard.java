/*
 * Shows the group-0 ad in any number of parents at once. Each attachTo adds a new full-size frame
 * to its parent and tracks it in containers, which an attach listener keeps in step with the
 * frame's window state. bindAd builds a separate card for each tracked frame, because one view can
 * have only one parent. The constructor is protected, so instances come from this package or from
 * subclasses.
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
import com.qihoo.adv.AdvUtils;
import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Card for group 0 that can attach to several parents. Each attach adds its own wrapper, and every
 * bind fills each wrapper that is not detached from its window.
 */
public class SmartLockAdvCard extends BaseAdvCard {
    /**
     * Frames that get a card on each bind. attachTo adds them, window detach drops them, and
     * reattach adds them back.
     */
    private List<ViewGroup> containers = new ArrayList<>();
    private View.OnAttachStateChangeListener attachListener;
    private FrameLayout.LayoutParams layoutParams;

    protected SmartLockAdvCard() {
        super(0);
    }

    public View attachTo(ViewGroup parent) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setBackgroundResource(R.drawable.black_big_logo_bg);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // a null listener would crash when the view is attached
        if (attachListener != null) {
            frame.addOnAttachStateChangeListener(attachListener);
        }
        frame.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // attachTo has already added the frame, so this check keeps it from being listed
                // twice when it reaches a window.
                if (!containers.contains(v)) {
                    containers.add((ViewGroup) v);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // A detached frame keeps its last card but gets no new ones.
                containers.remove(v);
            }
        });
        parent.addView(frame);
        // Never cleared in this class, so once any frame has attached, every later load draws.
        viewReady.set(true);
        // Added before the frame is in a window, so a bind that runs first still fills it.
        containers.add(frame);
        // If an ad is loaded, this rebinds every tracked frame, rebuilding the cards in earlier
        // frames too.
        tryShow();
        return frame;
    }

    @Override
    protected boolean bindAd(AdvData ad) {
        AdvCardConfig config = createCardConfig();
        // Ads that AdvUtils reports as sid three get a white-to-translucent gradient with gray
        // text. Other ads keep the default background with a white title.
        if (AdvUtils.isSidThree(ad)) {
            config.beginColor = 0xFFffffff;
            config.endColor = 0x3D000000;

            config.btnColor[0] = 0xFF14D6BD;
            config.btnTextColor = 0xFFFFFFFF;
            config.textColor = 0xFF989898;
            config.titleColor = 0xFF989898;
            config.btnCorner = 0;
        } else {
            config.textColor = 0xFF989898;
            config.titleColor = 0xFFffffff;
            config.btnColor[0] = 0xFF14D6BD;
            config.btnCorner = 0;
        }

        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
        }

        if (containers != null && containers.size() > 0) {
            for (int i = containers.size() - 1; i >= 0; i--) {
                ViewGroup frame = containers.get(i);
                // A fresh card is built for each frame; a null build leaves that frame's old
                // content in place.
                View v = buildCard(ad, config);
                if (v != null) {
                    frame.removeAllViews();
                    frame.addView(v, layoutParams);
                }
            }
        }
        return true;
    }

    @Override
    protected AdvCardConfig createCardConfig() {
        AdvCardConfig config = new AdvCardConfig();
        config.isComplain = false;
        config.cardStyle = 3;
        return config;
    }

    @Override
    protected AdvCardType getCardType() {
        return AdvCardType.TYPE_ADV_SMARTLOCK;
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
}
