package com.qihoo360.mobilesafe.font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typeface the app's custom text views draw with.
 */
public class FontUtils {
    private static Typeface typeface;

    public static synchronized Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.create("sans-serif", Typeface.NORMAL);
        }
        return typeface;
    }
}
