/*
 * Lets the user pick a security question and a date, then either stores the pair or checks it
 * against the stored pair, depending on the integer "oprate_type" extra. Types 0 and 1 save the
 * pair through AppLockSettings.saveQuestion. Type 2 checks it through AppLockSettings.checkAnswer,
 * with the question field locked to the stored question. A successful confirm sets answerVerified
 * and goes through onBackPressed, which posts the outcome on the EventBus before finishing;
 * leaving type 0 unconfirmed asks for confirmation instead. The question field opens a reusable
 * popup list, and the date picker keeps dateCode in step with the displayed date.
 */
package com.qihoo.mm.camera.applock.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seltarix.widget.picker.DatePickerView;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.adapter.ViewFinder;
import com.qihoo.mm.camera.applock.eventbus.PasscodeEvent;
import com.qihoo.mm.camera.applock.eventbus.QuestionSetEvent;
import com.qihoo.mm.camera.applock.eventbus.QuestionEvent;
import com.qihoo.mm.camera.applock.helper.SafeDialogs;
import com.qihoo.mm.camera.applock.other.FloatLabel;
import com.qihoo.mm.camera.dialog.StandardDialog;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.widget.DrawableClickEditText;
import com.qihoo.mm.camera.widget.material.MaterialRippleTextView;
import com.qihoo.security.library.applock.settings.AppLockSettings;
import com.qihoo.security.library.applock.util.DateFormatter;
import com.qihoo360.mobilesafe.util.ToastHelper;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ApplockQuestionActivity extends AppLockBaseActivity {
    /**
     * Read from the "oprate_type" extra and -1 when absent. Types 0 and 1 take the saving path and
     * 2 the checking path; any other value confirms nothing and posts no event when leaving.
     */
    private int operateType;
    private MaterialRippleTextView confirmButton;
    private TextView selectDateView;
    private DatePickerView datePicker;
    private TextView headTips;
    private FloatLabel questionLabel;
    private DrawableClickEditText questionEdit;
    private Drawable arrowDown;
    private Drawable arrowUp;
    private String[] questions;
    /**
     * Code form of the shown date from DateFormatter.formatCode, and the value saved or checked
     * together with the question. It is already set to today's date before the user touches the
     * picker.
     */
    private String dateCode;
    private ApplockQuestionActivity.QuestionAdapter adapter;
    /**
     * Set only after a successful save or check in confirmAnswer; onBackPressed reads it to choose
     * which event to post and, for type 0, whether to leave at all.
     */
    private boolean answerVerified;
    /**
     * Created on the first click on the question field and reused afterwards; null until then.
     */
    private PopupWindow questionPopup;
    private boolean fromSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate() because initTitleBar() branches on
        // operateType, so it has to be set before any toolbar setup the base class runs.
        this.readIntent(this.getIntent());
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.applock_question_activity);
        this.initViews();
        this.refreshViews();
        setStatusBarColor(getResources().getColor(R.color.applock_bg_color));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // For type 0 the base-class skipNextLock is called on every stop, in addition to the call
        // made when the title bar is set up.
        if (this.operateType == 0) {
            this.skipNextLock();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register at the end of onCreate, so the destroyed screen no longer
        // receives PasscodeEvent.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        if (this.titleBar != null) {
            if (this.operateType == 0) {
                this.setTitleText(R.string.private_protection_set_passwd_question_dlg_title);
                this.skipNextLock();
            } else if (this.operateType == 1) {
                this.setTitleText(R.string.private_protection_change_passwd_question_dlg_title);
            } else {
                this.setTitleText(R.string.resetpwd_title);
            }

            this.setTitleBarBackground(new ColorDrawable(this.getResources().getColor(R.color.applock_bg_color)));
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent can switch the operate type on a live instance. refreshViews reapplies the
        // tips, the field's enabled state and the arrow, while the title stays as initTitleBar set
        // it.
        this.readIntent(intent);
        this.refreshViews();
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            // With the -1 default, the title and arrow follow the type-2 branches, while the tips
            // and the field's enabled state follow the saving ones.
            this.operateType = intent.getIntExtra("oprate_type", -1);
            this.fromSetting = intent.getBooleanExtra("from_setting", false);
        }

    }

    private void initViews() {
        this.confirmButton = (MaterialRippleTextView)this.findViewById(R.id.custom_button_text);
        this.confirmButton.setText(R.string.confirm);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplockQuestionActivity.this.confirmAnswer();
            }
        });
        this.selectDateView = (TextView)this.findViewById(R.id.select_date);
        this.datePicker = (DatePickerView)this.findViewById(R.id.date_picker_view);
        String year = LocaleManager.getInstance().getString(R.string.year);
        String month = LocaleManager.getInstance().getString(R.string.month);
        String day = LocaleManager.getInstance().getString(R.string.day);
        this.datePicker.setTags(year, month, day);
        // One Calendar is captured by the listener and changed on each pick, so fields the picker
        // does not report, such as the time of day, carry over between picks.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        this.showDate(calendar.getTime());
        this.datePicker.setOnDateChangedListener(new DatePickerView.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePickerView view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is treated as 1-based and Calendar months count from 0, so a
                // reported month of 3 becomes Calendar month 2, which is March.
                calendar.set(year, monthOfYear - 1, dayOfMonth);
                ApplockQuestionActivity.this.showDate(calendar.getTime());
            }
        });
        this.headTips = (TextView)this.findViewById(R.id.applock_head_tips);
        this.questionLabel = (FloatLabel)this.findViewById(R.id.applock_float_label_question);
        this.arrowDown = this.getResources().getDrawable(R.mipmap.applock_common_list_bar_down_arrow_new);
        this.arrowUp = this.getResources().getDrawable(R.mipmap.applock_common_list_bar_up_arrow_new);
        this.questionEdit = (DrawableClickEditText)this.questionLabel.getEditText();
        // With TYPE_NULL and no focus in touch mode, the field never brings up a keyboard, so its
        // text can only come from refreshViews or the popup list.
        this.questionEdit.setInputType(InputType.TYPE_NULL);
        this.questionEdit.setFocusableInTouchMode(false);
        this.questionEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click toggles the list: it shows the popup when none exists or it is hidden,
                // and dismisses it otherwise, which also flips the arrow icon.
                if (questionPopup == null || !questionPopup.isShowing()) {
                    showQuestionPopup(questionEdit);
                } else {
                    dismissPopup();
                }
            }
        });
    }

    /**
     * The label and dateCode are both set from the same Date, so the shown date and the saved or
     * checked code always agree.
     */
    private void showDate(Date date) {
        String dateStr = DateFormatter.formatDisplay(date);
        this.dateCode = DateFormatter.formatCode(date);
        this.selectDateView.setText(dateStr);
    }

    private void refreshViews() {
        if (2 == this.operateType) {
            this.headTips.setText(R.string.applock_question_found);
            this.questionEdit.setEnabled(false);
        } else {
            this.headTips.setText(R.string.applock_question_func);
            this.questionEdit.setEnabled(true);
        }

        // The array is reloaded on every refresh, but an adapter that already exists keeps its
        // list over the array loaded when it was built.
        this.questions = this.context.getResources().getStringArray(R.array.privacy_question);
        String question = AppLockSettings.getQuestion(this);
        // With no stored question the first array entry is shown as a default, so the field is not
        // empty as long as the array has an entry.
        if (TextUtils.isEmpty(question)) {
            question = this.questions[0];
        }

        this.questionEdit.setLocalText(question);
        if (this.operateType == 0) {
            this.setArrowIcon(this.arrowDown);
        } else if (this.operateType == 1) {
            this.setArrowIcon(this.arrowDown);
        } else {
            // Type 2 and any unknown type remove the arrow and focus, so the stored question reads
            // as fixed text.
            this.questionEdit.setFocusable(false);
            this.setArrowIcon((Drawable)null);
        }

    }

    private void confirmAnswer() {
        // The text read here is the question shown in the field, not typed input; together with
        // dateCode it forms the pair that is saved or checked.
        String answerStr = this.questionEdit.getText().toString();
        // A blank question, or a date code that DateFormatter returned empty, shows the no-answer
        // toast and changes nothing.
        if (!TextUtils.isEmpty(answerStr) && !TextUtils.isEmpty(this.dateCode)) {
            switch (this.operateType) {
                case 0:
                    AppLockSettings.saveQuestion(this.context, answerStr, this.dateCode);
                    ToastHelper.getInstance().show(R.string.privacy_protection_setting_question_toast_ok, R.mipmap.toast_icon_success);
                    this.answerVerified = true;
                    this.onBackPressed();
                    break;
                case 1:
                    AppLockSettings.saveQuestion(this.context, answerStr, this.dateCode);
                    ToastHelper.getInstance().show(R.string.privacy_protection_setting_question_toast_ok, R.mipmap.toast_icon_success);
                    this.answerVerified = true;
                    this.onBackPressed();
                    break;
                case 2:
                    // On a failed check answerVerified stays false and the screen stays open, so
                    // the user can pick another date and try again.
                    if (AppLockSettings.checkAnswer(this.context, answerStr, this.dateCode)) {
                        this.answerVerified = true;
                        this.onBackPressed();
                    } else {
                        ToastHelper.getInstance().show(R.string.applock_toast_error_answer);
                    }
            }
        } else {
            ToastHelper.getInstance().show(R.string.applock_toast_no_answer);
        }

    }

    private void setArrowIcon(Drawable drawable) {
        if (drawable != null) {
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // intrinsic size; a null drawable simply clears the right-hand icon.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }

        this.questionEdit.setCompoundDrawables(null, null, drawable, null);
    }

    private void showQuestionPopup(View anchor) {
        // Built on first use, after refreshViews has loaded the question array that the adapter
        // wraps.
        if (this.adapter == null) {
            this.adapter = new ApplockQuestionActivity.QuestionAdapter();
        }

        if (this.questionPopup == null) {
            View popupView = this.getLayoutInflater().inflate(R.layout.applock_spinner, null);
            ListView listView = (ListView)popupView.findViewById(R.id.detail);
            listView.setAdapter(this.adapter);
            // The width matches the anchor field, -2 is ViewGroup.LayoutParams.WRAP_CONTENT for
            // the height, and the window is focusable so it can receive key events.
            this.questionPopup = new PopupWindow(popupView, anchor.getWidth(), -2, true);
            this.questionPopup.setOutsideTouchable(true);
            this.questionPopup.setTouchable(true);
            // Resets the arrow for every way the popup closes, including outside touches that do
            // not go through dismissPopup.
            this.questionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ApplockQuestionActivity.this.setArrowIcon(ApplockQuestionActivity.this.arrowDown);
                }
            });
            // Any touch delivered to the popup's root view closes it; returning false leaves the
            // event unconsumed.
            popupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ApplockQuestionActivity.this.dismissPopup();
                    return false;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing an item replaces the question in the field with that entry's text
                    // and closes the list.
                    String value = (String)parent.getItemAtPosition(position);
                    ApplockQuestionActivity.this.questionEdit.setLocalText(value);
                    ApplockQuestionActivity.this.dismissPopup();
                }
            });
            // Any key on the list closes the popup; returning false leaves the key for normal
            // handling.
            listView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    ApplockQuestionActivity.this.dismissPopup();
                    return false;
                }
            });
        }

        this.showPopupBelow(anchor);
    }

    /**
     * Called only while questionPopup exists: from the click toggle and from the popup's own
     * listeners.
     */
    private void dismissPopup() {
        this.setArrowIcon(this.arrowDown);
        this.questionPopup.dismiss();
    }

    private void showPopupBelow(View anchor) {
        this.setArrowIcon(this.arrowUp);
        this.questionPopup.showAsDropDown(anchor);
    }

    @Override
    public void onBackPressed() {
        switch (this.operateType) {
            case 0:
                // Leaving type 0 before a successful save shows the cancel dialog and returns
                // without finishing.
                if (!this.answerVerified) {
                    this.showForgotPasscodeDialog();
                    return;
                }

                // event.question carries the selected question text; event.answer the date code.
                String answer = this.questionEdit.getText().toString();
                QuestionSetEvent event = new QuestionSetEvent();
                event.question = answer;
                event.answer = this.dateCode;
                EventBus.getDefault().post(event);
                // The QuestionSetEvent carrying the pair is posted first, then the QUESTION_SET
                // signal.
                EventBus.getDefault().post(QuestionEvent.QUESTION_SET);
                break;
            case 1:
                if (this.answerVerified) {
                    EventBus.getDefault().post(QuestionEvent.QUESTION_MODIFY);
                }
                break;
            case 2:
                // Type 2 always reports an outcome when leaving: QUESTION_FOUND after a successful
                // check and QUESTION_CANCEL otherwise, which ApplockSettingActivity handles by
                // finishing.
                if (this.answerVerified) {
                    EventBus.getDefault().post(QuestionEvent.QUESTION_FOUND);
                } else {
                    EventBus.getDefault().post(QuestionEvent.QUESTION_CANCEL);
                }
        }

        super.onBackPressed();
    }

    /**
     * The dialog cannot be closed by back or an outside touch. Confirm calls finish() directly, so
     * no event is posted, while "later" only closes the dialog and keeps the screen open.
     */
    private void showForgotPasscodeDialog() {
        StandardDialog dialog = new StandardDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage(this.localeManager.getString(R.string.applock_forgot_passcode_cancel));
        dialog.setNoButtonText(this.localeManager.getString(R.string.later));
        dialog.setYesButtonText(this.localeManager.getString(R.string.confirm));
        dialog.setRootBackground(R.drawable.round_white_bg);
        dialog.setTextColors(R.color.color_4C4C4C, 0, 0);
        dialog.setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SafeDialogs.dismissDialogSafely(dialog);
                ApplockQuestionActivity.this.finish();
            }
        });
        dialog.setNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SafeDialogs.dismissDialogSafely(dialog);
            }
        });
        SafeDialogs.showDialogSafely(dialog);
    }

    /**
     * EventBus delivers this on the main thread. EXIT finishes this screen, and other
     * PasscodeEvent values are ignored.
     */
    public void onEventMainThread(PasscodeEvent event) {
        if (event != null) {
            switch (event) {
                case EXIT:
                    this.finish();
                    break;
            }
        }

    }

    /**
     * Feeds the popup list one row per question string and reuses convertView rows when the list
     * recycles them.
     */
    private class QuestionAdapter extends BaseAdapter {
        /**
         * Arrays.asList wraps the activity's array as it is at construction time, so later
         * reassignments of that field are not seen here.
         */
        private final List<String> questions = Arrays.asList(ApplockQuestionActivity.this.questions);

        public QuestionAdapter() {

        }

        @Override
        public int getCount() {
            return this.questions.size();
        }

        @Override
        public Object getItem(int position) {
            return this.questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ApplockQuestionActivity.this.getLayoutInflater().inflate(R.layout.applock_spinner_item, null);
            }

            // Gets the row's text view through ViewFinder.findCachedView, whether the row is new
            // or recycled.
            TextView text = (TextView)ViewFinder.findCachedView(convertView, R.id.text);
            text.setText(this.questions.get(position));
            return convertView;
        }
    }
}
