/*
 * Shows one sticker group as a six-column grid and forwards the grid's item events, tagged with
 * the group's position, to an action listener and a panel callback, calling each only when it is
 * non-null. createView must run before bindGroup or scrollToSticker, because it creates the list
 * they use. scrollToSticker stores a pending position. After the next layout finishes, the layout
 * manager posts a pass that clicks the item at that position if it is not yet selected, then
 * clears the pending position.
 */
package com.qihoo.mm.camera.ui.fu.holder;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qihoo360.mobilesafe.util.ScreenUtil;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerGroup;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem;
import com.qihoo.mm.camera.ui.fu.adapter.StickerAdapter;
import com.qihoo.mm.camera.ui.fu.decoration.StickerItemDecoration;
import com.qihoo.mm.camera.ui.fu.listener.StickerActionListener;
import com.qihoo.mm.camera.ui.fu.listener.StickerItemListener;
import com.qihoo.mm.camera.ui.fu.listener.StickerPanelCallback;
import com.qihoo360.mobilesafe.util.AppContextHolder;

public class StickerPageController {

    private Context context;
    private RecyclerView recyclerView;
    private StickerAdapter adapter;

    /**
     * Set by bindGroup to the page index of the bound group; -1 until a group is bound.
     */
    public int groupPosition = -1;
    /**
     * Position waiting to be clicked after layout; -1 means nothing is pending.
     */
    private int scrollPosition = -1;

    private StickerPanelCallback panelCallback;
    private StickerActionListener actionListener;

    public StickerPageController(StickerPanelCallback panelCallback,StickerActionListener actionListener){
        this.panelCallback = panelCallback;
        this.actionListener = actionListener;
    }

    /**
     * Scrolling only moves the list. The target's view may not exist yet, so the click is deferred
     * to the layout callback in createView.
     */
    public void scrollToSticker(int position){
        recyclerView.scrollToPosition(position);
        scrollPosition = position;

    }

    /**
     * Only children that are currently attached are checked. If the target is not among them,
     * nothing is clicked, yet the pending position is still reset to -1, so there is no retry.
     */
    private void performPendingClick() {
        if(scrollPosition != -1){
            int childCount = recyclerView.getChildCount();
            View child;

            for(int i =0; i<childCount;i++){
                child = recyclerView.getChildAt(i);
                // Assumes every attached child's holder is a StickerItemHolder; any other holder
                // type would throw here.
                StickerItemHolder holder = (StickerItemHolder) recyclerView.getChildViewHolder(child);
                // Skipping an already selected item matters because clicking a selected item
                // clears the selection (see onSelectedItemClicked).
                if(holder.getAdapterPosition() == scrollPosition && !holder.stickerItem.isSelected){
                    holder.itemLayout.performClick();
                }
            }
            scrollPosition = -1;
        }
    }

    public View createView() {
        context = AppContextHolder.getContext();
        View view = View.inflate(context, R.layout.layout_sticker_list, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_sticker);

        recyclerView.setLayoutManager(new GridLayoutManager(AppContextHolder.getContext(), 6) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                if (scrollPosition != -1) {
                    // Posting runs the click after the current layout pass has returned, not from
                    // inside it.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            performPendingClick();
                        }
                    });
                }
            }
        });

        // Spacing of 6 dp is converted to pixels; the second 6 matches the grid's span count.
        recyclerView.addItemDecoration(new StickerItemDecoration(ScreenUtil.dpToPx(AppContextHolder.getContext(), (float) 6), 6));

        return view;
    }

    /**
     * The group and position are final so the listener below can capture them. Each call replaces
     * the adapter and listener bound before.
     */
    public void bindGroup(final DynStickerGroup group, final int position) {

        groupPosition = position;

        adapter = new StickerAdapter(group.items, new StickerItemListener() {
            @Override
            public void onDownloadedItemSelected(DynStickerItem item, int itemPosition) {
                if(actionListener != null){
                    actionListener.selectItem(item,group,position,itemPosition);
                }
                if(panelCallback != null){
                    panelCallback.onItemSelected(item);
                }
            }

            @Override
            public void onSelectedItemClicked(DynStickerItem item, int itemPosition) {
                if(actionListener != null){
                    actionListener.clearSelection();
                }
                if(panelCallback != null){
                    panelCallback.onSelectionCleared();
                }
            }

            @Override
            public void onItemDownloadRequested(DynStickerItem item,int itemPosition) {
                if(actionListener != null){
                    actionListener.downloadSticker(item, position,itemPosition);
                }
            }

            @Override
            public void onClearSelection() {
                if(actionListener != null){
                    actionListener.clearSelection();
                }
                if (panelCallback != null) {
                    panelCallback.onSelectionCleared();
                }
            }

            @Override
            public void onItemRedownloadRequested(DynStickerItem item, int itemPosition) {
                if (actionListener != null) {
                    actionListener.redownloadSticker(item, position, itemPosition);
                }
            }

            // Only the panel is told; the action listener gets no call for removal.
            @Override
            public void onRemoveClicked() {
                if (panelCallback != null) {
                    panelCallback.onStickerRemoved();
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * Does nothing until bindGroup has created an adapter; after that, it rebinds every item.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


}
