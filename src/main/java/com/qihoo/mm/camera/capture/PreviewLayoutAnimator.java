/*
 * Switches the camera preview between 1:1, 3:4 and full-screen layouts by resizing the GL surface
 * and the top and bottom bar views. A ValueAnimator interpolates the bar heights over 200 ms. The
 * surface is resized before the animation when it must grow and after it otherwise. A new animated
 * call cancels the previous one, so at most one animation runs. The listener gets onAnimationStart
 * only for animated changes and onAnimationEnd for both animated and immediate ones.
 */
package com.qihoo.mm.camera.capture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.evrovo.xcamera.xfilter.XCameraGLSurfaceView;

public class PreviewLayoutAnimator {

    Context context;

    XCameraGLSurfaceView surfaceView;
    View topView;
    View bottomView;

    private ValueAnimator animator;
    AnimationListener listener;

    public PreviewLayoutAnimator(
            Context context,
            XCameraGLSurfaceView surfaceView,
            View topView,
            View bottomView) {
        this.context = context;
        this.surfaceView = surfaceView;
        this.topView = topView;
        this.bottomView = bottomView;
    }

    // mode: 3 = 1:1, 2 = 3:4, otherwise full screen
    public void setAspectRatio(final int mode, boolean animate) {
        if (animate) {
            // Cancelling before the listeners are removed still fires the old onAnimationCancel,
            // so onAnimationEnd is reported for the interrupted run. The layout that run deferred
            // never happens.
            if (animator != null) {
                animator.cancel();
                animator.removeAllUpdateListeners();
                animator.removeAllListeners();
            }

            if (listener != null) {
                listener.onAnimationStart();
            }

            // When the surface must grow, it is resized first and the bars decelerate into place;
            // otherwise the bars accelerate and the surface is resized in onAnimationEnd.
            final boolean resize = needsResize(mode);
            if (resize) {
                layoutSurface(mode);
            }

            animator = ValueAnimator.ofFloat(0, 1f);

            final ViewGroup.MarginLayoutParams topParams = (ViewGroup.MarginLayoutParams) topView.getLayoutParams();
            final ViewGroup.MarginLayoutParams bottomParams = (ViewGroup.MarginLayoutParams) bottomView.getLayoutParams();

            // Start heights are captured once, so every frame interpolates from where the bars
            // were when this call began, including mid-way through a cancelled run.
            final int topHeight = topParams.height;
            final int bottomHeight = bottomParams.height;

            final int topHeightTarget = getTopOffset(mode);
            final int bottomHeightTarget = getBottomHeight(mode);

            final int topHeightDiff = topHeightTarget - topHeight;
            final int bottomHeightDiff = bottomHeightTarget - bottomHeight;

            animator.addListener(new AnimatorListenerAdapter() {
                // Android calls onAnimationEnd right after onAnimationCancel. This flag keeps the
                // listener from getting a second end report for the same run.
                private boolean cancelled;

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (!resize && !cancelled) {
                        layoutSurface(mode);
                    }
                    if (listener != null && !cancelled) {
                        listener.onAnimationEnd();
                    }
                    super.onAnimationEnd(animator);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                    super.onAnimationCancel(animation);
                }
            });

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Heights are truncated to int; for example, going from 0 to 180 at progress
                    // 0.5 gives 90.
                    float progress = Float.valueOf(animation.getAnimatedValue().toString());
                    topParams.height = (int) (topHeight + topHeightDiff * progress);
                    topView.setLayoutParams(topParams);

                    bottomParams.height = (int) (bottomHeight + bottomHeightDiff * progress);
                    bottomView.setLayoutParams(bottomParams);
                }
            });

            if (resize) {
                animator.setInterpolator(new DecelerateInterpolator());
            } else {
                animator.setInterpolator(new AccelerateInterpolator());
            }

            animator.setDuration(200);
            animator.start();
        } else {
            // The immediate path sets the final sizes directly and reports only the end.
            final ViewGroup.MarginLayoutParams topParams = (ViewGroup.MarginLayoutParams) topView.getLayoutParams();
            topParams.height = getTopOffset(mode);
            topView.setLayoutParams(topParams);

            final ViewGroup.MarginLayoutParams bottomParams = (ViewGroup.MarginLayoutParams) bottomView.getLayoutParams();
            bottomParams.height = getBottomHeight(mode);
            bottomView.setLayoutParams(bottomParams);

            layoutSurface(mode);
            if (listener != null) {
                listener.onAnimationEnd();
            }
        }
    }

    private void layoutSurface(final int mode) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) surfaceView.getLayoutParams();
        final int width = displayMetrics.widthPixels;
        final int height;

        // Example on a 1080x1920 display: 1:1 gives a surface 1080 high below a 180 top margin,
        // 3:4 gives 1440 high at the top, and anything else gives 1920.
        if (mode == 3) {
            height = displayMetrics.widthPixels;
            layoutParams.topMargin = (int) (displayMetrics.widthPixels / 6f);
        } else if (mode == 2) {
            height = (int) (displayMetrics.widthPixels * 4 / 3f);
            layoutParams.topMargin = 0;
        } else {
            height = displayMetrics.heightPixels;
            layoutParams.topMargin = 0;
        }

        layoutParams.width = width;
        layoutParams.height = height;
        surfaceView.setLayoutParams(layoutParams);
    }

    private boolean needsResize(int mode) {
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int height = 0;
        if (mode == 3) {
            height = displayMetrics.widthPixels;
        } else if (mode == 2) {
            height = (int) (displayMetrics.widthPixels * 4 / 3f);
        } else {
            height = displayMetrics.heightPixels;
        }
        // True only when the target height is strictly larger than the current one, so equal
        // heights take the resize-after path. Going from full screen (1920) to 1:1 (1080) gives
        // false.
        return (height - layoutParams.height) > 0;
    }

    private int getTopOffset(int mode) {
        if (mode == 3) {
            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // One sixth of the width, the same top margin that layoutSurface sets for the surface.
            int margin = (int) (displayMetrics.widthPixels / 6f);
            return margin;
        }
        return 0;
    }

    private int getBottomHeight(int mode) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (mode == 3) {
            // The bottom bar fills what the top margin and square surface leave: on 1080x1920 that
            // is 1920 - 1080 - 180 = 660. For 3:4 it is 1920 - 1440 = 480.
            return (int) (displayMetrics.heightPixels
                    - displayMetrics.widthPixels
                    - displayMetrics.widthPixels / 6f);
        } else if (mode == 2) {
            int height = (int) (displayMetrics.heightPixels
                    - displayMetrics.widthPixels * 4 / 3f);
            return height;
        }
        // Full screen has no bars.
        return 0;
    }

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }
}
