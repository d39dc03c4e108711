/*
 * Keeps overlay views in a process-wide singleton, grouped under string keys, and attaches or
 * detaches them through one WindowManager captured on first use. addView records a view under its
 * key before attaching it, and drops that record again if attaching left the view without a
 * parent. removeView detaches views in insertion order until it reaches a target. Window errors
 * are swallowed in both directions, so a caller can only tell that an add failed by checking the
 * view's parent.
 */
package com.qihoo.mm.camera.optimization.view;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FloatViewManager {

    private Map<String, List<BaseOverlayView>> viewsByKey = new HashMap<>();
    /**
     * Refers to the list that addView touched last; it is the same list object stored in
     * viewsByKey, not a copy.
     */
    private List<BaseOverlayView> currentViews = new ArrayList<>();

    private static WindowManager windowManager;
    private static volatile FloatViewManager instance = null;

    private FloatViewManager() {
    }

    /**
     * Double-checked locking on the volatile field. Only the first caller's context supplies
     * windowManager; contexts passed in later calls are ignored.
     */
    public static FloatViewManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatViewManager.class) {
                if (instance == null) {
                    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    instance = new FloatViewManager();
                }
            }
        }
        return instance;
    }

    public void addView(String key, BaseOverlayView view, WindowManager.LayoutParams params) {
        // A view that already has a parent is treated as attached, so it is not recorded twice.
        if (view.getParent() != null) {
            return;
        }
        if (viewsByKey == null) {
            viewsByKey = new HashMap<>();
        }
        currentViews = viewsByKey.get(key);
        if (currentViews == null) {
            currentViews = new ArrayList<>();
        }
        currentViews.add(view);
        viewsByKey.put(key, currentViews);
        addViewToWindow(view, params);
        if (view.getParent() == null) {
            currentViews.remove(view);
        }
    }

    public void removeView(String key, BaseOverlayView target) {
        try {
            if (viewsByKey == null || viewsByKey.size() <= 0) {
                return;
            }
            List<BaseOverlayView> views = viewsByKey.get(key);
            if (views == null || views.size() <= 0) {
                return;
            }
            Iterator<BaseOverlayView> iterator = views.iterator();

            // Removes the views added before the target, or all of them when no target is given
            while (iterator.hasNext()) {
                BaseOverlayView view = iterator.next();
                if (target != null && view == target) {
                    break;
                }
                iterator.remove();
                removeViewFromWindow(view);
            }
            viewsByKey.put(key, views);
        } catch (Exception e) {
        }
    }

    /**
     * Errors are swallowed. addView then drops its record of a view that got no parent.
     */
    public void addViewToWindow(View view, WindowManager.LayoutParams params) {
        try {
            windowManager.addView(view, params);
        } catch (Exception e) {
        }
    }


    public void removeViewFromWindow(View view) {
        try {
            windowManager.removeViewImmediate(view);
        } catch (Exception e) {
        }
    }
}
