/*
 * A LinearLayout that lets one RadioLayout child at a time be the checked one, and reports the
 * checked child's id to an OnCheckedChangeListener. checkedId holds the current id, with -1 for
 * none. The group's own hierarchy listener attaches a change listener to each RadioLayout child as
 * it is added. When a child reports a change, the group unchecks the previous child and records
 * the new id. ignoreCheckChange is set while the group itself checks or unchecks children, so that
 * callbacks from those children are ignored and do not change checkedId a second time.
 */
package com.qihoo.mm.camera.widget.compoundlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;

import com.qihoo.mm.camera.R;

public class RadioLayoutGroup extends LinearLayout {

    public static interface OnCheckedChangeListener {
        public void onCheckedChanged(RadioLayoutGroup group, int checkId);
    }

    /**
     * When built in code, the group is vertical and starts with nothing checked.
     */
    public RadioLayoutGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
        init();
    }

    public RadioLayoutGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The resource id at index 0 of the RadioLayoutGroup styleable becomes the initially
        // checked child; onFinishInflate applies it once the children exist.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadioLayoutGroup,
                R.attr.radioButtonStyle, 0);
        int id = a.getResourceId(0, -1);
        if (id != -1) {
            checkedId = id;
        }
        a.recycle();
        init();
    }

    private void init() {
        childCheckedListener = new CheckedChildListener();
        hierarchyDelegate = new HierarchyChangeDelegate();
        // Installed through super, because the override below stores a caller's listener as the
        // delegate's target and does not replace the delegate.
        super.setOnHierarchyChangeListener(hierarchyDelegate);
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        hierarchyDelegate.delegate = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (checkedId != -1) {
            // The flag makes the group ignore any callback from the child, and setCheckedId then
            // reports the id once.
            ignoreCheckChange = true;
            setChildChecked(checkedId, true);
            ignoreCheckChange = false;
            setCheckedId(checkedId);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A child added already checked takes over: the previously checked child is unchecked and
        // this child's id becomes checkedId. This runs before super.addView, so the group's
        // listener has not yet been attached to the new child.
        if (child instanceof RadioLayout) {
            final RadioLayout button = (RadioLayout)child;
            if (button.isChecked()) {
                ignoreCheckChange = true;
                if (checkedId != -1) {
                    setChildChecked(checkedId, false);
                }
                ignoreCheckChange = false;
                setCheckedId(button.getId());
            }
        }
        super.addView(child, index, params);
    }

    public void check(int id) {
        // Checking the current id again does nothing, while -1 always goes through. Example: with
        // 5 checked, check(7) unchecks 5, checks 7 and reports 7.
        if (id == -1 || id != checkedId) {
            ignoreCheckChange = true;
            if (checkedId != -1) {
                setChildChecked(checkedId, false);
            }
            if (id != -1) {
                setChildChecked(id, true);
            }
            ignoreCheckChange = false;
            setCheckedId(id);
        }
    }

    /**
     * Besides the constructor, the only place checkedId is written, so every
     * OnCheckedChangeListener call comes from here.
     */
    private void setCheckedId(int id) {
        checkedId = id;
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, checkedId);
        }
    }

    private void setChildChecked(int id, boolean checked) {
        // Searches the whole subtree by id; a missing view or one that is not a RadioLayout is
        // skipped.
        View view = findViewById(id);
        if (view != null && view instanceof RadioLayout) {
            ((RadioLayout)view).setChecked(checked);
        }
    }

    public void clearCheck() {
        check(-1);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new RadioLayoutGroup.LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof RadioLayoutGroup.LayoutParams;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        // Children added without layout params get wrap_content in both directions.
        return new RadioLayoutGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class name to accessibility services instead of LinearLayout's.
        event.setClassName(RadioLayoutGroup.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(RadioLayoutGroup.class.getName());
    }

    private CompoundLayout.CompoundLayoutListener childCheckedListener;
    private boolean ignoreCheckChange = false;
    private OnCheckedChangeListener checkedChangeListener;
    private int checkedId = -1;
    private HierarchyChangeDelegate hierarchyDelegate;

    private class CheckedChildListener implements CompoundLayout.CompoundLayoutListener {
        @Override
        public void onCheckedChanged(CompoundLayout layout, boolean isChecked) {
            // Changes the group makes itself are filtered out by the flag. Example: with A
            // checked, a tap on B unchecks A while the flag is set, then reports B's id.
            if (!ignoreCheckChange) {
                ignoreCheckChange = true;
                if (checkedId != -1) {
                    setChildChecked(checkedId, false);
                }
                ignoreCheckChange = false;
                int id = layout.getId();
                setCheckedId(id);
            }
        }
    }

    private class HierarchyChangeDelegate implements ViewGroup.OnHierarchyChangeListener {
        private OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent, View child) {
            if (parent == RadioLayoutGroup.this && child instanceof RadioLayout) {
                int id = child.getId();
                // Children without an id get a generated one, because the group finds and tracks
                // its children only by id.
                if (id == View.NO_ID) {
                    id = View.generateViewId();
                    child.setId(id);
                }
                ((RadioLayout)child).setOnCheckedChangeWidgetListener(childCheckedListener);
            }
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (parent == RadioLayoutGroup.this && child instanceof RadioLayout) {
                ((RadioLayout)child).setOnCheckedChangeWidgetListener(null);
            }
            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        /**
         * A missing layout_width or layout_height falls back to WRAP_CONTENT instead of failing to
         * inflate, so children in XML may leave them out.
         */
        @Override
        protected void setBaseAttributes(TypedArray a,
                int widthAttr, int heightAttr) {

            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }
}
