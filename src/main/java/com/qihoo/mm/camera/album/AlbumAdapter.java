/*
 * Shows a media list as a grid in a RecyclerView. Adapter position 0 is a single top row holding
 * the first three items, one large square and two small ones, and each later position p shows the
 * one item at list index p + 2. getItemViewType makes position 0 a TopRowHolder and every other
 * position a PhotoHolder. Both holders add or remove items in the shared selectedItems list and
 * show or hide a check overlay on click or long click, and a long click outside selection mode
 * turns selection mode on. Clicks go to the OnItemActionListener with the item's list index, not
 * its adapter position.
 */
package com.qihoo.mm.camera.album;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.drawable.DrawableUtils;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Logo drawable used while Glide loads and when a load fails; the holder constructors also set
     * it directly so cells never start empty.
     */
    private Drawable placeholder = null;
    private OnItemActionListener listener;
    /**
     * Selected items in the order they were tapped. MediaItem does not override equals, so
     * contains and remove match by object identity.
     */
    private List<MediaItem> selectedItems = new ArrayList<>();
    /**
     * When false, binding hides every check overlay whatever selectedItems holds.
     */
    boolean selectionMode = false;

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    private List<MediaItem> items;
    private Context context;


    private int imageSize;
    private int spacing;

    private LayoutInflater inflater;
    private LocaleManager localeManager;

    /**
     * Copies the caller's list, so later changes to that list do not reach the adapter; a null
     * list becomes empty.
     */
    public AlbumAdapter(Context context, List<MediaItem> items) {
        if (items != null) {
            this.items = new ArrayList<>(items);
        } else {
            this.items = new ArrayList<>();
        }
        localeManager = LocaleManager.getInstance();
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Side of a small cell: three cells share the screen width less 44dp. For example, a
        // 1080px screen at density 3 gives (1080 - 132) / 3 = 316px.
        imageSize = (ScreenUtil.getScreenWidth(context) - ScreenUtil.dpToPx(context, 44.0F)) / 3;
        // Used as the margin on every side of each cell, and in the top row's size sums.
        spacing = ScreenUtil.dpToPx(this.context, 3.0F);
        placeholder = DrawableUtils.createLogoPlaceholder();
    }

    /**
     * Refills the same list object, and a null list empties it. selectedItems is left as it is,
     * and one full refresh follows.
     */
    public void setItems(List<MediaItem> files) {
        this.items.clear();
        if (files != null) {
            this.items.addAll(files);
        }

        notifyDataSetChanged();
    }

    /**
     * 根据不同的类型返回不同的ViewHolder
     *
     * @param parent   RecyclerView
     * @param viewType viewType可以根据getItemViewType方法获取到，我们根据该类型创建不同的ViewHolder
     * @return ViewHolder
     */

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Type 2 gets a PhotoHolder; any other type, including the 1 used for position 0, gets a
        // TopRowHolder.
        if (viewType == 2) {
            View photoRoot = inflater.inflate(R.layout.photo_item_layout, parent, false);
            vh = new PhotoHolder(photoRoot);
        } else {
            View topRoot = inflater.inflate(R.layout.album_top, parent, false);
            vh = new TopRowHolder(topRoot);
        }
        return vh;
    }


    /**
     * 给ViewHolder对应的View进行控件属性赋值
     *
     * @param holder   ViewHolder
     * @param position 对应位置
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (position == 0) {
            // With no items, getItemCount still returns 1, so the top row exists but nothing is
            // bound, and its images keep the placeholder set in the TopRowHolder constructor.
            if (items.size() == 0) {
                return;
            }

            holder.setIsRecyclable(false);//关闭缓存
            // The item count decides which top slots are loaded and shown. For example, with 2
            // items the third slot is set to GONE so it shows no image at all.
            if (items.size() == 1) {
                bindTopFirst(holder);
                ((TopRowHolder) holder).firstImage.setVisibility(View.VISIBLE);
                ((TopRowHolder) holder).secondImage.setVisibility(View.GONE);
                ((TopRowHolder) holder).thirdImage.setVisibility(View.GONE);
            } else if (items.size() == 2) {
                bindTopFirst(holder);
                bindTopSecond(holder);
                ((TopRowHolder) holder).firstImage.setVisibility(View.VISIBLE);
                ((TopRowHolder) holder).secondImage.setVisibility(View.VISIBLE);
                ((TopRowHolder) holder).thirdImage.setVisibility(View.GONE);
            } else {
                bindTopFirst(holder);
                bindTopSecond(holder);
                bindTopThird(holder);
                ((TopRowHolder) holder).firstImage.setVisibility(View.VISIBLE);
                ((TopRowHolder) holder).secondImage.setVisibility(View.VISIBLE);
                ((TopRowHolder) holder).thirdImage.setVisibility(View.VISIBLE);
            }
        } else {
            // Items 0 to 2 sit in the top row, so position 1 shows item 3. getItemCount keeps
            // position + 2 below the list size, so getItem does not return null here.
            final MediaItem mediaBean = getItem(position + 2);
            // Any payload that is not a PhotoBean is cast to VideoBean; video cells load the
            // thumbnail path and show the play icon.
            if (mediaBean.getData() instanceof PhotoBean) {
                Glide.with(context).load(((PhotoBean) mediaBean.getData()).getPath()).asBitmap().placeholder(placeholder).error(placeholder).override(imageSize, imageSize).centerCrop().into(((PhotoHolder) holder).photoImage);
                ((PhotoHolder) holder).playIcon.setVisibility(View.GONE);
            } else {
                Glide.with(context).load(((VideoBean) mediaBean.getData()).getThumbPath()).asBitmap().placeholder(placeholder).error(placeholder).override(imageSize, imageSize).centerCrop().into(((PhotoHolder) holder).photoImage);
                ((PhotoHolder) holder).playIcon.setVisibility(View.VISIBLE);
            }
            // The overlay is set from selectedItems on every bind because a reused holder may
            // still show the state of the item it held before.
            if (selectionMode) {
                if (selectedItems.contains(mediaBean)) {
                    ((PhotoHolder) holder).checkState.setVisibility(View.VISIBLE);
                } else {
                    ((PhotoHolder) holder).checkState.setVisibility(View.GONE);
                }
            } else {
                ((PhotoHolder) holder).checkState.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定第一张图
     *
     * @param holder RecyclerView.ViewHolder
     */
    private void bindTopFirst(RecyclerView.ViewHolder holder) {
        // Item 0 is loaded at (imageSize + spacing) * 2 px square, the same size TopRowHolder
        // gives the first image. The caller only calls this when there is at least one item.
        final MediaItem mediaBean1 = getItem(0);
        if (mediaBean1.getData() instanceof PhotoBean) {
            Glide.with(context).load(((PhotoBean) mediaBean1.getData()).getPath()).asBitmap().placeholder(placeholder).error(placeholder).override((imageSize + spacing) * 2, (imageSize + spacing) * 2).dontAnimate().centerCrop().into(((TopRowHolder) holder).firstImage);
            ((TopRowHolder) holder).playIcon1.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(((VideoBean) mediaBean1.getData()).getThumbPath()).asBitmap().placeholder(placeholder).error(placeholder).override((imageSize + spacing) * 2, (imageSize + spacing) * 2).dontAnimate().centerCrop().into(((TopRowHolder) holder).firstImage);
            ((TopRowHolder) holder).playIcon1.setVisibility(View.VISIBLE);
        }
        if (selectionMode) {
            if (selectedItems.contains(mediaBean1)) {
                ((TopRowHolder) holder).checkState1.setVisibility(View.VISIBLE);
            } else {
                ((TopRowHolder) holder).checkState1.setVisibility(View.GONE);
            }
        } else {
            ((TopRowHolder) holder).checkState1.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定第二张图
     *
     * @param holder RecyclerView.ViewHolder
     */
    private void bindTopSecond(RecyclerView.ViewHolder holder) {
        // Only called when there are at least two items, since getItem(1) would otherwise be null.
        final MediaItem mediaBean2 = getItem(1);
        if (mediaBean2.getData() instanceof PhotoBean) {
            Glide.with(context).load(((PhotoBean) mediaBean2.getData()).getPath()).asBitmap().placeholder(placeholder).error(placeholder).override(imageSize, imageSize).dontAnimate().centerCrop().into(((TopRowHolder) holder).secondImage);
            ((TopRowHolder) holder).playIcon2.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(((VideoBean) mediaBean2.getData()).getThumbPath()).asBitmap().placeholder(placeholder).error(placeholder).override(imageSize, imageSize).centerCrop().into(((TopRowHolder) holder).secondImage);
            ((TopRowHolder) holder).playIcon2.setVisibility(View.VISIBLE);
        }
        if (selectionMode) {
            if (selectedItems.contains(mediaBean2)) {
                ((TopRowHolder) holder).checkState2.setVisibility(View.VISIBLE);
            } else {
                ((TopRowHolder) holder).checkState2.setVisibility(View.GONE);
            }
        } else {
            ((TopRowHolder) holder).checkState2.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定第三张图
     *
     * @param holder RecyclerView.ViewHolder
     */
    private void bindTopThird(RecyclerView.ViewHolder holder) {
        // Only called when there are at least three items.
        final MediaItem mediaBean3 = getItem(2);
        if (mediaBean3.getData() instanceof PhotoBean) {
            Glide.with(context).load(((PhotoBean) mediaBean3.getData()).getPath()).asBitmap().placeholder(placeholder).error(placeholder).override(imageSize, imageSize).centerCrop().into(((TopRowHolder) holder).thirdImage);
            ((TopRowHolder) holder).playIcon3.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(((VideoBean) mediaBean3.getData()).getThumbPath()).asBitmap().placeholder(placeholder).error(placeholder).override(imageSize, imageSize).centerCrop().into(((TopRowHolder) holder).thirdImage);
            ((TopRowHolder) holder).playIcon3.setVisibility(View.VISIBLE);
        }
        if (selectionMode) {
            if (selectedItems.contains(mediaBean3)) {
                ((TopRowHolder) holder).checkState3.setVisibility(View.VISIBLE);
            } else {
                ((TopRowHolder) holder).checkState3.setVisibility(View.GONE);
            }
        } else {
            ((TopRowHolder) holder).checkState3.setVisibility(View.GONE);
        }
    }

    /**
     * 根据position返回不同的ViewType
     *
     * @param position 返回对应的ItemViewType
     * @return 第一行为1，其余行为2
     */
    @Override
    public int getItemViewType(int position) {
        // Must agree with onCreateViewHolder and with the casts in onBindViewHolder: position 0
        // has to get a TopRowHolder.
        if (0 == position) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * @return 获取列表item的总数目
     */
    @Override
    public int getItemCount() {
        // With more than three items, the first three share position 0, so 10 items give 8
        // positions (0 for items 0 to 2, then 1 to 7 for items 3 to 9). With three or fewer items
        // the count is 1, the top row alone, even when the list is empty.
        return items.size() > 3 ? items.size() - 2 : 1;
    }

    /**
     * 根据position获取对应的item
     *
     * @param position 对应位置
     * @return 对应的item，越界时返回null
     */
    public MediaItem getItem(int position) {
        // Returns null for an empty list or for an index at or beyond the size.
        if (items != null && !items.isEmpty() && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * @return 选中的list
     */
    public List<MediaItem> getSelectedItems() {
        // Returns the live list, not a copy, so changes made by the caller change the adapter's
        // selection.
        return selectedItems;
    }

    /**
     * Switching either way empties the selection. Rows are not refreshed here, so overlays already
     * on screen change only when rows are rebound or clicked.
     */
    public void setSelectionMode(boolean mode) {
        selectionMode = mode;
        selectedItems.clear();
    }

    /**
     * @desc 第一行ViewHolder
     */
    private class TopRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView firstImage;
        ImageView secondImage;
        ImageView thirdImage;

        ImageView playIcon1;
        ImageView playIcon2;
        ImageView playIcon3;

        /**
         * Wraps the first image; the constructor sets its height.
         */
        FrameLayout frame1;

        FrameLayout checkState1;
        FrameLayout checkState2;
        FrameLayout checkState3;

        public TopRowHolder(View itemView) {
            super(itemView);
            firstImage = (ImageView) itemView.findViewById(R.id.img_frist);
            secondImage = (ImageView) itemView.findViewById(R.id.img_second);
            thirdImage = (ImageView) itemView.findViewById(R.id.img_third);

            playIcon1 = (ImageView) itemView.findViewById(R.id.img_play1);
            playIcon2 = (ImageView) itemView.findViewById(R.id.img_play2);
            playIcon3 = (ImageView) itemView.findViewById(R.id.img_play3);

            frame1 = (FrameLayout) itemView.findViewById(R.id.first_frame);

            checkState1 = (FrameLayout) itemView.findViewById(R.id.check_state1);
            checkState2 = (FrameLayout) itemView.findViewById(R.id.check_state2);
            checkState3 = (FrameLayout) itemView.findViewById(R.id.check_state3);

            // The cast assumes the frame's parent is a LinearLayout. Height is two cells plus
            // three gaps: with 316px cells and 9px spacing, 632 + 27 = 659px.
            LinearLayout.LayoutParams layoutParams_path1 = (LinearLayout.LayoutParams) frame1.getLayoutParams();
            layoutParams_path1.height = imageSize * 2 + spacing * 3;
            frame1.setLayoutParams(layoutParams_path1);

            // The large image spans two small cells plus the gaps between them: (316 + 9) * 2 =
            // 650px square.
            FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) firstImage.getLayoutParams();
            layoutParams1.width = (imageSize + spacing) * 2;
            layoutParams1.height = (imageSize + spacing) * 2;
            layoutParams1.setMargins(spacing, spacing, spacing, spacing);
            firstImage.setLayoutParams(layoutParams1);

            firstImage.setImageDrawable(placeholder);

            // The first overlay gets the same size and margins as the first image so it covers the
            // image exactly.
            FrameLayout.LayoutParams layoutParams5 = (FrameLayout.LayoutParams) checkState1.getLayoutParams();
            layoutParams5.width = (imageSize + spacing) * 2;
            layoutParams5.height = (imageSize + spacing) * 2;
            layoutParams5.setMargins(spacing, spacing, spacing, spacing);
            checkState1.setLayoutParams(layoutParams5);

            FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) secondImage.getLayoutParams();
            layoutParams2.width = imageSize;
            layoutParams2.height = imageSize;
            layoutParams2.setMargins(spacing, spacing, spacing, spacing);
            secondImage.setLayoutParams(layoutParams2);

            secondImage.setImageDrawable(placeholder);

            FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) thirdImage.getLayoutParams();
            layoutParams3.width = imageSize;
            layoutParams3.height = imageSize;
            layoutParams3.setMargins(spacing, spacing, spacing, spacing);
            thirdImage.setLayoutParams(layoutParams3);

            thirdImage.setImageDrawable(placeholder);


            // One LayoutParams object is shared by checkState2 and checkState3, so a later change
            // to it changes both overlays.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.width = imageSize;
            layoutParams.height = imageSize;
            layoutParams.setMargins(spacing, spacing, spacing, spacing);
            checkState2.setLayoutParams(layoutParams);
            checkState3.setLayoutParams(layoutParams);

            // Listeners sit on the three images only, so onClick and onLongClick tell the slots
            // apart by view id.
            firstImage.setOnClickListener(this);
            secondImage.setOnClickListener(this);
            thirdImage.setOnClickListener(this);

            firstImage.setOnLongClickListener(this);
            secondImage.setOnLongClickListener(this);
            thirdImage.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A stats event is reported for a tap on any of the three images, before it is
            // handled.
            StatsReporter.report(20023);
            switch (v.getId()) {
                case R.id.img_frist:
                    MediaItem mediaBean1 = getItem(0);
                    // In selection mode, the overlay's visibility decides whether the item is
                    // added or removed. This keeps the list and the overlay in step only because
                    // binding set the overlay from selectedItems.
                    if (selectionMode) {
                        if (checkState1.getVisibility() == View.GONE) {
                            checkState1.setVisibility(View.VISIBLE);
                            selectedItems.add(mediaBean1);
                        } else {
                            checkState1.setVisibility(View.GONE);
                            selectedItems.remove(mediaBean1);
                        }
                    } else {
                        // Outside selection mode a tap only hides an overlay left over from an
                        // earlier selection, since setSelectionMode does not refresh rows.
                        if (checkState1.getVisibility() == View.VISIBLE) {
                            checkState1.setVisibility(View.GONE);
                        }
                    }
                    if (listener != null) {
                        // Top-row slots report list indices 0 to 2, the same index space
                        // PhotoHolder uses with position + 2.
                        listener.onItemClick(v, 0);
                    }
                    break;
                case R.id.img_second:
                    MediaItem mediaBean2 = getItem(1);
                    if (selectionMode) {
                        if (checkState2.getVisibility() == View.GONE) {
                            checkState2.setVisibility(View.VISIBLE);
                            selectedItems.add(mediaBean2);
                        } else {
                            checkState2.setVisibility(View.GONE);
                            selectedItems.remove(mediaBean2);
                        }
                    } else {
                        if (checkState2.getVisibility() == View.VISIBLE) {
                            checkState2.setVisibility(View.GONE);
                        }
                    }
                    if (listener != null) {
                        listener.onItemClick(v, 1);
                    }
                    break;
                case R.id.img_third:
                    MediaItem mediaBean3 = getItem(2);
                    if (selectionMode) {
                        if (checkState3.getVisibility() == View.GONE) {
                            checkState3.setVisibility(View.VISIBLE);
                            selectedItems.add(mediaBean3);
                        } else {
                            checkState3.setVisibility(View.GONE);
                            selectedItems.remove(mediaBean3);
                        }
                    } else {
                        if (checkState3.getVisibility() == View.VISIBLE) {
                            checkState3.setVisibility(View.GONE);
                        }
                    }
                    if (listener != null) {
                        listener.onItemClick(v, 2);
                    }
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.img_frist:
                    MediaItem mediaBean1 = getItem(0);
                    if (selectionMode) {
                        if (checkState1.getVisibility() == View.GONE) {
                            checkState1.setVisibility(View.VISIBLE);
                            selectedItems.add(mediaBean1);
                        } else {
                            checkState1.setVisibility(View.GONE);
                            selectedItems.remove(mediaBean1);
                        }
                    } else {
                        // A long press outside selection mode starts a new selection:
                        // setSelectionMode(true) empties any earlier one, then this item becomes
                        // the first selected.
                        setSelectionMode(true);
                        if (checkState1.getVisibility() == View.GONE) {
                            checkState1.setVisibility(View.VISIBLE);
                        }
                        selectedItems.add(mediaBean1);
                    }
                    if (listener != null) {
                        listener.onItemLongClick(v, 0);
                    }
                    break;
                case R.id.img_second:
                    MediaItem mediaBean2 = getItem(1);
                    if (selectionMode) {
                        if (checkState2.getVisibility() == View.GONE) {
                            checkState2.setVisibility(View.VISIBLE);
                            selectedItems.add(mediaBean2);
                        } else {
                            checkState2.setVisibility(View.GONE);
                            selectedItems.remove(mediaBean2);
                        }
                    } else {
                        setSelectionMode(true);
                        if (checkState2.getVisibility() == View.GONE) {
                            checkState2.setVisibility(View.VISIBLE);
                        }
                        selectedItems.add(mediaBean2);
                    }
                    if (listener != null) {
                        listener.onItemLongClick(v, 1);
                    }
                    break;
                case R.id.img_third:
                    MediaItem bean3 = getItem(2);
                    if (selectionMode) {
                        if (checkState3.getVisibility() == View.GONE) {
                            checkState3.setVisibility(View.VISIBLE);
                            selectedItems.add(bean3);
                        } else {
                            checkState3.setVisibility(View.GONE);
                            selectedItems.remove(bean3);
                        }
                    } else {
                        setSelectionMode(true);
                        if (checkState3.getVisibility() == View.GONE) {
                            checkState3.setVisibility(View.VISIBLE);
                        }
                        selectedItems.add(bean3);
                    }
                    if (listener != null) {
                        listener.onItemLongClick(v, 2);
                    }
                    break;
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    /**
     * @desc 普通的ViewHolder
     */
    private class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView playIcon;
        FrameLayout checkState;
        ImageView photoImage;

        /**
         * The 3dp margin is the same value as spacing. One LayoutParams object is shared by the
         * image and the overlay so the overlay sits exactly over the image.
         */
        public PhotoHolder(View itemView) {
            super(itemView);
            photoImage = (ImageView) itemView.findViewById(R.id.photo_item);
            photoImage.setImageDrawable(placeholder);
            playIcon = (ImageView) itemView.findViewById(R.id.img_play);
            checkState = (FrameLayout) itemView.findViewById(R.id.check_state);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.width = imageSize;
            layoutParams.height = imageSize;
            int margin = ScreenUtil.dpToPx(context, 3.0F);
            layoutParams.setMargins(margin, margin, margin, margin);
            photoImage.setLayoutParams(layoutParams);
            checkState.setLayoutParams(layoutParams);
            photoImage.setOnClickListener(this);
            photoImage.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Adapter position becomes the list index by adding 2; for example, position 4 is item
            // 6.
            MediaItem mediaBean = getItem(getAdapterPosition() + 2);
            if (selectionMode) {
                if (checkState.getVisibility() == View.GONE) {
                    checkState.setVisibility(View.VISIBLE);
                    selectedItems.add(mediaBean);
                } else {
                    checkState.setVisibility(View.GONE);
                    selectedItems.remove(mediaBean);
                }
            } else {
                if (checkState.getVisibility() == View.VISIBLE) {
                    checkState.setVisibility(View.GONE);
                }
            }
            if (listener != null) {
                // Reports the list index, not the adapter position, so the listener can look up
                // the same item through getItem.
                listener.onItemClick(v, (getAdapterPosition() + 2));
            }
            // Unlike the top row, the stats event is reported after the listener runs.
            StatsReporter.report(20023);
        }

        @Override
        public boolean onLongClick(View v) {
            MediaItem mediaBean = getItem(getAdapterPosition() + 2);
            if (selectionMode) {
                if (checkState.getVisibility() == View.GONE) {
                    checkState.setVisibility(View.VISIBLE);
                    selectedItems.add(mediaBean);
                } else {
                    checkState.setVisibility(View.GONE);
                    selectedItems.remove(mediaBean);
                }
            } else {
                // Same as in the top row: entering selection mode empties the earlier selection
                // before this item is added.
                setSelectionMode(true);
                if (checkState.getVisibility() == View.GONE) {
                    checkState.setVisibility(View.VISIBLE);
                }
                selectedItems.add(mediaBean);
            }
            if (listener != null) {
                listener.onItemLongClick(v, (getAdapterPosition() + 2));
            }
            // Consumes the long press so onClick does not also run.
            return true;
        }
    }
}
