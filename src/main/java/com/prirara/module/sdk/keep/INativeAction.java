package com.prirara.module.sdk.keep;

import android.view.View;

import java.util.List;

/**
 * Groups the display and view-registration callbacks. Only INativeAdDisplay takes a pid.
 */
public interface INativeAction {

    interface INativeAdDisplay {

        void destroyAd(int pid);

        void showAd(int pid);
    }

    interface INativeDataDisplay {

        void destroyAd();

        void showAd();
    }

    interface INativeSharedRegister {

        void registerView(View view, List<View> clickViews);

        void unregisterView(View view);
    }
}
