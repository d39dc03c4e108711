/*
 * Supplies rows of ManageData to a management RecyclerView. The GoodsType given at construction
 * picks a single row layout and holder kind for the whole adapter. The view type comes from that
 * type alone, onCreateViewHolder inflates the matching layout and holder, and binding passes the
 * row's data to the holder's bind.
 */
package com.qihoo.mm.camera.ui.store.storemanage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.ui.store.GoodsType;

import java.util.ArrayList;
import java.util.List;

public class StoreManageAdapter extends RecyclerView.Adapter {
    /**
     * Values returned by getItemViewType. onCreateViewHolder maps them back to a layout and
     * holder.
     */
    private static final int FILTER_VIEW = 1;
    private static final int STICKERS_VIEW = 2;
    private static final int COLLAGE_VIEW = 3;

    private List<ManageData> items;
    private Context context;
    private GoodsType type;
    private LayoutInflater inflater;


    public StoreManageAdapter(GoodsType type, List<ManageData> items, Context context) {
        this.type = type;
        // The caller's list is held by reference until setItems swaps in a copy.
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<ManageData> items) {
        // A copy is stored, so a later clear and refill of a fragment's own list leaves these rows
        // unchanged until setItems is called again. notifyDataSetChanged then rebinds every row.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }


    @Override
    public ManageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ManageViewHolder viewHolder;
        if (viewType == FILTER_VIEW) {
            View itemView = inflater.inflate(R.layout.manage_filter_item, parent, false);
            viewHolder = new StoreFilterViewHolder(itemView, context);
        } else if (viewType == STICKERS_VIEW) {
            View itemView = inflater.inflate(R.layout.manage_stickers_item, parent, false);
            viewHolder = new StoreStickerViewHolder(itemView, context);
        } else {
            View itemView = inflater.inflate(R.layout.manage_collage_item, parent, false);
            viewHolder = new CollageViewHolder(itemView, context);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ManageViewHolder) holder, position);
    }

    public void bindItemViewHolder(ManageViewHolder holder, int position) {
        ManageData data = null;
        // A position past the end, or an empty list, leaves data null. The holder is then left
        // unbound and keeps its previous contents.
        if (items != null && !items.isEmpty() && position < items.size()) {
            data = items.get(position);
        }
        if (data != null) {
            holder.bind(data, position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Every position gets the same view type. For example, GoodsType.STICKER gives 2, and any
        // type other than FILTER or STICKER gives 3.
        return type == GoodsType.FILTER ? FILTER_VIEW : (type == GoodsType.STICKER ? STICKERS_VIEW : COLLAGE_VIEW);
    }
}
