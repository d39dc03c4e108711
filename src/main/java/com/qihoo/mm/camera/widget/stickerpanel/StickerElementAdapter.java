/*
 * Element strip adapter that inflates element rows and replaces the base click handling. The
 * promotional row at position 1 goes to onItemPreview and leaves the selection alone, while other
 * rows select normally and then report a selection change.
 */
package com.qihoo.mm.camera.widget.stickerpanel;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.widget.filterpanel.ItemViewHolder;

import java.util.List;

class StickerElementAdapter extends StickerBaseAdapter<StickerElementItem, StickerElementViewHolder> {

    public StickerElementAdapter(LayoutInflater inflater, List items) {
        super(inflater, items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createElementHolder(parent, viewType);
    }


    /**
     * Every element uses one layout, and viewType is ignored.
     */
    public StickerElementViewHolder createElementHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_sticker_element, parent, false);
        return new StickerElementViewHolder(v);
    }

    @Override
    public void bindItem(StickerElementViewHolder holder, int position) {
        StickerElementItem data = items.get(position);
        holder.bind(data);
        holder.setOnItemClickListener(new ItemViewHolder.OnItemClickListener<StickerElementItem>() {
            @Override
            public void onItemClick(StickerElementItem data) {
                // Position 1 is fixed by the builder for the promotional sticker, so this tap path
                // never selects it or fires onSelectionChanged.
                if (data.position == 1) { // promotional sticker
                    if (listener != null) {
                        listener.onItemPreview(data);
                    }
                } else {
                    selectItem(data.position);
                    if (listener != null) {
                        listener.onSelectionChanged();
                    }
                }
            }
        });
    }
}
