/*
 * Shows purchased store sets in a grid of square rows, each with an image, a name and a status
 * button. setData swaps in the list of RestoreBean. bindStatus turns each bean's isLocal,
 * isUpdated and isRestored flags into one of four button states. Restore and Update taps go to a
 * PageSelectionListener as onPageSelected or onPageDeselected with the row position. markRestored
 * and markUpdated set a flag and rebind that row, so the button moves to its finished state.
 */
package com.qihoo.mm.camera.ui.store;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.ui.drawable.DrawableUtils;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import java.util.List;

public class RestoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<RestoreBean> restoreList;
    private int itemSize;
    private Drawable placeholderDrawable;
    /**
     * The instance initializer below runs before any constructor body, so inflater, itemSize and
     * placeholderDrawable are ready before the first onCreateViewHolder.
     */
    private Context context = AppContextHolder.getContext();
    {
        inflater = LayoutInflater.from(context);
        // The side of a row is a third of the screen width less 48dp. For example, with a 1080px
        // screen and dpToPx(48) giving 144, width is 936 and itemSize is 312.
        int width = ScreenUtil.getScreenWidth(context) - ScreenUtil.dpToPx(context, 16 + 32);
        itemSize = width / 3;
        // One placeholder, sized once, serves as both placeholder and error image for every row.
        placeholderDrawable = DrawableUtils.loadResizedDrawable(R.drawable.black_big_logo_bg, itemSize, itemSize);
    }

    public void setData(List<RestoreBean> list) {
        this.restoreList = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.restore_item, parent, false);
        return new RestoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // A null entry clears the row, so a recycled holder shows nothing from an earlier item.
        RestoreBean bean = restoreList.get(position);
        if (bean != null) {
            Glide.with(context).load(bean.goods.img + "xxxxx").asBitmap().dontAnimate().placeholder(placeholderDrawable).error(placeholderDrawable).into(((RestoreViewHolder) holder).image);
            ((RestoreViewHolder) holder).nameView.setText(bean.goods.name);

            // Sets the button's background, text, colour and click action together, so a recycled
            // holder keeps nothing from its last state.
            bindStatus(bean, holder, position);
        } else {
            Glide.clear(((RestoreViewHolder) holder).image);
            ((RestoreViewHolder) holder).image.setImageDrawable(placeholderDrawable);
            ((RestoreViewHolder) holder).nameView.setText("");
            ((RestoreViewHolder) holder).statusView.setBackgroundResource(0);
            ((RestoreViewHolder) holder).statusView.setText("");
            ((RestoreViewHolder) holder).statusView.setOnClickListener(null);
        }
    }

    /**
     * States in order of precedence: local and updated shows Updated with no click, local and not
     * updated shows Update, then restored shows Restored with no click, else Restore. A local item
     * shows an update state even after isRestored is set.
     */
    private void bindStatus(RestoreBean bean, final RecyclerView.ViewHolder holder, final int position) {
        if (bean.isLocal) {
            if (bean.isUpdated) {
                ((RestoreViewHolder) holder).statusView.setBackgroundResource(R.drawable.btn_round_rect_store_purchased);
                ((RestoreViewHolder) holder).statusView.setText(R.string.updated);
                ((RestoreViewHolder) holder).statusView.setTextColor(AppContextHolder.getContext().getResources().getColor(R.color.color_99FFFFFF));
                ((RestoreViewHolder) holder).statusView.setOnClickListener(null);
            } else {
                ((RestoreViewHolder) holder).statusView.setBackgroundResource(R.drawable.light_green_selector);
                ((RestoreViewHolder) holder).statusView.setText(R.string.update);
                ((RestoreViewHolder) holder).statusView.setTextColor(AppContextHolder.getContext().getResources().getColor(R.color.white));
                ((RestoreViewHolder) holder).statusView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        // position is the one captured at bind time. markRestored and markUpdated
                        // call notifyItemChanged, which rebinds the row and renews it.
                        if (listener != null) {
                            listener.onPageDeselected(position);
                        }
                    }
                });
            }
        } else if (bean.isRestored) {
            ((RestoreViewHolder) holder).statusView.setBackgroundResource(R.drawable.btn_round_rect_store_purchased);
            ((RestoreViewHolder) holder).statusView.setText(R.string.restored);
            ((RestoreViewHolder) holder).statusView.setTextColor(AppContextHolder.getContext().getResources().getColor(R.color.color_99FFFFFF));
            ((RestoreViewHolder) holder).statusView.setOnClickListener(null);
        } else {
            ((RestoreViewHolder) holder).statusView.setBackgroundResource(R.drawable.light_green_selector);
            ((RestoreViewHolder) holder).statusView.setText(R.string.restore);
            ((RestoreViewHolder) holder).statusView.setTextColor(AppContextHolder.getContext().getResources().getColor(R.color.white));
            ((RestoreViewHolder) holder).statusView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onPageSelected(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return restoreList == null ? 0 : restoreList.size();
    }

    /**
     * May stay null, and each click checks it before calling.
     */
    private PageSelectionListener listener;
    public void setListener(PageSelectionListener l) {
        listener = l;
    }

    public class RestoreViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private LocaleTextView nameView, statusView;
        private View coverView;
        public RestoreViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.restore_img);
            nameView = (LocaleTextView) itemView.findViewById(R.id.restore_name);
            statusView = (LocaleTextView) itemView.findViewById(R.id.restore_status);
            coverView = itemView.findViewById(R.id.cover_view);
            // The image and the cover share one params object, so both become itemSize squares
            // with 4dp margins. itemSize comes from the enclosing adapter, which is why this
            // holder is an inner class.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.width = itemSize;
            params.height = itemSize;
            int dp4 = ScreenUtil.dpToPx(context, 4);
            params.setMargins(dp4, dp4, dp4, dp4);
            image.setLayoutParams(params);
            coverView.setLayoutParams(params);
        }
    }

    public RestoreBean getItem(int position) {
        // Returns null only when no list is set, so position must lie within the list.
        return restoreList == null ? null : restoreList.get(position);
    }

    /**
     * Sets isRestored and rebinds that row. The button shows Restored only when the item is not
     * local. A null item is skipped, and position must lie within the list.
     */
    public void markRestored(int position) {
        if (restoreList != null) {
            RestoreBean item = restoreList.get(position);
            if (item != null) {
                item.isRestored = true;
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Sets isUpdated and rebinds that row. The button changes only for a local item, where it
     * becomes Updated with no click. position must lie within the list.
     */
    public void markUpdated(int position) {
        if (restoreList != null) {
            RestoreBean item = restoreList.get(position);
            if (item != null) {
                item.isUpdated = true;
                notifyItemChanged(position);
            }
        }
    }
}
