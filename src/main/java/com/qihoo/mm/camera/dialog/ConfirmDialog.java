package com.qihoo.mm.camera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.qihoo.mm.camera.R;

/**
 * A message with a negative and a positive button.
 */
public class ConfirmDialog extends Dialog {
    private final TextView messageView;
    private final TextView negativeView;
    private final TextView positiveView;

    public ConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_dialog);
        messageView = (TextView) findViewById(R.id.confirm_message);
        negativeView = (TextView) findViewById(R.id.confirm_negative);
        positiveView = (TextView) findViewById(R.id.confirm_positive);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setNegativeText(CharSequence text) {
        negativeView.setText(text);
    }

    public void setPositiveText(CharSequence text) {
        positiveView.setText(text);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        negativeView.setOnClickListener(listener);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positiveView.setOnClickListener(listener);
    }
}
