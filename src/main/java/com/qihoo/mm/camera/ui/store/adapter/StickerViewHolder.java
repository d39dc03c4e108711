/*
 * Holds one sticker cell whose root view is an ImageView and loads its thumbnail through Glide. A
 * load is skipped when the view's context is not an Activity or that Activity is destroyed. When
 * the view has no width yet, the load waits for the next pre-draw pass.
 */
package com.qihoo.mm.camera.ui.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.qihoo.mm.camera.ui.drawable.DrawableUtils;

public class StickerViewHolder extends ViewHolderBase<String> {
    /**
     * initView assigns this inside the base constructor. It has no field initializer, so the
     * assignment is not overwritten once super returns.
     */
    private ImageView imageView;
    private final Drawable placeholder = DrawableUtils.createLogoPlaceholder();

    @Override
    protected void onBind(String data) {
        loadThumbnail(data);
    }

    public StickerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView(View itemView) {
        // The item layout's root must be an ImageView, or this cast throws ClassCastException.
        imageView = (ImageView) itemView;
        imageView.setOnClickListener(this);
    }

    protected void loadThumbnail(String url) {
        if (!isDestroyed(imageView.getContext())) {
            loadImage(url);
        }
    }

    public void setSelectedState(boolean selected) {
        imageView.setSelected(selected);
    }

    private boolean isDestroyed(Context context) {
        // Any context that is not an Activity counts as destroyed, so nothing is loaded into a
        // view built from such a context.
        return !(context instanceof FragmentActivity || context instanceof Activity) || ((Activity) context).isDestroyed();
    }

    private void loadImage(String url) {
        // A width of 0 means the view has not been laid out yet.
        if (imageView.getWidth() == 0) {
            loadAfterPreDraw(url);
        } else {
            doLoad(url);
        }
    }

    private void doLoad(String url) {
        // SOURCE caches the original downloaded data. The placeholder is shown only when the load
        // fails, not while it runs.
        Glide.with(imageView.getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(placeholder)
                .into(imageView);
    }

    /**
     * ImageView 尚未有宽度时，等到预绘制时再加载图片
     */
    private void loadAfterPreDraw(final String path) {
        final ViewTreeObserver observer = imageView.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                // Set after the first load, so a second pre-draw call cannot start another one.
                private boolean drawn;

                @Override
                public boolean onPreDraw() {
                    // The observer is fetched again rather than reusing the captured one, since
                    // that one may no longer be alive; the listener then removes itself.
                    ViewTreeObserver current = imageView.getViewTreeObserver();
                    if (current.isAlive()) {
                        current.removeOnPreDrawListener(this);
                    }
                    if (imageView.getWidth() <= 0 || drawn) {
                        // Returning true lets the current frame draw as normal.
                        return true;
                    }
                    drawn = true;
                    doLoad(path);
                    return true;
                }
            });
        }
    }
}
