/*
 * Base holder for the store grids. Subclasses look up their views in initView during construction,
 * bind stores the data before calling onBind, and clicks on views registered with this holder
 * reach the ItemClickListener with the current adapter position.
 */
package com.qihoo.mm.camera.ui.store.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ViewHolderBase<D> extends RecyclerView.ViewHolder implements View.OnClickListener{
    protected D data;

    private ItemClickListener listener;

    public ViewHolderBase(View itemView) {
        super(itemView);
        // initView runs before the subclass's field initializers and constructor body. Subclass
        // fields with initializers are not set yet at this point.
        initView(itemView);
    }

    protected abstract void initView(View itemView);

    protected abstract void onBind(D data);

    public void bind(D data) {
        this.data = data;
        onBind(data);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
            // removed or the data is being changed.
            listener.onItemClick(getAdapterPosition());
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    interface ItemClickListener {
        void onItemClick(int position);
    }
}
