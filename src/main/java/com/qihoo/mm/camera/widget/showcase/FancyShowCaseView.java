package com.qihoo.mm.camera.widget.showcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A one-screen guide: the screen is tinted except a hole around the view it points at, with a
 * title beside it. A tap dismisses it; hideCurrent (back) skips it.
 */
public class FancyShowCaseView extends FrameLayout {

    public enum FocusShape {
        CIRCLE, ROUNDED_RECTANGLE
    }

    /** onDismiss after a tap, onSkipped when it is closed from outside (back). */
    public interface DismissListener {
        void onDismiss(String id);

        void onSkipped(String id);
    }

    private final Activity activity;
    private String title;
    private FocusShape focusShape = FocusShape.CIRCLE;
    private int focusPadding;
    private int focusBorderSize;
    private int backgroundColor = 0xB3000000;
    private int[] titleMargins = new int[4];
    private int titleGravity = Gravity.CENTER;
    private View focusView;
    private DismissListener dismissListener;
    private DismissListener queueListener;
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF focusRect = new RectF();

    private FancyShowCaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        setClickable(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(false);
            }
        });
    }

    private String getShowCaseId() {
        return title;
    }

    void setQueueListener(DismissListener listener) {
        queueListener = listener;
    }

    public void show() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null || getParent() != null) {
            return;
        }
        dimPaint.setColor(backgroundColor);
        dimPaint.setAlpha(Math.min(Color.alpha(backgroundColor), 0xB3));
        borderPaint.setStrokeWidth(focusBorderSize);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, titleGravity);
        lp.setMargins(titleMargins[0], titleMargins[1], titleMargins[2], titleMargins[3]);
        addView(titleView, lp);
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void hide(boolean skipped) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(this);
        for (DismissListener l : new DismissListener[]{dismissListener, queueListener}) {
            if (l != null) {
                if (skipped) {
                    l.onSkipped(getShowCaseId());
                } else {
                    l.onDismiss(getShowCaseId());
                }
            }
        }
    }

    private static FancyShowCaseView findCurrent(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content != null) {
            for (int i = content.getChildCount() - 1; i >= 0; i--) {
                if (content.getChildAt(i) instanceof FancyShowCaseView) {
                    return (FancyShowCaseView) content.getChildAt(i);
                }
            }
        }
        return null;
    }

    public static boolean isVisible(Activity activity) {
        return findCurrent(activity) != null;
    }

    public static void hideCurrent(Activity activity) {
        FancyShowCaseView current = findCurrent(activity);
        if (current != null) {
            current.hide(true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (focusView != null && focusView.getWidth() > 0) {
            int[] target = new int[2];
            int[] self = new int[2];
            focusView.getLocationInWindow(target);
            getLocationInWindow(self);
            float left = target[0] - self[0] - focusPadding;
            float top = target[1] - self[1] - focusPadding;
            focusRect.set(left, top, left + focusView.getWidth() + 2 * focusPadding, top + focusView.getHeight() + 2 * focusPadding);
            if (focusShape == FocusShape.CIRCLE) {
                float r = Math.max(focusRect.width(), focusRect.height()) / 2;
                path.addCircle(focusRect.centerX(), focusRect.centerY(), r, Path.Direction.CW);
                canvas.drawPath(path, dimPaint);
                if (focusBorderSize > 0) {
                    canvas.drawCircle(focusRect.centerX(), focusRect.centerY(), r, borderPaint);
                }
            } else {
                path.addRoundRect(focusRect, 16, 16, Path.Direction.CW);
                canvas.drawPath(path, dimPaint);
                if (focusBorderSize > 0) {
                    canvas.drawRoundRect(focusRect, 16, 16, borderPaint);
                }
            }
        } else {
            canvas.drawPath(path, dimPaint);
        }
    }

    public static class Builder {
        private final FancyShowCaseView view;

        public Builder(Activity activity) {
            view = new FancyShowCaseView(activity);
        }

        public Builder title(String title) {
            view.title = title;
            return this;
        }

        public Builder focusShape(FocusShape shape) {
            view.focusShape = shape;
            return this;
        }

        public Builder focusPadding(int padding) {
            view.focusPadding = padding;
            return this;
        }

        public Builder focusBorderSize(int size) {
            view.focusBorderSize = size;
            return this;
        }

        public Builder backgroundColor(int color) {
            view.backgroundColor = color;
            return this;
        }

        public Builder titleMargins(int left, int top, int right, int bottom) {
            view.titleMargins = new int[]{left, top, right, bottom};
            return this;
        }

        /** style is the title's text appearance (0 for the default); gravity places it on screen. */
        public Builder titleStyle(int style, int gravity) {
            view.titleGravity = gravity;
            return this;
        }

        public Builder focusOn(View focusView) {
            view.focusView = focusView;
            return this;
        }

        public Builder dismissListener(DismissListener listener) {
            view.dismissListener = listener;
            return this;
        }

        public FancyShowCaseView build() {
            return view;
        }
    }
}
