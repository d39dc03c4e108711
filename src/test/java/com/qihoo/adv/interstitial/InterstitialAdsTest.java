package com.qihoo.adv.interstitial;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.meldabex.adv.help.AdsTestSupport;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(context);
        AdsTestSupport.start(context);
    }

    private void installedMinutesAgo(int minutes) {
        SharedPrefs.putLong(context, "key_new_user_install_time", System.currentTimeMillis() - minutes * 60 * 1000L);
    }

    @Test
    public void newUserGetsNoInterstitial() {
        installedMinutesAgo(1);
        assertFalse(InterstitialAds.showAdForAction(context, 520, "ACTION_PHOTOS_SELECT_PHOTO"));
        assertFalse(InterstitialAds.showAdForAction(context, 520, "ACTION_PHOTOS_SELECT_PHOTO"));
    }

    @Test
    public void firstUseOfAnActionIsSkippedThenTheAdLoads() {
        installedMinutesAgo(10);
        assertFalse(InterstitialAds.showAdForAction(context, 520, "ACTION_PHOTOS_SELECT_PHOTO"));
        assertTrue(InterstitialAds.showAdForAction(context, 520, "ACTION_PHOTOS_SELECT_PHOTO"));
    }

    @Test
    public void noMoreThanTwoShowsADay() {
        installedMinutesAgo(10);
        InterstitialAds.showAdForAction(context, 423, "ACTION_COLLAGE_RESULT");
        InterstitialAds.markAdShown(context, 423);
        assertTrue(InterstitialAds.showAdForAction(context, 423, "ACTION_COLLAGE_RESULT"));
        InterstitialAds.markAdShown(context, 423);
        assertFalse(InterstitialAds.showAdForAction(context, 423, "ACTION_COLLAGE_RESULT"));
    }
}
