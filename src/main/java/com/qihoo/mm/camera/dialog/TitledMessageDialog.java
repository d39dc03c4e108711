/*
 * Shows a dialog with a title and a message and no extra body. The resource-id constructor looks
 * both strings up through LocaleManager and passes them on to the text constructor.
 */
package com.qihoo.mm.camera.dialog;

import android.content.Context;
import android.view.View;

import com.qihoo.mm.camera.locale.LocaleManager;

public class TitledMessageDialog extends AbsDialog {

    public TitledMessageDialog(Context context) {
        super(context);
    }

    public TitledMessageDialog(Context context, int titleResId, int messageResId) {
        this(context, LocaleManager.getInstance().getString(titleResId),
                LocaleManager.getInstance().getString(messageResId));
    }

    /**
     * Sets the message before the title, through the inherited setters.
     */
    public TitledMessageDialog(Context context, CharSequence title, CharSequence message) {
        this(context);
        setDialogMessage(message);
        setDialogTitle(title);
    }

    @Override
    protected View createBodyView() {
        return null;
    }
}
