package com.qihoo.mm.camera.collage.template.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.mm.camera.collage.drag.DragHolder;
import com.qihoo.mm.camera.collage.drag.DragItem;
import com.qihoo.mm.camera.collage.drag.DragItemCallback;
import com.qihoo.mm.camera.collage.drag.FitDrawable;
import com.qihoo.mm.camera.collage.template.bean.ImagePlaceholder;

/**
 * One photo slot of a collage. It fills its slot (centre crop), can be mirrored and turned by 90
 * degrees, and takes part in drag and drop: dropping a photo on it swaps the two photos.
 */
public class CollagePhotoView extends ImageView implements DragHolder<DragItem>, DragItemCallback<DragItem> {

    private ImagePlaceholder placeholder;
    private int slotWidth;
    private int slotHeight;
    private boolean selected;
    private boolean editMode;
    private boolean dropTarget;
    private boolean mirrored;
    private int rotation;
    private final Paint framePaint = new Paint();

    public CollagePhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void bindPlaceholder(ImagePlaceholder placeholder, int width, int height) {
        this.placeholder = placeholder;
        this.slotWidth = width;
        this.slotHeight = height;
    }

    public ImagePlaceholder getPlaceholder() {
        return placeholder;
    }

    public boolean isPhotoEmpty() {
        return getDrawable() == null;
    }

    public void select() {
        selected = true;
        invalidate();
    }

    public void unselect() {
        selected = false;
        invalidate();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        invalidate();
    }

    public void mirror() {
        mirrored = !mirrored;
        updateMatrix();
    }

    public void rotate() {
        rotation = (rotation + 90) % 360;
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    /** Centre crop of the (turned, mirrored) photo into the slot. */
    private void updateMatrix() {
        Drawable d = getDrawable();
        int vw = getWidth() > 0 ? getWidth() : slotWidth;
        int vh = getHeight() > 0 ? getHeight() : slotHeight;
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        boolean turned = rotation % 180 != 0;
        float scale = Math.max(vw / (turned ? dh : dw), vh / (turned ? dw : dh));
        Matrix m = new Matrix();
        m.postTranslate(-dw / 2, -dh / 2);
        m.postRotate(rotation);
        m.postScale(mirrored ? -scale : scale, scale);
        m.postTranslate(vw / 2f, vh / 2f);
        setImageMatrix(m);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected || dropTarget || editMode) {
            framePaint.setColor(dropTarget ? Color.WHITE : Color.parseColor("#14D6BD"));
            canvas.drawRect(0, 0, getWidth(), getHeight(), framePaint);
        }
    }

    // DragHolder: the photo being dragged away

    @Override
    public void setData(DragItem data) {
        setAlpha(1f);
        applyItem(data);
    }

    @Override
    public boolean hasData() {
        return getDrawable() != null;
    }

    @Override
    public DragItem getData() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        FitDrawable image = new FitDrawable(d);
        image.fitToSize(getWidth(), getHeight());
        setAlpha(0.5f);
        return new DragItem(image, placeholder != null ? placeholder.src : null);
    }

    @Override
    public void release() {
        setAlpha(1f);
    }

    // DragItemCallback: a slot the photo can be dropped on

    @Override
    public boolean contains(float x, float y) {
        int[] pos = new int[2];
        int[] host = new int[2];
        getLocationInWindow(pos);
        View workSpace = (View) getParent().getParent();
        workSpace.getLocationInWindow(host);
        float left = pos[0] - host[0];
        float top = pos[1] - host[1];
        return x >= left && x < left + getWidth() && y >= top && y < top + getHeight();
    }

    @Override
    public boolean canAccept(DragItem data, float x, float y) {
        return data != null;
    }

    @Override
    public void onEnter(DragItem data, float x, float y) {
        dropTarget = true;
        invalidate();
    }

    @Override
    public void onLeave(DragItem data, float x, float y) {
        dropTarget = false;
        invalidate();
    }

    /** Takes the dropped photo and hands back the one it held, so the two slots swap. */
    @Override
    public DragItem onDrop(DragItem data, float x, float y) {
        dropTarget = false;
        DragItem old = getDrawable() == null ? null
                : new DragItem(new FitDrawable(getDrawable()), placeholder != null ? placeholder.src : null);
        applyItem(data);
        return old;
    }

    private void applyItem(DragItem item) {
        mirrored = false;
        rotation = 0;
        setImageDrawable(item == null ? null : item.image.getDrawable());
        if (placeholder != null) {
            placeholder.src = item == null ? null : item.path;
        }
    }
}
