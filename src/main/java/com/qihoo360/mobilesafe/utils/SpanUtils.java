package com.qihoo360.mobilesafe.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/** Text helpers for spans. */
public final class SpanUtils {

    /** The text with the characters start..end in the given colour resource. */
    public static SpannableString colorSpan(Context context, String text, int start, int end, int colorRes) {
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
}
