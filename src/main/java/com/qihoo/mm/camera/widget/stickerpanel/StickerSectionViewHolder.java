/*
 * Binds one section row. The item view itself is the ImageView, its selected state copies the
 * model's flag, and the thumbnail loads from the local file path held in data.
 */
package com.qihoo.mm.camera.widget.stickerpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qihoo.mm.camera.ui.drawable.DrawableUtils;
import com.qihoo.mm.camera.widget.filterpanel.ItemViewHolder;

import java.io.File;

public class StickerSectionViewHolder extends ItemViewHolder<StickerSectionItem> {

    private final Drawable placeholder;
    private ImageView thumbnail;

    @Override
    public void onBind(StickerSectionItem data) {
        bindSection(data);
    }

    public StickerSectionViewHolder(View itemView) {
        super(itemView);
        thumbnail = (ImageView) itemView;
        // One placeholder per holder serves for both the loading and error states.
        placeholder = DrawableUtils.createLogoPlaceholder();
    }

    public void bindSection(StickerSectionItem data) {
        // For a destroyed or non-Activity context nothing is bound, including the selected state.
        if (isContextGone(itemView.getContext())) {
            return;
        }

        // A selection change reaches the row when notifyItemChanged makes it rebind through this
        // line.
        thumbnail.setSelected(data.selected);

        final String thumbPath = data.data;
        final File thumbFile = new File(thumbPath);
        Glide.with(itemView.getContext())
                .load(thumbFile)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(placeholder)
                .error(placeholder)
                .into(thumbnail);
    }

    private boolean isContextGone(Context context) {
        // True for a destroyed Activity or for any context that is not an Activity.
        return (context instanceof FragmentActivity || context instanceof Activity) && ((Activity) context).isDestroyed()
                || (!(context instanceof FragmentActivity) && !(context instanceof Activity));
    }
}
