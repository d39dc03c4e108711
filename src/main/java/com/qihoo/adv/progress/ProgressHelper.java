package com.qihoo.adv.progress;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar laid over the activity's content while a pack downloads; the view
 * carries the given id, so one activity shows one bar per id.
 */
public class ProgressHelper {
    private static final int MAX = 100;
    private final Activity activity;
    private final int id;
    private ProgressBar bar;

    public ProgressHelper(Activity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    public void show() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null || activity.isFinishing()) {
            return;
        }
        View old = content.findViewById(id);
        if (old instanceof ProgressBar) {
            bar = (ProgressBar) old;
        } else {
            bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            bar.setId(id);
            bar.setMax(MAX);
            content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        bar.setProgress(0);
        bar.setVisibility(View.VISIBLE);
    }

    /** progress runs from 0 to 1. */
    public void setProgress(float progress) {
        if (bar != null) {
            bar.setProgress((int) (progress * MAX));
        }
    }

    public void finish() {
        setProgress(1f);
    }

    public void fail() {
        dismiss(null);
    }

    /** Removes the bar; the listener has had its result already. */
    public void dismiss(Object listener) {
        if (bar != null && bar.getParent() instanceof ViewGroup) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
        bar = null;
    }
}
