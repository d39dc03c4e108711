/*
 * Shows a group's ad among other children of a shared container, tagging its view with the group
 * id. When ready and loaded, tryShow reuses the existing view if the same ad object is still
 * current; otherwise it replaces the tagged view with a new one. When not ready or not loaded, it
 * hides every child. This class never sets container or viewReady itself, so the inherited fields
 * must be set before anything shows.
 */
package com.qihoo.adv.card;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.meldabex.adv.help.entity.AdvData;
import com.prirara.module.ads.card.AdReporter;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ScreenUtil;

public class TaggedAdvCard extends BaseAdvCard {

    private FrameLayout.LayoutParams layoutParams;
    private AdvData currentAd;
    private View currentView;

    public TaggedAdvCard(int groupId) {
        super(groupId);
    }

    @Override
    protected synchronized void tryShow() {
        if (viewReady.get() && loaded.get()) {
            // This is a reference comparison: only the same AdvData instance counts as unchanged.
            if (currentAd == advData && currentView != null) {
                int idx = container.indexOfChild(currentView);
                View oldView = container.findViewWithTag(groupId);
                if (idx != -1 || oldView != null) {
                    // Shows the ad view and any child sharing its tag, and hides the rest.
                    for (int i = 0; i < container.getChildCount(); i++) {
                        View v = container.getChildAt(i);
                        if ((i == idx) || (oldView.getTag().equals(v.getTag()))) {
                            v.setVisibility(View.VISIBLE);
                        } else {
                            v.setVisibility(View.GONE);
                        }
                    }
                    return;
                }
            }
            View oldView = container.findViewWithTag(groupId);
            if (oldView != null) {
                container.removeView(oldView);
            }
            currentView = createAdView();
            if (currentView != null) {
                currentAd = advData;
                // The group id tag lets findViewWithTag find this view on the next call.
                currentView.setTag(groupId);
                addAdView(currentView);
            }
        } else if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View v = container.getChildAt(i);
                v.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void addAdView(View v) {
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = ScreenUtil.dpToPx(AppContextHolder.getContext(), 10);
            layoutParams.bottomMargin = ScreenUtil.dpToPx(AppContextHolder.getContext(), 6);
            layoutParams.gravity = Gravity.CENTER;
        }

        if (container != null) {
            // A show is reported for each newly added view, not when an existing view is reused.
            AdReporter.reportShow(AppContextHolder.getContext(), advData);
            container.addView(v, layoutParams);
        }
    }

}
