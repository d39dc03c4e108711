/*
 * Shows face-swap items as a three-column grid of square rounded thumbnails with names. Tapping a
 * thumbnail flips that item's selected flag and passes the whole list to one listener. The adapter
 * keeps the caller's list and writes the flag straight onto its items, so the owner sees selection
 * in its own list. setItems must be called before the adapter is attached, since the list starts
 * null and getItemCount reads its size.
 */
package com.qihoo.mm.camera.faceswap;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapItem;
import com.qihoo.mm.camera.glide.RoundedCornerTransform;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import java.util.List;

public class SwapFaceAdapter extends RecyclerView.Adapter {

    private Activity context;
    private List<FaceSwapItem> items;
    private OnSelectionChangedListener listener;
    private int itemWidth;

    public SwapFaceAdapter(Activity context) {
        this.context = context;
        // Splits the screen width, less 60 dp, into three columns: on a 1080 px screen where 60 dp
        // is 180 px, each cell is (1080 - 180) / 3 = 300 px.
        itemWidth = (int)((ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(60.0F))/3.0F);
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(List<FaceSwapItem> items);
    }

    /**
     * Keeps the given list reference, so a caller that swaps in a new list must also call
     * notifyDataSetChanged.
     */
    public void setItems(List<FaceSwapItem> items) {
        this.items = items;
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.swapface_manager_item, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;
    }

    public void bindItem(final ItemViewHolder holder, int position) {
        final FaceSwapItem item = items.get(position);

        // The selection overlay is set in both states because a recycled holder keeps the
        // visibility from its previous item.
        loadImage(item.smallImg, holder.imageView);
        if (item.selected) {
            holder.selectedIconView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIconView.setVisibility(View.GONE);
        }

        // The listener captures this holder and item and is reattached on every bind, so a
        // recycled holder toggles the item it now shows.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.selected) {
                    holder.selectedIconView.setVisibility(View.GONE);
                    item.selected = false;
                } else {
                    holder.selectedIconView.setVisibility(View.VISIBLE);
                    item.selected = true;
                }
                // Rebinds every row after the flag change; the listener then receives the full
                // list rather than the tapped item, so it can recount the selection.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelectionChanged(items);
                }
            }
        });
        holder.nameView.setText(item.name);
    }

    private void loadImage(String path, final ImageView imageView) {
        // One default drawable serves both as the placeholder while loading and as the fallback
        // when the path fails to load.
        Drawable drawable = AppContextHolder.getResources().getDrawable(R.drawable.ic_faceswap_default_100dp);
        Glide.with(context)
                .load(path)
                .asBitmap()
                .placeholder(drawable)
                .error(drawable)
                .transform(new BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), new RoundedCornerTransform(context, itemWidth)})
                .into(imageView);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private final LocaleTextView nameView;
        private final ImageView imageView;
        private final ImageView selectedIconView;
        private final FrameLayout frameView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = (LocaleTextView) itemView.findViewById(R.id.text_swapface_name);
            imageView = (ImageView) itemView.findViewById(R.id.imag_swapface_manager);
            selectedIconView = (ImageView) itemView.findViewById(R.id.imag_swapface_manager_selct);
            frameView = (FrameLayout) itemView.findViewById(R.id.frame_swapface);
            // The frame and overlay are 10 dp wider than the image, and all are centered, so the
            // overlay reaches 5 dp past each image edge; with 10 dp as 30 px, a 300 px image sits
            // in a 330 px frame.
            int lr = itemWidth + ScreenUtil.dpToPx(10.0F);
            LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(lr, lr);
            frameParams.gravity = Gravity.CENTER;
            frameView.setLayoutParams(frameParams);

            FrameLayout.LayoutParams selectParams = new FrameLayout.LayoutParams(lr, lr);
            selectParams.gravity = Gravity.CENTER;
            selectedIconView.setLayoutParams(selectParams);

            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(itemWidth, itemWidth);
            imageParams.gravity = Gravity.CENTER;
            imageView.setLayoutParams(imageParams);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createItemViewHolder(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only creates ItemViewHolder instances.
        bindItem((ItemViewHolder) viewHolder, position);
    }
}
