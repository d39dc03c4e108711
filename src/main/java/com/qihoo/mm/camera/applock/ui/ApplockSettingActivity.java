/*
 * Settings screen for the app lock: it shows the passcode type, question state, work mode, relock
 * delay and two toggles, and sends each change to its store. Toggles write straight to
 * preferences. List choices go through AppListDialog and then AppLockManager. The passcode and
 * question rows open other app-lock screens after skipNextLock. initViews must run before
 * loadSettings, because loading fills summaries and checked states on the views that initViews
 * finds. EventBus events from the passcode and question screens refresh summaries or close this
 * screen.
 */
package com.qihoo.mm.camera.applock.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.applock.AppLockManager;
import com.qihoo.mm.camera.applock.dialog.AppListDialog;
import com.qihoo.mm.camera.applock.dialog.EmailAlterDialog;
import com.qihoo.mm.camera.applock.eventbus.PasscodeEvent;
import com.qihoo.mm.camera.applock.eventbus.QuestionEvent;
import com.qihoo.mm.camera.applock.helper.AppLockNavigator;
import com.qihoo.mm.camera.applock.helper.AppLockPrefs;
import com.qihoo.mm.camera.applock.helper.SafeDialogs;
import com.qihoo.mm.camera.widget.CheckBoxPreference;
import com.qihoo.security.library.applock.settings.AppLockSettings;
import com.qihoo.security.library.applock.util.AppLockUtil;
import com.qihoo360.mobilesafe.util.ClickGuard;
import com.qihoo360.mobilesafe.util.ToastHelper;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import de.greenrobot.event.EventBus;

public class ApplockSettingActivity extends AppLockBaseActivity implements View.OnClickListener {
    private CheckBoxPreference passcodeItem;
    private CheckBoxPreference workModeItem;
    private CheckBoxPreference delayTimeItem;
    private CheckBoxPreference privacyQuestionItem;
    private CheckBoxPreference systemClearItem;
    private View questionLayout;
    private View emailLayout;
    private CheckBoxPreference emailItem;
    private CheckBoxPreference hiddenTrackItem;
    private String[] workModeNames;
    /**
     * Index into workModeNames, taken directly from AppLockUtil.getWorkMode.
     */
    private int workModeIndex;
    private String[] delayTimeNames;
    /**
     * Parallel to delayTimeNames: delayTimeValues[i] is the relock delay stored for the label
     * delayTimeNames[i].
     */
    private int[] delayTimeValues;
    private int delayTimeIndex;
    private AppLockManager appLockManager;
    private boolean systemClearEnabled;
    private boolean hiddenTrackEnabled;
    /**
     * Re-read on every onStart, so it tracks changes made while the screen was in the background.
     */
    private boolean systemLockEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.applock_setting);
        this.initViews();
        this.loadSettings();
        setStatusBarColor(getResources().getColor(R.color.applock_bg_color));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        if (this.titleBar != null) {
            this.setTitleText(R.string.app_lock_card_title);
            this.setTitleBarBackground(new ColorDrawable(this.getResources().getColor(R.color.applock_bg_color)));
        }

    }

    private void initViews() {
        this.passcodeItem = (CheckBoxPreference)this.findViewById(R.id.app_lock_passcode);
        this.passcodeItem.setTitleColor(this.getResources().getColor(R.color.tx_title));
        this.passcodeItem.setSummaryColor(this.getResources().getColor(R.color.tx_summary));
        this.passcodeItem.setOnClickListener(this);
        this.emailLayout = this.findViewById(R.id.email_layout);
        this.emailItem = (CheckBoxPreference)this.findViewById(R.id.email);
        this.emailItem.setTitleColor(this.getResources().getColor(R.color.tx_title));
        this.emailItem.setSummaryColor(this.getResources().getColor(R.color.tx_summary));
        this.questionLayout = this.findViewById(R.id.question_layout);
        this.privacyQuestionItem = (CheckBoxPreference)this.findViewById(R.id.privacy_question);
        this.privacyQuestionItem.setTitleColor(this.getResources().getColor(R.color.tx_title));
        this.privacyQuestionItem.setSummaryColor(this.getResources().getColor(R.color.tx_summary));
        this.privacyQuestionItem.setOnClickListener(this);
        this.emailItem.setOnClickListener(this);
        String email = AppLockSettings.getEmail(this.context);
        // The email and question rows are mutually exclusive: a stored email shows only the email
        // row, otherwise only the question row is shown. This is decided once, at creation.
        if (!TextUtils.isEmpty(email)) {
            this.emailItem.setTitle(this.localeManager.getString(R.string.applock_email_title));
            this.emailItem.setSummary(email);
            this.emailLayout.setVisibility(View.VISIBLE);
            this.questionLayout.setVisibility(View.GONE);
        } else {
            this.emailLayout.setVisibility(View.GONE);
            this.questionLayout.setVisibility(View.VISIBLE);
        }

        this.workModeItem = (CheckBoxPreference)this.findViewById(R.id.app_lock_work_mode);
        this.workModeItem.setTitleColor(this.getResources().getColor(R.color.tx_title));
        this.workModeItem.setSummaryColor(this.getResources().getColor(R.color.tx_summary));
        this.workModeItem.setOnClickListener(this);
        this.delayTimeItem = (CheckBoxPreference)this.findViewById(R.id.app_lock_delay_time);
        this.delayTimeItem.setTitleColor(this.getResources().getColor(R.color.tx_title));
        this.delayTimeItem.setSummaryColor(this.getResources().getColor(R.color.tx_summary));
        this.delayTimeItem.setOnClickListener(this);
        this.systemClearItem = (CheckBoxPreference)this.findViewById(R.id.app_lock_system_clear);
        this.systemClearItem.setTitleColor(this.getResources().getColor(R.color.tx_title));
        this.systemClearItem.setSummaryColor(this.getResources().getColor(R.color.tx_summary));
        this.systemClearItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The comparison keeps loadSettings from writing back: it assigns the field before
                // calling setChecked, so the callback from that call sees no change.
                if (systemClearEnabled != isChecked) {
                    systemClearEnabled = isChecked;
                    SharedPrefs.putBoolean(context, "app_lock_system_clear_enabled", systemClearEnabled);
                }
            }
        });

        this.hiddenTrackItem = (CheckBoxPreference)this.findViewById(R.id.app_lock_hidden_track);
        this.hiddenTrackItem.setTitleColor(this.getResources().getColor(R.color.tx_title));
        this.hiddenTrackItem.setSummaryColor(this.getResources().getColor(R.color.tx_summary));
        this.hiddenTrackItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same guard as the system-clear toggle: the value is written only when it differs
                // from the loaded one.
                if (hiddenTrackEnabled != isChecked) {
                    hiddenTrackEnabled = isChecked;
                    AppLockPrefs.setPatternHiddenTrack(context, hiddenTrackEnabled);
                }

            }
        });
    }

    /**
     * Must follow initViews, because it fills the summaries and checked states of the views found
     * there.
     */
    private void loadSettings() {
        this.appLockManager = AppLockManager.getInstance();
        this.refreshPasswordSummary();
        this.refreshQuestionSummary();
        this.workModeNames = this.context.getResources().getStringArray(R.array.applock_work_mode_status);
        this.workModeIndex = AppLockUtil.getWorkMode(this.context);
        // The stored mode is used directly as the array index, so it has to lie within the
        // resource array or the lookup throws ArrayIndexOutOfBoundsException.
        this.workModeItem.setSummary(this.workModeNames[this.workModeIndex]);
        this.delayTimeValues = this.getResources().getIntArray(R.array.applock_delay_relock_time_value);
        this.delayTimeNames = this.context.getResources().getStringArray(R.array.applock_delay_relock_time);
        this.loadDelayTimeIndex();
        // Defaults to true when the key has never been written.
        this.systemClearEnabled = SharedPrefs.getBoolean(this.context, "app_lock_system_clear_enabled", true);
        this.systemClearItem.setChecked(this.systemClearEnabled);
        this.hiddenTrackEnabled = AppLockPrefs.isPatternHiddenTrack(this.context);
        this.hiddenTrackItem.setChecked(this.hiddenTrackEnabled);
        this.systemLockEnabled = AppLockUtil.isSystemLockEnabled(this.context);
    }

    private void refreshSystemLockState() {
        this.systemLockEnabled = AppLockUtil.isSystemLockEnabled(this.context);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.refreshSystemLockState();
    }

    @Override
    public void onClick(View view) {
        // Clicks are dropped whenever ClickGuard.isFastClick() returns true.
        if (!ClickGuard.isFastClick()) {
            switch (view.getId()) {
                case R.id.app_lock_delay_time:
                    this.showDelayDialog();
                    break;
                case R.id.app_lock_passcode:
                    // skipNextLock is called before each launch of another app-lock screen.
                    this.skipNextLock();
                    AppLockNavigator.startPasswordActivity(this.context, AppLockPasswordActivity.PasscodeType.MODIFY, "", true, false);
                    break;
                case R.id.app_lock_work_mode:
                    this.showWorkModeDialog();
                    break;
                case R.id.privacy_question:
                    String question = AppLockSettings.getQuestion(this);
                    // Operate type 0 opens the question screen in its first-time saving mode, and
                    // 1 in its change mode; both save the pair on confirm.
                    if (TextUtils.isEmpty(question)) {
                        this.skipNextLock();
                        AppLockNavigator.startQuestionActivity(this.context, 0, true);
                    } else {
                        this.skipNextLock();
                        AppLockNavigator.startQuestionActivity(this.context, 1, true);
                    }
                    break;
                case R.id.email:
                    this.showEmailDialog();
            }
        }

    }

    private void refreshPasswordSummary() {
        // Lock type 1 shows the pattern summary; any other value shows the PIN summary.
        if (1 == AppLockSettings.getLockType(this.context)) {
            this.passcodeItem.setSummary(R.string.applock_pwd_desc_pattern);
        } else {
            this.passcodeItem.setSummary(R.string.applock_pwd_desc_pin);
        }

    }

    private void refreshQuestionSummary() {
        String question = AppLockSettings.getQuestion(this.context);
        if (TextUtils.isEmpty(question)) {
            this.privacyQuestionItem.setSummary(R.string.applock_question_desc_noset);
        } else {
            this.privacyQuestionItem.setSummary(R.string.applock_question_desc_set);
        }

    }

    /**
     * Maps the stored delay to its array position by linear search. For example, if the stored
     * value equals delayTimeValues[2], the index becomes 2 and delayTimeNames[2] is shown. With no
     * match the index keeps its previous value, 0 on first load, so the first label is shown.
     */
    private void loadDelayTimeIndex() {
        long time = AppLockUtil.getRelockDelay(this.context);
        for (int i = 0; i < this.delayTimeValues.length; ++i) {
            if (time == this.delayTimeValues[i]) {
                this.delayTimeIndex = i;
                break;
            }
        }
        this.delayTimeItem.setSummary(this.delayTimeNames[this.delayTimeIndex]);
    }

    private void applyDelayTime() {
        // The delay is saved through AppLockManager before the summary and toast update;
        // applyWorkMode below follows the same pattern for the mode.
        this.appLockManager.setRelockDelay(this.delayTimeValues[this.delayTimeIndex]);
        this.delayTimeItem.setSummary(this.delayTimeNames[this.delayTimeIndex]);
        ToastHelper.getInstance().show(R.string.applock_change_success);
    }

    private void applyWorkMode() {
        this.workModeItem.setSummary(this.workModeNames[this.workModeIndex]);
        this.appLockManager.setWorkMode(this.workModeIndex);
        ToastHelper.getInstance().show(R.string.applock_change_success);
    }

    private void showDelayDialog() {
        // Confirm copies the dialog's checked position into delayTimeIndex and applies it. Cancel
        // only dismisses, leaving the stored delay and the index unchanged.
        AppListDialog dialog = new AppListDialog(this, R.string.applock_delay_title);
        dialog.showList(this.delayTimeNames, this.delayTimeIndex, null);
        dialog.setDialogMessage(R.string.applock_delay_message);
        dialog.setButtonText(new int[]{R.string.confirm, R.string.cancel});
        dialog.setButtonOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplockSettingActivity.this.delayTimeIndex = dialog.getCheckedPosition();
                ApplockSettingActivity.this.applyDelayTime();
                SafeDialogs.dismissDialogSafely(dialog);
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                SafeDialogs.dismissDialogSafely(dialog);
            }
        });
        SafeDialogs.showDialogSafely(dialog);
    }

    private void showEmailDialog() {
        String email = AppLockSettings.getEmail(this.context);
        // Does nothing when no email is stored; otherwise the dialog only displays the address,
        // with a single confirm button that closes it.
        if (!TextUtils.isEmpty(email)) {
            final EmailAlterDialog emailDialog = new EmailAlterDialog(this);
            emailDialog.setButtonText(new int[]{R.string.confirm});
            emailDialog.setEmail(email);
            emailDialog.setButtonOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SafeDialogs.dismissDialogSafely(emailDialog);
                }
            });
            SafeDialogs.showDialogSafely(emailDialog);
        }
    }

    private void showWorkModeDialog() {
        // Works like the delay dialog: confirm applies the checked position as the new mode, and
        // cancel changes nothing.
        AppListDialog dialog = new AppListDialog(this, R.string.applock_mode_title);
        dialog.showList(this.workModeNames, this.workModeIndex, null);
        dialog.setButtonText(new int[]{R.string.confirm, R.string.cancel});
        dialog.setButtonOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplockSettingActivity.this.workModeIndex = dialog.getCheckedPosition();
                ApplockSettingActivity.this.applyWorkMode();
                SafeDialogs.dismissDialogSafely(dialog);
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                SafeDialogs.dismissDialogSafely(dialog);
            }
        });
        SafeDialogs.showDialogSafely(dialog);
    }

    /**
     * QUESTION_SET and QUESTION_MODIFY refresh the question summary. QUESTION_CANCEL, posted when
     * the question screen is left in checking mode without a match, closes this screen.
     * QUESTION_FOUND is ignored here.
     */
    public void onEventMainThread(QuestionEvent event) {
        if (event != null) {
            switch (event) {
                case QUESTION_SET:
                    this.refreshQuestionSummary();
                    break;
                case QUESTION_MODIFY:
                    this.refreshQuestionSummary();
                    break;
                case QUESTION_CANCEL:
                    this.finish();
            }
        }

    }

    /**
     * MODIFY confirms a changed passcode with a toast and refreshes the lock-type summary; EXIT
     * closes the screen.
     */
    public void onEventMainThread(PasscodeEvent event) {
        if (event != null) {
            switch (event) {
                case MODIFY:
                    ToastHelper.getInstance().show(R.string.applock_change_success);
                    this.refreshPasswordSummary();
                    break;
                case EXIT:
                    this.finish();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so this screen no longer receives question or
        // passcode events once destroyed.
        EventBus.getDefault().unregister(this);
    }
}
