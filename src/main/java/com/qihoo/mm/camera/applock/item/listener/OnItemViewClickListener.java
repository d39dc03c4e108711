package com.qihoo.mm.camera.applock.item.listener;

import android.view.View;

import com.qihoo.mm.camera.applock.item.TreeNode;

/** A row without children was tapped. */
public interface OnItemViewClickListener<T> {
    void onItemViewClick(View view, TreeNode<T> item);
}
