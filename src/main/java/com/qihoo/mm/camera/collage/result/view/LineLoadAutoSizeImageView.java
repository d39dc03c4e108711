/*
 * Sizes an image view to fit its drawable into the available space without enlarging it. It draws
 * a colored line clockwise round its border as progress runs from 0 to 4. Progress comes either
 * from setProgress, as a 0 to 1 fraction, or from the animator built by startLoading. While the
 * photo is not marked saved, the animated line holds once past 3.2 until setSavedPhotoStatus(true)
 * releases it. onSizeChanged caches the size that the drawing code uses.
 */
package com.qihoo.mm.camera.collage.result.view;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import java.util.concurrent.atomic.AtomicBoolean;

public class LineLoadAutoSizeImageView extends AppCompatImageView
{
  private int strokeWidth = 1;
  private Paint linePaint = null;
  private float viewWidth;
  private float viewHeight;
  /**
   * Measured in edge units: each whole unit completes one more edge, and 4 closes the frame.
   */
  private float progress = 0f;

  private LoadingListener loadingListener = null;
  private LineAnimatorListener lineAnimator;
  private ValueAnimator animator;
  /**
   * Read by the animator listener on each frame and written by setSavedPhotoStatus.
   */
  private AtomicBoolean savedPhotoStatus;

  public interface LoadingListener
  {
    void onFinished();
  }

  public LineLoadAutoSizeImageView(Context context)
  {
    this(context, null);
  }

  public LineLoadAutoSizeImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    linePaint.setColor(0xFF14D6BD);
    strokeWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
    linePaint.setStrokeWidth(strokeWidth);
    this.setScaleType(ImageView.ScaleType.FIT_XY);
    savedPhotoStatus = new AtomicBoolean(false);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    Drawable drawable = getDrawable();
    if (drawable == null)
    {
      return;
    }

    int imageWidth = drawable.getIntrinsicWidth();
    int imageHeight = drawable.getIntrinsicHeight();

    int specWidth = MeasureSpec.getSize(widthMeasureSpec);
    int specHeight = MeasureSpec.getSize(heightMeasureSpec);

    int w;
    int h;

    // Scale the image down to fit the available space, keeping its aspect ratio
    if (imageWidth > specWidth && imageHeight > specHeight)
    {
      // Both sides overflow, so the smaller scale fits both. A 2000x1000 image in 1000x800 gives
      // min(0.5, 0.8) = 0.5, h = 500 and w = 2000 * 500 / 1000 - 1 = 999.
      float ratio = Math.min(specWidth * 1.0f / imageWidth * 1.0f, specHeight * 1.0f / imageHeight * 1.0f);
      h = (int) (imageHeight * ratio);
      w = (int) (imageWidth * (h * 1.0f) / imageHeight * 1.0f) - 1;
    }
    else if (imageWidth > specWidth)
    {
      // Only the width overflows, so fill the width and scale the height alike: 1200x600 in 1000
      // wide gives 1000x500.
      w = specWidth;
      h = (int) (imageHeight * (specWidth * 1.0f / imageWidth * 1.0f));
    }
    else if (imageHeight > specHeight)
    {
      h = specHeight;
      w = (int) (specHeight * 1.0f / imageHeight * 1.0f * imageWidth);
    }
    else
    {
      // The image fits, so it keeps its intrinsic size and is not enlarged.
      w = imageWidth;
      h = imageHeight;
    }

    // Replaces the size set by super, using the spec sizes but not their modes.
    setMeasuredDimension(w, h);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    viewWidth = w;
    viewHeight = h;
  }

  @Override protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    drawProgress(canvas, progress);
  }

  // progress runs from 0 to 4, one unit per edge: top, right, bottom, left
  private void drawProgress(Canvas canvas, float progress)
  {
    // The size stays zero until onSizeChanged runs, so nothing is drawn before then.
    if (viewHeight == 0 || viewWidth == 0)
    {
      return;
    }

    // Earlier edges are drawn whole and the current edge by its fraction. For 2.5, the top and
    // right edges are drawn in full, plus the right half of the bottom edge. Values of 0 or less,
    // or above 4, draw nothing.
    if (progress > 0 && progress <= 1f)
    {
      drawTopEdge(canvas, progress);
    }
    else if (progress >1f && progress <= 2f)
    {
      drawTopEdge(canvas, 1f);
      drawRightEdge(canvas, progress-1f);
    }
    else if (progress >2f && progress <= 3f)
    {
      drawTopEdge(canvas, 1f);
      drawRightEdge(canvas, 1f);
      drawBottomEdge(canvas, progress-2f);
    }
    else if (progress >3f && progress <= 4f)
    {
      drawTopEdge(canvas, 1f);
      drawRightEdge(canvas, 1f);
      drawBottomEdge(canvas, 1f);
      drawLeftEdge(canvas, progress-3f);
    }
  }

  private void drawTopEdge(Canvas canvas, float scale)
  {
    canvas.drawLine(0,0, viewWidth * scale, 0, linePaint);
  }

  private void drawRightEdge(Canvas canvas, float scale)
  {
    canvas.drawLine(viewWidth,0,viewWidth,viewHeight * scale, linePaint);
  }

  private void drawBottomEdge(Canvas canvas, float scale)
  {
    // Grows from the bottom-right corner towards the left.
    canvas.drawLine(viewWidth,viewHeight,viewWidth - viewWidth * scale, viewHeight, linePaint);
  }

  private void drawLeftEdge(Canvas canvas, float scale)
  {
    // Grows up from the bottom-left corner, closing the loop at the top-left.
    canvas.drawLine(0,viewHeight - viewHeight * scale,0, viewHeight, linePaint);
  }

  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    if (animator != null)
    {
      // Keeps the animator's frames from reaching the listener, which would go on invalidating a
      // detached view.
      animator.removeAllUpdateListeners();
      animator.cancel();
    }
  }

  public void setOnLoadingListener(LoadingListener listener)
  {
    loadingListener = listener;
  }

  /**
   * Draws the line round the picture over the given time; it waits at 3.2 of the 4 edges until
   * the photo is marked saved.
   */
  public void startLoading(long durationMillis)
  {
    lineAnimator = new LineAnimatorListener();
    lineAnimator.outerView = this;
    animator = ValueAnimator.ofFloat(0f, 4f);
    animator.setDuration(durationMillis);
    animator.addUpdateListener(lineAnimator);
    animator.start();
  }

  public void setProgress(float progress){
    // Scales a 0 to 1 fraction to edge units, so 0.5 draws the top and right edges. Each call with
    // exactly 1 also calls onFinished.
    this.progress = progress * 4;
    if (progress == 1.f){
      this.progress = 4;
      if (loadingListener != null){
        loadingListener.onFinished();
      }
    }
    postInvalidate();
  }

  class LineAnimatorListener implements ValueAnimator.AnimatorUpdateListener
  {
    /**
     * Set once the line passes 3.2 unsaved. While it is set, progress is neither updated nor
     * redrawn.
     */
    private boolean looping;
    private boolean interpolatorFrozen;
    private float frozenFraction;
    private long frozenPlayTime;
    LineLoadAutoSizeImageView outerView;

    public boolean isLooping()
    {
      return looping;
    }

    public void startLooping()
    {
      looping = true;
    }

    public void stopLooping()
    {
      looping = false;
      interpolatorFrozen = false;
    }

    @Override public void onAnimationUpdate(ValueAnimator animation)
    {
      if (looping)
      {
        // Only the first held frame installs the constant interpolator. It keeps the animated
        // value fixed, so after release the line resumes from the held point.
        if (!interpolatorFrozen)
        {
          // interpolator not frozen yet, so do it now
          frozenPlayTime = animation.getCurrentPlayTime();
          frozenFraction = animation.getAnimatedFraction();
          animation.setInterpolator(new TimeInterpolator()
          {
            @Override public float getInterpolation(float input)
            {
              // ignoring the input parameter; using the fraction we saved instead
              return frozenFraction;
            }
          });
          interpolatorFrozen = true;
        }
        // after one frame, rewind the animation to the frozen play time

        new CountDownTimer(ValueAnimator.getFrameDelay(), ValueAnimator.getFrameDelay())
        {
          @Override public void onTick(long millisUntilFinished)
          {
          }

          @Override public void onFinish()
          {
            // Pulling the play time back each frame keeps the animator from running out its
            // duration while held. After stopLooping, linear interpolation carries on from this
            // point.
            outerView.animator.setCurrentPlayTime(frozenPlayTime);
          }
        }.start();
      }
      else
      {
        // This takes effect on the next frame's value. Setting it on every unheld frame also
        // undoes the constant interpolator after stopLooping.
        animation.setInterpolator(null); // null means linear interpolation
        outerView.progress = (Float) animation.getAnimatedValue();
        // In a 4000 ms run the value passes 3.2 at about 3200 ms; that frame is not redrawn and
        // looping starts. If the photo is already saved, the line runs straight to 4.
        if (!outerView.savedPhotoStatus.get() && outerView.progress > 3.2)
        {
          startLooping();
        }
        else
        {
          outerView.postInvalidate();
        }
      }
    }
  }

  public void setSavedPhotoStatus(boolean saved)
  {
    // The flag is stored before the test, and stopLooping lets the next frame run unheld. Setting
    // the flag back to false makes the line hold again once it is past 3.2.
    savedPhotoStatus.set(saved);
    if (savedPhotoStatus.get() && lineAnimator != null && lineAnimator.isLooping())
    {
      lineAnimator.stopLooping();
    }
  }

  public boolean isSavedPhotoStatus()
  {
    return savedPhotoStatus.get();
  }
}
