package com.qihoo.mm.camera.locale.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.qihoo.mm.camera.locale.LocaleManager;

/**
 * A Button whose text can be set from a string resource in the app's chosen language.
 */
public class LocaleButton extends Button {

    public LocaleButton(Context context) {
        super(context);
    }

    public LocaleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocaleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLocalText(int resId) {
        setText(LocaleManager.getInstance().getString(resId));
    }

    public void setLocalText(CharSequence text) {
        setText(text);
    }
}
