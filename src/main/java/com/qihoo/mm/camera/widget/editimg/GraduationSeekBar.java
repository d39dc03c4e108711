/*
 * Draws a horizontal ruler of edge, major and minor ticks with a filled thumb that the user drags,
 * keeping an integer progress from 0 to 100 and reporting it to a listener as a fraction from 0 to
 * 1. The constructor reads sizes, colours and the highlight mode from XML attributes and builds
 * one paint per role. onLayout measures the track between the paddings and, on the first pass
 * only, places the thumb from progress and fixes the centre pivot. onDraw draws ticks relative to
 * the track start, lets chooseTickPaint colour those between the start point and the thumb, then
 * draws the thumb in view coordinates.
 */
package com.qihoo.mm.camera.widget.editimg;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.mm.camera.R;

public class GraduationSeekBar extends View {

    /**
     * The constructor overwrites these initial values, so its attribute fallbacks are what take
     * effect; the dpToPx calls work because field initializers run after the View super
     * constructor.
     */
    int graduationCount = 20;
    int majorTickHeight = dpToPx(13);
    int edgeTickHeight = dpToPx(17);
    int majorTickWidth = dpToPx(1);
    int edgeTickWidth = dpToPx(2);
    int minorTickHeight = dpToPx(13);
    int minorTickWidth = dpToPx(1);
    int minorTickCount = 2;
    int width;
    int height;
    /**
     * Thumb centre in view coordinates, so it includes leftPadding; a drag keeps it between
     * leftPadding and width - rightPadding.
     */
    private float thumbX;
    private Paint progressPaint;
    private Paint majorTickPaint;
    private Paint minorTickPaint;
    private Paint thumbPaint;

    private int majorTickColor = 0xffff0000;
    private int minorTickColor = 0xffff0000;
    private int thumbColor = 0xff0000ff;
    private int progressColor = 0xff00ff00;
    private int progress = 50;
    private int leftPadding = dpToPx(8);
    private int rightPadding = dpToPx(8);

    private OnGraduationChangeListener changeListener;
    private RectF thumbRect = new RectF();
    private Rect minorTickRect = new Rect();
    private Rect majorTickRect = new Rect();
    private Path thumbPath = new Path();
    private GravityBegin gravity = GravityBegin.Center;

    private float progressRatio;
    private float pivotX;
    private int trackWidth;
    private float thumbBulge;
    private float thumbBodyHeight;
    float thumbWidth;
    private float thumbHeight;


    public GraduationSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(
                attrs, R.styleable.GraduationSeekBar);
        leftPadding = (int) ta.getDimension(R.styleable.GraduationSeekBar_gs_leftPadding, dpToPx(8));
        rightPadding = (int) ta.getDimension(R.styleable.GraduationSeekBar_gs_rightPadding, dpToPx(8));
        majorTickColor = ta.getColor(R.styleable.GraduationSeekBar_gs_major_tick_color, 0xffff0000);
        minorTickColor = ta.getColor(R.styleable.GraduationSeekBar_gs_minor_tick_color, 0xff0000ff);
        thumbColor = ta.getColor(R.styleable.GraduationSeekBar_gs_thumb_color, 0xff0000ff);
        progressColor = ta.getColor(R.styleable.GraduationSeekBar_gs_progress_color, 0xff00ff00);

        graduationCount = ta.getInt(R.styleable.GraduationSeekBar_gs_graduation_count, 20);
        majorTickWidth = (int) ta.getDimension(R.styleable.GraduationSeekBar_gs_major_tick_width, dpToPx(1));
        majorTickHeight = (int) ta.getDimension(R.styleable.GraduationSeekBar_gs_major_tick_height, dpToPx(13));
        minorTickCount = ta.getInt(R.styleable.GraduationSeekBar_gs_minor_tick_count, 4);
        minorTickWidth = (int) ta.getDimension(R.styleable.GraduationSeekBar_gs_minor_tick_width, dpToPx(1));
        minorTickHeight = (int) ta.getDimension(R.styleable.GraduationSeekBar_gs_minor_tick_height, dpToPx(8));
        edgeTickHeight = (int) ta.getDimension(R.styleable.GraduationSeekBar_gs_edge_tick_height, dpToPx(13));
        edgeTickWidth = (int) ta.getDimension(R.styleable.GraduationSeekBar_gs_edge_tick_width, dpToPx(1));

        thumbBulge = (int) ta.getDimension(R.styleable.GraduationSeekBar_gs_thumb_bulgeheight, dpToPx(13));
        thumbBodyHeight = (int) ta.getDimension(R.styleable.GraduationSeekBar_gs_thumb_bodyheight, dpToPx(13));
        thumbWidth = (int) ta.getDimension(R.styleable.GraduationSeekBar_gs_thumb_width, dpToPx(13));
        // 0, 1 and 2 map to Null, Left and Center; any other value leaves the initial Center.
        int begin = ta.getInt(R.styleable.GraduationSeekBar_gs_progress_begin, 0);
        if (begin == 0) {
            gravity = GravityBegin.Null;
        } else if (begin == 1) {
            gravity = GravityBegin.Left;
        } else if (begin == 2) {
            gravity = GravityBegin.Center;
        }
        // thumbRect is thumbHeight tall, so the body already spans two bulge heights and the caps
        // curve toward one more bulge above and below; a 13 px body and 13 px bulge give a 39 px
        // rectangle.
        thumbHeight = thumbBodyHeight + thumbBulge * 2;

        ta.recycle();
        initPaints();
    }

    public void setOnGradutionSeekBarChangeListener(OnGraduationChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setGravityaBegin(GravityBegin gravityBegin) {
        gravity = gravityBegin;
    }

    /**
     * Truncates a fraction to a whole percent: 0.456 becomes 45, 1.5 is clamped to 100 and -0.2 to
     * 0. The listener is not called.
     */
    public void setCurrentProgress(float progress) {
        int newprogress = (int) (progress * 100);
        this.progress = newprogress < 0 ? 0 : (newprogress > 100 ? 100 : newprogress);
        // Before the first layout trackWidth is 0. That layout then places thumbX again from this
        // progress.
        syncThumbToProgress();
        invalidate();
    }

    /**
     * Only tick spacing changes; thumbX and progress stay put because the thumb position depends
     * on trackWidth, not on the count.
     */
    public void setMaxGraduation(int count) {
        this.graduationCount = count;
        invalidate();
    }

    /**
     * Colours are copied into the paints once here, so the colour fields only matter during
     * construction.
     */
    private void initPaints() {
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setTextSize(10);
        progressPaint.setAntiAlias(true);

        majorTickPaint = new Paint();
        majorTickPaint.setColor(majorTickColor);
        majorTickPaint.setStyle(Paint.Style.FILL);
        majorTickPaint.setTextSize(10);
        majorTickPaint.setAntiAlias(true);

        minorTickPaint = new Paint();
        minorTickPaint.setColor(minorTickColor);
        minorTickPaint.setStyle(Paint.Style.FILL);
        minorTickPaint.setTextSize(10);
        minorTickPaint.setAntiAlias(true);

        thumbPaint = new Paint();
        thumbPaint.setColor(thumbColor);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setTextSize(10);
        thumbPaint.setAntiAlias(true);
        progressRatio = 0.5f;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int oldWidth = this.width;
        width = getWidth();
        height = getHeight();

        // E.g. a 348 px view with 24 px paddings gives a 300 px track.
        trackWidth = (width - leftPadding - rightPadding);
        // Only the first layout, when width was still 0, places the thumb from progress and fixes
        // pivotX. Later layouts keep thumbX as it is, and pivotX is never set anywhere else.
        if (oldWidth == 0) {
            syncThumbToProgress();
            pivotX = trackWidth / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Ticks are laid out in track coordinates: x 0 is the track's left end and y 0 the
        // vertical centre, so each tick spans minus to plus half its height.
        canvas.translate(leftPadding, height / 2);

        // E.g. a 300 px track with 20 graduations gives 300 / 19 = 15 px, putting major ticks at
        // 0, 15, ..., 285; one or fewer graduations use the whole track.
        int gradiationWidth = (graduationCount <= 1) ? trackWidth : (trackWidth / (graduationCount - 1));
        int majorTickTop = -majorTickHeight / 2;
        int majorTickButtom = majorTickHeight / 2;
        int edgeTickTop = -edgeTickHeight / 2;
        int edgeTickButtom = edgeTickHeight / 2;
        int minTickTop = -minorTickHeight / 2;
        int minTickButtom = minorTickHeight / 2;

        // The thumb rectangle is in view coordinates because thumbX includes leftPadding.
        float thumbLeft = thumbX - thumbWidth / 2;
        float thumbTop = -thumbHeight / 2;
        float thumbRight = thumbX + thumbWidth / 2;
        float thumbButtom = thumbHeight / 2;

        thumbRect.left = thumbLeft;
        thumbRect.top = thumbTop;
        thumbRect.right = thumbRight;
        thumbRect.bottom = thumbButtom;

        int maxIndex = graduationCount - 1;
        // Minor ticks split each gap into minorTickCount + 1 parts: 15 px with 4 minor ticks gives
        // 3 px, placing them at offsets 3, 6, 9 and 12.
        int inerDeltaX = gradiationWidth / (minorTickCount + 1);
        for (int i = 0; i < graduationCount; i++) {
            int offsetX = gradiationWidth * i;
            Paint tickPaint = majorTickPaint;
            int tickRight;

            // draw edge tick if i == 0 or i == maxIndex
            // draw major tick for others
            if (i == 0 || i == maxIndex) {
                tickRight = offsetX + edgeTickWidth;
                majorTickRect.left = offsetX;
                majorTickRect.top = edgeTickTop;
                majorTickRect.right = tickRight;
                majorTickRect.bottom = edgeTickButtom;
            } else {
                tickRight = offsetX + majorTickWidth;
                majorTickRect.left = offsetX;
                majorTickRect.top = majorTickTop;
                majorTickRect.right = tickRight;
                majorTickRect.bottom = majorTickButtom;
            }

            canvas.drawRect(majorTickRect, chooseTickPaint(majorTickRect, thumbRect, tickPaint));

            // Minor ticks follow every major tick except the last, so none are drawn past the
            // final edge tick.
            if (i != maxIndex) {
                for (int j = 0; j < minorTickCount; j++) {
                    int minorOffsetX = offsetX + (j + 1) * inerDeltaX;
                    int minorTickLeft = minorOffsetX + minorTickWidth;
                    minorTickRect.left = minorOffsetX;
                    minorTickRect.top = minTickTop;
                    minorTickRect.right = minorTickLeft;
                    minorTickRect.bottom = minTickButtom;

                    canvas.drawRect(minorTickRect, chooseTickPaint(minorTickRect, thumbRect, minorTickPaint));
                }
            }

        }
        // Restoring drops the leftPadding shift so the thumb, already in view coordinates, lines
        // up with the ticks; the new translate keeps only the vertical centring.
        canvas.restore();
        canvas.translate(0, height / 2);

        float ctrlY_up = thumbTop - thumbBulge;
        float ctrY_down = thumbButtom + thumbBulge;
        thumbPath.reset();

        // The path joins a top cap, the body rectangle and a bottom cap; filled together they form
        // one shape whose caps swell outward toward the thumb's centre.
        thumbPath.moveTo(thumbLeft, thumbTop);
        thumbPath.cubicTo(thumbLeft, thumbTop, thumbX, ctrlY_up, thumbRight, thumbTop);

        thumbPath.addRect(thumbRect, Path.Direction.CW);

        thumbPath.moveTo(thumbLeft, thumbButtom);
        thumbPath.cubicTo(thumbLeft, thumbButtom, thumbX, ctrY_down, thumbRight, thumbButtom);

        thumbPath.close();
        canvas.drawPath(thumbPath, thumbPaint);
    }

    /**
     * Returns progressPaint for ticks inside the highlighted span and the given paint otherwise;
     * with Null gravity neither branch runs, so nothing is highlighted.
     */
    private Paint chooseTickPaint(Rect rect, RectF thumbRect, Paint tickPaint) {
        int centerTick = rect.centerX();
        int leftTick = rect.left;
        int rightTick = rect.right;

        // This is the thumb's left edge moved into track coordinates, not its centre; every
        // comparison below uses it.
        int centerThumb = (int) (thumbRect.left - leftPadding);

        if (gravity == GravityBegin.Left) {
            if (centerTick <= centerThumb) {
                tickPaint = progressPaint;
            }
        } else if (gravity == GravityBegin.Center) {
            if (leftTick <= pivotX && rightTick >= pivotX) {
                tickPaint = progressPaint;
            } else if (leftTick > pivotX) {
                if (centerTick <= centerThumb) {
                    tickPaint = progressPaint;
                }
            } else if (rightTick < pivotX) {
                if (rightTick >= centerThumb) {
                    tickPaint = progressPaint;
                }
            }
        }
        return tickPaint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (changeListener != null) {
                    changeListener.onStartTracking(this);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Clamps the thumb to between leftPadding and width - rightPadding.
                thumbX = x;
                if (thumbX < leftPadding) {
                    thumbX = leftPadding;
                } else if (thumbX > (width - rightPadding)) {
                    thumbX = (width - rightPadding);
                }
                // The listener hears only whole-percent changes, so small moves within one percent
                // produce no callback.
                postInvalidate();
                int lastProgress = progress;
                syncProgressToThumb();
                if (changeListener != null && (lastProgress != progress)) {
                    float newProgress = (float) progress / 100f;
                    changeListener.onProgressChanged(this, newProgress);
                }
                break;
            case MotionEvent.ACTION_UP:
                // fall through
            case MotionEvent.ACTION_CANCEL:
                postInvalidate();
                if (changeListener != null) {
                    float finalProgress = (float) progress / 100f;
                    changeListener.onStopTracking(this, finalProgress);
                }
                break;
        }

        return true;
    }

    /**
     * E.g. progress 50, a 300 px track and 24 px left padding put the thumb at 150 + 24 = 174.
     */
    private void syncThumbToProgress() {
        progressRatio = (float) progress / 100f;
        thumbX = (int) (progressRatio * trackWidth) + leftPadding;
    }

    /**
     * To calculate progress whose unit is 1 not 0.01
     */
    private void syncProgressToThumb() {
        // translate to get the actual left free width
        progressRatio = (thumbX - leftPadding) / trackWidth;
        progress = (int) (progressRatio * 100);
    }

    /**
     * convert dp to px at current screen
     */
    private int dpToPx(float dp) {
        // Rounds to the nearest pixel: 13 dp at density 1.5 is 19.5, plus 0.5 gives 20.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public interface OnGraduationChangeListener {
        void onStartTracking(GraduationSeekBar seekBar);

        void onStopTracking(GraduationSeekBar seekBar, float scale);

        void onProgressChanged(GraduationSeekBar seekBar, float newpScale);
    }

    /**
     * Chooses where tick highlighting starts: Null turns it off, Left starts at the track's left
     * end and Center at pivotX.
     */
    public enum GravityBegin {
        Null,
        Left,
        Center,
    }
}
