package com.qihoo.mm.camera.ui;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.mm.camera.HomeActivity;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem;

/**
 * Applies a downloaded dynamic sticker: the camera page is opened wearing it, handed over as the
 * home receives applied goods.
 */
public class StickerApplyHelper {
    public static void applySticker(Activity activity, DynStickerItem item) {
        if (activity != null && item != null) {
            Intent intent = IntentLauncher.newActivityIntent(activity, HomeActivity.class);
            intent.putExtra("bool_extra_from_apply", true);
            intent.putExtra("extra_apply_sticker", item);
            activity.startActivity(intent);
        }
    }
}
