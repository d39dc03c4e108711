package com.prirara.module.ads.banner;

import android.view.View;

import com.meldabex.adv.help.entity.AdvData;

/**
 * What a screen hears about the rotating banner it asked AdvBannerUtils for.
 */
public interface AdvBannerListener {
    void bannerSuccess(View view);

    void bannerFailed();

    /** The banner view is ready; the screen places it. */
    void updateView(AdvData advData, View view);

    void bannerClick();

    /** The banner view was placed in the container the screen gave. */
    void bannerOriginalView(AdvData advData, View view);
}
