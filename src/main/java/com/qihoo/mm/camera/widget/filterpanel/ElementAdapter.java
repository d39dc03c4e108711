package com.qihoo.mm.camera.widget.filterpanel;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.text.TextUtils;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.filterdata.CameraFilter;

import java.util.List;

/**
 * The filter elements of the panel. One element at a time is selected: selecting another reports
 * onSelected, selecting the selected one again, or the pro entry at 1 (goods, no filter), reports
 * onReselected. When the list stops scrolling the listener hears onScrollIdle.
 */
class ElementAdapter extends RecyclerView.Adapter<FilterViewHolder> {

    public interface ElementListener {
        void onScrollIdle();

        void onSelected(FilterItem item);

        void onReselected(FilterItem item);
    }

    private final LayoutInflater inflater;
    private List<FilterItem> items;
    private int selectedPosition = -1;
    private ElementListener listener;

    public ElementAdapter(LayoutInflater inflater, List<FilterItem> items) {
        this.inflater = inflater;
        this.items = items;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && listener != null) {
                    listener.onScrollIdle();
                }
            }
        });
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(inflater.inflate(R.layout.item_filter_element, parent, false));
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, int position) {
        holder.bind(items.get(position));
        holder.setOnItemClickListener(new ItemViewHolder.OnItemClickListener<BaseModel>() {
            @Override
            public void onItemClick(BaseModel model) {
                selectPosition(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setListener(ElementListener listener) {
        this.listener = listener;
    }

    public void setItems(List<FilterItem> items) {
        this.items = items;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void selectPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        FilterItem item = items.get(position);
        if (position == selectedPosition || position == 1) {
            if (listener != null) {
                listener.onReselected(item);
            }
            return;
        }
        clearSelection();
        item.selected = true;
        selectedPosition = position;
        notifyItemChanged(position);
        if (listener != null) {
            listener.onSelected(item);
        }
    }

    public void selectFilter(CameraFilter filter) {
        if (filter != null) {
            selectByName(filter.getId());
        }
    }

    /**
     * Matches the filter id or its shown name.
     */
    public void selectByName(String name) {
        for (int i = 0; i < getItemCount(); i++) {
            CameraFilter filter = items.get(i).data;
            if (TextUtils.equals(filter.getId(), name)
                    || (filter.getResources() != null && TextUtils.equals(filter.getResources().mName, name))) {
                selectPosition(i);
                return;
            }
        }
    }

    public void clearSelection() {
        if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
            items.get(selectedPosition).selected = false;
            notifyItemChanged(selectedPosition);
        }
        selectedPosition = -1;
    }

    public void reload() {
        notifyDataSetChanged();
    }

    public void reset() {
        clearSelection();
        notifyDataSetChanged();
    }
}
