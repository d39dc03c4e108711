/*
 * Draws one sticker cell and toggles its selection on tap. bind sets the highlight from
 * item.isNew, and a click reports the change through StickerSelectListener and flips the local
 * state. select and deselect keep that state in step with the background, and Glide loads the
 * image.
 */
package com.qihoo.mm.camera.ui.deletesticker;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem;
import com.qihoo.mm.camera.ui.drawable.DrawableUtils;
import com.qihoo360.mobilesafe.util.AppContextHolder;

public class DeleteStickerHolder extends RecyclerView.ViewHolder {
    private final ImageView stickerImage;
    private final RelativeLayout container;
    /**
     * Each holder has its own logo placeholder, used both while loading and on error.
     */
    private Drawable placeholder = null;
    public State state;

    public DeleteStickerHolder(View itemView) {
        super(itemView);
        placeholder = DrawableUtils.createLogoPlaceholder();
        stickerImage = (ImageView) itemView.findViewById(R.id.iv_sticker);
        container = (RelativeLayout) itemView.findViewById(R.id.rl_sticker);
    }

    public void bind(final DynStickerItem item, final int position, final StickerSelectListener listener) {
        // The visual state is re-read from item.isNew on every bind, so a recycled holder never
        // keeps the previous item's highlight.
        if (item.isNew) {
            select();
        } else {
            deselect();
        }
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, a tap does nothing, not even a visual toggle.
                if (listener != null) {
                    switch (state) {
                        case SELECTED:
                            if (listener != null) {
                                // The listener is told first, so the activity updates
                                // selectedItems and isNew before the cell redraws; position is the
                                // one captured at bind time.
                                listener.onDeselect(item, position);
                            }
                            deselect();
                            break;
                        case UNSELECTED:
                            if (listener != null) {
                                listener.onSelect(item, position);
                            }
                            select();
                            break;
                    }
                }


            }
        });
        // imgName is passed straight to Glide as the load source and decoded as a bitmap without
        // animation.
        Glide.with(AppContextHolder.getContext())
                .load(item.imgName)
                .asBitmap()
                .placeholder(placeholder)
                .error(placeholder)
                .dontAnimate()
                .into(stickerImage);
    }

    public void select() {
        state = State.SELECTED;
        container.setBackgroundResource(R.drawable.shape_gallery_item_background);
    }

    public void deselect() {
        state = State.UNSELECTED;
        container.setBackgroundColor(Color.TRANSPARENT);
    }

    public enum State {
        SELECTED, UNSELECTED
    }
}
