package com.qihoo.mm.camera.applock.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.ListView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.applock.helper.AppLockNavigator;
import com.qihoo.security.library.applock.settings.AppLockSettings;
import com.qihoo.security.library.applock.util.AppLockUtil;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ApplockSettingActivityTest {
    /** The dialog buttons take their clicks from touches, after their ripple. */
    private static void tap(android.view.View button) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        float x = button.getWidth() / 2f, y = button.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void relockDelayAndModeAreChosenFromTheirLists() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        AppLockSettings.savePasscode(app, "1234", AppLockSettings.TYPE_PIN);
        AppLockNavigator.startSettingActivity(app);
        ApplockSettingActivity activity = Robolectric.buildActivity(ApplockSettingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        activity.findViewById(R.id.app_lock_delay_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.list_view)).setItemChecked(2, true);
        tap(dialog.findViewById(R.id.btn_horizontal_right));
        assertEquals(60000L, AppLockUtil.getRelockDelay(app));

        activity.findViewById(R.id.app_lock_work_mode).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.list_view)).setItemChecked(1, true);
        tap(dialog.findViewById(R.id.btn_horizontal_right));
        assertEquals(AppLockUtil.RELOCK_ON_SCREEN_OFF, AppLockUtil.getWorkMode(app));
    }

    @Test
    public void aQuestionSetFromTheSettingsShowsAsSet() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        AppLockSettings.savePasscode(app, "1234", AppLockSettings.TYPE_PIN);
        ApplockSettingActivity activity = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
        activity.findViewById(R.id.privacy_question).performClick();
        ApplockQuestionActivity question = Robolectric.buildActivity(ApplockQuestionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        tap(question.findViewById(R.id.custom_button_text));
        assertEquals(app.getString(R.string.applock_question_desc_set),
                ((android.widget.TextView) activity.findViewById(R.id.privacy_question).findViewById(R.id.preference_child_summary)).getText().toString());
    }
}
