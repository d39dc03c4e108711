package com.qihoo.mm.camera.ui.fu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem;
import com.qihoo.mm.camera.ui.fu.callback.StickerItemCallback;
import com.qihoo.mm.camera.ui.fu.holder.StickerItemHolder;

import java.util.List;

/**
 * The sticker cells of one group.
 */
public class StickerItemAdapter extends RecyclerView.Adapter<StickerItemHolder> {
    private final List<DynStickerItem> items;
    private final StickerItemCallback callback;

    public StickerItemAdapter(List<DynStickerItem> items, StickerItemCallback callback) {
        this.items = items;
        this.callback = callback;
    }

    @Override
    public StickerItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_sticker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(StickerItemHolder holder, int position) {
        holder.bind(items.get(position), position, callback);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
