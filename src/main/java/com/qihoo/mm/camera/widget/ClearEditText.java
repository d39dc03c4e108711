/*
 * Edit text that shows a clear icon at its right end while the text is non-empty; a press on that
 * icon, detected by the superclass hit test, sets empty text. afterTextChanged then adds or
 * removes the icon as the text changes and notifies an optional listener after each change.
 */
package com.qihoo.mm.camera.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.qihoo.mm.camera.R;

public class ClearEditText extends DrawableClickEditText {
    private Drawable clearDrawable;
    private ClearEditTextListener textChangedListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Long press is turned off, so the long-press action is unavailable in this field.
        setLongClickable(false);

        clearDrawable = getResources().getDrawable(R.mipmap.privacy_edit_clear_normal_new);
        // setCompoundDrawables draws using the drawable's own bounds, and the superclass hit test
        // reads its bounds width, so the bounds must be set first.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        // The position is not checked, so a hit on either side clears the text.
        setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onDrawableClick(DrawablePosition target) {
                ClearEditText.this.setLocalText("");
            }
        });

        // The watcher is added after the superclass constructor, so text set from XML shows no
        // icon until the text next changes.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Passing null for all four sides also removes any other compound drawables the
                // field had.
                if (s.length() > 0) {
                    ClearEditText.this.setCompoundDrawables(null, null, clearDrawable, null);
                } else {
                    ClearEditText.this.setCompoundDrawables(null, null, null, null);
                }
                // Called for every change, including the one made by the clear icon.
                if (textChangedListener != null) {
                    textChangedListener.onTextChange();
                }
            }
        });
    }

    public void setTextChangedListener(ClearEditTextListener listener) {
        this.textChangedListener = listener;
    }

    public interface ClearEditTextListener {
        void onTextChange();
    }
}
