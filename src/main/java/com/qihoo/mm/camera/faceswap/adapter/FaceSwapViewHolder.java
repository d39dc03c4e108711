/*
 * Base for every holder that FaceSwapAdapter creates; it keeps the Activity for subclasses that
 * load images or launch screens, and each subclass fills its cell in bind.
 */
package com.qihoo.mm.camera.faceswap.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapItem;

/**
 * <b> RecyclerView Item Holder的基类
 * </b>
 * <p>
 */
abstract class FaceSwapViewHolder extends RecyclerView.ViewHolder {
    protected Activity activity;

    FaceSwapViewHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
    }

    public abstract void bind(final FaceSwapItem item);
}
