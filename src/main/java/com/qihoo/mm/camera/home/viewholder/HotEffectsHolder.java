/*
 * Shows a titled two-column grid of store items inside a home list row. The constructor builds a
 * nested RecyclerView with a GridLayoutManager and a private adapter. bindData hides or shows the
 * grid and title depending on whether any items exist, then hands the list to the adapter. Each
 * tile loads its image with Glide into a square sized from the screen width. A tap reports a stat,
 * opens the store screen for the item's type, and for non-VIP users tries an interstitial ad and
 * posts an EventBus message.
 */
package com.qihoo.mm.camera.home.viewholder;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.qihoo.adv.interstitial.InterstitialAds;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.ContentItem;
import com.qihoo.mm.camera.eventbus.EventMessage;
import com.qihoo.mm.camera.home.HomeListCard;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.drawable.DrawableUtils;
import com.qihoo.mm.camera.ui.store.GoodsType;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo.mm.camera.glide.RoundedCornerTransform;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import de.greenrobot.event.EventBus;

import java.util.List;


public class HotEffectsHolder extends HomeViewHolder {

    private RecyclerView recyclerView;
    private TextView title;

    private HotEffectsAdapter adapter = null;

    public HotEffectsHolder(final View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        title = (TextView) itemView.findViewById(R.id.home_hot_effects_text);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.home_hot_effects_recycler_view);
        final GridLayoutManager layoutManager = new GridLayoutManager(this.activity, 2);
        recyclerView.setLayoutManager(layoutManager);

        // With nested scrolling off, the inner grid does not scroll by itself and the outer home
        // list handles scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new HotEffectsAdapter(this.activity);
        recyclerView.setAdapter(adapter);
    }

    public void bindCard(final HomeListCard card) {
    }

    /**
     * Null and empty both hide the grid and its title; the adapter still receives the list and
     * counts null as zero items.
     */
    public void bindData(List<ContentItem> items) {
        if (items != null && items.size() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
        }

        adapter.setItems(items);
    }

    /**
     * An untyped adapter: onCreateViewHolder and onBindViewHolder pass to typed helpers, and the
     * cast assumes every holder came from createItemHolder.
     */
    private static class HotEffectsAdapter extends RecyclerView.Adapter {

        private Activity activity;
        private List<ContentItem> items;
        /**
         * Built on the first bind from that holder's imageSize, then shared by all tiles. This
         * works because every holder computes the same size from the screen width.
         */
        private Drawable placeholderDrawable;

        HotEffectsAdapter(Activity activity) {
            this.activity = activity;
        }

        public void setItems(List<ContentItem> items) {
            this.items = items;
            // Keeps the caller's list reference and redraws every tile.
            this.notifyDataSetChanged();
        }

        public HotEffectsItemHolder createItemHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            // Inflates with the parent but without attaching, so the view gets layout params from
            // the parent while RecyclerView adds it itself.
            return new HotEffectsItemHolder(
                    layoutInflater.inflate(R.layout.item_home_hot_effects, parent, false));
        }

        public void bindItemHolder(HotEffectsItemHolder viewHolder, final int position) {
            final ContentItem item = items.get(position);
            // A null item leaves the holder untouched, with no text, image or click listener set.
            if (item != null) {
                if (item.goods != null) {
                    viewHolder.nameText.setText(item.goods.name);
                }
                if (placeholderDrawable == null) {
                    placeholderDrawable = DrawableUtils.loadResizedDrawable(R.drawable.black_big_logo_bg, viewHolder.imageSize, viewHolder.imageSize);
                }
                // item.name is the image source. The bitmap is center-cropped and then rounded by
                // RoundedCornerTransform with 8, and the placeholder also serves as the error
                // image.
                Glide.with(activity)
                        .load(item.name)
                        .asBitmap()
                        .transform(new CenterCrop(AppContextHolder.getContext()), new RoundedCornerTransform(AppContextHolder.getContext(), 8))
                        .placeholder(placeholderDrawable)
                        .error(placeholderDrawable)
                        .into(viewHolder.image);

                // Sizes the tile root to the image square plus the root's padding and the image's
                // bottom margin.
                viewHolder.resizeItemView();

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.goods != null) {
                            StatsReporter.report(20083, item.goods.id, null);
                        }

                        // The first matching type wins. An item of none of the three types still
                        // reports the stat and triggers postHomeMainFuncEvent.
                        if (item.isFilter()) {
                            IntentLauncher.startStoreDetailFromHome(activity, item.goods, GoodsType.FILTER, true);
                        } else if (item.isCollage()) {
                            IntentLauncher.startTemplateStoreDetail(activity, item.goods, -1);
                        } else if (item.isSticker()) {
                            IntentLauncher.startStoreDetail(activity, item.goods, GoodsType.STICKER);
                        }
                        postHomeMainFuncEvent();
                    }
                });
            }
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((HotEffectsItemHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        /**
         * VIP users skip both the ad attempt and the event.
         */
        private void postHomeMainFuncEvent() {
            boolean isVip = VipUtil.isVip();

            if (!isVip) {
                InterstitialAds.showAdIfReady(491, "ACTION_HOME_MAIN_FUNC");
                EventBus.getDefault().post(EventMessage.obtain(true));
            }
        }

        static class HotEffectsItemHolder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView tryNowText;
            TextView nameText;
            int imageSize;

            HotEffectsItemHolder(View itemView) {
                super(itemView);

                image = (ImageView) itemView.findViewById(R.id.home_hot_effects_image);
                tryNowText = (TextView) itemView.findViewById(R.id.home_hot_effects_try_now);
                nameText = (TextView) itemView.findViewById(R.id.home_hot_effects_name);

                // The screen width minus two 12 dp side margins and four 4 dp gaps, halved.
                // Example: 1080 px at 3 px per dp gives (1080 − 72 − 48) / 2 = 480 px.
                imageSize = (int) (((float) (ScreenUtil.getScreenWidth() - 2 * ScreenUtil.dpToPx(AppContextHolder.getContext(), 12) - 4 * ScreenUtil.dpToPx(AppContextHolder.getContext(), 4))) / 2);

                // Makes the image a square imageSize pixels wide when the holder is created.
                ViewGroup.LayoutParams lp = image.getLayoutParams();
                lp.width = imageSize;
                lp.height = imageSize;
                image.setLayoutParams(lp);
            }

            public void resizeItemView() {
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                lp.width = imageSize + itemView.getPaddingLeft() + itemView.getPaddingRight();
                // The cast requires the image to sit directly in a RelativeLayout in
                // item_home_hot_effects; otherwise a ClassCastException is thrown.
                lp.height = imageSize + ((RelativeLayout.LayoutParams)image.getLayoutParams()).bottomMargin + itemView.getPaddingTop() + itemView.getPaddingBottom();
                itemView.setLayoutParams(lp);
            }

        }
    }
}
