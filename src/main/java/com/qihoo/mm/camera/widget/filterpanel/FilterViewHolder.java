/*
 * Binds one filter cell: it resets the tag, label and mask views, shows the filter name, and loads
 * a thumbnail with Glide from a resource URI or a file path. The cell at adapter position 1 is
 * special. It shows new and download tags over a default image, then a store goods image taken
 * from the filter, from a goods left pending by an earlier load, or picked at random from the
 * store. The static pendingGoods and lastSetId are shared by every holder, so a pick that lands
 * after its holder moved is kept for the next bind at position 1.
 */
package com.qihoo.mm.camera.widget.filterpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.filterdata.FilterDao;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.drawable.DrawableUtils;
import com.qihoo.mm.camera.ui.store.GoodsStoreLoader;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class FilterViewHolder extends ItemViewHolder {

    /**
     * Black at 30% opacity, alpha (int)(0.3f*255) = 76, shaded behind the name of unselected
     * cells.
     */
    private static final int maskColor = Color.argb((int) (0.3f * 255), 0, 0, 0);

    private ImageView thumbnailView;
    private TextView codeView;
    private View maskView;
    private View newTagView;
    private View downloadTagView;

    private static Goods pendingGoods;
    private static String lastSetId;
    private final Drawable placeholderDrawable;

    public FilterViewHolder(View itemView) {
        super(itemView);
        thumbnailView = (ImageView) itemView.findViewById(R.id.filter_thumbnail);
        codeView = (TextView) itemView.findViewById(R.id.filter_code);
        maskView = itemView.findViewById(R.id.filter_mask);
        newTagView = itemView.findViewById(R.id.filter_new_tag);
        downloadTagView = itemView.findViewById(R.id.filter_download_tag);
        placeholderDrawable = DrawableUtils.createLogoPlaceholder();

    }

    @Override
    public void onBind(BaseModel model) {
        bindItem((FilterItem) model);
    }

    public void bindItem(FilterItem item) {
        // Tags and label are reset on every bind because a holder can be recycled between the
        // special cell and ordinary ones.
        newTagView.setVisibility(View.INVISIBLE);
        downloadTagView.setVisibility(View.INVISIBLE);
        codeView.setVisibility(View.VISIBLE);
        maskView.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
        codeView.setBackgroundColor(item.selected ? Color.TRANSPARENT : maskColor);

        codeView.setText(item.data.getResources().mName);

        // Glide starts only for a live Activity; any other context counts as destroyed and leaves
        // the thumbnail as it was.
        if (isContextDestroyed(itemView.getContext())) {
            return;
        }
        if (getAdapterPosition() == 1) {
            newTagView.setVisibility(View.VISIBLE);
            downloadTagView.setVisibility(View.VISIBLE);
            codeView.setVisibility(View.INVISIBLE);
            Glide.with(itemView.getContext()).load(R.mipmap.photo_effects_default).asBitmap().centerCrop().into(thumbnailView);
            loadOrPickGoods(item);
        } else {
            String thumbnails = item.data.getResources().mThumbnail;
            // Resource URIs load through Uri.parse. Anything else is a file path, and a null path
            // is passed as a null model because new File(null) would throw.
            if (!TextUtils.isEmpty(thumbnails) && thumbnails.startsWith("android.resource")) {
                Glide.with(itemView.getContext()).load(Uri.parse(thumbnails)).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .placeholder(placeholderDrawable).error(placeholderDrawable).into(thumbnailView);
            } else {
                Glide.with(itemView.getContext()).load(thumbnails == null ? null : new File(thumbnails)).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .placeholder(placeholderDrawable).error(placeholderDrawable).into(thumbnailView);
            }
        }
    }

    private void loadOrPickGoods(final FilterItem item) {
        // The pick is stored on the filter data, so later binds of the same item reuse it.
        if (item.data.getGoods() != null) {
            loadThumbnail(item.data.getGoods());
        } else if (pendingGoods != null) {
            item.data.setGoods(pendingGoods);
            pendingGoods = null;
            loadThumbnail(item.data.getGoods());
        } else {
            StatsReporter.report(20080);
            GoodsStoreLoader.loadGoodsPage(0, 100, new GoodsStoreLoader.SimpleStoreCallback() {
                @Override
                public void onLoaded(List<Goods> goodsList) {
                    if (goodsList == null || goodsList.isEmpty()) {
                        return;
                    }
                    // Eligible goods have a set_id that is neither among the downloaded theme ids
                    // nor the last pick.
                    Set<String> downloadedSet = FilterDao.queryThemeIds();
                    // Stop when no goods is left to pick, so the random loop below ends
                    boolean hasCandidate = false;
                    for (Goods candidate : goodsList) {
                        if (!downloadedSet.contains(candidate.set_id) && !candidate.set_id.equals(lastSetId)) {
                            hasCandidate = true;
                            break;
                        }
                    }
                    if (!hasCandidate) {
                        return;
                    }
                    // Random draws repeat until an eligible goods is hit. With 100 goods and one
                    // eligible, that averages 100 draws.
                    while (true) {
                        Goods goods = goodsList.get(randomIndex(goodsList.size()));
                        if (!downloadedSet.contains(goods.set_id) && !goods.set_id.equals(lastSetId)) {
                            FilterViewHolder.lastSetId = goods.set_id;
                            // The holder may have been rebound during the load. If it is no longer
                            // at position 1, the pick is parked in pendingGoods, and lastSetId is
                            // updated either way.
                            if (getAdapterPosition() != 1) {
                                pendingGoods = goods;
                                break;
                            }
                            item.data.setGoods(goods);
                            loadThumbnail(goods);
                            break;
                        }
                    }
                }
            });
        }
    }

    private void loadThumbnail(final Goods goods) {
        // The URL is imgs_base plus the name of the first subfilter entry, so imgs_subfilter must
        // not be empty.
        String url = goods.imgs_base + goods.imgs_subfilter.get(0).name;

        if (isContextDestroyed(itemView.getContext())) {
            return;
        }

        // Memory and disk caching are both off, so each bind fetches the image again.
        Glide.with(itemView.getContext()).load(url).asBitmap()
                .dontAnimate().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.mipmap.photo_effects_default)
                .error(R.mipmap.photo_effects_default).centerCrop().into(thumbnailView);
    }

    /**
     * Returns a value in [0, max). max must be positive, and 1 returns 0 directly.
     */
    private int randomIndex(int max) {
        Random random = new Random();
        return max == 1 ? 0 : random.nextInt(max);
    }

    private boolean isContextDestroyed(Context context) {
        // Contexts that are not an Activity, such as the application context, count as destroyed.
        if (context instanceof FragmentActivity) {
            return ((FragmentActivity) context).isDestroyed();
        } else if (context instanceof Activity) {
            return ((Activity) context).isDestroyed();
        }
        return true;
    }
}
