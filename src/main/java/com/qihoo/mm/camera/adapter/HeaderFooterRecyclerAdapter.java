/*
 * Wraps another RecyclerView adapter and puts header views before its items and footer views after
 * them, so positions run headers, then wrapped items, then footers. getItemViewType maps a
 * position to a header, footer or wrapped type and stores the matching header or footer view.
 * onCreateViewHolder then wraps that view in a non-recyclable holder, and wrapped positions are
 * shifted by the header count before being passed on. The adapter also registers as a child attach
 * listener, so attached item views get click and long-click listeners that report both a
 * section-relative and a raw position.
 */
package com.qihoo.mm.camera.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Extends any recycler adapters into supporting header and footer views
 *
 */
public class HeaderFooterRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RecyclerView.OnChildAttachStateChangeListener {

    /**
     * Any type other than these header and footer values is forwarded to the wrapped adapter, so
     * that adapter must not return 2000 or 2001.
     */
    public static final int TYPE_FOOTER = 2000;
    public static final int TYPE_HEADER = 2001;
    public static final int TYPE_NORMAL = 2003;
    private ArrayList<View> footers = new ArrayList<>();
    private ArrayList<View> headers = new ArrayList<>();
    private RecyclerView.Adapter wrappedAdapter;
    /**
     * These hold the header and footer views last picked by getItemViewType. onCreateViewHolder
     * reads them, so it depends on the type lookup for the same position having just run.
     */
    private View footerView;
    private View headerView;
    /**
     * Only refreshIfVisible uses this, and that method does nothing until it is set.
     */
    private LinearLayoutManager layoutManager;
    private ItemClickListener clickCallback;
    private ItemLongClickListener longClickCallback;
    /**
     * Set by either attach method; the click listeners use it to turn a tapped view back into its
     * holder.
     */
    private RecyclerView recyclerView;

    
    public HeaderFooterRecyclerAdapter(RecyclerView.Adapter adapter) {
        this.wrappedAdapter = adapter;
    }

    /**
     * Sets the layout manager used on this recycler view
     * @param manager Layout manager used on this recycler view
     */
    public void setLayoutManager(LinearLayoutManager manager) {
        this.layoutManager = manager;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // With 2 headers and 5 wrapped items, positions 0–1 are headers and positions 2–6 map to
        // wrapped 0–4. Positions 7 and up are footers, with 7 being footer 0.
        if(position < headers.size() && headers.size() > 0) {
            headerView = headers.get(position);
            viewType = TYPE_HEADER;
        } else if(footers.size() > 0 && position >= wrappedAdapter.getItemCount() + headers.size()) {
            footerView = footers.get(position - (wrappedAdapter.getItemCount() + headers.size()));
            viewType = TYPE_FOOTER;
        } else if(wrappedAdapter != null){
            int wrappedPosition = position - headers.size();
            viewType = wrappedAdapter.getItemViewType(wrappedPosition);
        } else {
            viewType = TYPE_NORMAL;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Header and footer types take the view stored by the preceding getItemViewType call.
        // Every other type is created by the wrapped adapter, and null is returned if there is
        // none.
        switch (viewType) {
            case TYPE_FOOTER:
                viewHolder = new FooterViewHolder(footerView);
                break;
            case TYPE_HEADER:
                viewHolder = new HeaderViewHolder(headerView);
                break;
            default:
                if (wrappedAdapter != null) {
                    viewHolder = wrappedAdapter.onCreateViewHolder(parent, viewType);
                }
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views are shown as they are, with no binding. Wrapped items are bound
        // at their position minus the header count.
        switch (getItemViewType(position)) {
            case TYPE_FOOTER:
                // do nothing
                break;
            case TYPE_HEADER:
                // do nothing
                break;
            default:
                if (wrappedAdapter != null) {
                    int wrappedPosition = position - headers.size();
                    wrappedAdapter.onBindViewHolder(holder, wrappedPosition);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The count is zero without a wrapped adapter, even when headers or footers exist.
        return wrappedAdapter != null
                ? wrappedAdapter.getItemCount() + footers.size() + headers.size()
                : 0;
    }

    /**
     *
     * Helper to refresh the view of the item at a given position if it
     * is currently visible on screen
     * @param position Position of the item
     */
    public void refreshIfVisible(int position) {
        // With first 3 and last 9 visible, position 5 triggers a refresh and position 12 does not.
        // The refresh redraws every item, not only this one.
        if (layoutManager != null) {
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            if (position >= first && position <= last) {
                notifyDataSetChanged();
            }
        }
    }

    // ----------------------------------------------------------
    // Header/Footer helpers

    public void clearHeaders(){
        headers.clear();
        // The item count changed, so the whole data set is refreshed.
        notifyDataSetChanged();
    }

    // -----------------------------------------------------------
    // View holders

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private HeaderViewHolder(View itemView) {
            super(itemView);
            // Marked non-recyclable so a holder, which wraps one fixed header view, is not reused
            // for a different position.
            setIsRecyclable(false);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder{
        private FooterViewHolder(View itemView) {
            super(itemView);
            // Not recyclable, for the same reason as header holders: it wraps one fixed footer
            // view.
            setIsRecyclable(false);
        }
    }

    // ---------------------------------------------------
    // Click callback

    /**
     * Attaches a click listener to the recycler view
     * @param recycler Recycler view
     * @param listener On click listener
     */
    public void attachClickCallback(RecyclerView recycler, ItemClickListener listener) {
        clickCallback = listener;
        recyclerView = recycler;
        // Listeners are set on each child as it attaches, so views laid out after this call
        // receive the click listener.
        recyclerView.addOnChildAttachStateChangeListener(this);
    }

    /**
     * Item click callback
     */
    public interface ItemClickListener {
        /**
         * trueAdapterPosition is relative to the item's section: the header index, footer index or
         * wrapped-adapter index. viewHolderPosition is the raw position in this adapter.
         */
        void onItemClick(RecyclerView.ViewHolder holder, boolean isHeader, boolean isFooter,
                         int trueAdapterPosition, int viewHolderPosition);
    }

    // --------------------------------------------------
    // Long click callback

    /**
     * Attaches a long click listener to the recycler view
     * @param recycler Recycler view
     * @param listener On long click listener
     */
    public void attachLongClickCallback(RecyclerView recycler, ItemLongClickListener listener) {
        longClickCallback = listener;
        recyclerView = recycler;
        recyclerView.addOnChildAttachStateChangeListener(this);
    }

    /**
     * Item long click callback
     */
    public interface ItemLongClickListener {
        void onItemLongClick(RecyclerView.ViewHolder holder, boolean isHeader, boolean isFooter,
                             int trueAdapterPosition, int viewHolderPosition);
    }

    /**
     * One listener is shared by all item views. It looks up the holder to get the current position
     * and section at the moment of the click.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickCallback != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                int position = holder.getAdapterPosition();
                // When the holder has no current adapter position, the click is ignored.
                if (position != RecyclerView.NO_POSITION) {
                    switch (holder.getItemViewType()) {
                        case TYPE_HEADER:
                            clickCallback.onItemClick(holder, true, false, position, position);
                            break;
                        case TYPE_FOOTER:
                            // With 2 headers and 5 wrapped items, raw position 8 gives footer
                            // index 1.
                            int footerPosition = position -
                                    (wrappedAdapter.getItemCount() + headers.size());
                            clickCallback.onItemClick(holder, false, true, footerPosition, position);
                            break;
                        default:
                            // Wrapped items report their position minus the header count, so raw 4
                            // with 2 headers gives 2.
                            clickCallback.onItemClick(holder, false, false, position - headers.size(), position);
                            break;
                    }
                }
            }
        }
    };
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (longClickCallback != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    switch (holder.getItemViewType()) {
                        case TYPE_HEADER:
                            longClickCallback.onItemLongClick(holder, true, false, position, position);
                            break;
                        case TYPE_FOOTER:
                            int footerPosition = position -
                                    (wrappedAdapter.getItemCount() + headers.size());
                            longClickCallback
                                    .onItemLongClick(holder, false, true, footerPosition, position);
                            break;
                        default:
                            longClickCallback
                                    .onItemLongClick(holder, false, false, position - headers.size(), position);
                            break;
                    }
                }
            }
            // Returns true even when no callback is set or the position is gone, so the long press
            // is always consumed.
            return true;
        }
    };

    @Override
    public void onChildViewAttachedToWindow(View view) {
        // The listener is set on each child as it attaches, so both new and recycled views get it.
        if (clickCallback != null) {
            view.setOnClickListener(onClickListener);
        }
        // The long-click listener is set only when a long-click callback is attached.
        if (longClickCallback != null) {
            view.setOnLongClickListener(onLongClickListener);
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        if (clickCallback != null) {
            // A detached view has its listeners removed, and they are set again if it attaches
            // once more.
            view.setOnClickListener(null);
        }
        if (onLongClickListener != null) {
            view.setOnLongClickListener(null);
        }
    }
}
