package com.qihoo.mm.camera.ui;

import android.app.Activity;

import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem;

/**
 * Applies a downloaded dynamic sticker: the camera, whose sticker panel lists it, is opened.
 */
public class StickerApplyHelper {
    public static void applySticker(Activity activity, DynStickerItem item) {
        if (activity != null && item != null) {
            IntentLauncher.startHome(activity);
        }
    }
}
