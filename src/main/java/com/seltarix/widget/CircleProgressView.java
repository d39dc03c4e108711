/*
 * Draws three filled circles that chase each other around a triangle of three fixed points, while
 * each circle's radius and color cycle in step. One repeating ValueAnimator writes progress from 0
 * to 1 and asks for a redraw. onDraw then scales the fractional points and radii by the view's
 * width, and the interpolate helpers map that shared progress onto four-entry keyframe arrays
 * whose last entry repeats the first. The animation starts when the view is attached or made
 * visible again, and stops when it is detached or hidden.
 */
package com.seltarix.widget;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class CircleProgressView extends View {
    private static String TAG = "CircleProgressView";

    private Paint paint1;
    private Paint paint2;
    private Paint paint3;
    /**
     * Drives progress; it is created once in init and reused by startAnimation and stopAnimation.
     */
    private ValueAnimator animator;

    private Point pointA;
    private Point pointB;
    private Point pointC;

    private int radius1;
    private int radius2;
    private int radius3;
    /**
     * Fraction in 0..1, written by the animator's update listener and read by onDraw and
     * updateRadiiAndColors.
     */
    private float progress;
    private boolean started = false;

    //以下为相对画布宽度的比例

    //小球偏移量，同时用作半径比例
    private float phaseA = 0.2f;
    private float phaseB = 0.15f;
    private float phaseC = 0.125f;

    /**
     * Base position plus the ball's phase, so point A sits at (0.3, 0.35) of the width; on a 400
     * px wide view that is (120, 140).
     */
    private float ax = 0.1f + phaseA;
    private float ay = 0.15f + phaseA;


    private float bx = 0.6f + phaseB;
    private float by = 0.3f + phaseB;

    private float cx = 0.375f + phaseC;
    private float cy = 0.65000004f + phaseC;

    //半径随进度变化的比例
    private float[] radiusFractions1 = {phaseA, phaseB, phaseC, phaseA};
    /**
     * Each array rotates the three phases by one and ends on its first value, so a ball's radius
     * at progress 1 equals its radius at progress 0 and the repeat has no jump.
     */
    private float[] radiusFractions2 = {phaseB, phaseC, phaseA, phaseB};
    private float[] radiusFractions3 = {phaseC, phaseA, phaseB, phaseC};

    //给小球设置方案颜色
    private int colorYellow = Color.parseColor("#F8E81C");
    private int colorCyan = Color.parseColor("#00ECFF");
    private int colorPink = Color.parseColor("#FF7193");

    //颜色会依次拖尾一位缓慢渐变
    private int[] colorCycle1 = {colorYellow, colorCyan, colorPink, colorYellow};
    /**
     * As with the radius arrays, the last entry repeats the first, so the color stays continuous
     * when the animator repeats.
     */
    private int[] colorCycle2 = {colorCyan, colorPink, colorYellow, colorCyan};
    private int[] colorCycle3 = {colorPink, colorYellow, colorCyan, colorPink};

    public CircleProgressView(Context context) {
        super(context);
        init();
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    //初始化所有变量
    private void init() {
        paint1 = new Paint();
        paint1.setStrokeJoin(Paint.Join.ROUND);
        paint1.setStrokeCap(Paint.Cap.ROUND);
        paint1.setAntiAlias(true);
        paint2 = new Paint();
        paint2.setStrokeJoin(Paint.Join.ROUND);
        paint2.setStrokeCap(Paint.Cap.ROUND);
        paint2.setAntiAlias(true);
        paint3 = new Paint();
        paint3.setStrokeJoin(Paint.Join.ROUND);
        paint3.setStrokeCap(Paint.Cap.ROUND);
        paint3.setAntiAlias(true);

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animator's linear 0..1 float becomes the shared progress for the next
                // onDraw.
                final float value = (float) animation.getAnimatedValue();
                progress = value;

                // postInvalidateOnAnimation exists only from JELLY_BEAN on; older devices fall
                // back to invalidating the whole view rectangle.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    postInvalidateOnAnimation();
                } else {
                    postInvalidate(0, 0, getWidth(), getHeight());
                }
            }
        });
        // One full lap around the triangle takes 1800 ms and repeats without end.
        animator.setDuration(1800);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        // Starts only if the view is already attached; otherwise onAttachedToWindow starts it.
        if (autoStart && getWindowToken() != null) {
            startAnimation();
        }
    }

    private boolean autoStart = true;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any state other than VISIBLE stops the loop; becoming visible restarts it only when
        // attached, since a detached view has no window token.
        if (visibility != VISIBLE) {
            stopAnimation();
        } else if (getWindowToken() != null) {
            startAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Positions and radii are all scaled by width alone, so the view's height has no effect on
        // where the balls are drawn.
        int width = getWidth();
        if (pointA == null) {
            pointA = new Point();
        }
        pointA.x = scaleCoordinate(width, ax);
        pointA.y = scaleCoordinate(width, ay);

        if (pointB == null) {
            pointB = new Point();
        }
        pointB.x = scaleCoordinate(width, bx);
        pointB.y = scaleCoordinate(width, by);

        if (pointC == null) {
            pointC = new Point();
        }
        pointC.x = scaleCoordinate(width, cx);
        pointC.y = scaleCoordinate(width, cy);

        updateRadiiAndColors(width);

        // Each array walks the triangle and back to its start, offset by one point. At progress 0
        // the balls sit on A, B and C, and at progress 1/3 each has moved on to the next point.
        Point[] pointsA = new Point[]{pointA, pointB, pointC, pointA};
        Point[] pointsB = new Point[]{pointB, pointC, pointA, pointB};
        Point[] pointsC = new Point[]{pointC, pointA, pointB, pointC};

        Point p1 = interpolatePoint(progress, pointsA);
        Point p2 = interpolatePoint(progress, pointsB);
        Point p3 = interpolatePoint(progress, pointsC);

        canvas.drawCircle(p1.x, p1.y, radius1, paint1);
        canvas.drawCircle(p2.x, p2.y, radius2, paint2);
        canvas.drawCircle(p3.x, p3.y, radius3, paint3);
    }

    private int scaleCoordinate(int width, float coordinate) {
        // Truncates toward zero, so 400 * 0.3 gives 120.
        int pix = (int) (width * coordinate);
        return pix;
    }


    private void updateRadiiAndColors(int width) {
        float scale1 = interpolateSize(progress, radiusFractions1);
        float scale2 = interpolateSize(progress, radiusFractions2);
        float scale3 = interpolateSize(progress, radiusFractions3);
        radius1 = (int) ((float) width * scale1);
        radius2 = (int) ((float) width * scale2);
        radius3 = (int) ((float) width * scale3);

        int color1 = interpolateColor(progress, colorCycle1);
        int color2 = interpolateColor(progress, colorCycle2);
        int color3 = interpolateColor(progress, colorCycle3);
        paint1.setColor(color1);
        paint2.setColor(color2);
        paint3.setColor(color3);
    }

    /**
     * Uses a throwaway ObjectAnimator as a keyframe evaluator: with n colors the 0..1 value is
     * split into n-1 equal segments, and ArgbEvaluator blends the two neighbors. The 2000 ms
     * duration cancels out because the play time is v * 2000.
     */
    public int interpolateColor(float v, int... colors) {
        ObjectAnimator anim = ObjectAnimator.ofInt(new Object(), "color", colors);
        anim.setEvaluator(new ArgbEvaluator());
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(2000);
        anim.setCurrentPlayTime((long) (v * 2000));
        int result = (int) (anim.getAnimatedValue());
        return result;
    }

    /**
     * Same keyframe approach for floats. For radiusFractions1 {0.2, 0.15, 0.125, 0.2} and v = 0.5,
     * the play time is 1000 ms, halfway through the middle segment, giving 0.1375; on a 400 px
     * view that is a radius of 55.
     */
    public float interpolateSize(float v, float... sizes) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(new Object(), "sizes", sizes);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(2000);
        anim.setCurrentPlayTime((long) (v * 2000));
        float result = (float) anim.getAnimatedValue();
        return result;
    }

    /**
     * Needs a PointEvaluator to blend Point keyframes; the value returned is the Point that the
     * evaluator builds.
     */
    public Point interpolatePoint(float v, Object[] points) {
        ValueAnimator anim = ValueAnimator.ofObject(new PointEvaluator(), points);
        anim.setEvaluator(new PointEvaluator());
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(2000);
        anim.setCurrentPlayTime((long) (v * 2000));
        Point result = (Point) anim.getAnimatedValue();
        return result;
    }

    public class PointEvaluator implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            Point sPoint = (Point) startValue;
            Point ePoint = (Point) endValue;
            // Linear blend, then truncation to int: from (120, 140) to (300, 180) at fraction 0.5
            // this gives (210, 160).
            float x = sPoint.x + (ePoint.x - sPoint.x) * fraction;
            float y = sPoint.y + (ePoint.y - sPoint.y) * fraction;
            Point myPoint = new Point();
            myPoint.x = (int) x;
            myPoint.y = (int) y;
            return myPoint;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Each call restarts the loop from progress 0 rather than continuing from where it was.
     */
    private void startAnimation() {
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator.start();
        }
    }

    /**
     * Cancelling leaves progress at its last value, so a redraw shows the balls where they stopped
     * until the next start.
     */
    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }


}
