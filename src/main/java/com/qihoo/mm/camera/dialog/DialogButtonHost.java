/*
 * Contract for a dialog's buttons: texts, click listeners and text colors are each passed as
 * varargs, covering all buttons in one call.
 */
package com.qihoo.mm.camera.dialog;

import android.view.View;

public interface DialogButtonHost {
    void setButtonOnClickListener(View.OnClickListener... listeners);

    void setButtonText(int... resIds);

    void setButtonText(CharSequence... texts);

    void setButtonTextColor(int... colorIds);
}
