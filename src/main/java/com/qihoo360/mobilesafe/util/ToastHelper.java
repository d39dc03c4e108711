package com.qihoo360.mobilesafe.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows short toasts from any thread, one at a time: a new toast replaces the one showing.
 */
public class ToastHelper {
    private static final ToastHelper INSTANCE = new ToastHelper();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Toast toast;

    public static ToastHelper getInstance() {
        return INSTANCE;
    }

    public void show(int resId) {
        show(AppContextHolder.getContext().getString(resId));
    }

    public void show(CharSequence text) {
        show(text, 0);
    }

    /** Shows the text with an icon above it. */
    public void show(int resId, int iconRes) {
        show(AppContextHolder.getContext().getString(resId), iconRes);
    }

    private void show(final CharSequence text, final int iconRes) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Context context = AppContextHolder.getContext();
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                if (iconRes != 0) {
                    TextView view = new TextView(context);
                    view.setText(text);
                    view.setGravity(Gravity.CENTER);
                    view.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
                    toast.setView(view);
                }
                toast.show();
            }
        });
    }
}
