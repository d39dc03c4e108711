/*
 * Crossfades a blurred bitmap from the landing page over that page's unblurred source bitmap, both
 * cropped to the view's aspect ratio. bindLandingPage registers the view as blur listener and
 * requests a blur. Each onBlurApplied that generated a bitmap triggers a redraw and is forwarded
 * to the FadeCallback. After startFade, every onDraw lowers the overlay alpha and schedules
 * another frame until alpha goes below zero, then calls onFadeEnd. Nothing is drawn until a page
 * is bound, the view has a positive size and a blurred bitmap exists.
 */
package com.qihoo.mm.camera.ui.weather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.mm.camera.ui.weather.activity.LandingPageImpl;

public class BeautyView extends View implements LandingPageImpl.BlurListener {

    private LandingPageImpl landingPage;
    private boolean playing = false;

    private Paint paint = new Paint();
    /**
     * Overlay opacity as a percentage, 100 being fully opaque; onDraw maps it to 0–255, e.g. 50
     * gives 127.
     */
    private int alpha = 100;

    private int viewWidth;
    private int viewHeight;
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();

    private FadeCallback listener;

    public BeautyView(Context context) {
        super(context);
    }

    public BeautyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BeautyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindLandingPage(LandingPageImpl landingPage) {
        this.landingPage = landingPage;
        this.landingPage.setBlurListener(this);
        this.landingPage.requestBlur();
    }

    /**
     * postInvalidate allows calling this off the UI thread; the fade only advances once a blurred
     * bitmap is available.
     */
    public void startFade() {
        playing = true;
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            viewWidth = w;
            viewHeight = h;
            // left and top stay 0, so the destination always covers the whole view.
            dstRect.right = viewWidth;
            dstRect.bottom = viewHeight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (landingPage != null && viewHeight > 0 && viewWidth > 0) {
            Bitmap blur = landingPage.getBlurredBitmap();
            if (blur != null) {
                // Calculate source bitmap bound
                // Crop the vertical center matching the view's aspect ratio
                int cropHeight = blur.getWidth() * viewHeight / viewWidth;
                // Example: a 400x1000 blur in a 1080x1920 view gives cropHeight 711, top 144 and
                // bottom 855, with left left at 0. The same srcRect crops the source bitmap as
                // well.
                srcRect.top = (blur.getHeight() - cropHeight) / 2;
                srcRect.bottom = (cropHeight + blur.getHeight()) / 2;
                srcRect.right = blur.getWidth();

                // Draw as background
                canvas.drawBitmap(landingPage.getSourceBitmap(), srcRect, dstRect, null);

                // Draw current frame
                if (alpha > 0) {
                    paint.setAlpha(alpha * 255 / 100);
                    canvas.drawBitmap(blur, srcRect, dstRect, paint);
                }

                // Render next frame
                if (playing) {
                    // A return of 0 still schedules one more frame, drawn without overlay; the
                    // next step goes negative and ends the fade.
                    if (stepAlpha() >= 0)
                        invalidate();
                    else {
                        playing = false;
                        listener.onFadeEnd();
                    }
                }
            }
        }
    }

    private int stepAlpha() {
        // From 100, alpha drops by 10 down to 20, by 3 down to 14, then by 1 to -1, so the fade
        // slows as it nears transparency.
        if (alpha >= 25) {
            alpha -= 10;
        } else if (alpha >= 15) {
            alpha -= 3;
        } else {
            alpha -= 1;
        }
        return alpha;
    }

    @Override
    public void onBlurApplied(int radius, boolean hasGen) {
        if (hasGen)
            postInvalidate();
        listener.onFadeStep(hasGen);
    }

    public void setListener(FadeCallback listener) {
        this.listener = listener;
    }

    public interface FadeCallback {
        /**
         * Callback when fading process finished
         */
        void onFadeEnd();

        /**
         * Callback when a blur pass of the landing page has been applied
         */
        void onFadeStep(boolean hasGen);
    }
}
