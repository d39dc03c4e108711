package com.prirara.module.ads.keep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.meldabex.adv.help.AdsTestSupport;

import com.meldabex.adv.help.entity.AdvData;
import com.prirara.module.ads.R;
import com.prirara.module.ads.popup.ReportDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MagicAdsTest {
    private static AdvData directAd() {
        AdvData ad = new AdvData();
        ad.sid = 2;
        ad.mid = 1054;
        ad.adid = "boost-1";
        ad.title = "Photo Booth Pro";
        ad.des = "Fun frames for every photo";
        ad.btnName = "Install";
        return ad;
    }

    @Test
    public void directAdIsShownInANormalCard() {
        IContract.IAdvView<AdvData, AdvCardConfig> card = MagicAds.getAdCardView(RuntimeEnvironment.getApplication(),
                directAd(), AdvCardType.TYPE_ADV_NORMAL, new AdvCardConfig());
        assertEquals("Photo Booth Pro", ((TextView) card.getItemView().findViewById(R.id.ads_title)).getText().toString());
        assertEquals("Install", ((TextView) card.getItemView().findViewById(R.id.ads_btn)).getText().toString());
        // A server ad has no network object to show full screen.
        assertFalse(card.isActiveAd());
    }

    @Test
    public void clickOnTheCardOpensTheAdsStorePage() {
        AdsTestSupport.start(RuntimeEnvironment.getApplication());
        AdvData ad = directAd();
        ad.openUrl = "https://play.google.com/store/apps/details?id=com.example.photobooth";
        IContract.IAdvView<AdvData, AdvCardConfig> card = MagicAds.getAdCardView(RuntimeEnvironment.getApplication(),
                ad, AdvCardType.TYPE_ADV_NORMAL, new AdvCardConfig());
        card.getItemView().findViewById(R.id.ads_card_layout).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(ad.openUrl, opened.getDataString());
    }

    @Test
    public void adOfAnUnknownSourceGetsNoCard() {
        AdvData ad = directAd();
        ad.sid = 99;
        assertNull(MagicAds.getAdCardView(RuntimeEnvironment.getApplication(), ad, AdvCardType.TYPE_ADV_NORMAL, null));
    }

    @Test
    public void complaintIconOfACardLeadsToTheReportDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IContract.IAdvView<AdvData, AdvCardConfig> card = MagicAds.getAdCardView(activity, directAd(),
                AdvCardType.TYPE_ADV_NORMAL, new AdvCardConfig());
        activity.setContentView(card.getItemView());
        card.getItemView().findViewById(R.id.ads_complain).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ads_complaint_pop).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof ReportDialog);
    }
}
