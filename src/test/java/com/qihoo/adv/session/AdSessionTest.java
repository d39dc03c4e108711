package com.qihoo.adv.session;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meldabex.adv.help.AdsTestSupport;
import com.qihoo.adv.interstitial.InterstitialAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdSessionTest {
    @Test
    public void leavingTheResultPageDropsOnlyResultInterstitials() {
        AdsTestSupport.start(RuntimeEnvironment.getApplication());
        InterstitialAds.preloadAd(423);
        InterstitialAds.preloadAd(520);
        // Nothing loaded can be shown with the network stand-ins.
        assertFalse(AdSession.getInstance().start());
        AdSession.getInstance().end();
        assertFalse(InterstitialAds.discardAd(423));
        assertTrue(InterstitialAds.discardAd(520));
    }
}
