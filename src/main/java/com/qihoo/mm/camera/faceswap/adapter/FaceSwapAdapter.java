/*
 * Shows a list of face-swap entries in a RecyclerView, picking one of three holder kinds from each
 * item's viewType field. getItemViewType reads that field, createItemHolder maps it to a layout
 * and holder, and onBindViewHolder passes the item at that position to the holder's bind method.
 * The adapter keeps a reference to the caller's list rather than a copy, so the caller must notify
 * the adapter after changing that list.
 */
package com.qihoo.mm.camera.faceswap.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapItem;

import java.util.List;

public class FaceSwapAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<FaceSwapItem> items;
    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder only returns subclasses of FaceSwapViewHolder.
        bindItemHolder((FaceSwapViewHolder) holder, position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public FaceSwapAdapter(Activity activity, List<FaceSwapItem> items) {
        this.activity = activity;
        this.items = items;
        this.inflater = activity.getLayoutInflater();
    }

    /**
     * Types 1 and 2 share the thumbnail layout and type 3 gets the manager entry line. Type 4, and
     * any other value, falls back to the empty layout. Views are inflated with attachToRoot false
     * because RecyclerView attaches item views itself.
     */
    public FaceSwapViewHolder createItemHolder(ViewGroup parent, int viewType) {
        FaceSwapViewHolder holder;
        View itemView;
        switch (viewType) {
            case 1:
            case 2: {
                itemView = inflater.inflate(R.layout.item_swap_face_item, parent, false);
                holder = new FaceSwapItemHolder(activity, itemView);
                break;
            }
            case 3: {
                itemView = inflater.inflate(R.layout.item_swap_face_line, parent, false);
                holder = new FaceSwapManagerHolder(activity, itemView);
                break;
            }
            case 4:
            default: {
                itemView = inflater.inflate(R.layout.item_swap_face_item_empty, parent, false);
                holder = new FaceSwapEmptyHolder(activity, itemView);
                break;
            }
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return items == null ? 4 : items.get(position).viewType;
    }

    public void bindItemHolder(FaceSwapViewHolder holder, final int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
