/*
 * Shows a grid of image files as RecyclerView cells sized from the screen, and keeps an ordered
 * list of the items the user has checked. On a click the holder flips the item's selected flag and
 * then calls back. The adapter mirrors that flag into its list and forwards the list to the
 * OnSelectionListener. The seven-item cap is enforced by the holder, which asks canSelectMore
 * before selecting.
 */
package com.qihoo.mm.camera.clone;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class CloneFrameAdapter extends RecyclerView.Adapter<CloneFrameViewHolder> {
    private List<CloneImageItem> items;
    private LayoutInflater inflater;
    /**
     * Divisor for the cell width; it is set before initSizes runs, and zero would make the integer
     * division there throw ArithmeticException.
     */
    private int columns;
    private float aspectRatio;
    private int itemWidth;
    private int itemHeight;
    private int padding;
    private OnSelectionListener listener;
    /**
     * Items in the order they were checked, with no duplicates; this same list object is passed to
     * onSelectionChanged.
     */
    private List<CloneImageItem> selectedItems;

    public CloneFrameAdapter(Context context, List<CloneImageItem> items, int columns) {
        this.items = items;
        this.columns = columns;
        this.initSizes(context);
        selectedItems = new ArrayList<>(7);
        inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    private void initSizes(Context context) {
        aspectRatio = 1f * ScreenUtil.getScreenHeight() / ScreenUtil.getScreenWidth();
        int w = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(context, 20.0F);
        padding = ScreenUtil.dpToPx(context, 6.0F);
        itemWidth = w / columns;
        // Cell height is width divided by the screen's height-to-width ratio, e.g. a 1080x1920
        // screen at density 3 leaves 1080-60=1020 px, three columns give 340 px cells and
        // 340/1.778 gives 191 px high.
        itemHeight = (int) (itemWidth / aspectRatio);
    }

    protected View createItemView(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_clone_frame, parent, false);
        ViewGroup.LayoutParams ll = view.getLayoutParams();
        ViewGroup.MarginLayoutParams lp;
        if (ll == null) {
            lp = new ViewGroup.MarginLayoutParams(itemHeight, itemHeight);
        } else {
            lp = new ViewGroup.MarginLayoutParams(ll);
            lp.width = itemWidth;
            lp.height = itemHeight;
        }
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(lp);
        return view;
    }

    public CloneFrameViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View itemView = createItemView(parent, viewType);
        CloneFrameViewHolder holder = new CloneFrameViewHolder(itemView);
        return holder;
    }

    @Override
    public CloneFrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public void bindItem(CloneFrameViewHolder holder, int position) {
        final CloneImageItem item = items.get(position);
        holder.bind(item);
        holder.setListener(new CloneFrameViewHolder.ItemActionListener() {
            @Override
            public void onItemToggled(CloneImageItem item, int selectionIndex) {
                // The holder has already flipped item.selected, so the list is brought in line
                // with the flag; the contains checks stop a repeated call from adding or removing
                // twice.
                if (item.selected && !selectedItems.contains(item)) {
                    selectedItems.add(item);
                } else if(!item.selected && selectedItems.contains(item)){
                    selectedItems.remove(item);
                }
                if (listener != null) {
                    listener.onSelectionChanged(selectedItems);
                }
            }

            @Override
            public boolean canSelectMore() {
                // Returns true once seven items are held; the holder reads true as the limit being
                // reached and refuses a new selection, while clearing one stays allowed.
                return selectedItems.size() >= 7;
            }

            @Override
            public void onSelectionLimitReached() {
                if (listener != null) {
                    listener.onLimitReached();
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(CloneFrameViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setListener(OnSelectionListener listener) {
        this.listener = listener;
    }

    public interface OnSelectionListener {
        void onSelectionChanged(List<CloneImageItem> selectedItems);
        void onLimitReached();
    }
}
