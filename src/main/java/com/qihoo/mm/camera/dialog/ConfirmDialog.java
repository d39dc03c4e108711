package com.qihoo.mm.camera.dialog;

import android.content.Context;
import android.view.View;

/**
 * A message with a negative and a positive button: the standard dialog under the names its callers use.
 */
public class ConfirmDialog extends StandardDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    public void setNegativeText(String text) {
        setNoButtonText(text);
    }

    public void setPositiveText(String text) {
        setYesButtonText(text);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        setNoClickListener(listener);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        setYesClickListener(listener);
    }
}
