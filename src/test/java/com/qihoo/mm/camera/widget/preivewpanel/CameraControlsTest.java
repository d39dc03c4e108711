package com.qihoo.mm.camera.widget.preivewpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.TapOnScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The camera page's self timer, its capture button and its filter swipe hint.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraControlsTest {
    private final List<String> events = new ArrayList<>();

    /** On screen, as in the camera page, so its ticks run. */
    private TimingView timer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimingView timer = new TimingView(activity);
        activity.setContentView(timer);
        timer.setOnTimeOutListener(new TimingView.OnTimeOutListener() {
            @Override
            public void onTimerStart() {
                events.add("start");
            }

            @Override
            public void onTimeOut() {
                events.add("timeout");
            }
        });
        return timer;
    }

    @Test
    public void timerCountsDownThenTimesOutOnce() {
        TimingView timer = timer();
        timer.start(3, TimeUnit.SECONDS);
        assertTrue(timer.isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, events.size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, events.size());
        assertEquals("timeout", events.get(1));
        assertFalse(timer.isRunning());
    }

    @Test
    public void resetCancelsWithoutTimeoutAndZeroTimesOutAtOnce() {
        TimingView timer = timer();
        timer.start(3, TimeUnit.SECONDS);
        timer.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, events.size());

        timer.start(0, TimeUnit.SECONDS);
        assertEquals("timeout", events.get(1));
        assertEquals(2, events.size());
    }

    @Test
    public void volumeKeyPressesTheCaptureButtonUnlessIntercepted() {
        MediaToggle2 toggle = new MediaToggle2(RuntimeEnvironment.getApplication());
        toggle.setHandleVolumeKey(true);
        toggle.setOnToggleListener(new MediaToggle2.ToggleListener() {
            @Override
            public void onPress() {
                events.add("press");
            }

            @Override
            public void onRecordStart() {
            }

            @Override
            public void onRecordCancel() {
            }

            @Override
            public void onRecordFinished(float duration) {
            }

            @Override
            public void onRecordStop() {
            }

            @Override
            public void onStopped() {
            }
        });
        final boolean[] blocked = {true};
        toggle.setOnToggleInterceptor(new MediaToggle2.ToggleInterceptor() {
            @Override
            public boolean intercept() {
                return blocked[0];
            }
        });
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);

        assertFalse(toggle.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down));
        blocked[0] = false;
        assertTrue(toggle.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down));
        assertEquals("press", events.get(0));
    }

    /** In video mode a second quick tap is dropped as a double tap: no recording starts once the finger is up. */
    @Test
    public void aQuickSecondTapInVideoModeStartsNoRecording() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediaToggle2 toggle = new MediaToggle2(activity);
        activity.setContentView(toggle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        toggle.setRecordEnabled(true);
        toggle.setOnToggleListener(new MediaToggle2.ToggleListener() {
            @Override
            public void onPress() {
            }

            @Override
            public void onRecordStart() {
                events.add("record");
            }

            @Override
            public void onRecordCancel() {
            }

            @Override
            public void onRecordFinished(float duration) {
            }

            @Override
            public void onRecordStop() {
            }

            @Override
            public void onStopped() {
            }
        });
        TapOnScreen.tap(toggle);
        TapOnScreen.tap(toggle);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(events.isEmpty());
    }

    /** A timer restored at 5 s steps on to 10 s, the next option of the button's cycle. */
    @Test
    public void aRestoredTimerStepsOnFromTheRestoredOption() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MorePanel2.Panel2Controller controller = new MorePanel2.Panel2Controller() {
            @Override
            public int toggleFlash() {
                return 1;
            }

            @Override
            public void onTimingChanged(int timing) {
                events.add("timing " + timing);
            }

            @Override
            public void onTouchCaptureChanged(boolean on) {
            }

            @Override
            public void onSettingClick() {
            }

            @Override
            public void onCloseClick() {
            }

            @Override
            public int cycleFrame() {
                return 1;
            }
        };
        SparseArray<Parcelable> state = new SparseArray<>();
        MorePanel2 panel = new MorePanel2(activity);
        panel.setId(R.id.preview_more_panel);
        panel.setOnMoreController(controller);
        panel.findViewById(R.id.more_timing).performClick();
        panel.findViewById(R.id.more_timing).performClick();
        panel.saveHierarchyState(state);

        MorePanel2 restored = new MorePanel2(activity);
        restored.setId(R.id.preview_more_panel);
        restored.setOnMoreController(controller);
        restored.restoreHierarchyState(state);
        restored.findViewById(R.id.more_timing).performClick();
        assertEquals("timing 4", events.get(2));
    }

    /** The swipe hint, hidden and shown again, goes on looping: the spread is followed by the gather. */
    @Test
    public void theFilterHintShownAgainKeepsLooping() {
        // Animation frames only as the test's clock moves, as the hint never ends.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FilterSwitchGuide guide = new FilterSwitchGuide(activity);
        activity.setContentView(guide);
        shadowOf(Looper.getMainLooper()).idle();
        guide.setVisibility(View.GONE);
        guide.setVisibility(View.VISIBLE);
        // The spread turns the finger to 20 degrees within a second; the gather then turns it back towards -20.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(guide.findViewById(R.id.am_touch).getRotation() < 0);
    }
}
