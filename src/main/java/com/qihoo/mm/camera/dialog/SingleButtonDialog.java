/*
 * Shows a message with one button, using its own layout as the whole dialog content.
 * createBodyView supplies no body, because the constructor sets that layout itself.
 */
package com.qihoo.mm.camera.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.widget.material.MaterialRippleButton;

public class SingleButtonDialog extends AbsDialog {
    private LinearLayout        rootLayout;
    LocaleTextView messageView;
    MaterialRippleButton yesButton;

    @Override
    protected View createBodyView() {
        return null;
    }


    public SingleButtonDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_single_button);

        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        messageView = (LocaleTextView) findViewById(R.id.dialog_message);
        yesButton = (MaterialRippleButton) findViewById(R.id.button_yes);
    }


    /**
     * Null or empty text leaves the message from the layout as it is.
     */
    public void setMessage(String text) {
        if (!TextUtils.isEmpty(text)) {
            messageView.setText(text);
        }
    }

    /**
     * Null or empty text keeps the button's current label.
     */
    public void setYesButtonText(String text) {
        if (!TextUtils.isEmpty(text)) {
            yesButton.setText(text);
        }
    }

    /**
     * Replaces any earlier listener on the single button.
     */
    public void setButtonClickListener(View.OnClickListener listener) {
        yesButton.setOnClickListener(listener);
    }

}
