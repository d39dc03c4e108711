/*
 * Four-column grid of subfilter sections where one is selected at a time. Binding shows each entry
 * and its selected state. A click moves selectedIndex, redraws the old and new cells, and hands
 * the new Subfilter to the listener.
 */
package com.qihoo.mm.camera.ui.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Subfilter;

import java.util.List;

public class SubfilterAdapter extends BaseGridAdapter<SubfilterViewHolder> {
    private List<Subfilter> subfilters;
    /**
     * Starts at 0, so the first cell is drawn selected until a click or selectDefault changes it.
     */
    private int selectedIndex;
    private OnSubfilterSelectedListener listener;

    public SubfilterAdapter(Context context, List<Subfilter> forms, LayoutInflater inflater, String dir) {
        super(context, inflater, 4);
        // Index 0 is skipped, so only entries from 1 onward get dir prepended: dir "a/" and name
        // "x" give "a/x". The caller's list and Subfilter objects are changed in place and kept.
        for (int i = 1; i < forms.size(); i++) {
            Subfilter subfilter = forms.get(i);
            subfilter.name = dir + subfilter.name;
        }
        this.subfilters = forms;
    }

    @Override
    public SubfilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubfilterViewHolder(createItemView(parent, viewType));
    }

    @Override
    int getLayoutId() {
        return R.layout.item_store_filter_section;
    }

    @Override
    public void onBindViewHolder(SubfilterViewHolder holder, final int position) {
        holder.bindSubfilter(subfilters.get(position));
        holder.setSelectedState(selectedIndex == position);
        holder.setItemClickListener(new ViewHolderBase.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position here is the clicked holder's adapter position. Clicking the cell that
                // is already selected does nothing.
                if (selectedIndex != position) {
                    int prevIndex = selectedIndex;
                    selectedIndex = position;
                    // Both cells are rebound so their selected states swap. Moving from 1 to 3
                    // redraws only cells 1 and 3.
                    notifyItemChanged(prevIndex);
                    notifyItemChanged(position);

                    if (listener != null) {
                        listener.onSubfilterSelected(subfilters.get(position));
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return subfilters == null ? 0 : subfilters.size();
    }

    public List<Subfilter> getSubfilters() {
        return subfilters;
    }

    public final void selectDefault() {
        // With at least two entries, this selects index 1, rebinds every cell and reports that
        // entry to the listener.
        if (subfilters == null || subfilters.size() >= 2) {
            selectedIndex = 1;
            notifyDataSetChanged();

            if (listener != null) {
                listener.onSubfilterSelected(subfilters.get(selectedIndex));
            }
        }
    }

    public void setOnSubfilterSelectedListener(OnSubfilterSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnSubfilterSelectedListener {
        void onSubfilterSelected(Subfilter subfilter);
    }
}
