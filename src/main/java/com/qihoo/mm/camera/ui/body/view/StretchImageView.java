/*
 * Draws a bitmap cut into pieces and stretched along one axis. setSelections takes the overlay's
 * rectangles from before and after scaling. The later ones become the targets in view coordinates,
 * and buildDestRect scales the earlier ones into bitmap pixels to serve as source regions. onDraw
 * copies each source region into its target by index, and getBitmapSrcRects hands the same regions
 * out for a full-size render. setBitmap and setSketch must come before setSelections, since the
 * mapping reads both.
 */
package com.qihoo.mm.camera.ui.body.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StretchImageView extends View{
    private Bitmap bitmap;
    private StretchRectView.RectResult source;
    private StretchRectView.RectResult dest;

    Paint redPaint = new Paint();
    Paint greenPaint = new Paint();
    Paint bluePaint = new Paint();

    public StretchImageView(Context context) {
        super(context);
        initPaints();
    }

    public StretchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a bitmap and both complete results are present.
        if (hasSelections()) {
            int srcrectSize = source.rects.size();
            int dstRectSize = dest.rects.size();
            // Regions from dest are drawn into rects from source; the loop runs over the source
            // list, so dest must hold at least as many entries in the same order.
            for (int i = 0; i < srcrectSize; i++) {
                canvas.drawBitmap(bitmap, dest.rects.get(i), source.rects.get(i), null);
            }
        }
    }

    private boolean hasSelections(){
        return bitmap != null && source != null && source.rects != null && source.selectedRect != null && dest != null && dest.rects != null && dest.selectedRect != null;
    }

    public void clearBitmap() {
        bitmap = null;
    }

    private void initPaints(){
        redPaint.setColor(Color.RED);
        greenPaint.setColor(Color.GREEN);
        bluePaint.setColor(Color.BLUE);
    }

    private SketchType sketchType = SketchType.Height;
    public void setSketch(SketchType type){
        sketchType = type;
    }

    public void setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
    }

    /**
     * The second argument becomes the draw targets and the first is mapped to bitmap pixels.
     */
    public void setSelections(StretchRectView.RectResult rectList, StretchRectView.RectResult rectResult){
        source = rectResult;
        buildDestRect(rectList);
        invalidate();
    }

    /**
     * Bounds from the origin to the largest right and bottom; null or empty input gives an empty
     * rect.
     */
    private Rect computeBounds(List<Rect> rects) {
        Rect bounds = new Rect();
        int maxBottom = 0, maxRight = 0;
        if (rects != null && !rects.isEmpty()) {

            for (Rect rect : rects) {
                if (rect.bottom > maxBottom) {
                    maxBottom = rect.bottom;
                }

                if (rect.right > maxRight) {
                    maxRight = rect.right;
                }
            }
        }
        bounds.bottom = maxBottom;
        bounds.right = maxRight;
        return bounds;
    }

    private void buildDestRect(StretchRectView.RectResult stretchRectViewResult){
        // dest is replaced before the checks, so with no bitmap or no rectangles it stays empty
        // and hasSelections fails.
        dest = new StretchRectView.RectResult();
        if(bitmap == null || stretchRectViewResult == null || stretchRectViewResult.rects == null || stretchRectViewResult.rects.isEmpty()){
            return;
        }
        List<Rect> originRects = stretchRectViewResult.rects;
        List<Rect> destRects = new ArrayList<Rect>();
        int bitmapImageWidth = bitmap.getWidth();
        int bitmapImageHeight = bitmap.getHeight();
        // For Height the ratio is bitmap height over the rectangles' total height: with bitmap
        // height 2000 and rectangles reaching 800, each top and bottom is multiplied by 2.5, so
        // 320 becomes 800. Left is kept and right is set to the bitmap width.
        if(sketchType == SketchType.Height){
            float scaledHeight = (float) bitmapImageHeight;
            float originHeight = computeBounds(stretchRectViewResult.rects).height();
            float ratio = scaledHeight / originHeight;

            for(Rect rect : originRects){
                int left = rect.left;
                int right = rect.right;
                int top = (int)(rect.top * ratio);
                int bottom = (int)(rect.bottom * ratio);
                Rect newrect = new Rect(left, top, bitmapImageWidth, bottom);
                destRects.add(newrect);
            }
            int left = stretchRectViewResult.selectedRect.left;
            int right = stretchRectViewResult.selectedRect.right;
            int top = (int)(stretchRectViewResult.selectedRect.top * ratio);
            int bottom = (int)(stretchRectViewResult.selectedRect.bottom * ratio);
            Rect selectedRect = new Rect(left, top, bitmapImageWidth, bottom);
            dest.selectedRect = selectedRect;
            dest.rects = destRects;


        }else{
            // For Width the same is done horizontally, with bottom set to the bitmap height.
            float scaledWidth = (float) bitmapImageWidth;

            float originWidth = computeBounds(stretchRectViewResult.rects).width();
            float ratio = scaledWidth / originWidth;

            for(Rect rect : originRects){
                int left = (int)(rect.left * ratio);
                int right = (int)(rect.right * ratio);
                int top = rect.top;
                int bottom = rect.bottom;
                Rect newrect = new Rect(left, top, right, bitmapImageHeight);
                destRects.add(newrect);
            }

            int left = (int)(stretchRectViewResult.selectedRect.left * ratio);
            int right = (int)(stretchRectViewResult.selectedRect.right * ratio);
            int top = stretchRectViewResult.selectedRect.top;
            int bottom = stretchRectViewResult.selectedRect.bottom;
            Rect selectedRect = new Rect(left, top, right, bitmapImageHeight);
            dest.selectedRect = selectedRect;
            dest.rects = destRects;


        }
    }


    /**
     * Null until setSelections has run.
     */
    public List<Rect> getBitmapSrcRects(){
        return dest != null ? dest.rects : null;
    }


}
