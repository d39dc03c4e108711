/*
 * Asks the user to retype the stored email and shows a masked copy of it as the input hint. The
 * constructor reads the stored email once and keeps it in a field. Submit compares the typed text
 * with that field exactly, reports the outcome to the listener, posts an EMAIL ValidationEvent on
 * the default EventBus and then dismisses.
 */
package com.qihoo.mm.camera.applock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.applock.helper.AccountEmailUtil;
import com.qihoo.mm.camera.applock.eventbus.ValidationEvent;
import com.qihoo.mm.camera.widget.ClearEditText;
import com.qihoo.security.library.applock.settings.AppLockSettings;

import de.greenrobot.event.EventBus;

/**
 * Dialog that validates the email entered by the user against the stored one.
 */
public class ValidationDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = ValidationDialog.class.getSimpleName();
    private ValidationListener listener;

    private Context context = null;

    /**
     * Set as a side effect of getMaskedAccountEmail during construction; the comparison in onClick
     * depends on that having happened.
     */
    private String email;

    private ClearEditText emailInput;

    public ValidationDialog(final Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.applock_email_validate_dialog);

        emailInput = (ClearEditText) findViewById(R.id.applock_email_validate_email_input);
        // The hint keeps the first character and everything from the last @, with seven asterisks
        // in between.
        emailInput.setHint(getMaskedAccountEmail());

        findViewById(R.id.applock_email_validate_cancel).setOnClickListener(this);
        findViewById(R.id.applock_email_validate_submit).setOnClickListener(this);
    }

    private String getMaskedAccountEmail() {
        email = AppLockSettings.getEmail(context);
        return AccountEmailUtil.maskEmail(email);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.applock_email_validate_submit:
                final String emailString = this.emailInput.getText().toString();

                // TextUtils.equals is case sensitive and treats two nulls as equal; the typed text
                // is not trimmed, so a trailing space fails the match.
                final boolean result = TextUtils.equals(email, emailString);

                if (listener != null) {
                    listener.onResult(result);
                }

                EventBus.getDefault().post(new ValidationEvent(
                        ValidationEvent.ValidationType.EMAIL,
                        result ? ValidationEvent.Result.SUCC : ValidationEvent.Result.FAIL));

            // The submit case has no break, so it falls through to here and the dialog is
            // dismissed after either button.
            case R.id.applock_email_validate_cancel:
                dismiss();
                break;
        }
    }

    public void setListener(ValidationListener listener) {
        this.listener = listener;
    }

    /**
     * Only submit reaches this callback; cancel dismisses without calling it.
     */
    public interface ValidationListener {
        void onResult(boolean succ);
    }
}
