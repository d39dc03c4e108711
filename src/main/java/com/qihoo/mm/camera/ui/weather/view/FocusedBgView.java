/*
 * Extends the default card to draw the landing page's focus bitmap centre-cropped to fill the
 * view. It crops width when the view is portrait or square and height when it is landscape. Until
 * a landing page is set and the view has a positive size, it draws the inherited default card
 * instead.
 */
package com.qihoo.mm.camera.ui.weather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.qihoo.mm.camera.ui.weather.activity.LandingPageImpl;

public class FocusedBgView extends DefaultBgView {
    private LandingPageImpl landingPage;
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();

    public FocusedBgView(Context context) {
        super(context);
    }

    public FocusedBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusedBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLandingPage(LandingPageImpl landingPage) {
        this.landingPage = landingPage;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass must run first, because it sets viewWidth and viewHeight, which are
        // copied into dstRect here.
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            dstRect.right = viewWidth;
            dstRect.bottom = viewHeight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (landingPage != null && viewWidth > 0 && viewHeight > 0) {
            Bitmap source = landingPage.getFocusBitmap();
            int sourceWidth = source.getWidth();
            int sourceHeight = source.getHeight();

            if (viewWidth <= viewHeight) {
                drawPortrait(canvas, source, sourceWidth, sourceHeight);
            } else {
                drawLandscape(canvas, source, sourceWidth, sourceHeight);
            }
        } else {
            drawContent(canvas);
        }
    }

    private void drawPortrait(Canvas canvas, Bitmap source, int sourceWidth, int sourceHeight) {
        // Crop the horizontal center of the source bitmap to the view's aspect ratio
        int remainderWidth = viewHeight * sourceWidth / sourceHeight;
        // remainderWidth is the source width scaled to the view's height. Example: a 1000x1000
        // source in a 1080x1920 view gives 1920, so srcRect spans 218 to 781. That 563-wide strip
        // matches 1080:1920.
        srcRect.left = sourceWidth * (remainderWidth - viewWidth) / 2 / remainderWidth;
        srcRect.top = 0;
        srcRect.right = sourceWidth * (remainderWidth + viewWidth) / 2 / remainderWidth;
        srcRect.bottom = sourceHeight;
        canvas.drawBitmap(source, srcRect, dstRect, null);
    }

    private void drawLandscape(Canvas canvas, Bitmap source, int sourceWidth, int sourceHeight) {
        // Crop the vertical center of the source bitmap to the view's aspect ratio
        int remainderHeight = viewWidth * sourceHeight / sourceWidth;
        // remainderHeight is the source height scaled to the view's width; the crop is the centred
        // band whose height matches the view's aspect ratio.
        srcRect.left = 0;
        srcRect.top = sourceHeight * (remainderHeight - viewHeight) / 2 / remainderHeight;
        srcRect.right = sourceWidth;
        srcRect.bottom = sourceHeight * (remainderHeight + viewHeight) / 2 / remainderHeight;
        canvas.drawBitmap(source, srcRect, dstRect, null);
    }
}
