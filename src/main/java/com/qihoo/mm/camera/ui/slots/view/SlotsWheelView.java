/*
 * Draws one slot reel as a vertical strip of gold-coin bitmaps and animates it to a chosen symbol.
 * The strip has seven rows in a repeating four-image cycle (100, 5, 10, 30), clipped to a window
 * two rows tall. spin picks the target from the bet or at random and scrolls a ValueAnimator over
 * a computed distance. On each frame it shifts the shared positions array and offset, and onDraw
 * paints the bitmaps at those points. When the animation ends, the symbol is kept as the next
 * start point and its prize value goes to the listener. onSizeChanged must run before a spin,
 * because it creates the Point objects the animator moves.
 */
package com.qihoo.mm.camera.ui.slots.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.utils.BitmapUtil;
import com.qihoo360.mobilesafe.util.ScreenUtil;

public class SlotsWheelView extends View {

  private Rect bounds;
  private Bitmap bitmap5;
  private Bitmap bitmap10;
  private Bitmap bitmap30;
  private Bitmap bitmap100;

  private Point[] positions;
  private int offset;

  private int symbolHeight;
  private int symbolGap;

  private ValueAnimator animator;
  private SlotsPlayView.PlayListener listener;

  private int lastSymbol = 0;

  public SlotsWheelView(Context context) {
    this(context, null);
  }

  public SlotsWheelView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SlotsWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    loadSymbols(context);
  }

  private void loadSymbols(Context context) {
    bitmap5 = BitmapUtil.getDrawableBitmap(context, R.drawable.ic_gold_5);
    bitmap10 = BitmapUtil.getDrawableBitmap(context, R.drawable.ic_gold_10);
    bitmap30 = BitmapUtil.getDrawableBitmap(context, R.drawable.ic_gold_30);
    bitmap100 = BitmapUtil.getDrawableBitmap(context, R.drawable.ic_gold_100);

    // Screens at or below 490 dpi get every symbol shrunk to 80% of its bitmap size.
    if (ScreenUtil.getDensityDpi() <= 490) {
      bitmap5 = BitmapUtil.scaleBitmap(bitmap5, 0.8f, 0.8f);
      bitmap10 = BitmapUtil.scaleBitmap(bitmap10, 0.8f, 0.8f);
      bitmap30 = BitmapUtil.scaleBitmap(bitmap30, 0.8f, 0.8f);
      bitmap100 = BitmapUtil.scaleBitmap(bitmap100, 0.8f, 0.8f);
    }

    // All rows use this one height. The gap set here is only a starting value that onSizeChanged
    // replaces.
    symbolHeight = bitmap5.getHeight();
    symbolGap = ScreenUtil.dpToPx(context, 20.0f);

    bounds = new Rect();
    positions = new Point[7];
  }

  /**
   * Weighted pick over 0..99: values 0-49 give symbol 4 (prize 5), 50-79 give symbol 1 (prize 10),
   * 80-94 give symbol 2 (prize 30) and 95-99 give symbol 3 (prize 100).
   */
  private static int getRandomSymbol() {
    int rand = (int) (Math.random() * 100);
    if (rand < 50) {
      return 4;
    } else if (rand >= 50 && rand < 80) {
      return 1;
    } else if (rand >= 80 && rand < 95) {
      return 2;
    } else {
      return 3;
    }
  }

  public void setOnPlayListener(SlotsPlayView.PlayListener listener) {
    this.listener = listener;
  }

  public void spin(int bet, int round) {
    cancelSpin();

    int symbol;

    // Bets 5, 10, 30 and 100 map straight to the symbol that pays that amount. Any other bet
    // leaves 0, which falls through to a random pick.
    switch (bet) {
      case 5:
        symbol = 4;
        break;
      case 10:
        symbol = 1;
        break;
      case 30:
        symbol = 2;
        break;
      case 100:
        symbol = 3;
        break;
      default:
        symbol = 0;
        break;
    }

    if (symbol <= 0) {
      symbol = getRandomSymbol();
    }

    // Scrolls in units of one row (symbolHeight + symbolGap), from lastSymbol rows to 24 + 4 *
    // round + symbol rows. That is six four-row cycles, plus one cycle per round, plus the target.
    // Example: round 2 with symbol 3 ends at 24 + 8 + 3 = 35 rows.
    ValueAnimator spinAnimator = ValueAnimator
        .ofInt((symbolHeight + symbolGap) * lastSymbol,
            (symbolHeight + symbolGap) * 4 * 6 + (symbolHeight + symbolGap) * 4 * round + (
                symbolHeight + symbolGap) * symbol
        );
    spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        int value = -((int) animation.getAnimatedValue());

        // Java % keeps the sign, so value stays in (-4 rows, 0]. When it wraps, diff jumps by a
        // whole cycle and moves every point back four rows, where the same images repeat, so the
        // jump cannot be seen. At the end, value is -symbol rows, or 0 for symbol 4.
        value = value % (4 * (symbolHeight + symbolGap));

        int diff = value - offset;

        for (Point p : positions) {
          p.offset(0, diff);
        }

        offset = value;
        ViewCompat.postInvalidateOnAnimation(SlotsWheelView.this);
      }
    });
    spinAnimator.setDuration(4500 + round * 200);
    spinAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    spinAnimator.setRepeatCount(0);
    final int resultSymbol = symbol;
    spinAnimator.addListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(Animator animation) {
        if (listener != null) {
          listener.onSpinStart();
        }
      }

      @Override public void onAnimationEnd(Animator animation) {
        // Saved so that the next spin's start value matches the scroll position the strip shows
        // now.
        lastSymbol = resultSymbol;

        if (listener != null) {
          int prize = 0;
          // Turns the symbol back into its prize, reversing the bet-to-symbol switch in spin.
          switch (resultSymbol) {
            case 1:
              prize = 10;
              break;
            case 2:
              prize = 30;
              break;
            case 3:
              prize = 100;
              break;
            case 4:
              prize = 5;
              break;
          }

          listener.onSpinEnd(prize);
        }
      }

      @Override public void onAnimationCancel(Animator animation) {

      }

      @Override public void onAnimationRepeat(Animator animation) {

      }
    });
    animator = spinAnimator;
    animator.start();
  }

  public void cancelSpin() {
    if (animator != null) {
      animator.cancel();
      animator = null;
    }
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
  }

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // Resizes the gap so that two rows fill the height. Example: h = 300 and symbolHeight = 100
    // give a gap of 50 and a 300-pixel clip.
    symbolGap = (h - symbolHeight * 2) / 2;

    bounds.left = 0;
    bounds.top = 0;
    bounds.right = getWidth();
    bounds.bottom = symbolHeight * 2 + symbolGap * 2;

    // Rows sit one row apart, starting half a symbol above the top and shifted by the current
    // offset. The row at index symbol + 1 (index 1 for symbol 4) ends up centred in the clip.
    // Example: symbol 2 gives offset -2 rows, which centres index 3, the 30 image.
    for (int i = 0; i < positions.length; i++) {
      Point p = new Point();
      p.set(w / 2 - symbolHeight / 2,
          symbolHeight * i + offset - symbolHeight / 2 + symbolGap * i
      );
      positions[i] = p;
    }
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Clips to two rows so that rows scrolled above or below the window stay hidden.
    canvas.clipRect(bounds);

    drawSymbol(canvas, bitmap100, positions[0]);
    drawSymbol(canvas, bitmap5, positions[1]);
    drawSymbol(canvas, bitmap10, positions[2]);
    drawSymbol(canvas, bitmap30, positions[3]);
    drawSymbol(canvas, bitmap100, positions[4]);
    drawSymbol(canvas, bitmap5, positions[5]);
    drawSymbol(canvas, bitmap10, positions[6]);
  }

  private void drawSymbol(Canvas canvas, Bitmap bitmap, Point point) {
    canvas.drawBitmap(bitmap, point.x, point.y, null);
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    // Stops the animator so it no longer moves points or invalidates this view after detaching.
    cancelSpin();
  }

}
