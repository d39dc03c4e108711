/*
 * Binds one element row. The empty sticker shows a fixed icon, a real sticker loads its local
 * thumbnail file, and the row at adapter position 1 shows new and download tags plus promotional
 * goods. Those goods come from the sticker's extra data, or from a pick left in the static
 * pendingGoods, or from a store load that picks a random set that is neither downloaded nor equal
 * to the static lastSetId. The statics are shared by all holders, so a pick made after a holder
 * has moved is kept for the next bind at position 1.
 */
package com.qihoo.mm.camera.widget.stickerpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.loader.remote.RemoteZipChecker;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.drawable.DrawableUtils;
import com.qihoo.mm.camera.ui.store.GoodsStoreLoader;
import com.qihoo.mm.camera.widget.filterpanel.ItemViewHolder;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class StickerElementViewHolder extends ItemViewHolder<StickerElementItem> {

    private ImageView thumbnail;
    private View newTag;
    private View downloadTag;

    /**
     * Set id of the last goods picked; it is shared across holders so that a new load avoids
     * repeating it.
     */
    private static String lastSetId;
    /**
     * Goods picked while the loading holder was no longer at position 1; the next bind there takes
     * them and clears this.
     */
    private static Goods pendingGoods;

    private final Drawable placeholder;

    @Override
    public void onBind(StickerElementItem data) {
        bindSticker(data);
    }

    public StickerElementViewHolder(View itemView) {
        super(itemView);
        thumbnail = (ImageView) itemView.findViewById(R.id.sticker_thumbnail);
        newTag = itemView.findViewById(R.id.sticker_new_tag);
        downloadTag = itemView.findViewById(R.id.sticker_download_tag);
        placeholder = DrawableUtils.createLogoPlaceholder();
    }

    public void bindSticker(final StickerElementItem data) {
        // Tags are reset first because holders are recycled and would otherwise keep a previous
        // row's tags.
        newTag.setVisibility(View.INVISIBLE);
        downloadTag.setVisibility(View.INVISIBLE);

        // When the context is not a live Activity nothing loads and both tags stay hidden.
        if (isContextGone(itemView.getContext())) {
            return;
        }

        if (data.data.isEmpty) {
            thumbnail.setImageResource(R.drawable.ic_keep);
        } else if (getAdapterPosition() == 1) {
            newTag.setVisibility(View.VISIBLE);
            downloadTag.setVisibility(View.VISIBLE);
            Glide.with(itemView.getContext())
                    .load(Integer.valueOf(R.mipmap.photo_default_sticker))
                    .asBitmap()
                    .centerCrop()
                    .into(thumbnail);

            loadExtraGoods(data);
        } else {
            final String thumbPath = data.data.thumbnail;
            final File thumbFile = new File(thumbPath);
            Glide.with(itemView.getContext())
                    .load(thumbFile)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(thumbnail);
        }
    }

    private void loadExtraGoods(final StickerElementItem data) {
        if (data.data.getExtraData() != null) {
            final Goods goods = data.data.getExtraData();
            showGoods(goods);
        } else if (pendingGoods != null) {
            data.data.setExtraData(pendingGoods);
            pendingGoods = null;
            final Goods goods = data.data.getExtraData();
            showGoods(goods);
        } else {
            // Reports a stats event and then loads store goods; the callback checks the adapter
            // position again because the holder may have been rebound by then.
            StatsReporter.report(20157);
            GoodsStoreLoader.loadStickersPage(0, false, 100, new GoodsStoreLoader.SimpleStoreCallback() {
                @Override
                public void onLoaded(List<Goods> dataset) {
                    if (dataset != null && !dataset.isEmpty()) {
                        Set<String> downloadedStickers = RemoteZipChecker.getDownloadedIds(1);
                        // only pick randomly when a set that is neither downloaded nor shown last exists
                        boolean hasCandidate = false;
                        for (Goods goods : dataset) {
                            if (!downloadedStickers.contains(goods.set_id) && !goods.set_id.equals(lastSetId)) {
                                hasCandidate = true;
                                break;
                            }
                        }
                        if (!hasCandidate) {
                            return;
                        }
                        // Draws at random until a pick qualifies; the scan above found at least
                        // one qualifying entry, so the loop ends with probability one.
                        while (true) {
                            final Goods randomGoods = dataset.get(randomIndex(dataset.size()));
                            if (!downloadedStickers.contains(randomGoods.set_id) && !randomGoods.set_id.equals(lastSetId)) {
                                lastSetId = randomGoods.set_id;
                                // If the holder is no longer at position 1, the pick is parked in
                                // pendingGoods for the next bind there rather than drawn into a
                                // reused row.
                                if (getAdapterPosition() != 1) {
                                    pendingGoods = randomGoods;
                                } else {
                                    data.data.setExtraData(randomGoods);
                                    showGoods(randomGoods);
                                }
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    private void showGoods(Goods goods) {
        // The image URL is the base joined to the first image name, so goods need at least one
        // name.
        final String url = goods.imgs_base + goods.imgs_name.get(0);

        if (isContextGone(itemView.getContext())) {
            return;
        }

        // Memory and disk caching are both skipped, so the promotional image is fetched again each
        // time it is shown.
        Glide.with(itemView.getContext())
                .load(url)
                .asBitmap()
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.mipmap.photo_default_sticker)
                .error(R.mipmap.photo_default_sticker)
                .centerCrop()
                .into(thumbnail);

    }

    private int randomIndex(int size) {
        final Random random = new Random();
        // A single entry gives 0 directly; otherwise this is a uniform index below size.
        return size != 1 ? random.nextInt(size) : 0;
    }

    private boolean isContextGone(Context context) {
        // True for a destroyed Activity and for any context that is not an Activity; either case
        // stops Glide loads.
        return (context instanceof FragmentActivity || context instanceof Activity) && ((Activity) context).isDestroyed()
                || (!(context instanceof FragmentActivity) && !(context instanceof Activity));
    }
}
