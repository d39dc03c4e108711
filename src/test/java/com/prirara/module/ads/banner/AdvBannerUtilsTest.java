package com.prirara.module.ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.meldabex.adv.help.AdsTestSupport;
import com.meldabex.adv.help.entity.AdvData;
import com.meldabex.adv.help.nativead.GpNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdvBannerUtilsTest {
    @Test
    public void loadedGoogleBannerIsPlacedInTheScreensContainer() {
        Context context = RuntimeEnvironment.getApplication();
        AdsTestSupport.start(context);
        AdvData ad = new AdvData();
        ad.sid = 30;
        ad.mid = 1023;
        ad.googleAd = new GpNativeAd();
        ad.googleAd.adView = new AdView(context);
        final List<String> heard = new ArrayList<>();
        FrameLayout container = new FrameLayout(context);
        AdvBannerUtils.getInstance(context).requestBannerView(1023, ad, null, new AdvBannerListener() {
            public void bannerSuccess(View view) { heard.add("success"); }
            public void bannerFailed() { heard.add("failed"); }
            public void updateView(AdvData advData, View view) { heard.add("update"); }
            public void bannerClick() { heard.add("click"); }
            public void bannerOriginalView(AdvData advData, View view) { heard.add("placed"); }
        }, container);
        assertSame(ad.googleAd.adView, container.getChildAt(0));
        // Opening the banner counts as its click.
        ad.googleAd.adView.getAdListener().onAdOpened();
        assertEquals("[placed, success, click]", heard.toString());
    }
}
