package com.qihoo360.mobilesafe.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

/**
 * Text with one part drawn at another size, such as the currency symbol of a price.
 */
public class TextSpanHelper {
    /** The whole text, with each occurrence of part at sizePx pixels. */
    public static SpannableString createSizedSpan(String text, String part, int sizePx) {
        if (text == null) {
            return null;
        }
        SpannableString span = new SpannableString(text);
        if (!TextUtils.isEmpty(part)) {
            for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + part.length())) {
                span.setSpan(new AbsoluteSizeSpan(sizePx), i, i + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }
}
