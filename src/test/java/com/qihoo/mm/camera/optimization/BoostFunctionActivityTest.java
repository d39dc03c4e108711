package com.qihoo.mm.camera.optimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meldabex.adv.help.AdsTestSupport;
import com.meldabex.adv.help.AdvDataHelper;
import com.meldabex.adv.help.eventbus.AdvEvent;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class BoostFunctionActivityTest {
    private final CountDownLatch ready = new CountDownLatch(1);

    public void onEvent(AdvEvent event) {
        if (event.getMid() == 1054) {
            ready.countDown();
        }
    }

    @Before
    public void setUp() {
        AdsTestSupport.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void scanEndsInTheOptimalResultWithTheAdAndBackCloses() throws Exception {
        // The result card's ad (mid 1054) is served before the scan ends.
        EventBus.getDefault().register(this);
        AdvDataHelper.getInstance().beginRequestAdvGroup(1054);
        assertTrue(ready.await(10, TimeUnit.SECONDS));
        EventBus.getDefault().unregister(this);

        BoostFunctionActivity activity = Robolectric.buildActivity(BoostFunctionActivity.class).setup().get();
        View complete = activity.findViewById(R.id.ll_complete);
        assertEquals(View.GONE, complete.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, complete.getVisibility());
        // The finished mark stays on screen once the scan area is gone.
        assertTrue(activity.findViewById(R.id.iv_finished).isShown());
        assertEquals(activity.getString(R.string.optimization_boosting_optimal),
                ((TextView) activity.findViewById(R.id.result_description_text)).getText().toString());
        // The ad card (no picture served) stands where the OK button would.
        assertEquals("Photo Booth Pro", ((TextView) activity.findViewById(R.id.ads_title)).getText().toString());
        assertFalse(activity.findViewById(R.id.ads_image_layout).isShown());
        assertFalse(activity.findViewById(R.id.guide_ok_button).isShown());
        TapOnScreen.tap(activity.findViewById(R.id.challenge_list_back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void boostOverlayMarksTheOptimizationFinished() {
        OptimizationBean bean = new OptimizationBean();
        bean.type = OptimizationType.BOOST;
        bean.result = "17%";
        IntentLauncher.showOptimization(RuntimeEnvironment.getApplication(), bean);
        assertEquals(false, SharedPrefs.getBoolean(RuntimeEnvironment.getApplication(), "key_optimization_has_finish", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(true, SharedPrefs.getBoolean(RuntimeEnvironment.getApplication(), "key_optimization_has_finish", false));
    }
}
