package com.qihoo.mm.camera.applock.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.applock.item.listener.OnItemCheckedListener;
import com.qihoo.mm.camera.applock.item.listener.OnItemClickListener;
import com.qihoo.mm.camera.applock.item.listener.OnItemViewClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of sections whose rows open and close under them. {@link #nodes} holds the rows shown:
 * the sections, each followed by its rows while it is expanded.
 */
public abstract class TreeAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final List<TreeNode<T>> nodes = new ArrayList<>();
    private final List<TreeNode<T>> roots;
    private Object listener;

    private final View.OnClickListener nodeClick = new View.OnClickListener() {
        @Override
        @SuppressWarnings("unchecked")
        public void onClick(View v) {
            TreeNode<T> node = (TreeNode<T>) v.getTag(R.id.applock_tree_node);
            if (listener instanceof OnItemCheckedListener) {
                ((OnItemCheckedListener<T>) listener).onItemChecked(node);
            } else if (listener instanceof OnItemClickListener) {
                ((OnItemClickListener<T>) listener).onItemClick(node);
            }
        }
    };

    private final View.OnClickListener rowClick = new View.OnClickListener() {
        @Override
        @SuppressWarnings("unchecked")
        public void onClick(View v) {
            TreeNode<T> node = (TreeNode<T>) v.getTag(R.id.applock_tree_node);
            if (!node.getChildren().isEmpty()) {
                if (node.isExpanded()) {
                    collapse(node);
                } else {
                    expand(node);
                }
            } else if (listener instanceof OnItemViewClickListener) {
                ((OnItemViewClickListener<T>) listener).onItemViewClick(v, node);
            }
        }
    };

    public TreeAdapter(Context context, List<TreeNode<T>> items) {
        this.context = context;
        this.roots = items == null ? new ArrayList<TreeNode<T>>() : items;
        nodes.addAll(roots);
    }

    /** Gets the clicks: an OnItemCheckedListener or OnItemClickListener, and/or an OnItemViewClickListener. */
    public void setItemListener(Object listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    /** Shows the node's children under it. */
    public void expand(TreeNode<T> node) {
        int at = nodes.indexOf(node);
        if (at >= 0 && !node.isExpanded()) {
            node.setExpanded(true);
            toggleExpand(node);
            nodes.addAll(at + 1, node.getChildren());
            notifyDataSetChanged();
        }
    }

    public void collapse(TreeNode<T> node) {
        if (node.isExpanded()) {
            node.setExpanded(false);
            toggleExpand(node);
            nodes.removeAll(node.getChildren());
            notifyDataSetChanged();
        }
    }

    /** Called when a node opens or closes, to update its data. */
    protected void toggleExpand(TreeNode<T> item) {
    }

    protected abstract void bindView(View view, TreeNode<T> item);

    /** Taps on the view go to the listener with this node. */
    protected void bindNodeToView(View view, TreeNode<T> node) {
        view.setTag(R.id.applock_tree_node, node);
        view.setOnClickListener(nodeClick);
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public TreeNode<T> getItem(int position) {
        return nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /** 0 for a section (a root), 1 for a row under it. */
    @Override
    public int getItemViewType(int position) {
        return roots.contains(nodes.get(position)) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNode<T> node = nodes.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getItemViewType(position) == 0
                    ? R.layout.applock_list_section : R.layout.applock_list_item, parent, false);
        }
        convertView.setTag(R.id.applock_tree_node, node);
        convertView.setOnClickListener(rowClick);
        bindView(convertView, node);
        return convertView;
    }
}
