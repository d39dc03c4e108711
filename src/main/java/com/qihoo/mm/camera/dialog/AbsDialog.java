/*
 * Builds a themed Dialog whose whole window is a DialogView, and forwards every title, message and
 * button call to that view. The constructor creates the view, installs it as content, then asks
 * the subclass for a body through createBodyView. A non-null body goes into the view's content
 * frame and replaces the plain message text. show and dismiss catch any Exception from the
 * framework, and dismiss acts only while the dialog is showing.
 */
package com.qihoo.mm.camera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;

@SuppressWarnings("ConstantConditions")
public abstract class AbsDialog extends Dialog implements TitleMessageDialog {

    /**
     * Set once in the constructor; every interface method delegates here.
     */
    private DialogContainer dialogView = null;

    public LocaleManager localeManager = LocaleManager.getInstance();

    public AbsDialog(Context context) {
        super(context, R.style.App_Dialog);
        // attachContent calls createBodyView from this constructor, so a subclass override runs
        // before the subclass's own constructor body, while its fields still hold defaults.
        dialogView = new DialogView(context);
        // The cast is needed because the field is typed as the interface; DialogView is also a
        // View.
        setContentView((View) dialogView);
        attachContent();
    }

    public DialogContainer getDialogView() {
        return dialogView;
    }

    /**
     * Returning null leaves the content frame and the message text as the layout defines them.
     */
    protected abstract View createBodyView();

    private void attachContent() {
        View bodyView = createBodyView();
        View messageTextView = dialogView.getMessageTextView();
        ViewGroup contentView = dialogView.getContentView();

        // Both must be present; otherwise nothing is attached and visibility is untouched.
        if (bodyView != null && contentView != null) {
            contentView.addView(bodyView);
            if (messageTextView != null) {
                // A body replaces the message, so only one of the two is visible.
                messageTextView.setVisibility(View.GONE);
            }
            contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setDialogTitle(CharSequence text) {
        dialogView.setDialogTitle(text);
    }

    @Override
    public void setDialogTitle(int resId) {
        dialogView.setDialogTitle(resId);
    }

    @Override
    public void setDialogMessage(CharSequence message) {
        dialogView.setDialogMessage(message);
    }

    @Override
    public void setDialogMessage(int resId) {
        dialogView.setDialogMessage(resId);
    }

    @Override
    public void setButtonOnClickListener(View.OnClickListener... listeners) {
        dialogView.setButtonOnClickListener(listeners);
    }

    @Override
    public void setButtonText(int... resIds) {
        dialogView.setButtonText(resIds);
    }

    @Override
    public void setButtonText(CharSequence... texts) {
        dialogView.setButtonText(texts);
    }

    @Override
    public void setButtonTextColor(int... colorIds) {
        dialogView.setButtonTextColor(colorIds);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception ignored) {
        }

    }

    @Override
    public void dismiss() {
        // The isShowing check skips the framework call entirely when the dialog is already hidden.
        if (this.isShowing()) {
            try {
                super.dismiss();
            } catch (Exception ignored) {
            }
        }
    }
}
