package com.qihoo.mm.camera.optimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meldabex.adv.help.AdsTestSupport;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BoostFunctionActivityTest {
    @Before
    public void setUp() {
        AdsTestSupport.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void scanEndsInTheOptimalResultAndOkCloses() {
        BoostFunctionActivity activity = Robolectric.buildActivity(BoostFunctionActivity.class).setup().get();
        View complete = activity.findViewById(R.id.ll_complete);
        assertEquals(View.GONE, complete.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, complete.getVisibility());
        assertEquals(activity.getString(R.string.optimization_boosting_optimal),
                ((TextView) activity.findViewById(R.id.result_description_text)).getText().toString());
        activity.findViewById(R.id.guide_ok_button).performClick();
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
