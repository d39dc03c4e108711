/*
 * Runs every app-lock passcode flow on one screen: setting a new PIN or pattern, resetting it
 * after a recovery check, and checking it to log in, open settings, unlock an app, clear data or
 * unlock the lock itself. Intent extras pick a PasscodeType, and refreshLockState picks PIN or
 * pattern from the stored lock type. Both input views feed handlePasscodeInput, which sends
 * set-type modes through an enter-then-repeat cycle and check-type modes through verifyPasscode.
 * Recovery dialogs and EventBus events can switch passcodeType to a reset type, while originalType
 * keeps the launch type for titles and for whether backing out finishes.
 */
package com.qihoo.mm.camera.applock.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.applock.AppLockManager;
import com.qihoo.mm.camera.applock.dialog.QuestionDialog;
import com.qihoo.mm.camera.applock.dialog.ValidationDialog;
import com.qihoo.mm.camera.applock.helper.AccountEmailUtil;
import com.qihoo.mm.camera.applock.helper.AppLockNavigator;
import com.qihoo.mm.camera.applock.helper.AppNameHelper;
import com.qihoo.mm.camera.applock.helper.SafeDialogs;
import com.qihoo.mm.camera.applock.eventbus.PasscodeEvent;
import com.qihoo.mm.camera.applock.eventbus.PasscodeSetEvent;
import com.qihoo.mm.camera.applock.eventbus.QuestionEvent;
import com.qihoo.mm.camera.applock.view.number.ApplockNumberLockView;
import com.qihoo.mm.camera.applock.view.pattern.LockPatternView;
import com.qihoo.mm.camera.applock.view.pattern.PatternConverter;
import com.qihoo.mm.camera.dialog.TitledMessageDialog;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.security.library.applock.settings.AppLockSettings;
import com.qihoo360.mobilesafe.util.ToastHelper;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppLockPasswordActivity extends BaseActivity implements View.OnClickListener, ApplockNumberLockView.PinNumberListener, LockPatternView.OnPatternListener {
    /**
     * True shows the PIN pad and false the pattern grid; it also picks the verifier and the lock
     * type that is saved (2 for PIN, 1 for pattern).
     */
    private boolean usePin = false;
    /**
     * In set-type modes this is false while waiting for the first entry and true while waiting for
     * the repeat; a mismatch or switchToReset sets it back to false.
     */
    private boolean isConfirming = false;
    /**
     * Set only when launched as TEXT_RESET; onTextResetSubmitted then opens the app list unless
     * fromTextPassword is set.
     */
    private final AtomicBoolean textResetPending = new AtomicBoolean(false);
    private LockPatternView patternLockView = null;
    private ApplockNumberLockView numberLockView = null;
    private TextView tipsView = null;
    private TextView titleView = null;
    private TextView switcherView = null;
    private View switcherBgView = null;
    /**
     * First entry of a set-type flow, compared against the second entry; a mismatch clears it.
     */
    private String firstPasscode = "";
    private boolean needsReset;
    private String pkgName;
    private AppLockManager appLockManager;
    /**
     * Current mode; switchToReset can change it to RESET or RESET_MSGS, and every routing switch
     * reads it.
     */
    private PasscodeType passcodeType;
    /**
     * Launch mode; only a new intent changes it, so titles and finishIfReset still see how the
     * screen was opened after a switch to reset.
     */
    private PasscodeType originalType;
    private Animation shakeAnimation = null;
    private boolean showSwitcher;
    private int lockType;
    /**
     * Cleared once the forgot flow starts, so the menu rebuilt by switchToReset shows no forgot
     * item.
     */
    private boolean menuVisible = true;
    /**
     * Flips on every onPause; onResume uses it only for MODIFY.
     */
    private boolean pauseToggle = false;
    private boolean fromTextPassword;
    private boolean fromAppLock;
    /**
     * When true at resume, finishIfReset runs; refreshLockState and the email validation result
     * set it back to false.
     */
    private final AtomicBoolean returnPending = new AtomicBoolean(false);
    /**
     * Counts failed checks and wraps to 0 after the third, so it cycles 1, 2, 0.
     */
    private int wrongCount;

    /**
     * SET, RESET, RESET_MSGS, TEXT_RESET and MODIFY take a new passcode twice; LOGIN, LOGIN_MSGS,
     * SETTING, UNLOCK, UNLOCK_SELF, UNLOCK_SELF_MSGS and CLEAR_DATA check the stored one.
     * RESET_NO_QUESTION is changed to RESET during setup, and the _MSGS launches reset into
     * RESET_MSGS.
     */
    public enum PasscodeType {
        SET,
        RESET,
        RESET_NO_QUESTION,
        RESET_MSGS,
        TEXT_RESET,
        MODIFY,
        SETTING,
        LOGIN,
        LOGIN_MSGS,
        UNLOCK,
        UNLOCK_SELF,
        UNLOCK_SELF_MSGS,
        CLEAR_DATA
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = true;
        // Extras are read before super.onCreate, so originalType and the tint flag are already set
        // during base-class setup.
        loadIntentExtras(getIntent());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_passwd_view);
        bindViews();
        // This must come after bindViews because it writes to the bound views and may open a
        // recovery dialog.
        refreshLockState();
        setStatusBarColor(getResources().getColor(R.color.applock_bg_color));
        // Registers the onEventMainThread handlers for QuestionEvent and PasscodeEvent; onDestroy
        // unregisters them.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        if (titleBar != null) {
            setTitleBarBackground(new ColorDrawable(Color.TRANSPARENT));
            // This switches on originalType rather than passcodeType, so the privacy title stays
            // after a switch to RESET_MSGS.
            switch (originalType) {
                case UNLOCK_SELF_MSGS:
                case RESET_MSGS:
                case LOGIN_MSGS:
                    setTitleText(R.string.privacy_card_title);
                    break;
                default:
                    setTitleText(R.string.app_lock_card_title);
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent replaces the mode and flags, and the views are then rebuilt for it.
        loadIntentExtras(intent);
        refreshLockState();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving a self-unlock posts EXIT for other subscribers; this activity's own EXIT handler
        // also receives it.
        if (passcodeType == PasscodeType.UNLOCK_SELF
                || passcodeType == PasscodeType.UNLOCK_SELF_MSGS) {
            EventBus.getDefault().post(PasscodeEvent.EXIT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Starting from false, one pause makes it true and the next makes it false again.
        pauseToggle = !pauseToggle;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (returnPending.get()) {
            finishIfReset();
        }
        // For MODIFY, a resume after an odd number of pauses (for example, leaving the app once
        // and coming back) finishes this screen and starts the self-unlock flow instead.
        if (passcodeType == PasscodeType.MODIFY) {
            if (pauseToggle) {
                finish();
                AppLockNavigator.startUnlockSelf(context);
            }
        }
    }

    private void loadIntentExtras(Intent intent) {
        if (intent != null) {
            pkgName = intent.getStringExtra("pkg_name");
            // The mode switches later in the class assume this extra is present.
            passcodeType = (PasscodeType) intent.getSerializableExtra("passcode_type");
            originalType = passcodeType;
            showSwitcher = intent.getBooleanExtra("switcher_flag", false);
            fromTextPassword = intent.getBooleanExtra("from_locked_app_text_passwrod", false);
            fromAppLock = intent.getBooleanExtra("from_app_lock", false);
        }
    }

    private void bindViews() {
        patternLockView = (LockPatternView) findViewById(R.id.pattern_lock_view);
        patternLockView.setOnPatternListener(this);

        numberLockView = (ApplockNumberLockView) findViewById(R.id.number_lock_view);
        numberLockView.setKeyDrawables(R.mipmap.applock_green_pin_ic_normal, R.mipmap.applock_green_pin_ic_press, R.mipmap.applock_back_space);
        numberLockView.setLineColor(this.getResources().getColor(R.color.gray));
        numberLockView.setOnPinNumberListener(this);

        tipsView = (TextView) findViewById(R.id.tips);
        tipsView.setText("");

        titleView = (TextView) findViewById(R.id.title);

        switcherView = (TextView) findViewById(R.id.switcher_view);
        switcherBgView = findViewById(R.id.switcher_bg_view);
        switcherView.setOnClickListener(this);

        appLockManager = AppLockManager.getInstance();

        shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.applock_shake);
    }

    private void refreshLockState() {
        lockType = AppLockSettings.getLockType(context);
        // TEXT_RESET always uses the PIN pad whatever the stored type is. Otherwise lock type 1
        // selects the pattern grid and any other value selects the PIN pad.
        if (PasscodeType.TEXT_RESET == passcodeType) {
            textResetPending.set(true);
            usePin = true;
        } else {
            usePin = lockType == 1 ? false : true;
        }

        if (usePin) {
            //数字锁
            StatsReporter.report(33011);
            numberLockView.setVisibility(View.VISIBLE);
            patternLockView.setVisibility(View.GONE);
            switcherView.setText(LocaleManager.getInstance().getString(R.string.applock_set_pattern));
            titleView.setText(R.string.applock_enter_pin);
        } else {
            StatsReporter.report(33005);
            numberLockView.setVisibility(View.GONE);
            patternLockView.setVisibility(View.VISIBLE);
            switcherView.setText(LocaleManager.getInstance().getString(R.string.applock_set_pin));
            titleView.setText(R.string.applock_draw_passwd);
        }
        // INVISIBLE rather than GONE keeps the switcher's layout space, so the screen does not
        // shift when it appears later.
        if (showSwitcher) {
            switcherBgView.setVisibility(View.VISIBLE);
        } else {
            switcherBgView.setVisibility(View.INVISIBLE);
        }

        // Runs after the views are set, because the reset cases may overwrite the title or open a
        // dialog at once.
        setupForPasscodeType();
        returnPending.set(false);
    }

    private void setupForPasscodeType() {
        // Only modes with special setup act here. RESET and RESET_MSGS start recovery at once.
        // RESET_NO_QUESTION goes straight to entering a new passcode with no check.
        switch (passcodeType) {
            case LOGIN_MSGS:
            case LOGIN:
            case SETTING:
            case UNLOCK:
                StatsReporter.report(33031);
                break;
            case RESET_MSGS:
            case RESET:
                needsReset = true;
                titleView.setText(R.string.applock_reset_passwd);
                onForgotPasscodeClicked();
                break;
            case RESET_NO_QUESTION:
                needsReset = true;
                titleView.setText(R.string.applock_passcode_text_reset_title);
                switchToReset();
                break;
            case TEXT_RESET:
                titleView.setText(R.string.applock_passcode_text_reset_title);
                tipsView.setText(R.string.applock_passcode_text_reset_desc);
                break;
            case CLEAR_DATA:
                titleView.setText(R.string.applock_passcode_clear_data_title);
                tipsView.setText(R.string.applock_passcode_clear_data_desc);
                StatsReporter.report(33031);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switcher_view:
                // This only changes which input is shown. The stored lock type changes only when a
                // new passcode is saved.
                usePin = !usePin;
                if (usePin) {
                    StatsReporter.report(33011);
                    StatsReporter.report(33009);
                    numberLockView.setVisibility(View.VISIBLE);
                    patternLockView.setVisibility(View.GONE);
                    switcherView.setText(LocaleManager.getInstance().getString(R.string.applock_set_pattern));
                    titleView.setText(R.string.applock_enter_pin);
                    tipsView.setText("");
                } else {
                    StatsReporter.report(33005);
                    numberLockView.setVisibility(View.GONE);
                    patternLockView.setVisibility(View.VISIBLE);
                    switcherView.setText(LocaleManager.getInstance().getString(R.string.applock_set_pin));
                    titleView.setText(R.string.applock_draw_passwd);
                    tipsView.setText("");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The forgot-passcode item appears only in check-type modes, and only until the forgot
        // flow has started.
        switch (passcodeType) {
            case CLEAR_DATA:
            case UNLOCK_SELF:
            case UNLOCK_SELF_MSGS:
            case UNLOCK:
            case SETTING:
            case LOGIN:
            case LOGIN_MSGS:
                if (menuVisible) {
                    getMenuInflater().inflate(R.menu.action_menu_applock_passcode, menu);
                }
                break;
            default:
                break;
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_passcode:
                onForgotPasscodeClicked();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onForgotPasscodeClicked() {
        // Hides the forgot item from the next menu rebuild, so the flow cannot be started twice.
        this.menuVisible = false;
        // Recovery order: a saved email uses email validation, otherwise a saved question is
        // asked, otherwise a plain confirm dialog resets, but only when the screen was opened
        // for a reset.
        String email = AppLockSettings.getEmail(context);
        if (!TextUtils.isEmpty(email)) {
            showForgotPinDialog();
        } else if (TextUtils.isEmpty(AppLockSettings.getQuestion(context))) {
            if (PasscodeType.RESET == originalType || PasscodeType.RESET_MSGS == originalType
                    || PasscodeType.RESET_NO_QUESTION == originalType) {
                showResetConfirmDialog();
            } else {
                ToastHelper.getInstance().show(R.string.applock_forgot_passcode_reulst_fail);
            }
        } else {
            showSecurityQuestionDialog();
        }
    }

    private void showForgotPinDialog() {
        String email = AppLockSettings.getEmail(context);
        final ValidationDialog dialog = new ValidationDialog(this);
        dialog.setCancelable(false);
        dialog.setListener(new ValidationDialog.ValidationListener() {
            @Override
            public void onResult(boolean success) {
                returnPending.set(false);
                if (success) {
                    titleView.setText(R.string.applock_reset_passwd);
                    // Passing the email check lets the user set a new passcode in the current
                    // screen.
                    switchToReset();
                    ToastHelper.getInstance().show(R.string.applock_forgot_passcode_reulst_sucess);
                } else {
                    // A failed check finishes only reset launches; otherwise the user stays on the
                    // entry screen.
                    finishIfReset();
                    ToastHelper.getInstance().show(R.string.applock_forgot_passcode_reulst_fail);
                }
                dialog.dismiss();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                boolean consumed = false;
                // Back closes the screen only if it was opened for a reset, otherwise the user
                // returns to the entry screen. Search is swallowed so the dialog stays.
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    finishIfReset();
                    SafeDialogs.dismissDialogSafely(dialog);
                    consumed = true;
                } else if (KeyEvent.KEYCODE_SEARCH == keyCode) {
                    consumed = true;
                }
                return consumed;
            }
        });

        SafeDialogs.showDialogSafely(dialog);
    }


    private void showSecurityQuestionDialog() {
        // Works like the email dialog, but QuestionDialog also reports onCancel, which finishes
        // reset launches.
        final QuestionDialog dialog = new QuestionDialog(this);
        dialog.setCancelable(false);
        dialog.setListener(new QuestionDialog.QuestionListener() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    titleView.setText(R.string.applock_reset_passwd);
                    switchToReset();
                    ToastHelper.getInstance().show(R.string.applock_forgot_passcode_reulst_sucess);
                } else {
                    finishIfReset();
                    ToastHelper.getInstance().show(R.string.applock_forgot_passcode_reulst_fail);
                }
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                finishIfReset();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                boolean consumed = false;
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    finishIfReset();
                    SafeDialogs.dismissDialogSafely(dialog);
                    consumed = true;
                } else if (KeyEvent.KEYCODE_SEARCH == keyCode) {
                    consumed = true;
                }
                return consumed;
            }
        });

        SafeDialogs.showDialogSafely(dialog);
    }

    /**
     * Reached only when neither email nor question is stored and the screen was launched for a
     * reset. Confirm switches to reset entry, and cancel finishes.
     */
    private void showResetConfirmDialog() {
        final TitledMessageDialog dialog = new TitledMessageDialog(this, R.string.applock_reset_title, R.string.applock_reset_message);
        dialog.setButtonText(new int[]{R.string.confirm, R.string.cancel});
        dialog.setCancelable(false);
        dialog.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleView.setText(R.string.applock_passcode_text_reset_title);
                switchToReset();
                SafeDialogs.dismissDialogSafely(dialog);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishIfReset();
                SafeDialogs.dismissDialogSafely(dialog);
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                boolean consumed = false;
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    finishIfReset();
                    SafeDialogs.dismissDialogSafely(dialog);
                    consumed = true;
                } else if (KeyEvent.KEYCODE_SEARCH == keyCode) {
                    consumed = true;
                }
                return consumed;
            }
        });

        SafeDialogs.showDialogSafely(dialog);
    }

    private void switchToReset() {
        // Clears any half-done confirm step so the next entry counts as the first. For example, a
        // LOGIN_MSGS or UNLOCK_SELF_MSGS launch becomes RESET_MSGS, and a SETTING launch becomes
        // RESET.
        isConfirming = false;
        if (originalType == PasscodeType.LOGIN_MSGS
                || originalType == PasscodeType.UNLOCK_SELF_MSGS) {
            passcodeType = PasscodeType.RESET_MSGS;
        } else {
            passcodeType = PasscodeType.RESET;
        }
        // Rebuilds the menu; the reset modes are not in onCreateOptionsMenu's list, so the forgot
        // item disappears.
        supportInvalidateOptionsMenu();
        switcherBgView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPatternStart() {
        // Hides the switcher once drawing begins; only set-type modes show the drop hint.
        switcherBgView.setVisibility(View.INVISIBLE);
        switch (passcodeType) {
            case RESET_MSGS:
            case RESET:
            case SET:
            case TEXT_RESET:
            case MODIFY:
                tipsView.setText(R.string.applock_draw_passwd_tips_drop);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // The pattern is turned into a string so it follows the same path as a PIN.
        final String passcode = PatternConverter.serializePattern(pattern);
        handlePasscodeInput(passcode);
    }

    @Override
    public void onPinStarted() {
        tipsView.setText("");
        switcherBgView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPinComplete(String number) {
        handlePasscodeInput(number);
    }

    @Override
    public void onPinChanged(String string) {

    }

    private void handlePasscodeInput(String inputPasscode) {
        // In set-type modes the first call stores the entry and the second compares it with the
        // first. Check-type modes compare the entry with the stored passcode.
        switch (passcodeType) {
            case RESET_MSGS:
            case RESET:
            case TEXT_RESET:
            case SET:
            case MODIFY:
                if (!isConfirming) {
                    onFirstPasscodeEntered(inputPasscode);
                } else {
                    confirmPasscode(inputPasscode);
                }
                break;
            case LOGIN_MSGS:
            case UNLOCK_SELF_MSGS:
            case CLEAR_DATA:
            case UNLOCK_SELF:
            case UNLOCK:
            case SETTING:
            case LOGIN:
                verifyPasscode(inputPasscode);
                break;
            default:
                break;
        }
    }

    private boolean isPasscodeCorrect(String correctPasscode) {
        // Only the verifier for the method now shown is used, so PIN input is never checked
        // against the stored pattern, nor pattern input against the stored PIN.
        if (usePin && AppLockSettings.verifyPin(context, correctPasscode)) {
            return true;
        } else if (!usePin && AppLockSettings.verifyPattern(context, correctPasscode)) {
            return true;
        }
        return false;
    }

    /**
     * Only posts the new passcode, with type 2 for PIN and 1 for pattern; nothing is saved here.
     */
    private void postPasscodeSet(String passcode) {
        PasscodeSetEvent message = new PasscodeSetEvent();
        message.passcode = passcode;
        message.type = usePin ? 2 : 1;
        EventBus.getDefault().post(message);
        // The stats report is sent only when a locked-app list exists, and it includes that list's
        // size.
        if (AppLockManager.getInstance().getLockedApps() != null) {
            StatsReporter.report(33017, AppLockManager.getInstance().getLockedApps().size() + "", AppLockSettings.getLockType(context) == 1 ? "0" : "1",
                    AccountEmailUtil.hasGoogleAccount(context) ? "1" : "0");
        }
    }

    private void onResetPasscodeSubmitted(String passcode) {
        // Saves the new passcode and its lock type first, so the stored method matches what was
        // just entered.
        if (usePin) {
            AppLockSettings.savePin(context, passcode);
            AppLockSettings.setLockType(context, 2);
        } else {
            AppLockSettings.savePattern(context, passcode);
            AppLockSettings.setLockType(context, 1);
        }
        // A RESET_MSGS reset launched as UNLOCK_SELF_MSGS finishes here; one launched as
        // LOGIN_MSGS just returns, and confirmPasscode finishes right after.
        if (PasscodeType.RESET_MSGS == passcodeType) {
            if (PasscodeType.UNLOCK_SELF_MSGS == originalType) {
                finish();
                return;
            } else if (PasscodeType.LOGIN_MSGS == originalType) {
                return;
            }
        }
        // Reset launches simply finish. A reset reached from another mode, such as forgot from
        // LOGIN, opens the app list.
        if (PasscodeType.RESET == originalType || PasscodeType.RESET_NO_QUESTION == originalType) {
            finish();
        } else {
            AppLockNavigator.startAppListActivity(context, true);
        }
    }

    private void onTextResetSubmitted(String passcode) {
        if (usePin) {
            AppLockSettings.savePin(context, passcode);
            AppLockSettings.setLockType(context, 2);
        } else {
            AppLockSettings.savePattern(context, passcode);
            AppLockSettings.setLockType(context, 1);
        }
        // Text resets open the app list unless they came from a locked app's text password flow.
        if (textResetPending.get() && !fromTextPassword) {
            AppLockNavigator.startAppListActivity(context, true);
        }
        // MODIFY announces the change to subscribers after saving.
        if (PasscodeType.MODIFY == passcodeType) {
            EventBus.getDefault().post(PasscodeEvent.MODIFY);
        }
        switch (lockType) {
            default:
                return;
        }
    }

    private void onFirstPasscodeEntered(String inputPasscode) {
        // Stored even when too short; the next entry is still treated as a first entry, because
        // isConfirming stays false.
        firstPasscode = inputPasscode;
        // Example: PIN "123" has length 3 and gets the length warning, while "1234" moves on to
        // the repeat step. An empty string skips the length test.
        if (!TextUtils.isEmpty(inputPasscode) && inputPasscode.length() < 4) {
            showLengthLimit();
        } else {
            if (usePin) {
                numberLockView.clearPin();
                titleView.setText(R.string.applock_enter_pin_again);
                tipsView.setText("");
                isConfirming = true;
            } else {
                patternLockView.clearPattern();
                titleView.setText(R.string.applock_draw_passwd_again);
                tipsView.setText("");
                isConfirming = true;
            }
        }
    }

    private void showLengthLimit() {
        // Resets the pattern grid and vibrates; isConfirming is left false, so the next entry
        // starts over.
        titleView.setText(R.string.applock_draw_passwd);
        tipsView.setText(R.string.lock_length_limit);
        patternLockView.resetPattern();
        patternLockView.vibrate(300);
    }

    private void confirmPasscode(String inputPasscode) {
        // Example: first entry "1234" and repeat "1234" save the passcode and finish, while a
        // repeat of "1243" shows the mismatch and goes back to the first step.
        if (TextUtils.equals(inputPasscode, firstPasscode)) {
            if (usePin) {
                StatsReporter.report(33014);
            } else {
                StatsReporter.report(33008);
            }
            onPasscodeSuccess(inputPasscode);
            finish();
        } else {
            showPasscodeMismatch();
            firstPasscode = "";
            // The switcher comes back so the user can change method before entering again.
            switcherBgView.setVisibility(View.VISIBLE);
            isConfirming = false;
        }
    }

    private void verifyPasscode(String inputPasscode) {
        // A correct passcode runs the mode's action and then finishes, so any activity started by
        // onPasscodeSuccess opens as this screen closes.
        if (isPasscodeCorrect(inputPasscode)) {
            onPasscodeSuccess(inputPasscode);
            StatsReporter.report(33032, 0L);
            finish();
        } else {
            showPasscodeMismatch();
            wrongCount++;
            if (wrongCount > 2) {
                wrongCount = 0;
            }
        }
    }

    private void onPasscodeSuccess(String inputPasscode) {
        // Runs the action for the current mode. UNLOCK unlocks pkgName, shows its app name in a
        // toast and posts UNLOCK. SET posts the new passcode, and CLEAR_DATA opens the clear-data
        // settings.
        switch (passcodeType) {
            case RESET_MSGS:
            case RESET:
                onResetPasscodeSubmitted(inputPasscode);
                break;
            case TEXT_RESET:
            case MODIFY:
                onTextResetSubmitted(inputPasscode);
                break;
            case LOGIN:
                AppLockNavigator.startAppListActivity(context, true);
                break;
            case SETTING:
                AppLockNavigator.startSettingActivity(context);
                break;
            case UNLOCK:
                ToastHelper.getInstance().show(localeManager.getString(R.string.applock_unlock_success, AppNameHelper.getAppName(context, pkgName)));
                appLockManager.unlockApp(pkgName);
                EventBus.getDefault().post(PasscodeEvent.UNLOCK);
                StatsReporter.report(33046, pkgName, "");
                break;
            case SET:
                postPasscodeSet(inputPasscode);
                break;
            case CLEAR_DATA:
                SystemCleanDataSettingActivity.start(this);
                break;
            default:
                break;
        }
    }

    private void showPasscodeMismatch() {
        // Puts back the first-step title for the shown method, shows a not-match hint, clears the
        // input, vibrates for 300 ms and shakes the tip text.
        if (usePin) {
            titleView.setText(R.string.applock_enter_pin);
            tipsView.setText(R.string.applock_pin_not_match);
            numberLockView.clearPin();
            patternLockView.vibrate(300);
            tipsView.startAnimation(shakeAnimation);
        } else {
            titleView.setText(R.string.applock_draw_passwd);
            tipsView.setText(R.string.applock_draw_passwd_not_match);
            patternLockView.resetPattern();
            patternLockView.vibrate(300);
            tipsView.startAnimation(shakeAnimation);
        }
    }

    /**
     * A found question starts reset entry, as a passed recovery check does; a cancel finishes only
     * reset launches. A null event is ignored.
     */
    public void onEventMainThread(QuestionEvent event) {
        if (event != null) {
            switch (event) {
                case QUESTION_FOUND:
                    titleView.setText(R.string.applock_passcode_text_reset_title);
                    switchToReset();
                    break;
                case QUESTION_CANCEL:
                    finishIfReset();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * EXIT closes this screen, including the EXIT that its own onBackPressed posts.
     */
    public void onEventMainThread(PasscodeEvent event) {
        if (event != null) {
            switch (event) {
                case EXIT:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only RESET and RESET_NO_QUESTION launches finish here. A RESET_MSGS launch or any check-type
     * launch stays open.
     */
    private void finishIfReset() {
        if (PasscodeType.RESET == originalType || PasscodeType.RESET_NO_QUESTION == originalType) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so no events arrive after destruction.
        EventBus.getDefault().unregister(this);
    }
}
