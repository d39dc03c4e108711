/*
 * Shows a titled dialog whose body is the upload progress-bar layout, and writes progress as text
 * into that body's text view. Setting progress clears the dialog's own message, so only the
 * progress line is left.
 */
package com.qihoo.mm.camera.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;

public class ProgressDialog extends AbsDialog {
    public ProgressDialog(Context context, int titleResId, int messageResId) {
        this(context, LocaleManager.getInstance().getString(titleResId),
                LocaleManager.getInstance().getString(messageResId));
    }

    public ProgressDialog(Context context, CharSequence title, CharSequence message) {
        super(context);
        setDialogMessage(message);
        setDialogTitle(title);
    }

    @Override
    protected View createBodyView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.upload_progressbar, null, false);
    }

    /**
     * Passes the int to the inherited localeManager's getString and shows whatever string it
     * returns.
     */
    public void setProgress(int progress) {
        setProgressText(localeManager.getString(progress));
    }

    public void setProgressText(String progressText) {
        setDialogMessage("");
        // The text view is looked up on every call, so it must already be in the body view that
        // createBodyView inflated.
        LocaleTextView localeTextView = (LocaleTextView) findViewById(R.id.dialog_progress_textview);
        localeTextView.setLocalText(progressText);
    }
}
