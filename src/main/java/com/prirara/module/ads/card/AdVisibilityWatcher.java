/*
 * Reports an ad's display the first time its view is seen on screen. bindAd registers the watcher
 * for layout and scroll callbacks on the view's tree, unless the ad is already marked as shown.
 * Each callback checks visibility. On the first visible check, the listener is told,
 * AdReporter.reportShow is called and the watcher removes itself. unbind can also be called
 * directly when a card is destroyed.
 */
package com.prirara.module.ads.card;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.prirara.module.ads.AdsLogTags;
import com.prirara.module.sdk.AdListener;
import com.meldabex.adv.help.entity.AdvData;

public final class AdVisibilityWatcher implements ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener
        , AdsLogTags {
    private AdvData adData;
    private View view;
    private Rect visibleRect;
    private AdListener adListener;

    public AdVisibilityWatcher(View view) {
        this.visibleRect = new Rect();
        this.view = view;
    }

    public void bindAd(AdvData advData) {
        this.adData = advData;
        // Null ads and ads already reported skip registration, so no callbacks arrive for them.
        if (advData != null && !advData.isReportShow) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
            view.getViewTreeObserver().addOnScrollChangedListener(this);
        }
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void onGlobalLayout() {
        // The visibility check itself fires the report, and unbinding right after it keeps this to
        // one report per registration.
        if (isViewVisible()) {
            unbind();
        }
    }

    @Override
    public void onScrollChanged() {
        if (isViewVisible()) {
            unbind();
        }
    }

    private boolean isViewVisible() {
        /*检查这个view是否可见
         * 参考:
         *     android.view.ViewGroup.dispatchVisibilityAggregated(boolean)
         *     android.view.View.isVisible()
         */
        long dur = System.currentTimeMillis();
        // All three checks must pass: the window is visible, the view itself is visible, and every
        // ancestor is visible (isShown).
        if (view.getWindowVisibility() == View.VISIBLE
                && view.getVisibility() == View.VISIBLE
                && view.isShown()) {
            visibleRect.set(0, 0, view.getWidth(), view.getHeight());
            Rect rect = new Rect();

            /*在可见的时候认为广告显示*/
            if (view.getLocalVisibleRect(rect)) {
                if (adListener != null) {
                    adListener.onAdDisplayed();
                }
                AdReporter.reportShow(view.getContext().getApplicationContext(), adData);
                return true;
            }
        }
        return false;
    }

    public void unbind() {
        // Throwables are swallowed, for example when the tree observer is no longer alive.
        try {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            view.getViewTreeObserver().removeOnScrollChangedListener(this);
        } catch (Throwable ignored) {
        }
    }
}
