/*
 * Hosts the blurred-image beauty view inside a frame and routes user gestures to a
 * TipClickListener. A handler bound to the main looper reacts to message 1 by showing the mask
 * layout and to message 2 by starting the tip sequence. The sequence walks clickPoints from the
 * front, pointing the beauty view at each one and running its fade animation; the animation's end
 * callback removes that point and moves on to the next. Clicks and long clicks delivered through
 * its listener interfaces are forwarded, and long clicks are dropped while the slide container
 * reports a scroll.
 */
package com.seltarix.blurimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BlurImageViewGroup extends FrameLayout implements Handler.Callback, View.OnClickListener, View.OnLongClickListener {
    private int marginLeft;
    private Bitmap clearBitmap;
    private Bitmap blurBitmap;
    private FrameLayout maskLayout;
    private Context context;
    private ProgressBar progressBar;
    private View progressContainer;
    private BlurImageBeautyView beautyView;
    private TextView installView;
    private SlideContainer slideContainer;
    private Handler handler;
    private BlurCallbacks.TipClickListener listener = null;
    /**
     * Queue of tip points consumed from index 0 by showNextTip; when it is empty, no tip sequence
     * runs.
     */
    private List<Point> clickPoints;
    private SlideContainer.Orientation orientation = SlideContainer.Orientation.NONE;
    private int touchSlop;

    public BlurImageViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BlurImageViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    /**
     * Recursive chain: each animation's end runnable removes the shown point and calls back in.
     * Only the last point (size 1) asks for the circle tip. If startAnimation declines to run, the
     * runnable never fires and the chain stops at the current point.
     */
    private void showNextTip() {
        if (clickPoints.size() > 0 && beautyView != null) {
            beautyView.setBlurImageClickCircleTipPoint(clickPoints.get(0));
            beautyView.startAnimation(new Runnable() {
                @Override
                public void run() {
                    if (clickPoints.size() > 0) {
                        clickPoints.remove(0);
                        showNextTip();
                    }
                }
            }, clickPoints.size() == 1);
        }
    }


    private void init(Context context) {
        this.context = context;
        // The main looper lets handleMessage touch views whichever thread sends the message.
        this.handler = new Handler(Looper.getMainLooper(), this);
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        clickPoints = new ArrayList<>();
    }

    /**
     * The scroll check sits inside the listener check, so slideContainer is only read when a
     * listener exists.
     */
    private void handleLongPress() {
        if (listener != null) {
            if (this.slideContainer.isScrolled()) return;
            listener.onTipLongClick();
        }
    }

    private void handleClick() {
        if (listener != null) {
            listener.onTipClick();
        }
    }


    private void setProgressBarsStatus(boolean progressBarsStatus) {
        if (progressBar != null) {
            progressBar.setVisibility(progressBarsStatus ? View.VISIBLE : View.GONE);
        }
        if (progressContainer != null) {
            progressContainer.setVisibility(progressBarsStatus ? VISIBLE : GONE);
        }
    }

    public Bitmap getBitmapBlur() {
        return blurBitmap;
    }

    public Bitmap getBitmapClear() {
        return clearBitmap;
    }

    public View getInstallView() {
        return installView;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                maskLayout.setVisibility(VISIBLE);
                break;
            case 2:
                showNextTip();
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    @Override
    public void onClick(View v) {
        handleClick();
    }

    @Override
    public boolean onLongClick(View v) {
        handleLongPress();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    public void setBlurBitmap(Bitmap blurBitmap) {
        this.blurBitmap = blurBitmap;
    }

    public void setClearBimap(Bitmap clearBimap) {
        this.clearBitmap = clearBimap;
    }

    public void setOrientation(SlideContainer.Orientation orientation) {
        this.orientation = orientation;
    }


}
