/*
 * Holder for the blank cell, which covers view type 4 and any unknown type; binding does nothing
 * with the item.
 */
package com.qihoo.mm.camera.faceswap.adapter;

import android.app.Activity;
import android.view.View;

import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapItem;

class FaceSwapEmptyHolder extends FaceSwapViewHolder {
    FaceSwapEmptyHolder(Activity activity, View itemView) {
        super(activity, itemView);
    }

    @Override
    public void bind(final FaceSwapItem item) {
    }
}
