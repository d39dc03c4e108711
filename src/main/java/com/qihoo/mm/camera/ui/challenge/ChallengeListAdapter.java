/*
 * Shows a scrollable list of challenge themes for an Activity, with a header view at position 0,
 * one row per theme group, and an optional loading footer after the last row. The caller supplies
 * the header through setHeaderView and the data through setItems, and toggles the footer with
 * setShowFooter. Each theme row shows its name, participant count and up to four square thumbnails
 * loaded with Glide. Tapping a thumbnail opens that image's preview, and tapping the title, count,
 * icon or all-photos cell opens the theme screen and notifies the ActionListener.
 */
package com.qihoo.mm.camera.ui.challenge;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.ImageItem;
import com.qihoo.mm.camera.bean.ThemeGroup;
import com.qihoo.mm.camera.glide.RoundedCornerTransform;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class ChallengeListAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<ThemeGroup> items = new ArrayList<>();

    private Drawable placeholder = null;
    /**
     * Edge length in pixels of one thumbnail cell, computed once in the constructor and reused for
     * the thumbnails, the all-photos cell and the title width.
     */
    private int itemSize;
    /**
     * When true, one extra position after the last theme row is reported with view type 2.
     */
    private boolean showFooter;

    private ActionListener listener;
    private View headerView;
    /**
     * Reassigned to a freshly inflated loading view on every createHolder call; the holder
     * constructor compares against it to recognise the footer.
     */
    private View footerView;

    public interface ActionListener {
        public void onJoinSuccess();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder created here is a ChallengeViewHolder, so the cast holds for all three view
        // types.
        bindHolder((ChallengeViewHolder)holder, position);
    }

    public ChallengeListAdapter(Activity activity) {
        this.activity = activity;
        // One placeholder Drawable instance is shared by all thumbnail loads, both while loading
        // and on error.
        placeholder = AppContextHolder.getContext().getDrawable(R.drawable.ic_photo_default_100dp);
        // The screen width minus 60dp is split into five equal columns. Example: a 1080px screen
        // at density 3 gives (1080 - 180) / 5 = 180px per cell.
        this.itemSize = (ScreenUtil.getScreenWidth(activity) - ScreenUtil.dpToPx(activity, 60))/5;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called before the first layout, because view type 0 wraps this exact View rather
     * than inflating a new one.
     */
    public void setHeaderView(View view) {
        headerView = view;
        // Makes the header as wide as the screen and lets its content set the height.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(activity),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(params);
    }

    /**
     * Keeps the list reference as given and does not notify the RecyclerView, so the rows change
     * only after a later notify call such as the one in setShowFooter.
     */
    public void setItems(List<ThemeGroup> items) {
        this.items = items;
    }

    public ChallengeViewHolder createHolder(ViewGroup parent, int viewType) {
        // This runs for every view type, so footerView always holds the most recently inflated
        // loading view, which a type-2 holder then wraps.
        footerView = LayoutInflater.from(activity).inflate(R.layout.more_store_loading, parent, false);
        // View types come from getItemViewType: 0 is the header, 1 is a theme row and 2 is the
        // footer.
        switch (viewType) {
            case 0:
                return new ChallengeViewHolder(headerView);

            case 1:
                View normalView = LayoutInflater.from(activity).inflate(R.layout.challenge_list_item, parent, false);
                return new ChallengeViewHolder(normalView);

            case 2:
                return new ChallengeViewHolder(footerView);

            default:
                View defaultView = LayoutInflater.from(activity).inflate(R.layout.challenge_list_item, parent, false);
                return new ChallengeViewHolder(defaultView);
        }
    }

    /**
     * Only theme rows (type 1) are bound; the header and footer keep whatever content they already
     * have.
     */
    public void bindHolder(ChallengeViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                // Recycled rows may still hold another group's state, so the photos are hidden and
                // the text and icon click handlers are removed before rebinding.
                holder.clearClicks();
                // Position 0 belongs to the header, so row n shows items[n - 1]. For example,
                // position 3 shows the third group.
                final ThemeGroup themeGroup = items.get(position-1);
                holder.actionText.setText(themeGroup.themeName);
                holder.numbersText.setText(LocaleManager.getInstance().getString(R.string.challengers_num,
                        new Object[]{themeGroup.peopleNum}));

                final List<ImageItem> images = themeGroup.images;
                // With no images the method stops here, leaving every photo hidden and no click
                // handler on the title, count, icon or all-photos cell.
                if (images == null || images.size() == 0) {
                    return;
                }

                // Shows one thumbnail per image up to four. A group with seven images shows only
                // its first four, and the unused photo slots stay invisible from clearClicks.
                if (images.size() == 1) {
                    holder.photo1.setVisibility(View.VISIBLE);
                    loadImage(images.get(0).smallUrl, holder.photo1);
                } else if (images.size() == 2) {
                    holder.photo1.setVisibility(View.VISIBLE);
                    holder.photo2.setVisibility(View.VISIBLE);
                    loadImage(images.get(0).smallUrl, holder.photo1);
                    loadImage(images.get(1).smallUrl, holder.photo2);
                } else if (images.size() == 3) {
                    holder.photo1.setVisibility(View.VISIBLE);
                    holder.photo2.setVisibility(View.VISIBLE);
                    holder.photo3.setVisibility(View.VISIBLE);
                    loadImage(images.get(0).smallUrl, holder.photo1);
                    loadImage(images.get(1).smallUrl, holder.photo2);
                    loadImage(images.get(2).smallUrl, holder.photo3);
                } else {
                    holder.photo1.setVisibility(View.VISIBLE);
                    holder.photo2.setVisibility(View.VISIBLE);
                    holder.photo3.setVisibility(View.VISIBLE);
                    holder.photo4.setVisibility(View.VISIBLE);
                    loadImage(images.get(0).smallUrl, holder.photo1);
                    loadImage(images.get(1).smallUrl, holder.photo2);
                    loadImage(images.get(2).smallUrl, holder.photo3);
                    loadImage(images.get(3).smallUrl, holder.photo4);
                }

                // All four photo listeners are set whatever the image count; each reads its index
                // from the captured list when it is clicked.
                holder.photo1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openChallenge(images.get(0));
                    }
                });

                holder.photo2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openChallenge(images.get(1));
                    }
                });

                holder.photo3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openChallenge(images.get(2));
                    }
                });

                holder.photo4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openChallenge(images.get(3));
                    }
                });

                // The all-photos cell opens the theme with allPhotos set to true. The count, icon
                // and title open it with false, which changes only the stats event reported.
                holder.allPhotosText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openTheme(themeGroup, true);
                    }
                });

                holder.numbersText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openTheme(themeGroup, false);
                    }
                });

                holder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openTheme(themeGroup, false);
                    }
                });

                holder.actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openTheme(themeGroup, false);
                    }
                });
                break;
        }
    }

    /**
     * Reports a stats event and then starts the preview screen with the image's name, both URLs
     * and like count.
     */
    private void openChallenge(ImageItem challenge) {
        StatsReporter.report(25048);
        IntentLauncher.startChallengePreview(activity,
                challenge.imgName,
                challenge.bigUrl,
                challenge.smallUrl,
                challenge.likeNum);
    }

    /**
     * Reports a stats event that depends on which cell was tapped, launches the theme screen for
     * the group, and then notifies the listener if one is set.
     */
    private void openTheme(ThemeGroup themeGroup, boolean allPhotos) {
        if (allPhotos) {
            // all photos
            StatsReporter.report(25049, themeGroup.themeName, null);
        } else {
            StatsReporter.report(25047, themeGroup.themeName, null);
        }

        IntentLauncher.startChallengeTheme(activity,
                themeGroup.function,
                themeGroup.peopleNum,
                themeGroup.id,
                themeGroup.themeName);

        if (listener != null) {
            listener.onJoinSuccess();
        }
    }

    /**
     * Requests a square bitmap of itemSize pixels, applies a center crop and then a rounded-corner
     * transform, and shows the shared placeholder while loading and on failure.
     */
    private void loadImage(String url, ImageView imageView) {
        Glide.with(activity).load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .override(itemSize, itemSize)
                .transform(new BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(activity), new RoundedCornerTransform(activity, 4)})
                .into(imageView);
    }

    @Override
    public int getItemCount() {
        // Counts the header, all rows and, if shown, the footer. Example: 5 groups with the footer
        // give 7 positions (0 header, 1 to 5 rows, 6 footer).
        return showFooter ? items.size() + 2 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to items.size() + 1 counts as the footer only while showFooter is set;
        // every other position after 0 is a theme row.
        if (position == 0) {
            return 0;
        } else if (position == items.size() + 1 && showFooter) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * A full data-set refresh is needed because the item count changes by one when the footer is
     * toggled.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        notifyDataSetChanged();
    }


    /**
     * Holds the views of one theme row and sizes them from itemSize when the holder is created.
     */
    class ChallengeViewHolder extends RecyclerView.ViewHolder {

        private LocaleTextView actionText;
        private LocaleTextView numbersText;
        private LocaleTextView allPhotosText;
        private ImageView iconView;
        private ImageView photo1, photo2, photo3, photo4;

        public ChallengeViewHolder(View itemView) {
            super(itemView);
            // The header and footer layouts do not contain the row ids, so the view lookups and
            // sizing are skipped for them.
            if (itemView == headerView || itemView == footerView) {
                return;
            }
            // One square LayoutParams instance is shared by the four photos and the all-photos
            // cell.
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(itemSize, itemSize);
            // The title is three cells wide with a 32dp start margin. At 180px cells this is
            // 540px.
            RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams((itemSize)*3, RelativeLayout.LayoutParams.WRAP_CONTENT);
            actionText = (LocaleTextView) itemView.findViewById(R.id.text_challenge_action);
            actionParams.setMarginStart(ScreenUtil.dpToPx(activity,32));
            actionText.setLayoutParams(actionParams);
            numbersText = (LocaleTextView) itemView.findViewById(R.id.text_challenge_numbers);
            iconView = (ImageView) itemView.findViewById(R.id.image_challenge_icon);
            allPhotosText = (LocaleTextView) itemView.findViewById(R.id.all_photos);
            photo1 = (ImageView)itemView.findViewById(R.id.challenge_image_1);
            photo2 = (ImageView)itemView.findViewById(R.id.challenge_image_2);
            photo3 = (ImageView)itemView.findViewById(R.id.challenge_image_3);
            photo4 = (ImageView)itemView.findViewById(R.id.challenge_image_4);
            photo1.setLayoutParams(imageParams);
            photo2.setLayoutParams(imageParams);
            photo3.setLayoutParams(imageParams);
            photo4.setLayoutParams(imageParams);
            allPhotosText.setLayoutParams(imageParams);
        }

        /**
         * Hides all four photos and removes the text and icon click handlers. The photo listeners
         * are not removed here; bindHolder replaces them.
         */
        public void clearClicks() {
            photo1.setVisibility(View.INVISIBLE);
            photo2.setVisibility(View.INVISIBLE);
            photo3.setVisibility(View.INVISIBLE);
            photo4.setVisibility(View.INVISIBLE);
            actionText.setOnClickListener(null);
            numbersText.setOnClickListener(null);
            iconView.setOnClickListener(null);
            allPhotosText.setOnClickListener(null);
        }
    }
}
