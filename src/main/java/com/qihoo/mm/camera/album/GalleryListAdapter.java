/*
 * Fills a ListView of album sections, one row per section with a 48dp thumbnail, the section title
 * and a size text. getView reuses rows through a GalleryViewHolder kept in the view tag and resets
 * the thumbnail to the placeholder before binding. bindThumbnail loads the first item's image or
 * video thumbnail with Glide and reports whether the payload was a photo or video; when it was
 * neither, the second item is tried. Loads are skipped once the host activity is destroyed.
 */
package com.qihoo.mm.camera.album;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.ui.drawable.DrawableUtils;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import java.util.List;

public class GalleryListAdapter extends BaseAdapter {

    /**
     * Set only when the context is an Activity; otherwise it stays null and isActivityAlive always
     * returns true.
     */
    private Activity activity;
    private Context context;
    private List<AlbumSection> groups;
    private Drawable placeholder = null;
    /**
     * Glide decode size for thumbnails; for example, 144px at density 3.
     */
    private int thumbSize;

    public GalleryListAdapter(Context context, List<AlbumSection> groups) {
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        this.context = context;
        // The list is kept by reference, not copied, so changes to it appear after the adapter is
        // notified.
        this.groups = groups;

        placeholder = DrawableUtils.createLogoPlaceholder();
        thumbSize = ScreenUtil.dpToPx(context, 48.0F);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GalleryViewHolder holder;
        // Inflation passes a null parent; later calls reuse the row and read its holder from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gallery_list_item, null);
            holder = new GalleryViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.gallery_item_img);
            holder.title = (LocaleTextView) convertView.findViewById(R.id.gallery_item_title);
            holder.sizeText = (LocaleTextView) convertView.findViewById(R.id.gallery_item_size);
            convertView.setTag(holder);
        } else {
            holder = (GalleryViewHolder) convertView.getTag();
        }
        // 复用时先显示占位图
        holder.thumbnail.setImageDrawable(placeholder);

        AlbumSection group = groups.get(position);
        if (group != null) {
            if (!group.getSectionItems().isEmpty() && group.getSectionItems() != null) {
                // Only the second item is tried as a fallback, and only when the first one's
                // payload is neither a PhotoBean nor a VideoBean.
                if (!bindThumbnail(holder, group.getSectionItems().get(0)) && group.getSectionItems().size() >= 2) {
                    bindThumbnail(holder, group.getSectionItems().get(1));
                }
                holder.title.setText(group.getTitleName());
                // Concatenating with "" turns the size value into text.
                holder.sizeText.setText(group.getDataSize() + "");
            } else {
                holder.title.setText(group.getTitleName());
                holder.sizeText.setText("0");
            }
        } else {
            // A null section still gets a row, with an empty title and a size of "0".
            holder.title.setText("");
            holder.sizeText.setText("0");
        }
        return convertView;
    }

    /**
     * gallery列表项绑定缩略图
     *
     * @param holder    GalleryViewHolder
     * @param mediaBean MediaItem
     * @return 数据是图片或视频时返回true
     */
    private boolean bindThumbnail(GalleryViewHolder holder, final MediaItem mediaBean) {
        // Returns true for a photo or video even when the load is skipped because the activity is
        // gone, so the caller does not fall back to the second item.
        if (mediaBean.getData() instanceof PhotoBean) {

            if (isActivityAlive()) {
                Glide.with(context).load(((PhotoBean) mediaBean.getData()).getPath()).asBitmap().override(thumbSize, thumbSize).placeholder(placeholder).error(placeholder).centerCrop().into(holder.thumbnail);
            }

            return true;
        } else if (mediaBean.getData() instanceof VideoBean) {

            if (isActivityAlive()) {
                Glide.with(context).load(((VideoBean) mediaBean.getData()).getThumbPath()).asBitmap().override(thumbSize, thumbSize).placeholder(placeholder).error(placeholder).centerCrop().into(holder.thumbnail);
            }

            return true;
        }
        return false;
    }

    /**
     * 没有Activity或Activity未销毁时返回true
     *
     * @return boolean
     */
    private boolean isActivityAlive() {
        // Keeps Glide from starting a request against an activity that has already been destroyed.
        return null == activity || !activity.isDestroyed();
    }

    /**
     * ViewHolder
     */
    static class GalleryViewHolder {
        ImageView thumbnail;
        LocaleTextView title;
        LocaleTextView sizeText;
    }
}
