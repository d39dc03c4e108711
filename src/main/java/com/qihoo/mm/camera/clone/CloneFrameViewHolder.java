/*
 * Holds one grid cell: binding stores the item, shows the mask when it is selected and loads its
 * file into the image view with Glide. A click either reports the limit or flips the item's flag,
 * updates the mask and tells the listener, so bind must run before the first click to set the
 * item.
 */
package com.qihoo.mm.camera.clone;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qihoo.mm.camera.R;

public class CloneFrameViewHolder extends RecyclerView.ViewHolder {
    private ImageView imageView;
    private View maskView;
    private CloneImageItem item;

    public CloneFrameViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.frame_img);
        maskView = itemView.findViewById(R.id.mask);
    }

    public void bind(CloneImageItem item) {
        this.item = item;
        maskView.setVisibility(this.item.selected ? View.VISIBLE : View.INVISIBLE);
        Glide.with(itemView.getContext()).load(item.file).into(imageView);
    }

    public void setListener(final ItemActionListener listener) {
        // hook listener
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Selecting is refused only when the listener reports the limit and the item
                    // is not yet selected; an already selected item can always be cleared.
                    if(listener.canSelectMore() && !item.selected) {
                        listener.onSelectionLimitReached();
                    } else {
                        // toggle selection flag
                        item.selected = !item.selected;
                        maskView.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
                        listener.onItemToggled(item, getAdapterPosition());
                    }

                }
            }
        });
    }

    public interface ItemActionListener {
        void onItemToggled(CloneImageItem item, int selectionIndex);
        boolean canSelectMore();
        void onSelectionLimitReached();
    }
}
