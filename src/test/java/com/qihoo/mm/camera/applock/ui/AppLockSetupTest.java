package com.qihoo.mm.camera.applock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qihoo.mm.camera.applock.AppLockManager;
import com.qihoo.mm.camera.applock.eventbus.PasscodeSetEvent;
import com.qihoo.mm.camera.applock.eventbus.QuestionSetEvent;
import com.qihoo.mm.camera.applock.helper.AppLockGuidePrefs;
import com.qihoo.mm.camera.applock.helper.AppLockHelper;
import com.qihoo.mm.camera.applock.helper.AppLockNavigator;
import com.qihoo.mm.camera.applock.helper.AppLockScanner;
import com.qihoo.security.library.applock.settings.AppLockSettings;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class AppLockSetupTest {
    private Application app;
    private final Events events = new Events();

    public static class Events {
        public final List<PasscodeSetEvent> set = new ArrayList<>();

        public final List<QuestionSetEvent> questions = new ArrayList<>();

        public void onEvent(PasscodeSetEvent event) {
            set.add(event);
        }

        public void onEvent(QuestionSetEvent event) {
            questions.add(event);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
    }

    @After
    public void tearDown() {
        if (EventBus.getDefault().isRegistered(events)) {
            EventBus.getDefault().unregister(events);
        }
    }

    /** The ripple buttons take their clicks from touches, after their ripple. */
    private static void tap(android.view.View button) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        long t = android.os.SystemClock.uptimeMillis();
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void passcodeScreenTakesANewPinTwice() {
        EventBus.getDefault().register(events);
        AppLockNavigator.startPasswordActivity(app, AppLockPasswordActivity.PasscodeType.SET, "", true, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        AppLockPasswordActivity activity = Robolectric.buildActivity(AppLockPasswordActivity.class, intent).setup().get();
        activity.onPinComplete("1234");
        activity.onPinComplete("4321");
        assertTrue(events.set.isEmpty());
        activity.onPinComplete("1234");
        activity.onPinComplete("1234");
        assertEquals("1234", events.set.get(0).passcode);
        assertEquals(2, events.set.get(0).type);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guideLocksTheChosenAppsOnceThePasscodeAndQuestionAreSet() throws Exception {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.example.chat";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = "com.example.chat";
        info.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(info);
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = "com.example.chat";
        ri.activityInfo.name = "com.example.chat.Main";
        ri.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.chat"), ri);
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app,
                com.qihoo.mm.camera.service.CoreService.class),
                com.qihoo.security.library.applock.manager.AppLockManager.getInstance(app).getBinder());

        AppLockNavigator.startGuideActivity(app);
        AppLockGuideActivity guide = Robolectric.buildActivity(AppLockGuideActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible().get();
        android.widget.ListView list = (android.widget.ListView) guide.findViewById(com.qihoo.mm.camera.R.id.clear_listview);
        for (int i = 0; i < 400 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // the section rows are no apps: with none chosen the guide asks for one
        guide.findViewById(com.qihoo.mm.camera.R.id.custom_button_text).performClick();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        list.getChildAt(1).performClick();
        guide.findViewById(com.qihoo.mm.camera.R.id.custom_button_text).performClick();
        AppLockPasswordActivity passcode = Robolectric.buildActivity(AppLockPasswordActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        passcode.onPinComplete("2580");
        passcode.onPinComplete("2580");
        ApplockQuestionActivity question = Robolectric.buildActivity(ApplockQuestionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        tap(question.findViewById(com.qihoo.mm.camera.R.id.custom_button_text));

        assertTrue(AppLockSettings.verifyPin(app, "2580"));
        assertTrue(AppLockSettings.getQuestion(app).length() > 0);
        assertTrue(AppLockManager.getInstance().getLockedApps().contains("com.example.chat"));
        assertEquals(AppLockListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void withAGoogleAccountTheGuideKeepsItsEmailForRecoveryInsteadOfAQuestion() {
        shadowOf(android.accounts.AccountManager.get(app)).addAccount(new android.accounts.Account("ann@example.com", "com.google"));
        AppLockGuideActivity guide = Robolectric.buildActivity(AppLockGuideActivity.class).setup().get();
        AppLockNavigator.startPasswordActivity(app, AppLockPasswordActivity.PasscodeType.SET, "", true, false);
        AppLockPasswordActivity passcode = Robolectric.buildActivity(AppLockPasswordActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        passcode.onPinComplete("2580");
        passcode.onPinComplete("2580");
        tap(ShadowDialog.getLatestDialog().findViewById(com.qihoo.mm.camera.R.id.btn_single));

        assertEquals("ann@example.com", AppLockSettings.getEmail(app));
        assertTrue(AppLockSettings.verifyPin(app, "2580"));
        assertEquals(AppLockListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void unlockModeTakesTheAppOffTheLockListWithTheRightPin() {
        AppLockSettings.savePasscode(app, "2580", AppLockSettings.TYPE_PIN);
        com.qihoo.security.library.applock.manager.AppLockManager.getInstance(app).lockApp("com.example.chat");
        AppLockNavigator.startPasswordActivity(app, AppLockPasswordActivity.PasscodeType.UNLOCK, "com.example.chat", false, false);
        AppLockPasswordActivity activity = Robolectric.buildActivity(AppLockPasswordActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        activity.onPinComplete("1111");
        assertFalse(activity.isFinishing());
        activity.onPinComplete("2580");
        assertTrue(activity.isFinishing());
        assertFalse(AppLockManager.getInstance().getLockedApps().contains("com.example.chat"));
    }

    @Test
    public void loginWithThePinOpensTheLockedAppList() {
        AppLockSettings.savePasscode(app, "2580", AppLockSettings.TYPE_PIN);
        AppLockNavigator.startLoginOrGuide(app);
        AppLockPasswordActivity activity = Robolectric.buildActivity(AppLockPasswordActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        activity.onPinComplete("2580");
        assertEquals(AppLockListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginOffersForgotPasscodeInItsTitleBarMenuAndAsksTheStoredQuestion() {
        AppLockSettings.savePasscode(app, "2580", AppLockSettings.TYPE_PIN);
        AppLockSettings.saveQuestion(app, "Pet?", "Rex");
        AppLockNavigator.startLoginOrGuide(app);
        AppLockPasswordActivity activity = Robolectric.buildActivity(AppLockPasswordActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.support.v7.widget.Toolbar menuBar = activity.findViewById(com.qihoo.mm.camera.R.id.shared_title_menu);
        assertTrue(menuBar.isShown());
        menuBar.getMenu().performIdentifierAction(com.qihoo.mm.camera.R.id.menu_item_passcode, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.qihoo.mm.camera.applock.dialog.QuestionDialog);
    }

    @Test
    public void settingsChangeThePasscodeToANewPinEnteredTwice() {
        AppLockSettings.savePasscode(app, "2580", AppLockSettings.TYPE_PIN);
        AppLockNavigator.startSettingActivity(app);
        ApplockSettingActivity settings = Robolectric.buildActivity(ApplockSettingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        settings.findViewById(com.qihoo.mm.camera.R.id.app_lock_passcode).performClick();
        AppLockPasswordActivity activity = Robolectric.buildActivity(AppLockPasswordActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        activity.onPinComplete("1357");
        activity.onPinComplete("1357");
        assertTrue(AppLockSettings.verifyPin(app, "1357"));
        assertFalse(AppLockSettings.verifyPin(app, "2580"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanPromoLeadsToTheFirstTimeGuide() {
        AppLockNavigator.startScanningActivity(app);
        AppLockScanningActivity activity = Robolectric.buildActivity(AppLockScanningActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        activity.findViewById(com.qihoo.mm.camera.R.id.llAppLockScanningProtectNow).performClick();
        assertEquals(AppLockGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void questionScreenSavesTheQuestionWithTodayAsAnswer() {
        EventBus.getDefault().register(events);
        String dayBefore = com.qihoo.security.library.applock.util.DateFormatter.formatCode(new java.util.Date());
        AppLockNavigator.startQuestionActivity(app, 0, false);
        ApplockQuestionActivity activity = Robolectric.buildActivity(ApplockQuestionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible().get();
        // the second question, chosen from the list under the question field
        tap(activity.findViewById(com.qihoo.mm.camera.R.id.question_edit));
        android.view.View choices = shadowOf(app).getLatestPopupWindow().getContentView();
        android.view.View second = ((android.widget.ListView) choices.findViewById(com.qihoo.mm.camera.R.id.detail)).getChildAt(1);
        long t = android.os.SystemClock.uptimeMillis();
        float y = second.getTop() + second.getHeight() / 2f;
        choices.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, y, 0));
        choices.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 20, y, 0));
        tap(activity.findViewById(com.qihoo.mm.camera.R.id.custom_button_text));

        String question = app.getResources().getStringArray(com.qihoo.mm.camera.R.array.privacy_question)[1];
        // today, on the day the screen was opened (the test may run across midnight)
        String answer = events.questions.get(0).answer;
        assertTrue(answer, answer.equals(dayBefore)
                || answer.equals(com.qihoo.security.library.applock.util.DateFormatter.formatCode(new java.util.Date())));
        assertTrue(AppLockSettings.checkAnswer(app, question, answer));
        assertEquals(question, events.questions.get(0).question);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startAppGuideCountsItsShowAndConfirmOpensTheFirstTimeGuide() {
        AppLockHelper.showGuide(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        ApplockStartAppGuideDialogActivity activity = Robolectric.buildActivity(ApplockStartAppGuideDialogActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(1, AppLockGuidePrefs.getNoEnableTimes());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tap(dialog.findViewById(com.qihoo.mm.camera.R.id.btn_horizontal_right));
        assertEquals(AppLockGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void inAppScanningDialogRecordsItsOpeningAndLeadsToTheGuide() {
        android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        AppLockScanner.showInAppScanning(home);
        home.getFragmentManager().executePendingTransactions();
        android.app.DialogFragment scanning = (android.app.DialogFragment) home.getFragmentManager()
                .findFragmentByTag("InApp-openAppLockScanningInApp");
        assertTrue(scanning.getDialog().isShowing());
        assertTrue(SharedPrefs.getLong(app, "key_app_lock_scanning_open_millis", 0L) > 0L);
        scanning.getDialog().findViewById(com.qihoo.mm.camera.R.id.llAppLockScanningProtectNow).performClick();
        home.getFragmentManager().executePendingTransactions();
        assertEquals(AppLockGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, home.getFragmentManager().findFragmentByTag("InApp-openAppLockScanningInApp"));
    }
}
