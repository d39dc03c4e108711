package com.prirara.module.ads.keep;

import android.view.View;

import com.prirara.module.sdk.AdListener;

/**
 * What the app sees of an ad card.
 */
public interface IContract {
    interface IAdvView<D, C> {
        View getItemView();

        void setItemData(D data, C config);

        boolean isActiveAd();

        void addAdListener(AdListener adListener);

        void destroyAd();

        void showAd();

        void startFlashAnimator();

        void executeClick();

        void addReportListener(Complain.ComplainListener listener);

        void addClickListener(View.OnClickListener listener);

        void setItemBackground(int beginColor, int endColor, float radius);
    }
}
