/*
 * Three-column grid of sticker thumbnails. The constructor joins dir and each sticker name into
 * the string each StickerViewHolder loads. Binding marks the cell at selectedIndex as selected.
 */
package com.qihoo.mm.camera.ui.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.qihoo.mm.camera.R;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends BaseGridAdapter<StickerViewHolder> {
    private List<String> labels;
    /**
     * -1 matches no adapter position, so no cell is drawn selected while it holds this value.
     */
    private int selectedIndex = -1;

    public StickerAdapter(Context context, List<String> stickers, LayoutInflater inflater, String dir) {
        super(context, inflater, 3);
        labels = new ArrayList<>();
        for (String sticker : stickers) {
            labels.add(dir + sticker);
        }
        // The caller's list is emptied after copying, so labels holds the only remaining copy of
        // the joined strings.
        stickers.clear();
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerViewHolder(createItemView(parent, viewType));
    }

    @Override
    int getLayoutId() {
        return R.layout.item_store_sticker;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, final int position) {
        holder.loadThumbnail(labels.get(position));
        // Recycled holders may still show another item's selection, so the state is set again on
        // every bind.
        holder.setSelectedState(selectedIndex == position);
        holder.setItemClickListener(new ViewHolderBase.ItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return labels == null ? 0 : labels.size();
    }
}
