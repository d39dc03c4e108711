/*
 * Shows or dismisses a Dialog with guards around the call. Both methods skip the call when the
 * dialog is null or when its context is an Activity that is finishing. They check isShowing, so a
 * dialog is not shown twice or dismissed while hidden, and they swallow any Throwable the call
 * raises.
 */
package com.qihoo.mm.camera.applock.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Safely show-dismiss Dialogs to avoid crashes.
 */
public class SafeDialogs {

    public static void showDialogSafely(Dialog dialog) {
        if (dialog != null) {
            try {
                // A dialog whose Activity is finishing can no longer attach its window, so the
                // show is skipped in that case.
                Context context = dialog.getContext();
                
                if (null != context && context instanceof Activity
                        && ((Activity) context).isFinishing()) {
                    // NO-OP.
                } else {
                    // The isShowing check makes repeated calls harmless: a dialog that is already
                    // visible is left alone.
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Mirrors showDialogSafely, but dismisses only a dialog that is currently showing, so calling
     * it twice does nothing the second time.
     */
    public static void dismissDialogSafely(Dialog dialog) {
        if (dialog != null) {
            try {
                Context context = dialog.getContext();

                if (null != context && context instanceof Activity
                        && ((Activity) context).isFinishing()) {
                    // NO-OP.
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            } catch (Throwable t) {
            }
        }
    }
}
