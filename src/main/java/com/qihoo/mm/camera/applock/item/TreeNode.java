package com.qihoo.mm.camera.applock.item;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a two-level list: its data, its children and whether they are shown.
 */
public class TreeNode<T> {
    private final T data;
    private final List<TreeNode<T>> children = new ArrayList<>();
    private boolean expanded;

    public TreeNode(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public List<TreeNode<T>> getChildren() {
        return children;
    }

    public void addChild(TreeNode<T> child) {
        children.add(child);
    }

    public boolean isExpanded() {
        return expanded;
    }

    void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
