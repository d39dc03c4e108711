/*
 * Draws and animates a touch ripple for a host view that forwards its touch, size and draw calls
 * here. init reads styled attributes and must run first, and setBounds then sets the touch area
 * and background size. onTouchEvent turns each gesture into a hover animation, which grows the
 * circle while the view is pressed, and an exit animation, which spreads and fades it on release
 * or when the finger leaves. draw paints the background and the circle below or above the host's
 * own content. The radius and the paint alpha are the shared state: animators change them through
 * the two Property objects, and each change invalidates the view so draw repaints with the new
 * values.
 */
package com.seltarix.widget.material;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;

import com.seltarix.widget.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.util.Property;

public class RippleEffect {
    /**
     * Carries both the ripple color and the current alpha. The fade animator changes this paint
     * directly, so getRippleAlpha reads the live value while the rippleAlpha field keeps the
     * configured one.
     */
    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Touch area in view coordinates. It stays empty until setBounds runs, so no event counts as
     * inside before then.
     */
    private final Rect bounds = new Rect();
    /**
     * Center of the ripple circle, which is the last touch position seen inside bounds.
     */
    private final Point downPoint = new Point();
    private Context context;
    private View view;
    private int rippleDimension;
    /**
     * Configured alpha from 0 to 255. Exit fades start from it, and non-persistent exits restore
     * the paint to it.
     */
    private int rippleAlpha;
    private Drawable rippleBackground;
    private int rippleColor;
    private boolean rippleOverlay;
    private boolean rippleHover;
    private int rippleDuration;
    private int hoverDuration;
    private AnimatorSet rippleAnimator;
    private ObjectAnimator hoverAnimator;
    /**
     * Set once the gesture leaves the view. It blocks later hover starts, exit animations and the
     * click until the next ACTION_DOWN clears it.
     */
    private boolean hoverCancelled;
    private boolean pressHeld;
    private PressRunnable pendingPress;
    private boolean rippleDelayClick;
    private int rippleFadeDuration;
    private View.OnClickListener clickListener;
    private boolean ripplePersistent;
    /**
     * Current circle radius in pixels; at 0 nothing visible is drawn.
     */
    private float radius;
    @Deprecated
    private boolean adapterMode;
    private AdapterView adapterView;
    /**
     * Down point before the latest in-bounds event, used to restore the ripple center on cancel in
     * adapter mode.
     */
    private Point prevPoint = new Point();
    private boolean interceptTouchEvent;
    private boolean superTouchEvent;
    private int pressedPosition;
    private boolean avoidTwiceTouch;
    /**
     * Lets ObjectAnimator read and write the radius through getRadius and setRadius, so every
     * animation frame also invalidates the view.
     */
    private final Property<RippleEffect, Float> radiusProperty = new Property<RippleEffect, Float>(Float.class, "radius") {

        @Override
        public Float get(RippleEffect rippleEffect) {
            return rippleEffect.getRadius();
        }

        @Override
        public void set(RippleEffect rippleEffect, Float aFloat) {
            rippleEffect.setRadius(aFloat);
        }
    };

    /**
     * Does the same for the paint alpha, so each frame of a fade repaints the view.
     */
    private final Property<RippleEffect, Integer> rippleAlphaProperty = new Property<RippleEffect, Integer>(Integer.class, "rippleAlpha") {

        @Override
        public Integer get(RippleEffect rippleEffect) {
            return rippleEffect.getRippleAlpha();
        }

        @Override
        public void set(RippleEffect rippleEffect, Integer integer) {
            rippleEffect.setRippleAlpha(integer);
        }
    };

    private Resources getResources() {
        return context.getResources();
    }

    /**
     * Must run before the touch, draw and animation paths, since they use view and context.
     * setWillNotDraw(false) makes the host view draw even where it would otherwise skip drawing,
     * so the ripple appears. The alpha is the float attribute times 255: the default 0.1 gives
     * (int) 25.5 = 25.
     */
    public void init(Context context, AttributeSet attrs, int defStyleAttr, View view) {
        this.context = context;
        this.view = view;
        this.view.setWillNotDraw(false);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Chicken_MaterialRippleLayout, defStyleAttr, 0);
        rippleColor = a.getColor(R.styleable.Chicken_MaterialRippleLayout_chicken_rippleColor, Color.BLACK);
        // Starting hover radius; the default of 35dp comes out as 70 pixels at density 2.
        rippleDimension = a.getDimensionPixelSize(R.styleable.Chicken_MaterialRippleLayout_chicken_rippleDimension, (int) dpToPx(getResources(), 35f));
        rippleOverlay = a.getBoolean(R.styleable.Chicken_MaterialRippleLayout_chicken_rippleOverlay, true);
        rippleHover = a.getBoolean(R.styleable.Chicken_MaterialRippleLayout_chicken_rippleHover, true);
        rippleDuration = a.getInt(R.styleable.Chicken_MaterialRippleLayout_chicken_rippleDuration, 150);
        hoverDuration = a.getInt(R.styleable.Chicken_MaterialRippleLayout_chicken_hoverDuration, 500);
        rippleAlpha = (int) (255 * a.getFloat(R.styleable.Chicken_MaterialRippleLayout_chicken_rippleAlpha, 0.1f));
        rippleDelayClick = a.getBoolean(R.styleable.Chicken_MaterialRippleLayout_chicken_rippleDelayClick, true);
        rippleFadeDuration = a.getInteger(R.styleable.Chicken_MaterialRippleLayout_chicken_rippleFadeDuration, 50);
        rippleBackground = new ColorDrawable(a.getColor(R.styleable.Chicken_MaterialRippleLayout_chicken_rippleBackground, Color.TRANSPARENT));
        ripplePersistent = a.getBoolean(R.styleable.Chicken_MaterialRippleLayout_chicken_ripplePersistent, false);
        interceptTouchEvent = a.getBoolean(R.styleable.Chicken_MaterialRippleLayout_chicken_rippleInterceptTouchEvent, false);
        superTouchEvent = a.getBoolean(R.styleable.Chicken_MaterialRippleLayout_chicken_rippleSuperTouchEvent, false);
        avoidTwiceTouch = a.getBoolean(R.styleable.Chicken_MaterialRippleLayout_chicken_rippleAvoidTwiceTouch, false);
        a.recycle();

        // Ripple and hover animations are disabled when hosted in this package
        if (context.getPackageName().equals("com.qihoo.security.lite")) {
            rippleDuration = 0;
            hoverDuration = 0;
        }

        // Color is set first, then alpha, because setColor also replaces the paint's alpha with
        // the color's own.
        ripplePaint.setColor(rippleColor);
        ripplePaint.setAlpha(rippleAlpha);
    }


    /**
     * Returns defaultValue when disabled and true otherwise, so an enabled host consumes the whole
     * gesture. Events inside bounds move the ripple center to the finger, while events outside
     * leave it at the last inside position.
     */
    public boolean onTouchEvent(MotionEvent event, boolean defaultValue, boolean enabled) {
        if (!enabled) {
            return defaultValue;
        }
        final boolean eventInBounds = bounds.contains((int) event.getX(), (int) event.getY());

        if (eventInBounds) {
            prevPoint.set(downPoint.x, downPoint.y);
            downPoint.set((int) event.getX(), (int) event.getY());
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Remembers the adapter position at press time so draw can tell when the view has
                // been recycled.
                recordAdapterPosition();

                hoverCancelled = false;
                view.setPressed(true);
                if (rippleHover) {
                    startHover();
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (rippleHover) {
                    if (eventInBounds && !hoverCancelled) {
                        // Redraws so the circle follows the moved downPoint.
                        view.invalidate();
                    } else if (!eventInBounds) {
                        // Runs before hoverCancelled is set below, because exitRipple returns at
                        // once when that flag is true. As a result only the first move outside
                        // starts the exit.
                        exitRipple(null);
                    }
                }

                if (!eventInBounds) {
                    cancelPendingPress();

                    if (hoverAnimator != null) {
                        hoverAnimator.cancel();
                    }

                    hoverCancelled = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // Keeps the view pressed for the platform's pressed-state duration before clearing
                // it.
                if (pressHeld) {
                    view.setPressed(true);
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setPressed(false);
                        }
                    }, ViewConfiguration.getPressedStateDuration());
                }

                // With delay-click the click is handed to the exit animation and runs when that
                // animation ends; otherwise it runs at once. A release outside the view, or after
                // the gesture has left it, gives no click.
                if (eventInBounds && !hoverCancelled) {
                    if (!rippleDelayClick) {
                        new ClickRunnable().run();
                    }
                    exitRipple(new ClickRunnable());
                } else {
                    // No exit animation runs here, so the pressed state is cleared directly.
                    view.setPressed(false);
                }

                cancelPendingPress();
                break;

            case MotionEvent.ACTION_CANCEL:
                // Puts the ripple center back where it was before the cancel event's own
                // coordinates replaced it.
                if (adapterMode) {
                    downPoint.set(prevPoint.x, prevPoint.y);
                    prevPoint = new Point();
                }

                if (rippleHover) {
                    // With hover on, the exit animation clears the pressed state when it ends;
                    // without hover, the pressed state is cleared at once.
                    if (!pressHeld) {
                        exitRipple(null);
                    }
                } else {
                    view.setPressed(false);
                }

                cancelPendingPress();

                break;
        }

        return true;
    }

    /**
     * Removes the queued press runnable, if there is one, and clears pressHeld.
     */
    private void cancelPendingPress() {
        if (pendingPress != null) {
            view.removeCallbacks(pendingPress);
            pressHeld = false;
        }
    }

    /**
     * Grows the radius linearly from rippleDimension to 1.2 times the view diagonal over
     * hoverDuration. For a 200x100 view the diagonal is sqrt(50000), about 223.6, so the end
     * radius is about 268.3. Any running hover is cancelled first so that two animators never
     * write the radius at once.
     */
    private void startHover() {
        if (hoverCancelled) {
            return;
        }

        if (hoverAnimator != null) {
            hoverAnimator.cancel();
        }

        final double pointWidth = Math.pow(view.getWidth(), 2);
        final double pointHeight = Math.pow(view.getHeight() ,2);
        final float spanWidth = 1.2f;
        final float maxDimension = (float) (Math.sqrt(pointWidth + pointHeight) * spanWidth);
        hoverAnimator = ObjectAnimator.ofFloat(this, radiusProperty, rippleDimension, maxDimension).setDuration(hoverDuration);
        hoverAnimator.setInterpolator(new LinearInterpolator());
        hoverAnimator.start();
    }

    /**
     * Builds the release animation from the current radius to computeRadius(). Persistent ripples
     * only grow and keep their final radius and alpha. A circle already larger than the target
     * only fades, with no delay. Otherwise growth and fade run together, with the fade starting
     * late; with the defaults its delay is 150 - 50 - 50 = 50 ms.
     */
    private void exitRipple(final Runnable endAction) {
        if (hoverCancelled) {
            return;
        }

        final float newFinish = computeRadius();
        // Stops the previous exit set and any hover so that only the new animators write radius
        // and alpha.
        cancelAnimations();

        rippleAnimator = new AnimatorSet();
        rippleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Non-persistent ripples reset here. A radius of 0 hides the circle, and the paint
                // alpha, which exitAlphaAnim faded to 0, goes back to the configured value ready
                // for the next press.
                if (!ripplePersistent) {
                    setRadius(0);
                    setRippleAlpha(rippleAlpha);
                }

                // The click only runs here when delay-click is on; otherwise onTouchEvent has
                // already run it.
                if (endAction != null && rippleDelayClick) {
                    endAction.run();
                }
                view.setPressed(false);
            }
        });

        ObjectAnimator exitRadiusAnim = ObjectAnimator.ofFloat(this, radiusProperty, radius, newFinish);
        exitRadiusAnim.setDuration(rippleDuration);
        exitRadiusAnim.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator exitAlphaAnim = ObjectAnimator.ofInt(this, rippleAlphaProperty, rippleAlpha, 0);
        exitAlphaAnim.setDuration(rippleFadeDuration);
        exitAlphaAnim.setInterpolator(new AccelerateInterpolator());
        exitAlphaAnim.setStartDelay(rippleDuration - rippleFadeDuration - 50);

        if (ripplePersistent) {
            rippleAnimator.play(exitRadiusAnim);
        } else if (getRadius() > newFinish) {
            exitAlphaAnim.setStartDelay(0);
            rippleAnimator.play(exitAlphaAnim);
        } else {
            rippleAnimator.playTogether(exitRadiusAnim, exitAlphaAnim);
        }

        rippleAnimator.start();
    }

    private void cancelAnimations() {
        if (rippleAnimator != null) {
            rippleAnimator.cancel();
            rippleAnimator.removeAllListeners();
        }

        if (hoverAnimator != null) {
            hoverAnimator.cancel();
        }
    }

    /**
     * Returns the distance from downPoint to the farthest corner times 1.2, so the circle covers
     * the whole view. For a 200x100 view touched at (30,20): 100 > 30 gives offsetX 170, and 50 >
     * 20 gives offsetY 80. Then sqrt(28900 + 6400) is about 187.9, and times 1.2 that is about
     * 225.5.
     */
    private float computeRadius() {
        final int width = view.getWidth();
        final int height = view.getHeight();

        final int halfWidth = width / 2;
        final int halfHeight = height / 2;

        final float offsetX = halfWidth > downPoint.x ? width - downPoint.x : downPoint.x;
        final float offsetY = halfHeight > downPoint.y ? height - downPoint.y : downPoint.y;
        final float spanWidth = 1.2f;

        return (float) Math.sqrt(Math.pow(offsetX, 2) + Math.pow(offsetY, 2)) * spanWidth;
    }

    /**
     * Walks up the parent chain to the nearest AdapterView and caches it. When the chain ends,
     * getParent is called on null, and the resulting NullPointerException is rethrown as a
     * RuntimeException.
     */
    private AdapterView getAdapterView() {
        if (adapterView != null) return adapterView;

        ViewParent current = view.getParent();

        while (!(current instanceof AdapterView)) {
            try {
                current = current.getParent();
            } catch (final NullPointerException e) {
                throw new RuntimeException("Could not find a parent AdapterView");
            }
        }

        adapterView = (AdapterView) current;
        return adapterView;
    }

    private void recordAdapterPosition() {
        if (adapterMode) {
            final AdapterView parent = getAdapterView();
            pressedPosition = parent.getPositionForView(view);
        }
    }

    /**
     * In adapter mode, detects that the view now shows another adapter position, as happens when a
     * list recycles it. In that case the press, animations and radius are cleared and true is
     * returned, so draw skips the ripple for that frame. The new position is stored either way.
     */
    private boolean checkPositionChanged() {
        if (adapterMode) {
            final AdapterView parent = getAdapterView();
            final int currentPosition = parent.getPositionForView(view);

            if (currentPosition != pressedPosition) {
                cancelPendingPress();
                cancelAnimations();

                view.setPressed(false);
                setRadius(0);
                pressedPosition = currentPosition;
                return true;
            }

            pressedPosition = currentPosition;
        }

        return false;
    }

    /**
     * Must follow init, which creates rippleBackground. The old sizes are not used.
     */
    public void setBounds(int width, int height, int oldWidth, int oldHeight) {
        bounds.set(0, 0, width, height);
        rippleBackground.setBounds(bounds);
    }


    /**
     * Overlay mode paints the circle above the host's content; otherwise the background and circle
     * go underneath it. The content is drawn in every case.
     */
    public void draw(Canvas canvas) {
        final boolean positionChanged = checkPositionChanged();

        if (rippleOverlay) {
            if (!positionChanged) {
                rippleBackground.draw(canvas);
            }

            drawContent(canvas);

            if (!positionChanged) {
                canvas.drawCircle(downPoint.x, downPoint.y, radius, ripplePaint);
            }
        } else {
            if (!positionChanged) {
                rippleBackground.draw(canvas);
                canvas.drawCircle(downPoint.x, downPoint.y, radius, ripplePaint);
            }

            drawContent(canvas);
        }
    }

    /**
     * Hosts that implement RippleTarget draw their own content here, which lets the circle sit
     * between the background and the content.
     */
    private void drawContent(Canvas canvas) {
        if (view instanceof RippleTarget) {
            ((RippleTarget) view).drawContent(canvas);
        }
    }

    private float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        view.invalidate();
    }

    public int getRippleAlpha() {
        return ripplePaint.getAlpha();
    }

    /**
     * Changes only the paint; the configured rippleAlpha field stays as init read it.
     */
    public void setRippleAlpha(Integer rippleAlpha) {
        ripplePaint.setAlpha(rippleAlpha);
        view.invalidate();
    }

    /**
     * Converts density-independent pixels to pixels using the display density.
     */
    static float dpToPx(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, resources.getDisplayMetrics());
    }

    /**
     * The listener runs from ClickRunnable after a release inside the view.
     */
    public void setOnClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    /**
     * Ends a delayed press: it clears pressHeld, marks the view pressed and starts the hover when
     * hover is enabled.
     */
    private final class PressRunnable implements Runnable {

        RippleEffect host;

        @Override
        public void run() {
            host.pressHeld = false;
            host.view.setPressed(true);
            if (host.rippleHover) {
                host.startHover();
            }
        }
    }

    /**
     * Delivers a click, first as an item click when the direct parent is an AdapterView, then to
     * the listener set through setOnClickListener.
     */
    private class ClickRunnable implements Runnable {
        @Override
        public void run() {
            if (view.getParent() instanceof AdapterView) {
                performAdapterClick((AdapterView) view.getParent());
            }
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }

        /**
         * Looks up the view's position and item id, using id 0 when no adapter is set, and skips
         * the item click when the position is INVALID_POSITION.
         */
        private void performAdapterClick(AdapterView adapterView) {
            final int position = adapterView.getPositionForView(view);
            final long id = adapterView.getAdapter()!= null ?
                    adapterView.getAdapter().getItemId(position) : 0;
            if (position != AdapterView.INVALID_POSITION) {
                adapterView.performItemClick(view, position, id);
            }
        }
    }
}
