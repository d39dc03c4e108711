package com.prirara.module.ads.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.meldabex.adv.help.AdsTestSupport;
import com.meldabex.adv.help.entity.AdvData;
import com.prirara.module.ads.R;
import com.prirara.module.ads.keep.AdvCardConfig;
import com.prirara.module.ads.keep.AdvCardType;
import com.prirara.module.ads.keep.MagicAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdSystemReceiverTest {
    @Test
    public void adClickedOnTheLockScreenOpensOnceTheUserUnlocks() {
        Application app = RuntimeEnvironment.getApplication();
        AdsTestSupport.start(app);
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setKeyguardLocked(true);
        AdvData ad = new AdvData();
        ad.sid = 2;
        ad.mid = 1054;
        ad.adid = "boost-1";
        ad.openUrl = "https://play.google.com/store/apps/details?id=com.example.photobooth";
        MagicAds.getAdCardView(app, ad, AdvCardType.TYPE_ADV_NORMAL, new AdvCardConfig())
                .getItemView().findViewById(R.id.ads_card_layout).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(keyguard).setKeyguardLocked(false);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ad.openUrl, shadowOf(app).getNextStartedActivity().getDataString());
    }
}
