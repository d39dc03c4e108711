/*
 * Builds an informational dialog on SimpleDialog that shows a fixed localized title and message,
 * plus an email address that callers set later through setEmail. The constructor inflates its own
 * content view, fills the title and message, and hands the view to the base dialog with
 * addContent.
 */
package com.qihoo.mm.camera.applock.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.dialog.SimpleDialog;
import com.qihoo.mm.camera.dialog.TitleMessageDialog;
import com.qihoo.mm.camera.locale.LocaleManager;

/**
 * Dialog showing an email address with a title and a message.
 */
public class EmailAlterDialog extends SimpleDialog implements TitleMessageDialog {

    private final LocaleManager localeManager = LocaleManager.getInstance();
    private Context context = null;
    private TextView emailView;

    public EmailAlterDialog(Context context) {
        super(context);
        this.context = context;
        // Inflated without a parent because the view is attached afterwards through addContent.
        View view = LayoutInflater.from(this.context).inflate(R.layout.applock_email_alter_dialog, null);
        emailView = (TextView) view.findViewById(R.id.email);

        TextView msgView = (TextView) view.findViewById(R.id.msg);
        setDialogTitle(localeManager.getString(R.string.applock_email_title));
        msgView.setText(localeManager.getString(R.string.applock_email_msg));
        addContent(view);
    }

    public void setEmail(String email) {
        // The null check keeps setEmail harmless if the layout has no email view.
        if (emailView != null) {
            emailView.setText(email);
        }
    }
}
