package com.qihoo.mm.camera.ui.fu.helper;

import android.text.TextUtils;

import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

/**
 * The red point on the New stickers tab: it shows when the server's sticker category changes and
 * stays until the tab is viewed.
 */
public class StickerNewPointPrefs {
    private static final String KEY_CATEGORY = "key_sticker_new_category";
    private static final String KEY_SHOW = "key_sticker_show_new_point";

    public static void saveCategory(String category) {
        String saved = SharedPrefs.getString(AppContextHolder.getContext(), KEY_CATEGORY, "");
        if (!TextUtils.isEmpty(category) && !category.equals(saved)) {
            SharedPrefs.putString(AppContextHolder.getContext(), KEY_CATEGORY, category);
            setShowNewPoint(true);
        }
    }

    public static void setShowNewPoint(boolean show) {
        SharedPrefs.putBoolean(AppContextHolder.getContext(), KEY_SHOW, show);
    }

    public static boolean shouldShowNewPoint() {
        return SharedPrefs.getBoolean(AppContextHolder.getContext(), KEY_SHOW, false);
    }
}
