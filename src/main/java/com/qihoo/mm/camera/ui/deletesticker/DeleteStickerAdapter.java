/*
 * Feeds the activity's sticker list into the grid. It creates one DeleteStickerHolder per cell and
 * hands the activity's StickerSelectListener to each bind.
 */
package com.qihoo.mm.camera.ui.deletesticker;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.List;

public class DeleteStickerAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference from the activity, so removals there show up after notifyDataSetChanged.
     */
    List<DynStickerItem> items;
    StickerSelectListener selectionListener;

    public DeleteStickerAdapter(List<DynStickerItem> items, StickerSelectListener selectionListener) {
        this.items = items;
        this.selectionListener = selectionListener;
    }

    public DeleteStickerHolder createHolder(ViewGroup parent, int viewType) {
        return new DeleteStickerHolder(View.inflate(AppContextHolder.getContext(), R.layout.item_sticker_delete, null));
    }

    public void bindHolder(DeleteStickerHolder holder, int position) {
        holder.bind(items.get(position), position, selectionListener);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((DeleteStickerHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty grid.
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

}
