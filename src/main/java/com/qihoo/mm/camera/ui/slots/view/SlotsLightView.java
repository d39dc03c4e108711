/*
 * Draws a rectangular ring of light bitmaps around the view's edges and blinks them in an
 * alternating pattern. onSizeChanged lays out the spots clockwise from the top-left corner, and
 * the blink animator flips which half of them is lit. onDraw paints each spot's on or off bitmap,
 * so nothing appears before the first size change. Blinking runs until stopBlink is called or the
 * view is detached.
 */
package com.qihoo.mm.camera.ui.slots.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.utils.BitmapUtil;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 老虎机外侧灯
 */
public class SlotsLightView extends View {

    private int spacing = 0;
    private ValueAnimator blinkAnimator;

    /**
     * The top-left position of one light bitmap and whether it shows the on image.
     */
    private static class LightSpot {
        Point position;
        boolean lit;
    }

    private List<LightSpot> spots = null;
    private Bitmap lightOn;
    private Bitmap lightOff;
    private int lightWidth;
    private int lightHeight;


    public SlotsLightView(Context context) {
        this(context, null);
    }

    public SlotsLightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlotsLightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadBitmaps(context);
    }

    private void loadBitmaps(Context context) {
        lightOn = BitmapUtil.getDrawableBitmap(context, R.drawable.ic_light_slots_01);
        lightOff = BitmapUtil.getDrawableBitmap(context, R.drawable.ic_light_slots_02);
        // At 490 dpi or below both bitmaps are shrunk to 80%; the light size is read afterwards so
        // the layout uses the scaled size.
        if (ScreenUtil.getDensityDpi() <= 490) {
            lightOn = BitmapUtil.scaleBitmap(lightOn, 0.8f, 0.8f);
            lightOff = BitmapUtil.scaleBitmap(lightOff, 0.8f, 0.8f);
        }
        lightWidth = lightOn.getWidth();
        lightHeight = lightOn.getHeight();

        spots = new ArrayList<LightSpot>();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 尺寸变化时重新排布灯的位置
        spots.clear();
        // Gap between 8 lights across the width: with w 800 and lightHeight 40 it is (800 - 320) /
        // 7 = 68. The same gap is used vertically.
        spacing = (w - (lightHeight * 8)) / 7;
        // Spots are added as 8 across the top left to right, 6 down the right side, 8 across the
        // bottom right to left and 6 up the left side, giving 28 in clockwise order.
        for (int i = 0; i < 8; i++) {
             /*
             * 第一行
             */
            LightSpot spot = new LightSpot();
            spot.position = new Point();
            spot.position.set(0 + i * (lightWidth + spacing), 0);
            spots.add(spot);
        }

        for (int i = 0; i < 6; i++) {
            LightSpot spot = new LightSpot();
            spot.position = new Point();
            // The (i + 1) term starts each side column one step below the top row, so corners are
            // not doubled.
            spot.position.set(w - lightWidth, (i + 1) * (lightHeight + spacing));
            spots.add(spot);
        }

        for (int i = 7; i >= 0; i--) {
             /*
             * 最后一行
             */
            LightSpot spot = new LightSpot();
            spot.position = new Point();
            spot.position.set(0 + i * (lightWidth + spacing), h - lightHeight);
            spots.add(spot);
        }

        for (int i = 5; i >= 0; i--) {
            LightSpot spot = new LightSpot();
            spot.position = new Point();
            spot.position.set(0, (i + 1) * (lightHeight + spacing));
            spots.add(spot);
        }
        // Even indices start lit, the same pattern step 0 produces; with 28 spots the last one
        // (odd) and the first one (even) still differ, so the alternation holds around the ring.
        for (int i = 0; i < spots.size(); i++) {
            LightSpot spot = spots.get(i);
            if (i % 2 == 0) {
                spot.lit = true;
            } else {
                spot.lit = false;
            }
        }
    }

    private int currentStep;

    /**
     * 按固定频率闪灯，一个周期8拍
     */
    public void startBlink(long duration) {
        stopBlink();

        // The animated int runs 0..8 over the given duration and changes roughly every duration /
        // 8; only its parity affects which lights are on.
        blinkAnimator = ValueAnimator.ofInt(0, 8);
        blinkAnimator.setDuration(duration);

        blinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int step = (Integer) animation.getAnimatedValue();
                // Skips redundant work when a frame lands on the same step. Because currentStep
                // starts at 0, the first step-0 frame changes nothing, which matches the
                // onSizeChanged pattern.
                if (currentStep == step) {
                    return;
                }
                currentStep = step;
                for (int i = 0; i < spots.size(); i++) {
                    LightSpot spot = spots.get(i);
                    // Java's remainder is negative for negative odd differences ((1 - 4) % 2 ==
                    // -1), so only even differences light a spot. The lit half switches between
                    // even and odd indices on each step, and the 8 → 0 wrap keeps the same half
                    // lit.
                    if ((i - step) % 2 == 0) {
                        spot.lit = true;
                    } else {
                        spot.lit = false;
                    }
                }
                invalidate();
            }
        });
        blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
        blinkAnimator.setRepeatMode(ValueAnimator.RESTART);
        blinkAnimator.setInterpolator(new LinearInterpolator());
        blinkAnimator.start();

    }

    public void stopBlink() {
        if (blinkAnimator != null) {
            blinkAnimator.cancel();
            // Nulling the field lets startBlink and detach call this repeatedly without side
            // effects.
            blinkAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (LightSpot spot : spots) {
            canvas.drawBitmap((spot.lit) ? lightOn : lightOff,
                    spot.position.x, spot.position.y, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Blinking is not resumed on reattach; callers must call startBlink again.
        stopBlink();
    }
}
