/*
 * Draws a prize wheel: alternating colored sectors, one label per sector along its arc, a center
 * bitmap, and a ring of border dots whose yellow/red pattern shifts as the wheel spins. The sector
 * count comes from the label array named in the XML attributes, and all geometry is recomputed in
 * onDraw from padding and size. A single rotation angle drives both sector placement and the dot
 * pattern. startSpin runs an endless animator that only advances the dot pattern, while settleOn
 * animates rotation to a sector's center and reports the sector at 12 o'clock through
 * LuckPanListener.
 */
package com.qihoo.mm.camera.ui.slots.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.qihoo.mm.camera.R;

/**
 * 转盘
 */
public class LuckPan extends View {
    private ScrollerCompat scroller;
    private Context context;
    private Paint evenPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 画笔
    private Paint oddPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 画笔
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 边框画笔
    private Paint yellowPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 黄色灯特效画笔
    private Paint lightYellowPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 淡黄色灯中心特效画笔
    private Paint redPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 红色灯/圆点画笔
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 文字画笔
    private Matrix matrix = new Matrix(); //图片旋转
    private GestureDetectorCompat gestureDetector;
    private int panCount = 0;  // 转盘有多少块
    /**
     * Degrees added to each sector's start angle; settle updates keep it in [0, 360), while
     * setRotate stores any value as given.
     */
    private float rotation = 0; //旋转角度
    private int radius = 0;  // 外环半径
    private int evenColor;    // 块颜色1
    private int oddColor; // 块颜色2
    private int textColor; //文字颜色
    private int borderColor; //边框颜色
    private int textSize; //文字大小

    /**
     * sectorAngle = 360 / panCount, so 8 labels give 45° and a halfSector of 22.5°, the offset
     * settleOn adds so the wheel stops mid-sector.
     */
    private float sectorAngle; // 每个扇面的角度
    private float halfSector;
    private long animTime = 0;
    private Bitmap centerIcon;
    private int centerIconRes; // 圆心图片资源Id
    private int centerIconSize; // 扇面半径
    private Rect bounds = new Rect(); //图片画图区域
    private RectF wheelRect = new RectF();
    private String[] labels; //文字
    private Integer[] icons; // 图片
    private boolean attached = false;

    private ValueAnimator spinAnimator; // 闪灯动画
    /**
     * Runs 0..360 from spinAnimator and is summed with rotation to pick the dot color phase.
     */
    private int spinOffset = 0; // 闪灯偏移位置
    /**
     * True only when a running spinAnimator was cancelled by detaching, so that attaching restarts
     * it.
     */
    private boolean spinPaused = false; // 脱离窗口时暂停的闪灯动画
    private ValueAnimator settleAnimator; // 减速转向一个位置
    private LuckPanListener listener;

    interface LuckPanListener {
        void onSpinStarted();

        void onSpinStopped(int slot);
    }

    public LuckPan(Context context) {
        this(context, null);
    }

    public LuckPan(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuckPan(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        gestureDetector = new GestureDetectorCompat(context, new GestureListener());
        scroller = ScrollerCompat.create(context);
        readAttributes(context, attrs);
        // panCount is only known after readAttributes, so this division must come after that call.
        sectorAngle = 360.0f / panCount;
        halfSector = sectorAngle / 2;
        evenPaint.setColor(evenColor);
        oddPaint.setColor(oddColor);
        borderPaint.setColor(borderColor);
        yellowPaint.setColor(Color.parseColor("#FFDB3E"));
        lightYellowPaint.setColor(Color.parseColor("#FFF149"));
        redPaint.setColor(Color.parseColor("#D8573E"));
        textPaint.setColor(textColor); // 设置文字的颜色
        textPaint.setTextSize(textSize);// 设置文字的大小
        setClickable(true);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Index 1 names a string-array resource whose entries become the labels; index 0 is the
        // required center icon; indices 2–6 are colors and text size with fallbacks.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.luckpan);
        int strId = a.getResourceId(1, -1);
        labels = context.getResources().getStringArray(strId);
        centerIconRes = a.getResourceId(0, -1);
        if (centerIconRes == -1) {
            throw new RuntimeException("Can't find pan cneter icon.");
        }
        if (labels == null && icons == null) {
            throw new RuntimeException("Can't find string or icon resources.");
        }
        evenColor = a.getColor(3, Color.BLUE);
        oddColor = a.getColor(4, Color.GREEN);
        textColor = a.getColor(5, Color.WHITE);
        borderColor = a.getColor(2, Color.RED);
        textSize = (int) a.getDimension(6, 20);
        if (icons != null && icons.length > 0 && labels != null && labels.length > 0) {
            if (labels.length != icons.length) {
                throw new RuntimeException("The string length or icon length  isn't equals panNum.");
            }
        }
        // panCount takes the length of whichever array has entries, icons first, then labels.
        if (icons != null && icons.length > 0) {
            panCount = icons.length;
        } else if (labels != null && labels.length > 0) {
            panCount = labels.length;
        }

        centerIcon = BitmapFactory.decodeResource(context.getResources(), centerIconRes);
        // Every attribute read happens before recycle, since a TypedArray must not be used after
        // it.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until onAttachedToWindow has set attached.
        if (!attached) {
            return;
        }
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;
        int contentDimen = Math.min(contentWidth, contentHeight);
        int centerX = paddingLeft + contentWidth / 2;
        int centerY = paddingTop + contentHeight / 2;
        // radius is the outer ring holding the border and dots, while centerIconSize is the sector
        // wheel's radius: a 567px content square gives a radius of 283 and a wheel radius of 210.
        radius = contentDimen / 2;
        centerIconSize = (int) (contentDimen * (420 / 567.0f)) / 2;
        wheelRect.set(centerX - centerIconSize, centerY - centerIconSize, centerX + centerIconSize, centerY + centerIconSize);
        canvas.drawCircle(centerX, centerY, radius, borderPaint);
        // Canvas angles start at 3 o'clock and grow clockwise, so adding 270 puts sector 0's
        // leading edge at 12 o'clock when rotation is 0, and growing rotation turns the wheel
        // clockwise.
        float startAngle = toPanAngle(rotation);
        float angle = startAngle;
        for (int i = 0; i < panCount; i++) {
            if (i % 2 == 0) {
                canvas.drawArc(wheelRect, angle, sectorAngle, true, evenPaint);
            } else {
                canvas.drawArc(wheelRect, angle, sectorAngle, true, oddPaint);
            }
            angle = angle + sectorAngle;
        }
        if (labels != null && labels.length > 0) {
            for (int i = 0; i < panCount; i++) {
                // Label i starts at the same angle as sector i; the wheel diameter is passed as
                // the width that drawLabel's offsets scale with.
                drawLabel(startAngle, labels[i], centerIconSize * 2, textPaint, canvas, wheelRect);
                startAngle = startAngle + sectorAngle;
            }
        }
        // Doubled center coordinates make drawCenterIcon's width / 2 and height / 2 land on the
        // wheel center, and angle 0 keeps the icon upright.
        drawCenterIcon(centerX * 2, centerY * 2, 0, centerIconSize, canvas);
        drawBorderDots(canvas, centerX, centerY);
    }


    /**
     * 把旋转角度换算成画扇面的起始角度
     */
    private float toPanAngle(float realAngle) {
        return (realAngle + 270 + 360) % 360;
    }

    /**
     * 画圆形变化的边框
     */
    private void drawBorderDots(Canvas canvas, int centerX, int centerY) {
        // 画点，间隔20度画一个
        int dotRadius = (int) (radius * 0.25925928f / 2);
        // Dots sit on a circle inset by one dot size from the outer radius.
        int drawRadius = radius - dotRadius;

        // This local shadows the radius field for the rest of the method: it is the red dot
        // radius, while yellow dots use 6/5 of it with a lighter core half that size.
        int radius = dotRadius / 3;
        float dotWidth = radius * 6f / 5f;
        boolean yellow = true;
        // 比较切换亮灯
        if (((long) spinOffset + (long) rotation) % 40 < 20) {
            yellow = false;
        }
        // The loop visits 19 positions, but 0° and 360° coincide and, being 18 steps apart, get
        // the same color. Sine for x and cosine for y start at the bottom of the ring and run
        // counterclockwise on screen.
        for (int i = 0; i <= 360; i = i + 20) {
            int currentX = (int) (drawRadius * Math.sin(toRadians(i))) + centerX;
            int currentY = (int) (drawRadius * Math.cos(toRadians(i))) + centerY;
            if (!yellow) {
                canvas.drawCircle(currentX, currentY, dotWidth, yellowPaint);
                canvas.drawCircle(currentX, currentY, dotWidth / 2, lightYellowPaint);
            } else {
                canvas.drawCircle(currentX, currentY, radius, redPaint);
            }
            yellow = !yellow;
        }
    }

    /**
     * 角度转算成弧度
     */
    public double toRadians(double angle) {
        return Math.PI * angle / 180.0d;
    }


    private void drawCenterIcon(int width, int height, float angle, float maxRadius, Canvas canvas) {
        // 画圆心图片
        if (centerIcon != null) {
            // Both axes scale to 3/4 of maxRadius, so a non-square bitmap is stretched into a
            // square.
            int size = (int) (maxRadius * 0.75f);
            int dx = 0;
            int dy = 0;
            int imgW = centerIcon.getWidth();
            int imgH = centerIcon.getHeight();
            float sx = (float) size / imgW;
            float sy = (float) size / imgH;
            dx = width / 2 - (size / 2);
            dy = height / 2 - (size / 2);
            bounds.set(dx, dy, width / 2 + size / 2,
                    height / 2 + size / 2);
            matrix.reset();
            matrix.postScale(sx, sy);
            matrix.postTranslate(dx, dy);
            // Rotation about the bounds center comes after scale and translate, so the icon turns
            // in place.
            matrix.postRotate(angle, bounds.centerX(), bounds.centerY());
            canvas.drawBitmap(centerIcon, matrix, null);
        }
    }

    /**
     * ValueAnimator.cancel also fires onAnimationEnd, so cancelling a running settle still reports
     * onSpinStopped with whatever slot is at the top.
     */
    public void cancelSettle() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        clearAnimation();
    }

    private void drawLabel(float startAngle, String text, int wheelPanWidth, Paint p, Canvas canvas, RectF rectf) {
        Path path = new Path();
        path.addArc(rectf, startAngle, sectorAngle);

        float textWidth = p.measureText(text);
        // hOffset is five sixths of the sector's arc length on the wheel edge (π × diameter /
        // panCount). With diameter 420 and 10 sectors that is about 110, so 60px-wide text starts
        // 25px along the arc. vOffset, a sixth of the diameter, moves the baseline inward because
        // the arc runs clockwise.
        double hOffset = wheelPanWidth * Math.PI / panCount * (1 - 1.0f / 6.0f);
        float vOffset = wheelPanWidth * (1 / 6.0f);
        float hOffsetForStart = (float) (hOffset - textWidth) / 2.0f;
        canvas.drawTextOnPath(text, path, hOffsetForStart, vOffset, p);
    }

    public void setLabels(String... labels) {
        // Replacing labels leaves panCount and sectorAngle unchanged, so the new array needs at
        // least panCount entries.
        this.labels = labels;
        invalidate();
    }

    public void setLuckPanListener(LuckPanListener listener) {
        this.listener = listener;
    }

    /**
     * 开始外圈灯的闪烁动画，时长固定
     */
    public void startSpin(long duration) {
        // A running light animation is cancelled first so only one animator writes spinOffset.
        if (spinAnimator != null) {
            spinAnimator.cancel();
        }
        // Restarting from 360 back to 0 keeps the dot phase continuous, because 360 is a multiple
        // of 40.
        spinAnimator = ValueAnimator.ofInt(0, 360);
        spinAnimator.setDuration(11520L);
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                spinOffset = (Integer) animation.getAnimatedValue();
                ViewCompat.postInvalidateOnAnimation(LuckPan.this);
            }
        });
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setRepeatMode(ValueAnimator.RESTART);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.start();
    }

    public void startSpinDefault() {
        startSpin(11520L);
    }

    public void stopSpin() {
        // Clearing spinPaused keeps a later reattach from restarting lights that were stopped on
        // purpose.
        spinPaused = false;
        if (spinAnimator != null) {
            spinAnimator.cancel();
        }
    }

    /**
     * 停在一个位置
     *
     * @param slot 目标位置，小于0时随机停
     */
    public void settleOn(int slot) {
        // Four or five full turns, each adding a second to the duration.
        int rotateTurns = 4 + (int) (Math.random() * 2);
        float padding;
        if (slot < 0) {
            // A negative slot adds a random whole-degree rotation of 0–359, so the stop sector is
            // random.
            padding = (int) (Math.random() * 360);
        } else {
            // Rotating forward by padding brings the target slot to 12 o'clock, since each
            // sectorAngle of added rotation lowers currentSlot by one (mod panCount). With 8
            // sectors, current slot 2 and target 5: padding = 360 - 3 × 45 = 225, five sectors
            // forward, taking 2 to 5.
            int currentSlot = currentSlot();
            if (slot > currentSlot) {
                // One turn is dropped in this case, shortening the spin and its duration by a
                // second.
                --rotateTurns;
                padding = 360 - (slot - currentSlot) * sectorAngle;
            } else {
                padding = (currentSlot - slot) * sectorAngle;
            }
        }
        long duration = 1000 * rotateTurns;
        float targetRotation = padding + rotateTurns * 360 + (rotation + 360) % 360;
        // Snaps the target to the middle of a sector by removing the offset into the sector and
        // adding halfSector. With 45° sectors, rotation 0, padding 100 and 4 turns, 1540 becomes
        // 1540 - 10 + 22.5 = 1552.5, ending at 112.5°, which currentSlot reads as 5.
        targetRotation = targetRotation - targetRotation % 360 % sectorAngle + halfSector;
        // Cancelling a running settle fires its end callback first, reporting that stop before the
        // new spin starts.
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        settleAnimator = ValueAnimator.ofFloat(rotation, targetRotation);
        settleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        settleAnimator.setDuration(duration);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                animTime = animation.getCurrentPlayTime();
                // Keeps rotation in [0, 360) so toPanAngle, the dot phase and currentSlot work
                // with a small angle.
                rotation = ((value % 360) + 360) % 360;
                ViewCompat.postInvalidateOnAnimation(LuckPan.this);
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The slot is read from the final rotation rather than the requested one, so for a
                // negative request the listener learns where the wheel actually stopped.
                int slot = currentSlot();
                if (listener != null) {
                    listener.onSpinStopped(slot);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onSpinStarted();
                }
            }
        });
        settleAnimator.start();
    }

    public boolean isSettling() {
        // False before any settle has been started.
        return settleAnimator != null ? settleAnimator.isRunning() : false;
    }

    private int currentSlot() {
        // Returns the sector covering 12 o'clock. Sector i starts at 270 + rotation + i ×
        // sectorAngle, so the top falls in i = floor(((360 - rotation) mod 360) / sectorAngle).
        // Rotation 0 gives slot 0; rotation 112.5 with 45° sectors gives slot 5.
        float n360Rotation = 360 - (rotation % 360);
        return (int) ((n360Rotation % 360) / sectorAngle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // Only the light animator is paused here; a running settle is left alone.
        spinPaused = spinAnimator != null && spinAnimator.isRunning();
        if (spinPaused) {
            spinAnimator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (spinPaused && spinAnimator != null) {
            spinPaused = false;
            // start() restarts the lights from spinOffset 0, not from where they stopped.
            spinAnimator.start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the detector reports a handled gesture, the grandparent is told not to intercept
        // the rest of the stream; this needs at least two ancestors. Otherwise the default
        // clickable handling applies.
        if (gestureDetector.onTouchEvent(ev)) {
            getParent().getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public void setRotate(float rotateAngle) {
        rotation = rotateAngle;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void computeScroll() {
        // Rotation follows the scroller's Y value while it still has offsets left.
        if (scroller.computeScrollOffset()) {
            setRotate(scroller.getCurrY());
        }
        super.computeScroll();
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }
    }

}
