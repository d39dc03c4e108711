package com.qihoo.mm.camera.locale.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.qihoo.mm.camera.locale.LocaleManager;

/**
 * A TextView whose text can be set from a string resource in the app's chosen language.
 */
public class LocaleTextView extends TextView {

    public LocaleTextView(Context context) {
        super(context);
    }

    public LocaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLocalText(int resId) {
        setText(LocaleManager.getInstance().getString(resId));
    }

    public void setLocalText(CharSequence text) {
        setText(text);
    }
}
