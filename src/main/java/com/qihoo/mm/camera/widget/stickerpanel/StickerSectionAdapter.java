/*
 * Section strip adapter that keeps one selected section by index. Themes are found through
 * StickerSectionItem equality on theme name. Selecting sets the flag on the new item, clears it on
 * the old one and refreshes both rows. The adapter calls the listener itself only when
 * setSelectedTheme asks to scroll later.
 */
package com.qihoo.mm.camera.widget.stickerpanel;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.mm.camera.R;

import java.util.List;

class StickerSectionAdapter extends StickerBaseAdapter<StickerSectionItem, StickerSectionViewHolder> {

    /**
     * -1 means that no section is selected.
     */
    private int selectedIndex = -1;
    private boolean pendingScroll;

    public StickerSectionAdapter(LayoutInflater inflater, List items) {
        super(inflater, items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSectionHolder(parent, viewType);
    }

    public StickerSectionViewHolder createSectionHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_sticker_section, parent, false);
        return new StickerSectionViewHolder(v);
    }

    public void selectTheme(String theme) {
        setSelectedTheme(theme, false);
    }

    public void setSelectedTheme(String theme, boolean scrollLater) {
        if (items == null || items.isEmpty()) {
            return;
        }
        int position = -1;
        if (theme != null) {
            final StickerSectionItem findItem = new StickerSectionItem();
            findItem.themeName = theme;
            // indexOf uses StickerSectionItem.equals, which compares theme names only, so a probe
            // item holding just the name is enough.
            position = items.indexOf(findItem);
        }
        // The flag only lasts for this call; it is cleared here for the early-return paths of
        // onItemSelected.
        pendingScroll = scrollLater;
        onItemSelected(position);
        pendingScroll = false;
    }

    public int indexOfTheme(String theme) {
        int position = -1;
        if (items == null || items.isEmpty()) {
            return position;
        }
        final StickerSectionItem findItem = new StickerSectionItem();
        findItem.themeName = theme;
        position = items.indexOf(findItem);
        return position;
    }

    @Override
    protected void onItemSelected(int position) {
        if (position == selectedIndex) {
            return;
        }

        // A theme with no section clears the current selection without telling the listener.
        if (position < 0 && selectedIndex >= 0) {
            items.get(selectedIndex).selected = false;
            notifyItemChanged(selectedIndex);
            selectedIndex = position;
            return;
        }

        items.get(position).selected = true;
        notifyItemChanged(position);

        if (selectedIndex >= 0) {
            items.get(selectedIndex).selected = false;
            notifyItemChanged(selectedIndex);
        }
        selectedIndex = position;

        // A tap goes through selectItem, which tells the listener after this hook, so only the
        // scroll-later path notifies here.
        if (pendingScroll) {
            pendingScroll = false;
            if (listener != null) {
                listener.onItemSelected(items.get(selectedIndex));
            }
        }
    }
}
