package com.qihoo.mm.camera.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.applock.instance.ApplockInstancePasswordActivity;
import com.qihoo.mm.camera.applock.ui.AppLockPasswordActivity;
import com.qihoo.security.library.applock.manager.AppLockActions;
import com.qihoo.security.library.applock.settings.AppLockSettings;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class PrivacyServiceTest {
    private static final String LOCKED = "com.example.chat";
    private Application app;
    private ServiceController<PrivacyService> controller;
    private View overlay;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        AppLockSettings.savePasscode(app, "1234", AppLockSettings.TYPE_PIN);
        com.qihoo.security.library.applock.manager.AppLockManager.getInstance(app).lockApp(LOCKED);
        controller = Robolectric.buildService(PrivacyService.class).create();
        show(LOCKED);
    }

    private void show(String pkg) {
        controller.get().onStartCommand(new Intent(AppLockActions.getInstance(app).actionShowLock)
                .putExtra(AppLockActions.EXTRA_PACKAGE_NAME, pkg), 0, 1);
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        java.util.List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        overlay = windows.get(windows.size() - 1);
        // Robolectric can't run an animation on a window's root view
        overlay.clearAnimation();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final int[] KEYS = {R.id.numlock_b0, R.id.numlock_b1, R.id.numlock_b2, R.id.numlock_b3, R.id.numlock_b4,
            R.id.numlock_b5, R.id.numlock_b6, R.id.numlock_b7, R.id.numlock_b8, R.id.numlock_b9};

    private void type(String pin) {
        for (char c : pin.toCharArray()) {
            View key = overlay.findViewById(KEYS[c - '0']);
            long t = SystemClock.uptimeMillis();
            key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    @Test
    public void rightPinUnlocksTheAppAndClosesTheOverlay() {
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.number_lock_view).getVisibility());
        type("1111");
        assertEquals(app.getString(R.string.applock_pin_not_match), ((TextView) overlay.findViewById(R.id.tips)).getText().toString());
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        type("1234");
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertFalse(com.qihoo.security.library.applock.manager.AppLockManager.getInstance(app).isLockShowing());
    }

    @Test
    public void patternLockTakesTheRightPatternDrawnOnTheGrid() {
        AppLockSettings.savePasscode(app, "1236", AppLockSettings.TYPE_PATTERN);
        controller.destroy();
        controller = Robolectric.buildService(PrivacyService.class).create();
        // another app: unlocking one app twice within 20 s offers a relock delay instead
        com.qihoo.security.library.applock.manager.AppLockManager.getInstance(app).lockApp("com.example.notes");
        show("com.example.notes");
        View grid = overlay.findViewById(R.id.pattern_lock_view);
        assertEquals(View.VISIBLE, grid.getVisibility());
        float w = (grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight()) / 3f;
        float h = (grid.getHeight() - grid.getPaddingTop() - grid.getPaddingBottom()) / 3f;
        int[] cells = {0, 1, 2, 5};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = grid.getPaddingLeft() + (cells[i] % 3 + 0.5f) * w, y = grid.getPaddingTop() + (cells[i] / 3 + 0.5f) * h;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, x, y, 0));
            if (i == cells.length - 1) {
                grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void anotherAppIsLockedWhileTheRelockOfferIsOpen() {
        String mail = "com.example.mail";
        com.qihoo.security.library.applock.manager.AppLockManager.getInstance(app).lockApp(mail);
        // one app unlocked twice within 20 s: the second unlock offers a relock delay
        for (int i = 0; i < 2; i++) {
            controller.destroy();
            controller = Robolectric.buildService(PrivacyService.class).create();
            show(mail);
            type("1234");
        }
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        show(LOCKED);
        assertNotNull(overlay.findViewById(R.id.number_lock_view));
        type("1234");
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void everyThirdWrongPinOpensTheMoreMenu() {
        type("1111");
        type("1111");
        assertEquals(null, shadowOf(app).getLatestPopupWindow());
        type("1111");
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    /** Opens the "more" menu of the overlay and picks "forgot passcode". */
    private android.app.Dialog forgot() {
        overlay.findViewById(R.id.more).performClick();
        android.widget.PopupWindow more = shadowOf(app).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.applock_forget_password).performClick();
        assertFalse(more.isShowing());
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    @Test
    public void forgotPasscodeCheckedByTheRecoveryEmailLeadsToANewPin() {
        AppLockSettings.saveRecoveryEmail(app, "ann@example.com");
        android.app.Dialog dialog = forgot();
        assertTrue(dialog instanceof com.qihoo.mm.camera.applock.dialog.ValidationDialog);
        ((TextView) dialog.findViewById(R.id.applock_email_validate_email_input)).setText("ann@example.com");
        dialog.findViewById(R.id.applock_email_validate_submit).performClick();
        assertFalse(dialog.isShowing());

        Intent reset = shadowOf(app).getNextStartedActivity();
        assertEquals(AppLockPasswordActivity.PasscodeType.RESET_NO_QUESTION, reset.getSerializableExtra("passcode_type"));
        AppLockPasswordActivity screen = Robolectric.buildActivity(ApplockInstancePasswordActivity.class, reset).setup().get();
        screen.onPinComplete("5678");
        screen.onPinComplete("5678");
        assertTrue(AppLockSettings.verifyPin(app, "5678"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forgotPasscodeWithAQuestionAsksItAndAWrongAnswerResetsNothing() {
        AppLockSettings.saveQuestion(app, "What is your birthday?", "19000101");
        android.app.Dialog dialog = forgot();
        assertEquals("What is your birthday?", ((TextView) dialog.findViewById(R.id.question)).getText().toString());
        dialog.findViewById(R.id.applock_email_validate_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.applock_forgot_passcode_reulst_fail), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertTrue(AppLockSettings.verifyPin(app, "1234"));
    }
}
