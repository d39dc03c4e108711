/*
 * Returns defaultUrl unchanged; context and testPath are not used.
 */
package com.seltarix.pic;

import android.content.Context;

public class UrlHelper {

    /**
     * 获取url
     */
    public static String resolveUrl(Context context, String defaultUrl, String testPath) {
        return defaultUrl;
    }
}
