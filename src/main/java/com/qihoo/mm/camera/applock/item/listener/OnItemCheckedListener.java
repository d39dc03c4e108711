package com.qihoo.mm.camera.applock.item.listener;

import com.qihoo.mm.camera.applock.item.TreeNode;

/** The check box of a row was tapped. */
public interface OnItemCheckedListener<T> {
    void onItemChecked(TreeNode<T> item);
}
