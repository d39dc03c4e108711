/*
 * Shows a message with a no button and a yes button, using its own layout as the whole content.
 * createBodyView returns no body, and the constructor sets the layout itself. Texts, listeners,
 * colors and background can each be changed on their own after construction.
 */
package com.qihoo.mm.camera.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.widget.material.MaterialRippleButton;

public class StandardDialog extends AbsDialog {
    private LinearLayout        rootLayout;
    LocaleTextView messageView;
    MaterialRippleButton noButton;
    MaterialRippleButton yesButton;

    @Override
    protected View createBodyView() {
        return null;
    }


    /**
     * Every view is looked up right after setContentView, so all setters can be used as soon as
     * the constructor returns.
     */
    public StandardDialog(Context context) {
        super(context);
        setContentView(R.layout.standard_dialog);

        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        messageView = (LocaleTextView) findViewById(R.id.dialog_message);
        noButton = (MaterialRippleButton) findViewById(R.id.button_no);
        yesButton = (MaterialRippleButton) findViewById(R.id.button_yes);
    }


    /**
     * Null or empty text keeps the message from the layout.
     */
    public void setMessage(String text) {
        if (!TextUtils.isEmpty(text)) {
            messageView.setText(text);
        }
    }

    /**
     * Null or empty text keeps the no button's current label.
     */
    public void setNoButtonText(String text) {
        if (!TextUtils.isEmpty(text)) {
            noButton.setText(text);
        }
    }

    public void setYesButtonText(String text) {
        if (!TextUtils.isEmpty(text)) {
            yesButton.setText(text);
        }
    }

    /**
     * Each button holds one listener, and a new call replaces the old one.
     */
    public void setYesClickListener(View.OnClickListener listener) {
        yesButton.setOnClickListener(listener);
    }

    public void setNoClickListener(View.OnClickListener listener) {
        noButton.setOnClickListener(listener);
    }

    // a color resource id of 0 or less keeps the current color
    public void setTextColors(int messageColor, int noBtnColor,
            int yesBtnColor) {
        // Resources are taken from the message view, and all three colors are resolved through
        // them.
        Resources res = messageView.getResources();
        if (messageColor > 0) {
            messageView.setTextColor(res.getColor(messageColor));
        }
        if (noBtnColor > 0) {
            noButton.setTextColor(res.getColor(noBtnColor));
        }
        if (yesBtnColor > 0) {
            yesButton.setTextColor(res.getColor(yesBtnColor));
        }
    }

    /**
     * The id must be a drawable resource, which replaces the root layout's whole background.
     */
    public void setRootBackground(int id) {
        rootLayout.setBackground(rootLayout.getResources().getDrawable(id));
    }
}
