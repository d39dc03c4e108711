/*
 * Feeds a photo grid that mixes date title rows with photo thumbnails. Each item's data type picks
 * its row: a String is a title and anything else is a photo. Titles show "today", "yesterday" or
 * the date without the current year. Photos load through Glide as square, center-cropped, rounded
 * bitmaps sized to a quarter of the screen width. The holders are inner classes that read the
 * adapter's item list, size and placeholder. Clicks on photo rows are forwarded to the listener
 * with their PhotoBean.
 */
package com.qihoo.mm.camera.collage.pick.photo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.album.MediaItem;
import com.qihoo.mm.camera.album.PhotoBean;
import com.qihoo.mm.camera.glide.RoundedCornerTransform;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.utils.TimeFormatUtils;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Private copy of the caller's list, so later changes to the caller's list do not reach the
     * adapter.
     */
    private List<MediaItem> items;
    private LayoutInflater inflater;
    private OnPhotoClickListener listener;
    private Context context;
    private int itemSize;

    private Drawable placeholder = null;
    /**
     * Positions marked false by deselectItem; setItems clears it.
     */
    private SparseBooleanArray selectedItems = null;


    public interface OnPhotoClickListener {
        void onPhotoClick(View view, PhotoBean bean, int position);
    }

    public PhotoAdapter(Context context, List<MediaItem> items) {
        if (items != null) {
            this.items = new ArrayList<>(items);
        } else {
            this.items = new ArrayList<>();
        }
        this.selectedItems = new SparseBooleanArray();
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Four columns share the screen width minus 20dp. Example: a 1080px screen where 20dp is
        // 60px gives (1080-60)/4=255px per cell.
        itemSize = (ScreenUtil.getScreenWidth(context) - ScreenUtil.dpToPx(context, 20f)) / 4;
        placeholder = AppContextHolder.getResources().getDrawable(R.drawable.ic_photo_default_85dp);
    }

    public void setItems(List<MediaItem> items) {
        this.items.clear();
        this.selectedItems.clear();
        // Null and empty input both leave the list empty; either way the whole grid is rebound.
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    /**
     * A String payload selects type 0 (title) and any other payload selects type 1 (photo); the
     * grid layout's span lookup depends on these values. -1 is returned only when there are no
     * items.
     */
    @Override
    public int getItemViewType(int position) {
        if (items != null && !items.isEmpty()) {
            if (items.get(position).getData() instanceof String) {
                return 0;
            } else {
                return 1;
            }
        }

        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Only types 0 and 1 get a holder; any other type returns null.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.time_title_layout, parent, false);
            viewHolder = new PhotoAdapter.TitleHolder(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.select_photo_item_layout, parent, false);
            viewHolder = new PhotoAdapter.PhotoHolder(view, listener);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items != null && !items.isEmpty()) {
            if (holder.getItemViewType() == 0) {
                bindTitle(items.get(position), (TitleHolder) holder);
            } else if (holder.getItemViewType() == 1) {
                bindPhoto(items.get(position), (PhotoHolder) holder);
            }
        }
    }

    /**
     * The title text is expected to be a date string. A title in the current year is compared with
     * the formatted forms of today and yesterday. Otherwise every occurrence of the year followed
     * by "-" is removed, so the row shows a shorter date. Titles from other years are shown
     * unchanged.
     */
    private void bindTitle(MediaItem item, TitleHolder holder) {
        String time = (String) item.getData();
        String currentYear = String.valueOf(TimeFormatUtils.currentYear());
        if (time.contains(currentYear)) {
            String currentDate = TimeFormatUtils.formatDate(System.currentTimeMillis());
            String yesterday = TimeFormatUtils.yesterdayDate(TimeZone.getDefault());
            if (currentDate.equals(time)) {
                holder.titleView.setText(LocaleManager.getInstance().getString(R.string.today));
            } else if (yesterday.equals(time)) {
                holder.titleView.setText(LocaleManager.getInstance().getString(R.string.yesterday));
            } else {
                time = time.replace(currentYear + "-", "");
                holder.titleView.setText(time);
            }
        } else {
            holder.titleView.setText(time);
        }
    }

    private void bindPhoto(MediaItem item, PhotoHolder holder) {
        // Rows whose payload is not a PhotoBean are left showing whatever the holder already has.
        if (item != null && item.getData() != null && item.getData() instanceof PhotoBean) {
            PhotoBean photoBean = (PhotoBean) item.getData();
            // The bitmap is decoded at itemSize by itemSize, then center-cropped and given corners
            // of radius 10. The placeholder is shown while loading and on failure.
            Glide.with(context).load(photoBean.getPath())
                    .asBitmap()
                    .placeholder(placeholder)
                    .error(placeholder).override(itemSize, itemSize).transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), new RoundedCornerTransform(context, 10)})
                    .into(holder.imageView);

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inner, not static, class so it can share the adapter's fields.
     */
    public class TitleHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public TitleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.photo_title);
        }
    }

    public class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private OnPhotoClickListener listener;

        public PhotoHolder(View itemView, OnPhotoClickListener listener) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.photo_item);
            // Sets the placeholder at creation so a new cell is never blank before its first bind.
            imageView.setImageDrawable(placeholder);
            FrameLayout.LayoutParams paramsImage = new FrameLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            // Forces a square itemSize cell with 2dp margins on every side, matching the
            // four-column width calculation.
            paramsImage.width = itemSize;
            paramsImage.height = itemSize;
            int m = ScreenUtil.dpToPx(context, 2.0f);
            paramsImage.setMargins(m, m, m, m);
            imageView.setLayoutParams(paramsImage);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Bounds check on the current adapter position, which also drops clicks with no valid
            // position (-1). Only photo rows reach the listener.
            if (items != null && !items.isEmpty() && getAdapterPosition() > 0
                    && getAdapterPosition() < items.size()) {
                Object object = items.get(getAdapterPosition()).getData();
                if (listener != null && object instanceof PhotoBean) {
                    listener.onPhotoClick(v, (PhotoBean) object, getAdapterPosition());
                }
            }
        }


    }

    /**
     * Out-of-range positions are ignored; a valid one is marked unselected and its row is rebound.
     */
    public void deselectItem(int position) {
        if (position >= 0 && position < items.size()) {
            selectedItems.put(position, false);
            notifyItemChanged(position);
        }
    }
}
