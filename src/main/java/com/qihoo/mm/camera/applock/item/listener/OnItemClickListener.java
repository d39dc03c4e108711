package com.qihoo.mm.camera.applock.item.listener;

import com.qihoo.mm.camera.applock.item.TreeNode;

/** A view bound to a row's node was tapped. */
public interface OnItemClickListener<T> {
    void onItemClick(TreeNode<T> item);
}
