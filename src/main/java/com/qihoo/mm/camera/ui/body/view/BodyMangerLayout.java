/*
 * Overlay that holds the on-image selection views (BodyView subclasses) for each BodyType.
 * showBody builds a type's views the first time that type is requested and keeps them in an
 * insertion-ordered map, so switching back to a type reuses the same views and their positions.
 * One list at a time is current: switching turns edit mode off on the old list and on for the new
 * one. The getCurrent* readers report on that list, and the editable flag decides whether touches
 * reach the views or pass through this layout.
 */
package com.qihoo.mm.camera.ui.body.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qihoo360.mobilesafe.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BodyMangerLayout extends FrameLayout {

    /**
     * One list per type. The same list object is also stored in currentViews, which getCurrentKey
     * relies on to find the active type.
     */
    private LinkedHashMap<BodyType, List<BodyView>> bodyViewMap;
    /**
     * Null until the first showBody call.
     */
    private List<BodyView> currentViews;
    private Context context;
    /**
     * When false, onInterceptTouchEvent takes every event and onTouchEvent does not consume it, so
     * touches pass to views beneath this layout.
     */
    private boolean editable = true;
    private int width;
    private int height;

    public BodyMangerLayout(Context context) {
        super(context);
        init(context);
    }

    public BodyMangerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        bodyViewMap = new LinkedHashMap<>();
    }

    /**
     * Setting any click listener makes the view clickable, so taps reaching this layout are
     * consumed here even though the listener does nothing.
     */
    public void setInterceptClick(boolean isIntercept) {
        if(isIntercept)
        {
            BodyMangerLayout.this.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }else
        {
            BodyMangerLayout.this.setOnClickListener(null);
        }
    }

    /**
     * Returns the key of the first entry, in insertion order, whose list equals currentViews, or
     * null when no list is current.
     */
    public BodyType getCurrentKey() {

        if (bodyViewMap != null && currentViews != null && !bodyViewMap.isEmpty()) {
            Iterator<Map.Entry<BodyType, List<BodyView>>> it = bodyViewMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<BodyType, List<BodyView>> next = it.next();
                if (next.getValue().equals(currentViews)) {
                    return next.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Returns the first current view that has a visible rect, or null.
     */
    public View getCurrentViewSingle() {
        List<View> currentView = getCurrentView();
        if (currentView != null && !currentView.isEmpty()) {
            return currentView.get(0);
        }
        return null;
    }

    /**
     * Keeps only current views whose getVisibleRect is non-null. The result is never null; it is
     * empty when nothing is current.
     */
    public List<View> getCurrentView() {
        List<View> bodyViews = new ArrayList<>();
        if (bodyViewMap != null && currentViews != null && !bodyViewMap.isEmpty()) {
            for (BodyView bodyView : currentViews) {
                if (bodyView.getVisibleRect() != null) {
                    bodyViews.add(bodyView);
                }
            }
        }
        return bodyViews;
    }

    /**
     * Gives at most one rect per current view, in list order: one for Face, Waist or Hip, and up
     * to two for Breast (left first, then right).
     */
    public List<Rect> getCurrentValue() {

        List<Rect> rectList = new ArrayList<>();
        if (bodyViewMap != null && currentViews != null && !bodyViewMap.isEmpty()) {
            for (BodyView bodyView : currentViews) {
                Rect value = bodyView.getVisibleRect();
                if (value != null) {
                    rectList.add(value);
                }
            }
        }
        return rectList;
    }

    public void setSize(int width,int height)
    {
        this.width = width;
        this.height = height;

    }

    /**
     * Size comes from this view's own FrameLayout params. Inside BodyFitLayout those hold the
     * fitted image size once setImageViewParams has run; before that they hold the MATCH_PARENT
     * constant, -1.
     */
    public void showBody(BodyType type) {
        List<BodyView> views = new ArrayList<>();
        LayoutParams parentParams = (LayoutParams) getLayoutParams();
        int width = parentParams.width;
        int height = parentParams.height;
        if (type == BodyType.Face) {
            if (!bodyViewMap.containsKey(type)) {
                CircleSelectView face = new CircleSelectView(context);
                configureView(face);
                addView(face);
                views.add(face);
                face.setupCircle(ScreenUtil.dpToPx(context, 80.0F), ScreenUtil.dpToPx(context, 80.0F), width, height,
                        CircleSelectView.Location.RIGHT_BOTTOM, CircleSelectView.LocType.Face);
                // The new list becomes current before it is stored, and that same object goes into
                // the map.
                setCurrentEditable(views);
                if (!views.isEmpty()) {
                    bodyViewMap.put(type, views);
                }
            } else {
                // A type already built is only made current again; its views keep their earlier
                // placement.
                setCurrentEdit(type);
            }
        } else if (type == BodyType.Breast) {
            if (!bodyViewMap.containsKey(type)) {
                // Left breast
                CircleSelectView leftBreast = new CircleSelectView(context);
                // The left view is added first, so it is index 0 in the list and in
                // getCurrentValue's output whenever both views have visible rects.
                views.add(leftBreast);
                configureView(leftBreast);
                addView(leftBreast);
                leftBreast.setupCircle(ScreenUtil.dpToPx(context, 70.0F), ScreenUtil.dpToPx(context, 70.0F), width, height,
                        CircleSelectView.Location.LEFT_BOTTOM, CircleSelectView.LocType.LeftBreast);
                // Right breast
                CircleSelectView rightBreast = new CircleSelectView(context);
                views.add(rightBreast);
                configureView(rightBreast);
                addView(rightBreast);
                rightBreast.setupCircle(ScreenUtil.dpToPx(context, 70.0F), ScreenUtil.dpToPx(context, 70.0F), width, height,
                        CircleSelectView.Location.RIGHT_BOTTOM, CircleSelectView.LocType.RightBreast);

                setCurrentEditable(views);
                if (!views.isEmpty()) {
                    bodyViewMap.put(type, views);
                }
            } else {
                setCurrentEdit(type);
            }
        } else if (type == BodyType.Hip) {
            if (!bodyViewMap.containsKey(type)) {
                RectSelectView hipSelectView = new RectSelectView(context);
                hipSelectView.setLocation(RectSelectView.Type.Hip);
                configureView(hipSelectView);
                views.add(hipSelectView);
                addView(hipSelectView);
                // Hip and Waist use identical 120x50 dp rectangles and differ only by their
                // setLocation type.
                hipSelectView.layoutImage(ScreenUtil.dpToPx(context, 120.0F), ScreenUtil.dpToPx(context, 50.0F), width, height);
                setCurrentEditable(views);
                if (!views.isEmpty()) {
                    bodyViewMap.put(type, views);
                }
            } else {
                setCurrentEdit(type);
            }
        } else if (type == BodyType.Waist) {
            if (!bodyViewMap.containsKey(type)) {
                RectSelectView waistSelectView = new RectSelectView(context);

                waistSelectView.setLocation(RectSelectView.Type.Waist);
                configureView(waistSelectView);
                views.add(waistSelectView);
                addView(waistSelectView);
                waistSelectView.layoutImage(ScreenUtil.dpToPx(context, 120.0F), ScreenUtil.dpToPx(context, 50.0F), width, height);
                setCurrentEditable(views);
                if (!views.isEmpty()) {
                    bodyViewMap.put(type, views);
                }
            } else {
                setCurrentEdit(type);
            }
        }
    }

    /**
     * Does nothing when the type has no views yet.
     */
    private void setCurrentEdit(BodyType type) {
        List<BodyView> views = bodyViewMap.get(type);
        if (views != null) {
            setCurrentEditable(views);
        }
    }

    /**
     * Each selection view fills the overlay, centered, and gets a listener that ignores
     * operations.
     */
    private void configureView(BodyView bodyView) {
        bodyView.setOperationListener(new BodyView.OperationListener() {
            @Override
            public void onOperated(BodyView bodyView) {
            }
        });
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        bodyView.setLayoutParams(params);
    }

    /**
     * The order matters: the old list leaves edit mode before it is replaced. Swapping the steps
     * would leave the previous type's views still editable.
     */
    private void setCurrentEditable(List<BodyView> list) {
        setCurrentEditStatus(false);
        currentViews = list;
        setCurrentEditStatus(true);
    }

    /**
     * Does nothing while no list is current.
     */
    public void setCurrentEditStatus(boolean editable) {
        setViewsInEdit(currentViews, editable);
    }

    private void setViewsInEdit(List<BodyView> list, boolean editable) {
        if (list == null) {
            return;
        }
        for (BodyView bodyView : list) {
            bodyView.setInEdit(editable);
        }
    }

    /**
     * Updates the current views, the touch gate and click interception together.
     */
    public void setEditable(boolean editable) {
        setViewsInEdit(currentViews, editable);
        this.editable = editable;
        setInterceptClick(editable);
    }

    /**
     * Any exception from the default handling is caught, and the event is reported as not
     * consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean onTouchEvent = false;
        if (editable) {
            try {
                onTouchEvent = super.onTouchEvent(event);
            } catch (Exception e) {
            }
        }
        return onTouchEvent;
    }

    /**
     * When editable, the default interception runs with its listed exceptions caught. When not, it
     * returns true so child views get no events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean onTouchEvent = false;
        if (editable) {
            try {
                onTouchEvent = super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException ignored) {
            }
        }else {
            onTouchEvent = true;
        }
        return onTouchEvent;
    }

    /**
     * Each value selects one filter call in BodyFitLayout.setBodyRects and setBodyProgress.
     */
    public enum BodyType {
        Breast,
        Waist,
        Hip,
        Face
    }
}
