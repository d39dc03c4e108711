/*
 * Builds one page of the sticker pager: a six-column grid whose adapter shows one group's
 * stickers. The item callback built in bindGroup turns each cell event into calls on two
 * callbacks, one for group-level selection and download and one for the camera panel. createView
 * must run before bindGroup, because bindGroup sets the adapter on the RecyclerView it creates.
 * refresh does nothing until bindGroup has made an adapter.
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
import com.qihoo.mm.camera.ui.fu.adapter.StickerItemAdapter;
import com.qihoo.mm.camera.ui.fu.callback.StickerGroupCallback;
import com.qihoo.mm.camera.ui.fu.callback.StickerItemCallback;
import com.qihoo.mm.camera.ui.fu.callback.StickerPanelCallback;
import com.qihoo.mm.camera.ui.fu.decoration.StickerGridSpacing;
import com.qihoo360.mobilesafe.util.AppContextHolder;

public class StickerListPanel {
    /**
     * Null until bindGroup runs, which is why refresh checks it.
     */
    private StickerItemAdapter adapter;
    private Context context;
    private StickerPanelCallback itemCallback;
    private StickerGroupCallback groupCallback;
    private RecyclerView recyclerView;

    public StickerListPanel(StickerPanelCallback itemCallback, StickerGroupCallback groupCallback) {
        this.itemCallback = itemCallback;
        this.groupCallback = groupCallback;
    }

    public View createView() {
        this.context = AppContextHolder.getContext();
        View view = View.inflate(this.context, R.layout.layout_sticker_list, null);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.rv_sticker);
        // The grid and the spacing decoration both use six columns, with 6dp gaps converted to
        // pixels.
        this.recyclerView.setLayoutManager(new GridLayoutManager(AppContextHolder.getContext(), 6));
        this.recyclerView.addItemDecoration(new StickerGridSpacing(ScreenUtil.dpToPx(AppContextHolder.getContext(), 6.0f), 6));
        return view;
    }

    /**
     * Each call makes a new adapter; group and its page index position are captured, while
     * newPosition is the index of the tapped sticker inside the group.
     */
    public void bindGroup(final DynStickerGroup group, final int position) {
        this.adapter = new StickerItemAdapter(group.dataList, new StickerItemCallback() {
            @Override
            public void onItemSelected(DynStickerItem item, int newPosition) {
                // The group callback runs first, so the shared selection is updated before the
                // panel applies the sticker.
                if (groupCallback != null) {
                    groupCallback.onStickerSelected(item, group, position, newPosition);
                }
                if (itemCallback != null) {
                    itemCallback.onStickerSelected(item);
                }
            }

            @Override
            public void onItemDeselected(DynStickerItem item, int newPosition) {
                // Deselecting clears the shared selection and tells the panel to drop the sticker,
                // the same pair onClearSelection sends.
                if (groupCallback != null) {
                    groupCallback.onSelectionCleared();
                }
                if (itemCallback != null) {
                    itemCallback.onStickerCleared();
                }
            }

            @Override
            public void onDownloadClicked(DynStickerItem item, int newPosition) {
                // Download and redownload go only to the group callback; the panel is not told.
                if (groupCallback != null) {
                    groupCallback.onDownloadRequested(item, position, newPosition);
                }
            }

            @Override
            public void onClearSelection() {
                if (groupCallback != null) {
                    groupCallback.onSelectionCleared();
                }
                if (itemCallback != null) {
                    itemCallback.onStickerCleared();
                }
            }

            @Override
            public void onRedownloadClicked(DynStickerItem item, int newPosition) {
                if (groupCallback != null) {
                    groupCallback.onRedownloadRequested(item, position, newPosition);
                }
            }

            @Override
            public void onDeleteClicked() {
                // Delete goes only to the panel callback and leaves the selection untouched.
                if (itemCallback != null) {
                    itemCallback.onDeleteClicked();
                }
            }
        });
        this.recyclerView.setAdapter(this.adapter);
    }

    public void refresh() {
        if (this.adapter != null) {
            // Rebinding every holder makes each re-derive its state from the item fields that were
            // changed elsewhere.
            this.adapter.notifyDataSetChanged();
        }
    }
}
