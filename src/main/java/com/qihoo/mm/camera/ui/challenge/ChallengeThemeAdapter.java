/*
 * Feeds a RecyclerView with one theme's images: a header with the cover (the first item's large
 * image), title and participant count at position 0, one square thumbnail per image after it, and
 * an optional loading footer at the end. It keeps the List passed to the constructor and grows or
 * empties it in place through appendItems and clearItems, and each change triggers a full refresh.
 * Theme text is supplied separately through setThemeInfo. Thumbnail taps open the image preview
 * and report a stats event.
 */
package com.qihoo.mm.camera.ui.challenge;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.ImageItem;
import com.qihoo.mm.camera.glide.RoundedCornerTransform;
import com.qihoo.mm.camera.home.viewholder.LoadingHolder;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import java.util.List;

public class ChallengeThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<ImageItem> items;

    private Drawable placeholder = null;
    private int itemSize;
    private String peopleNum;
    private String themeName;
    private boolean showFooter;

    public ChallengeThemeAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        placeholder = AppContextHolder.getContext().getDrawable(R.drawable.ic_photo_default_100dp);
        // Three columns fill the screen width minus 48dp. Example: a 1080px screen at density 3
        // gives (1080 - 144) / 3 = 312px per thumbnail.
        this.itemSize = (ScreenUtil.getScreenWidth(this.context) - ScreenUtil.dpToPx(this.context, 48))/3;
    }

    public void setThemeInfo(String peopleNum, String themeName) {
        this.peopleNum = peopleNum;
        this.themeName = themeName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.challenge_theme_big_img, parent, false);
            holder = new ThemeHeaderHolder(view);
        } else if (viewType == 2) {
            View contentView = inflater.inflate(R.layout.challenge_theme_item, parent, false);
            holder = new ThemeItemHolder(contentView);
        } else {
            View loadingView = inflater.inflate(R.layout.challenge_loading, parent, false);
            holder = new LoadingHolder(loadingView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With no items nothing is bound, including the header text.
        if (items == null || items.isEmpty()) {
            return;
        }

        if (getItemViewType(position) == 1) {
            bindHeader((ThemeHeaderHolder)holder);
        } else if (getItemViewType(position) == 2) {
            bindItem((ThemeItemHolder)holder, position);
        }
    }

    private void bindHeader(ThemeHeaderHolder holder) {
        if (items != null && !items.isEmpty()) {
            // The cover is the first image's large URL. The same image also appears as the first
            // grid thumbnail at position 1.
            final ImageItem cover = items.get(0);
            if (cover != null) {
                String url = cover.bigUrl;
                Glide.with(context).load(url)
                        .error(R.mipmap.photo_default_challenge)
                        .placeholder(R.mipmap.photo_default_challenge)
                        .centerCrop()
                        .into(holder.coverImage);
            }
        }

        if (!TextUtils.isEmpty(peopleNum)) {
            // Formats the participant count with the localized string and removes every '>'
            // character from the result.
            String challengers = LocaleManager.getInstance().getString(R.string.challengers_num, new Object[]{peopleNum})
                    .replace(">", "");
            holder.peopleText.setText(challengers);
        }

        if (!TextUtils.isEmpty(themeName)) {
            holder.titleText.setText("# " + themeName);
        }
    }

    private void bindItem(ThemeItemHolder holder, int position) {
        // Only type-2 positions reach this method, so getItemAt receives positions of 1 or more.
        final ImageItem item = getItemAt(position);
        if (item != null) {
            String url = item.smallUrl;
            Glide.with(context).load(url).placeholder(placeholder).error(placeholder)
                    .override(itemSize, itemSize)
                    .transform(new BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), new RoundedCornerTransform(context, 10)})
                    .into(holder.image);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentLauncher.startChallengePreview(context,
                            item.imgName,
                            item.bigUrl,
                            item.smallUrl,
                            item.likeNum);
                    StatsReporter.report(25045, themeName, "");
                }
            });
        }
    }

    /**
     * Maps adapter positions to list indexes with an offset of one for the header: position 1 is
     * items[0] and position items.size() is the last image.
     */
    private ImageItem getItemAt(int position) {
        return items != null && !items.isEmpty() && position >=0 && position <= items.size() ?
                items.get(position - 1) : null;
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 positions. Otherwise the count is the header, every image and, when
        // set, the footer; for example 12 images with the footer give 14.
        return items != null ? (showFooter ? items.size() + 2 : items.size() + 1) : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the header, type 3 is the footer at items.size() + 1 (only while showFooter is
        // set), and every other position is type 2.
        if (position == 0) {
            return 1;
        } else if (items != null && position == items.size() + 1 && showFooter) {
            return 3;
        } else {
            return 2;
        }
    }

    /**
     * Adds to the List given to the constructor, so the caller's reference to that list sees the
     * new items as well.
     */
    public void appendItems(List<ImageItem> items) {
        if (items != null && this.items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the constructor's list in place, leaving only the header position until new items
     * are appended.
     */
    public void clearItems() {
        if (items != null && !items.isEmpty()) {
            this.items.clear();
        }
        notifyDataSetChanged();
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        notifyDataSetChanged();
    }

    class ThemeHeaderHolder extends RecyclerView.ViewHolder {

        ImageView coverImage;
        LocaleTextView titleText;
        LocaleTextView peopleText;

        public ThemeHeaderHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.challenge_theme_first);
            titleText = (LocaleTextView) itemView.findViewById(R.id.challenge_theme);
            peopleText = (LocaleTextView) itemView.findViewById(R.id.challengers);
        }
    }

    class ThemeItemHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public ThemeItemHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.challenge_theme_item);
            // Each thumbnail is itemSize square with an 8dp margin on every side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
            int margin = ScreenUtil.dpToPx(context, 8);
            params.setMargins(margin, margin, margin, margin);
            image.setLayoutParams(params);
        }
    }
}
