// Stand-in for the Taboola SDK: only the members this app calls; no network ad is requested or shown.
package com.taboola.android;

import android.content.Context;
import android.widget.FrameLayout;

import com.taboola.android.listeners.MediationEventListener;

public class TaboolaWidget extends FrameLayout {
    private MediationEventListener listener;

    public TaboolaWidget(Context context) {
        super(context);
    }

    public TaboolaWidget setPublisher(String publisher) {
        return this;
    }

    public TaboolaWidget setMode(String mode) {
        return this;
    }

    public TaboolaWidget setPageUrl(String pageUrl) {
        return this;
    }

    public TaboolaWidget setPageType(String pageType) {
        return this;
    }

    public TaboolaWidget setTargetType(String targetType) {
        return this;
    }

    public TaboolaWidget setPlacement(String placement) {
        return this;
    }

    public void setMediationEventListener(MediationEventListener listener) {
        this.listener = listener;
    }

    /** No network here: the fetch ends at once with no content. */
    public void fetchContent() {
        if (listener != null) {
            listener.onAdFailedToLoad("no fill");
        }
    }
}
