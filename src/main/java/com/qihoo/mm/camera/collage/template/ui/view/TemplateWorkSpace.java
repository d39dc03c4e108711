/*
 * A frame layout that renders a collage template as a layer of photo slots (CollagePhotoViews
 * bound to image placeholders) and a layer of stickers, over a background color or image.
 * setTemplate drives the build: it syncs a cached source array with the placeholders, sizes both
 * layers, applies the background and recreates the slot and sticker views, loading images through
 * Glide. Tapping a slot opens the shared action popup, whose callbacks either ask the
 * PhotoSelector for a new source or clear and resync the cache. Long-pressing a filled slot starts
 * a drag in the DragTouchController; it sees touch events first and calls back onDrag, onMove and
 * reset to move a floating image. captureBitmap renders the whole view into a bitmap scaled to the
 * workspace width.
 */
package com.qihoo.mm.camera.collage.template.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.collage.drag.DragAreaListener;
import com.qihoo.mm.camera.collage.drag.DragHolder;
import com.qihoo.mm.camera.collage.drag.DragHost;
import com.qihoo.mm.camera.collage.drag.DragItem;
import com.qihoo.mm.camera.collage.drag.DragItemCallback;
import com.qihoo.mm.camera.collage.drag.DragTouchController;
import com.qihoo.mm.camera.collage.template.bean.BasePlaceholder;
import com.qihoo.mm.camera.collage.template.bean.ImagePlaceholder;
import com.qihoo.mm.camera.collage.template.bean.StickerPlaceholder;
import com.qihoo.mm.camera.collage.template.bean.Template;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class TemplateWorkSpace extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, DragAreaListener<DragItem>, DragHost, PhotoActionPopup.PhotoPopListener {
    private Template template;
    private CollageLayout imagesLayout;
    private CollageLayout stickersLayout;
    /**
     * Slot views in placeholder order; index i matches template.images index i, which
     * refreshImages relies on.
     */
    private List<CollagePhotoView> photoViews = new ArrayList<>();
    private RequestManager glide;
    private PhotoSelector photoSelector;
    /**
     * One popup shared by every slot, created in onFinishInflate.
     */
    private PhotoActionPopup popWindow;

    private DragTouchController dragHandler;
    private ImageView dragImage;
    /**
     * Bounds of the dragged drawable, saved in onDrag and reused by onMove to keep the floating
     * image centered under the touch point.
     */
    private Rect dragBounds;

    /**
     * Holds nine entries, so every loop that indexes it by template.images size assumes at most
     * nine images.
     */
    private String[] sources = new String[9];

    public TemplateWorkSpace(Context context) {
        super(context);
        dragBounds = new Rect();
        initGlide();
    }

    public TemplateWorkSpace(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragBounds = new Rect();
        initGlide();
    }

    private void initGlide() {
        // Glide requests here are tied to this view's context.
        glide = Glide.with(getContext());
    }

    public void setPhotoSelector(PhotoSelector photoSelector) {
        this.photoSelector = photoSelector;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A zero size in either dimension falls back to the stock FrameLayout measurement.
        // Otherwise the view takes the largest child width and height, without adding padding or
        // margins.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width == 0 || height == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int maxHeight = 0;
        int maxWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            maxWidth = Math.max(child.getMeasuredWidth(), maxWidth);
            maxHeight = Math.max(child.getMeasuredHeight(), maxHeight);
        }

        setMeasuredDimension(maxWidth, maxHeight);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        imagesLayout = (CollageLayout) findViewById(R.id.images_layout);
        stickersLayout = (CollageLayout) findViewById(R.id.stickers_layout);

        // Default 500 x 500 workspace, which applyTemplateSize replaces when the template has a
        // positive width.
        imagesLayout.setWorkSpaceSize(500, 500);
        stickersLayout.setWorkSpaceSize(500, 500);

        popWindow = new PhotoActionPopup(getContext());
        popWindow.setPhotoPopListener(this);

        dragImage = (ImageView) findViewById(R.id.drag_img);
        // buildImageViews later registers each slot view with this controller as a drag item.
        dragHandler = new DragTouchController(this, this);
    }

    public void setTemplate(Template template) {
        // Order matters: sources are synced into the placeholders before buildImageViews reads
        // placeholder.src to load each slot.
        setTemplateNoHandle(template);
        syncSources();

        applyTemplateSize();
        applyBackground();
        buildImageViews();
        buildStickers();
    }

    public void setTemplateNoHandle(Template template) {
        // Only stores the reference; nothing is synced or rebuilt here.
        if (this.template != template) {
            this.template = template;
        }
    }

    private boolean isSourcesEmpty() {
        // Checks only the first images.size() cache entries, and needs a non-null template and
        // images list.
        for (int i = 0; i < template.images.size(); i++)
            if (!TextUtils.isEmpty(sources[i])) return false;
        return true;
    }

    /**
     * Copies the template's sources into the cache when the cache is empty,
     * otherwise packs the cached sources back into the template's placeholders.
     */
    public void syncSources() {
        List<ImagePlaceholder> images = template.images;
        if (images == null) {
            return;
        }
        // Empty cache: nonempty placeholder sources are copied in packed. Example: srcs [a, null,
        // b] give cache [a, b, null, ...], so cache positions need not match slot positions.
        if (isSourcesEmpty()) {
            int pos = 0;
            for (int i = 0; i < images.size(); i++) {
                ImagePlaceholder placeholder = images.get(i);
                if (!TextUtils.isEmpty(placeholder.src)) {
                    sources[pos] = placeholder.src;
                    pos++;
                }
            }
        } else {
            // Nonempty cached sources are packed to the front and assigned to slots in order.
            // Example: cache [null, x, null, y] with four images gives srcs [x, y, null, null].
            String[] temp = new String[9];
            int pos = 0;
            for (String str : sources) {
                if (!TextUtils.isEmpty(str)) {
                    temp[pos] = str;
                    pos++;
                }
            }
            for (int i = 0; i < images.size(); i++) {
                images.get(i).src = temp[i];
            }
        }
    }

    public void clearSources() {
        // Only the first images.size() entries are cleared. A following syncSources then refills
        // the cache from the placeholders, as onPhotoDeleted and reset do.
        for (int i = 0; i < template.images.size(); i++) {
            sources[i] = null;
        }
    }

    public CollageLayout getImagesCollageLayout() {
        return imagesLayout;
    }

    private void applyTemplateSize() {
        // A non-positive width keeps the current workspace size; the height is applied unchecked
        // alongside a positive width.
        if (template.width > 0) {
            imagesLayout.setWorkSpaceSize(template.width, template.height);
            stickersLayout.setWorkSpaceSize(template.width, template.height);
        }
    }

    /**
     * Walks the first template.imageSize slots and reloads only those whose source changed, so the
     * array must hold at least imageSize entries. A placeholder is updated only when a view exists
     * for its index.
     */
    public void refreshImages(String[] sources) {
        for (int i = 0; i < template.imageSize; i++) {
            ImagePlaceholder placeholder = template.images.get(i);
            String newSource = sources[i];
            if (!TextUtils.equals(placeholder.src, newSource)) {
                if (photoViews.size() > i) {
                    placeholder.src = sources[i];
                    CollagePhotoView photoView = photoViews.get(i);
                    ImageLoader.loadImage(glide, photoView, newSource, DiskCacheStrategy.RESULT);
                }
            }
        }
    }

    private void buildImageViews() {
        // Old views, the view list and the drag items are cleared together so they stay aligned by
        // index.
        imagesLayout.removeAllViews();
        photoViews.clear();
        dragHandler.clearDragItems();

        if (template.imageSize > 0 && template.images != null) {
            List<ImagePlaceholder> images = template.images;
            for (int i = 0; i < images.size(); i++) {
                ImagePlaceholder placeholder = images.get(i);
                CollagePhotoView img;
                if (i < photoViews.size()) {
                    img = photoViews.get(i);
                } else {
                    img = new CollagePhotoView(getContext());
                    photoViews.add(img);
                }
                // The drawable is cleared first so a placeholder with no src shows no image.
                img.setImageDrawable(null);
                if (!TextUtils.isEmpty(placeholder.src)) {
                    ImageLoader.loadImage(glide, img, placeholder.src, DiskCacheStrategy.RESULT);
                }
                img.setOnClickListener(this);
                img.setOnLongClickListener(this);

                CollageLayout.LayoutParams params = createLayoutParams(placeholder);
                // The item size from the layout params is treated as dp and converted to pixels
                // for the view.
                img.bindPlaceholder(placeholder, ScreenUtil.dpToPx(getContext(), params.itemWidth), ScreenUtil.dpToPx(getContext(), params.itemHeight));

                dragHandler.addDragItem((DragItemCallback) img);
                imagesLayout.addView(img, params);
            }
        }
    }

    /**
     * A right or bottom of -1 means that edge is derived from left + width or top + height.
     * Example: left 10, width 40 and right -1 give right 50.
     */
    private CollageLayout.LayoutParams createLayoutParams(BasePlaceholder placeholder) {
        float right = (placeholder.right == -1.0F) ? (placeholder.left + placeholder.width) : placeholder.right;
        float bottom = (placeholder.bottom == -1.0F) ? (placeholder.top + placeholder.height) : placeholder.bottom;
        return new CollageLayout.LayoutParams(placeholder.left, placeholder.top, right, bottom, placeholder.zorder, placeholder.degree);
    }

    private void buildStickers() {
        stickersLayout.removeAllViews();
        List<StickerPlaceholder> stickers = template.stickers;
        if (stickers != null) {
            for (StickerPlaceholder placeholder : stickers) {
                ImageView img = new ImageView(getContext());
                // Stickers skip disk caching and are stretched to fill their frame.
                ImageLoader.loadImage(glide, img, placeholder.sticker, DiskCacheStrategy.NONE);
                img.setScaleType(ImageView.ScaleType.FIT_XY);

                CollageLayout.LayoutParams params = createLayoutParams(placeholder);
                stickersLayout.addView(img, params);
            }
        }
    }

    private void applyBackground() {
        if (template != null) {
            // With no background image, bgColor is parsed as a color; any exception from parsing
            // is swallowed and the current background stays.
            if (TextUtils.isEmpty(template.bgImage)) {
                try {
                    int color = Color.parseColor(template.bgColor);
                    setBackgroundColor(color);
                } catch (Exception ignore) {
                }
            } else {
                // The bitmap arrives asynchronously and becomes the background once decoded; it is
                // not disk-cached.
                ImageLoader.loadBitmap(glide, template.bgImage, new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {

                        TemplateWorkSpace.this.setBackgroundDrawable(new BitmapDrawable(resource));
                    }
                }, DiskCacheStrategy.NONE);
            }
        }
    }

    public Bitmap captureBitmap() {
        // Selection and edit-mode decorations are cleared first so they are not drawn into the
        // capture.
        for (CollagePhotoView photoView : photoViews) {
            photoView.unselect();
            photoView.setEditMode(false);
        }
        // Target pixel width is the workspace width in dp times the display density. Example: 360
        // dp at density 3 gives 1080 px.
        float workPlacePixelWidth = imagesLayout.getWorkSpaceWidthDp() * getResources().getDisplayMetrics().density;
        return captureView(this, workPlacePixelWidth);
    }

    private static Bitmap captureView(View view, float workPlacePixelWidth) {
        Bitmap targetBitmap = null;
        if (view != null) {
            view.invalidate();
            Bitmap viewBitmap = null;
            try {
                view.setDrawingCacheEnabled(true);
                viewBitmap = view.getDrawingCache();
            } catch (Throwable ignore) {
            }
            if (viewBitmap != null) {
                Matrix matrix = new Matrix();
                // Maps the drawing-cache width onto the target width. Example: a 720 px cache and
                // a 1080 px target give scale 1.5.
                float scale = workPlacePixelWidth / viewBitmap.getWidth();
                // Halve the scale until the bitmap can be allocated.
                while (targetBitmap == null) {
                    matrix.reset();
                    matrix.postScale(scale, scale);
                    try {
                        targetBitmap = Bitmap.createBitmap(viewBitmap, 0, 0, viewBitmap.getWidth(), viewBitmap.getHeight(), matrix, true);
                    } catch (Throwable err) {
                    }
                    // Any failure, including running out of memory, retries at half the scale; the
                    // loop ends only once a bitmap is created.
                    scale = scale / 2f;
                }
            }
            // The drawing cache is disabled again after use. Null is returned when no cache bitmap
            // could be obtained.
            if (view.isDrawingCacheEnabled()) {
                view.setDrawingCacheEnabled(false);
            }
        }
        return targetBitmap;
    }

    public void notifySelector(ImagePlaceholder placeholder) {
        // indexOf gives -1 for a placeholder not in the template. The array has imageSize entries
        // in slot order, with null for empty slots.
        int targetPos = template.images.indexOf(placeholder);
        String[] sources = new String[template.imageSize];
        for (int i = 0; i < template.imageSize; i++) {
            sources[i] = template.images.get(i).src;
        }
        photoSelector.onSourceSelected(sources, targetPos);
    }

    /**
     * Empty means no slot view currently holds a drawable; with no slot views it returns true.
     */
    public boolean isAllEmpty() {
        for (CollagePhotoView photoView : photoViews) {
            if (photoView.getDrawable() != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onPhotoSelected(CollagePhotoView cpv) {
        if (cpv != null) {
            notifySelector(cpv.getPlaceholder());
        }
    }

    @Override
    public void onPhotoDeleted() {
        // Delete has already nulled the placeholder's src, so clearing and resyncing rebuilds the
        // cache packed from the remaining sources.
        clearSources();
        syncSources();
    }

    @Override
    public void onClick(View v) {
        // Empty slots get the add menu and filled ones the control menu. Any showing menu is
        // dismissed first, so the dismiss listener unselects the previously selected photo.
        if (v instanceof CollagePhotoView) {
            CollagePhotoView collagePhotoView = (CollagePhotoView) v;
            if (collagePhotoView.isPhotoEmpty()) {
                if (popWindow.isShowing()) {
                    popWindow.dismiss();
                }
                popWindow.showAddPopup(collagePhotoView);
            } else {
                if (popWindow.isShowing()) {
                    popWindow.dismiss();
                }
                popWindow.showControlPopup(collagePhotoView);
            }
        }
    }

    @Override
    public void setDragTouchListener(DragTouchController handler) {
        this.dragHandler = handler;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The drag controller sees each touch first; once it reports a drag, the rest of the
        // gesture is taken from the slot views.
        if (dragHandler != null) {
            boolean dragging = dragHandler.dispatchTouch(ev);
            if (dragging) {
                return dragging;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Continues the gesture in the controller, falling back to FrameLayout handling when the
        // controller does not claim the event.
        boolean dragging;
        if (dragHandler != null) {
            dragging = dragHandler.onTouch(this, event);
            if (dragging) {
                return dragging;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onDrag(DragItem item, float trs, float x, float y) {
        dragImage.setVisibility(VISIBLE);
        dragImage.setAlpha(trs);

        dragBounds.set(item.image.getBounds());
        LayoutParams params = (LayoutParams) dragImage.getLayoutParams();
        params.width = dragBounds.width();
        params.height = dragBounds.height();
        dragImage.setLayoutParams(params);
        dragImage.setImageDrawable(item.image);

        dragImage.setTranslationX(x - dragBounds.width() / 2);
        dragImage.setTranslationY(y - dragBounds.height() / 2);
    }

    @Override
    public void onMove(float x, float y) {
        int halfW = dragBounds.width() / 2;
        int halfH = dragBounds.height() / 2;
        dragImage.setTranslationX(x - halfW);
        dragImage.setTranslationY(y - halfH);
    }

    @Override
    public void reset() {
        dragImage.setImageBitmap(null);
        dragImage.setVisibility(GONE);
        dragImage.setAlpha(1f);

        clearSources();
        syncSources();
    }

    @Override
    public boolean onLongClick(View v) {
        if (v instanceof DragHolder) {
            DragHolder dragHolder = (DragHolder) v;
            if (dragHolder.hasData()) {
                return dragHandler.startDrag(dragHolder);
            }
        }
        return false;
    }
}
