/*
 * Drives a RecyclerView of filter sections, inflating item_filter_section rows and tracking at
 * most one selected section by position. Sections are looked up by name: a temporary SectionItem
 * holding the name goes to List.indexOf, which relies on SectionItem matching on name alone.
 * setSelectedPosition flips the selected flags on the old and new items and redraws both rows. Row
 * clicks also notify the SectionListener, while selection set from code notifies it only when
 * forced.
 */
package com.qihoo.mm.camera.widget.filterpanel;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.mm.camera.R;

import java.util.List;

class FilterSectionAdapter extends RecyclerView.Adapter {

    public interface SectionListener {
        void onSectionSelected(SectionItem item);
        void onSelectionChanged();
    }

    private LayoutInflater inflater;
    private List<SectionItem> sections;
    /**
     * Index of the highlighted row in sections, or -1 for none, kept in step with the items'
     * selected flags.
     */
    private int selectedPosition = -1;
    private FilterSectionAdapter.SectionListener listener;

    public FilterSectionAdapter(LayoutInflater inflater, List<SectionItem> sections) {
        this.inflater = inflater;
        this.sections = sections;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSectionHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSection((SectionViewHolder) holder, position);
    }

    public SectionViewHolder createSectionHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_filter_section, parent, false);
        return new SectionViewHolder(itemView);
    }

    public void bindSection(SectionViewHolder viewHolder, int position) {
        viewHolder.bind(sections.get(position));
        viewHolder.setOnItemClickListener(new ItemViewHolder.OnItemClickListener<SectionItem>() {
            @Override
            public void onItemClick(SectionItem data) {
                // Without a listener a click does nothing, not even highlighting the row.
                if (listener != null) {
                    selectByName(data.data);
                    listener.onSectionSelected(data);
                    listener.onSelectionChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return sections == null ? 0 : sections.size();
    }

    public void selectByName(String name) {
        setSelectedByName(name, false);
    }

    /**
     * A null or unknown name gives position -1, which clears any selection. With force, a change
     * fires onSectionSelected but never onSelectionChanged.
     */
    public void setSelectedByName(String name, boolean force) {
        if (sections == null || sections.isEmpty()) {
            return;
        }
        int position = -1;
        if (name != null) {
            SectionItem section = new SectionItem();
            section.data = name;
            position = sections.indexOf(section);
        }
        setSelectedPosition(position, force);
    }

    /**
     * A null name yields -1, because SectionItem never equals an item with null data.
     */
    public int indexOfName(String name) {
        if (sections == null || sections.isEmpty()) {
            return -1;
        }
        SectionItem section = new SectionItem();
        section.data = name;
        return sections.indexOf(section);
    }

    public void setListener(SectionListener listener) {
        this.listener = listener;
    }

    /**
     * Only the index is reset; flags inside the new list are left as they are, so rows keep
     * whatever selected state their items carry.
     */
    public void setItems(List<SectionItem> items) {
        sections = items;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    private void setSelectedPosition(int position, boolean force) {
        // Selecting the current position again does nothing, so force does not re-fire the
        // listener.
        if (position == selectedPosition) {
            return;
        } else if (position < 0 && selectedPosition >= 0) {
            sections.get(selectedPosition).selected = false;
            notifyItemChanged(selectedPosition);
            selectedPosition = position;
        } else {
            // Here position is a valid index. For example, moving from 2 to 0 marks item 0,
            // unmarks item 2, redraws rows 0 and 2, then with force calls onSectionSelected for
            // item 0.
            sections.get(position).selected = true;
            notifyItemChanged(position);
            if (selectedPosition >= 0) {
                sections.get(selectedPosition).selected = false;
                notifyItemChanged(selectedPosition);
            }
            selectedPosition = position;
            if (force && listener != null) {
                listener.onSectionSelected(sections.get(selectedPosition));
            }
        }
    }
}
