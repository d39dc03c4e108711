package com.qihoo.adv.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meldabex.adv.help.AdsTestSupport;
import com.prirara.module.ads.R;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NormalAdvCardTest {
    @Test
    public void requestedCardAppearsInItsContainer() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        AdsTestSupport.start(RuntimeEnvironment.getApplication());
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        final List<Boolean> results = new ArrayList<>();
        NormalAdvCard card = new NormalAdvCard(1054);
        card.setListener(new BaseAdvCard.AdvCallback() {
            public void onStart() {
            }

            public void onResult(boolean hasAdv) {
                results.add(hasAdv);
            }
        });
        card.attachTo(container);
        assertTrue(card.startRequest(true));
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[true]", results.toString());
        assertEquals("Photo Booth Pro", ((TextView) container.findViewById(R.id.ads_title)).getText().toString());
    }

    @Test
    public void forcedRequestWhileOneIsPendingEndsInOneResult() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        AdsTestSupport.start(RuntimeEnvironment.getApplication());
        final List<Boolean> results = new ArrayList<>();
        // A placement the server has no ads for, so that no other request answers for it.
        NormalAdvCard card = new NormalAdvCard(4242);
        card.setListener(new BaseAdvCard.AdvCallback() {
            public void onStart() {
            }

            public void onResult(boolean hasAdv) {
                results.add(hasAdv);
            }
        });
        card.attachTo(new FrameLayout(RuntimeEnvironment.getApplication()));
        assertTrue(card.startRequest(true));
        assertTrue(card.startRequest(true));
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[false]", results.toString());
    }
}
