/*
 * Base view holder that remembers the model it last bound and reports that model to a listener
 * when the row is clicked; subclasses draw the model in onBind.
 */
package com.qihoo.mm.camera.widget.filterpanel;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ItemViewHolder<D extends BaseModel> extends RecyclerView.ViewHolder implements View.OnClickListener {
    private D data;
    private OnItemClickListener<D> listener;

    public ItemViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    protected abstract void onBind(D d);

    public void bind(D d) {
        // The model is stored before onBind, so a click reports the model shown; before the first
        // bind, the listener receives null.
        this.data = d;
        onBind(d);
    }

    public void setOnItemClickListener(OnItemClickListener<D> listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(data);
        }
    }

    public interface OnItemClickListener<D> {
        void onItemClick(D d);
    }
}
