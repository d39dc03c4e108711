/*
 * Asks the user the stored security question and takes a date as the answer. The constructor shows
 * the question, then follows the picker's chosen date in a shared Calendar. Each change goes
 * through showDate, which updates both the displayed date text and the answer code. Submit
 * compares that code with the stored answer, posts a QUESTION ValidationEvent on the default
 * EventBus, tells the listener and dismisses. Cancel only tells the listener and dismisses.
 */
package com.qihoo.mm.camera.applock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.seltarix.widget.picker.DatePickerView;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.applock.eventbus.ValidationEvent;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.security.library.applock.settings.AppLockSettings;
import com.qihoo.security.library.applock.util.DateFormatter;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;

/**
 * AppLock Password Question Dialog.
 */
public class QuestionDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = QuestionDialog.class.getSimpleName();
    private final LocaleManager localeManager = LocaleManager.getInstance();

    private Context context = null;

    private TextView displayView;

    private DatePickerView datePicker;

    /**
     * question is read once in the constructor; answer is rewritten only by showDate, so it stays
     * in step with the date on display.
     */
    private String question;
    private String answer;

    private QuestionListener listener;

    public QuestionDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Light_Dialog);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.applock_question_dialog);

        displayView = (TextView) findViewById(R.id.question);
        question = AppLockSettings.getQuestion(this.context);
        // The question view gets its text here, and the field is then reassigned to the date
        // label, which is the view showDate writes to from then on.
        displayView.setText(question);

        displayView = (TextView) findViewById(R.id.select_date);
        datePicker = (DatePickerView) findViewById(R.id.date_picker);

        datePicker.setTags(
                LocaleManager.getInstance().getString(R.string.year),
                LocaleManager.getInstance().getString(R.string.month),
                LocaleManager.getInstance().getString(R.string.day));


        ///////////////////////calendar logic////////////////////
        final Calendar c = Calendar.getInstance();
        // The picker starts from the current time, and the showDate call below seeds answer with
        // today's date, so a submit without touching the picker checks today.
        c.setTimeInMillis(System.currentTimeMillis());

        int year = c.get(Calendar.YEAR); //获取当前年份
        int month = c.get(Calendar.MONTH);//获取当前月份
        int day = c.get(Calendar.DAY_OF_MONTH);//获取当日期
        showDate(c.getTime());
        //////////////////////////////////////////////////////

        datePicker.setOnDateChangedListener(new DatePickerView.OnDateChangedListener() {

            public void onDateChanged(DatePickerView picker, int newYear, int oldVal, int newVal) {
                // The listener's second and third values are used as month (counting from 1) and
                // day; for example 1990, 5, 12 sets the calendar to 12 May 1990, keeping the time
                // of day it already held.
                c.set(newYear, oldVal - 1, newVal);// 这里month减1是因为系统从january开始是0，选择器从1开始。
                showDate(c.getTime());
            }
        });

        findViewById(R.id.applock_email_validate_cancel).setOnClickListener(this);
        findViewById(R.id.applock_email_validate_submit).setOnClickListener(this);
    }

    private void showDate(Date date) {
        // The display form goes to the label, and the code form is kept as the answer that
        // checkAnswer compares.
        String displayText = DateFormatter.formatDisplay(date);
        answer = DateFormatter.formatCode(date);
        displayView.setText(displayText);
    }

    private void checkAnswer() {
        // The question read at construction is passed together with the date code, so the stored
        // answer for that question is the one matched.
        final boolean result = AppLockSettings.checkAnswer(context, question, answer);

        EventBus.getDefault().post(new ValidationEvent(
                ValidationEvent.ValidationType.QUESTION,
                result ? ValidationEvent.Result.SUCC : ValidationEvent.Result.FAIL));

        if (listener != null) {
            listener.onResult(result);
        }

        // The dialog closes after each submit, whether or not the answer matched.
        dismiss();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.applock_email_validate_submit:
                checkAnswer();
                break;

            case R.id.applock_email_validate_cancel:
                // Cancel posts no ValidationEvent; only the listener hears about it.
                if (listener != null) {
                    listener.onCancel();
                }

                dismiss();
                break;
        }
    }

    public void setListener(QuestionListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is optional; with none set, a submit result reaches others only through the
     * EventBus event.
     */
    public interface QuestionListener {
        void onResult(boolean succ);
        void onCancel();
    }
}
