/*
 * Shared adapter for the panel's two strips. Binding passes each item to its holder and wires a
 * click that selects by the item's stored position. Selecting runs the onItemSelected hook, then
 * tells the ItemListener about the item and then about the selection change. Subclasses supply
 * holders and may override the hook.
 */
package com.qihoo.mm.camera.widget.stickerpanel;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.qihoo.mm.camera.widget.filterpanel.BaseModel;
import com.qihoo.mm.camera.widget.filterpanel.ItemViewHolder;

import java.util.List;

public abstract class StickerBaseAdapter<D extends BaseModel, VH extends ItemViewHolder<D>>
        extends RecyclerView.Adapter {

    protected List<D> items;
    protected LayoutInflater inflater;

    protected ItemListener listener;

    public StickerBaseAdapter(LayoutInflater inflater, List<D> items) {
        this.inflater = inflater;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter extends the raw RecyclerView.Adapter, so holders arrive untyped and a
        // subclass must create only VH instances.
        VH castHolder = (VH) holder;
        bindItem(castHolder, position);
    }

    public void bindItem(VH holder, int position) {
        D data = items.get(position);
        holder.bind(data);
        holder.setOnItemClickListener(new ItemViewHolder.OnItemClickListener<D>() {
            @Override
            public void onItemClick(D data) {
                // This selects by the model's own position field, so each item's position must
                // equal its index in items, as the builder sets it.
                selectItem(data.position);
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Adapters are built with null items, so this reports 0 until setItems is called.
        return items == null ? 0 : items.size();
    }

    public void setItems(List<D> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    protected void selectItem(int position) {
        onItemSelected(position);
        final D item = this.items.get(position);
        if (listener != null) {
            listener.onItemSelected(item);
        }
    }

    protected void onItemSelected(int position) {

    }

    public interface ItemListener<D> {
        void onSelectionChanged();
        void onItemSelected(D data);
        void onItemPreview(D data);
    }
}
