/*
 * Dialog view contract that also exposes the content frame, where a body view is placed, and the
 * message text that a body hides.
 */
package com.qihoo.mm.camera.dialog;

import android.widget.FrameLayout;

import com.qihoo.mm.camera.locale.widget.LocaleTextView;

public interface DialogContainer extends TitleMessageDialog {
    FrameLayout getContentView();

    LocaleTextView getMessageTextView();
}
