package com.qihoo.mm.camera.locale.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.qihoo.mm.camera.locale.LocaleManager;

/**
 * A EditText whose text can be set from a string resource in the app's chosen language.
 */
public class LocaleEditText extends EditText {

    public LocaleEditText(Context context) {
        super(context);
    }

    public LocaleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocaleEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLocalText(int resId) {
        setText(LocaleManager.getInstance().getString(resId));
    }

    public void setLocalText(CharSequence text) {
        setText(text);
    }
}
