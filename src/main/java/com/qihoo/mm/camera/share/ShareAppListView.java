/*
 * Shows a row of round share buttons, one for each app that ShareHelper reports as installed plus
 * an always-present More button. It slides them up into place once the view is first laid out.
 * Construction inflates the layout, takes a snapshot of the available share types and turns on the
 * matching buttons, and only then tints and wires the visible ones. Clicks become
 * ShareHelper.ShareType values passed to a single OnShareClickListener. The entrance animation
 * starts from a global layout callback, so the view's height is known by then.
 */
package com.qihoo.mm.camera.share;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.ui.drawable.DrawableUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ShareAppListView extends LinearLayout implements View.OnClickListener {

    /**
     * Copy of ShareHelper's cache taken once in initViews. That cache is filled in the background,
     * so the first view created in a process may get an empty list and show only More.
     */
    private List<ShareHelper.ShareType> shareTypes;

    private ImageButton instagramButton;
    private ImageButton facebookButton;
    private ImageButton twitterButton;
    private ImageButton snapchatButton;
    private ImageButton moreButton;

    private OnShareClickListener shareClickListener;
    private ViewGroup rootLayout;
    private long startDelay = 0;

    public ShareAppListView(Context context) {
        super(context);
        initViews(context);
    }

    public ShareAppListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ShareAppListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Buttons for types missing from the list keep whatever visibility the layout gives them; this
     * method only ever turns buttons on.
     */
    private void initViews(Context context) {
        View.inflate(context, R.layout.share_app_list_layout, this);
        rootLayout = (ViewGroup) this.findViewById(R.id.root_layout);
        instagramButton = (ImageButton) this.findViewById(R.id.edit_share_in);
        facebookButton = (ImageButton) this.findViewById(R.id.edit_share_fb);
        twitterButton = (ImageButton) this.findViewById(R.id.edit_share_twitter);
        snapchatButton = (ImageButton) this.findViewById(R.id.edit_share_msg);
        moreButton = (ImageButton) this.findViewById(R.id.edit_share_more);

        shareTypes = ShareHelper.getAvailableShareTypes();
        if (-1 != shareTypes.indexOf(ShareHelper.ShareType.Instagram)) {
            instagramButton.setVisibility(View.VISIBLE);
        }
        if (-1 != shareTypes.indexOf(ShareHelper.ShareType.Facebook)) {
            facebookButton.setVisibility(View.VISIBLE);
        }
        if (-1 != shareTypes.indexOf(ShareHelper.ShareType.Twitter)) {
            twitterButton.setVisibility(View.VISIBLE);
        }
        if (-1 != shareTypes.indexOf(ShareHelper.ShareType.Snapchat)) {
            snapchatButton.setVisibility(View.VISIBLE);
        }
        moreButton.setVisibility(View.VISIBLE);

        // Must come after the visibility checks above, because it styles and wires only the
        // buttons that are visible at this moment.
        applyButtonBackgrounds();
    }

    /**
     * Each visible button gets the shared white circle tinted with its own color, combined with a
     * transparent drawable by DrawableUtils.createPressedSelector, and gets this view as its click
     * listener. More is styled and wired in every case.
     */
    private void applyButtonBackgrounds() {
        Resources resources = getResources();
        // One transparent drawable instance is shared by every selector built below.
        ColorDrawable transparentStateDrawable = new ColorDrawable(getResources().getColor(R.color.transparent));
        if (instagramButton.getVisibility() == View.VISIBLE) {
            Drawable drawable = DrawableUtils.tintDrawable(getResources().getDrawable(R.drawable.white_circle_drawable), resources.getColor(R.color.color_007BB5));
            instagramButton.setBackground(DrawableUtils.createPressedSelector(drawable, transparentStateDrawable));
            instagramButton.setOnClickListener(this);
        }
        if (facebookButton.getVisibility() == View.VISIBLE) {
            Drawable drawable = DrawableUtils.tintDrawable(getResources().getDrawable(R.drawable.white_circle_drawable), resources.getColor(R.color.color_39579A));
            facebookButton.setBackground(DrawableUtils.createPressedSelector(drawable, transparentStateDrawable));
            facebookButton.setOnClickListener(this);
        }
        if (twitterButton.getVisibility() == View.VISIBLE) {
            Drawable drawable = DrawableUtils.tintDrawable(getResources().getDrawable(R.drawable.white_circle_drawable), resources.getColor(R.color.color_69ACE0));
            twitterButton.setBackground(DrawableUtils.createPressedSelector(drawable, transparentStateDrawable));
            twitterButton.setOnClickListener(this);
        }
        if (snapchatButton.getVisibility() == View.VISIBLE) {
            Drawable drawable = DrawableUtils.tintDrawable(getResources().getDrawable(R.drawable.white_circle_drawable), resources.getColor(R.color.color_91BA73));
            snapchatButton.setBackground(DrawableUtils.createPressedSelector(drawable, transparentStateDrawable));
            snapchatButton.setOnClickListener(this);
        }
        Drawable moreDrawable = DrawableUtils.tintDrawable(getResources().getDrawable(R.drawable.white_circle_drawable), resources.getColor(R.color.color_989898));
        moreButton.setBackground(DrawableUtils.createPressedSelector(moreDrawable, transparentStateDrawable));
        moreButton.setOnClickListener(this);
    }

    public void setShareClickListener(OnShareClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }

    /**
     * Data type 2 hides snapchatButton and any other value shows it again. Both branches act only
     * when ShareType.Snapchat was in the snapshot taken at construction, so a button shown here
     * was visible during applyButtonBackgrounds and already has its listener.
     */
    public void setShareDataType(int dataType) {
        if (dataType == 2) {
            if (-1 != shareTypes.indexOf(ShareHelper.ShareType.Snapchat)) {
                snapchatButton.setVisibility(View.GONE);
            }
        } else {
            if (-1 != shareTypes.indexOf(ShareHelper.ShareType.Snapchat)) {
                snapchatButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each button id maps to one ShareType: More reports ShareType.Other, and edit_share_msg
        // reports Snapchat. With no listener set, clicks are ignored.
        switch (v.getId()) {
            case R.id.edit_share_fb:
                if (shareClickListener != null) {
                    shareClickListener.onShareTypeSelected(ShareHelper.ShareType.Facebook);
                }
                break;
            case R.id.edit_share_in:
                if (shareClickListener != null) {
                    shareClickListener.onShareTypeSelected(ShareHelper.ShareType.Instagram);
                }
                break;
            case R.id.edit_share_more:
                if (shareClickListener != null) {
                    shareClickListener.onShareTypeSelected(ShareHelper.ShareType.Other);
                }
                break;
            case R.id.edit_share_msg:
                if (shareClickListener != null) {
                    shareClickListener.onShareTypeSelected(ShareHelper.ShareType.Snapchat);
                }
                break;
            case R.id.edit_share_twitter:
                if (shareClickListener != null) {
                    shareClickListener.onShareTypeSelected(ShareHelper.ShareType.Twitter);
                }
                break;
        }
    }

    /**
     * The delay is kept in startDelay and applied to the whole AnimatorSet, on top of each child's
     * own stagger.
     */
    public void animateIn(long delay) {
        startDelay = delay;
        animateChildren(true, rootLayout, /* listener */ null);
    }

    /**
     * Builds one translationY animator for each visible child of parent and plays them together;
     * their start delays alone decide which moves first. A null parent makes this a no-op.
     */
    private void animateChildren(boolean isEnter, ViewGroup parent, Animator.AnimatorListener listener) {
        if (null == parent) {
            return;
        }
        // Add all the animation to a list to be played together in a set.
        LinkedList<Animator> animatorList = new LinkedList<Animator>();
        int childCount = parent.getChildCount();
        View child;
        // Walks children from last to first. Hidden children are skipped but still use up an
        // index, so they leave a gap in the timing.
        for (int index = childCount - 1; index >= 0; index--) {
            child = parent.getChildAt(index);
            if (null == child || View.VISIBLE != child.getVisibility()) {
                continue;
            }
            float startValue;
            chooseChildAnimValues:
            {
                if (isEnter) {
                    // Enter pushes each child down by this view's full height and then animates it
                    // back to 0. With a height of 0 there would be no visible motion, which is why
                    // onAttachedToWindow waits for layout.
                    child.setTranslationY(getHeight());
                    startValue = child.getTranslationY();
                    // Leaves the labeled block so the out-animation assignment below is skipped.
                    break chooseChildAnimValues;
                }
                // for out animation
                startValue = child.getTranslationY();
            }
            // Steps are 50 ms apart. With five visible children, enter delays are 0, 50, 100, 150
            // and 200 ms for indexes 0 to 4, so the first child rises first. Out reverses this, so
            // index 4 has no delay and index 0 waits 200 ms.
            long animStartDelay = isEnter ? index * 50 : (childCount - 1 - index) * 50;
            // Both directions end at translationY 0 and last 200 ms.
            animatorList.add(createTranslationAnimator(child, startValue, 0.0f, 200, animStartDelay));
        }
        if (isEnter) {
            // The loop added animators from the last child to the first; reversing restores child
            // order.
            Collections.reverse(animatorList);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setStartDelay(startDelay);
        animatorSet.playTogether(animatorList);
        if (null != listener) {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
    }

    /**
     * Animates the named translationY property from start to end, with its own duration and delay
     * inside the set.
     */
    private ObjectAnimator createTranslationAnimator(View target, float start, float end,
                                                     long duration, long startDelay) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationY", start, end);
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        return animator;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Layout has not run when the view is attached, so the animation waits for the first
        // global layout, when getHeight returns the real size.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Remove the listener before proceeding
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The listener removes itself first, so it fires once per attach. Reattaching
                // registers a new listener and plays the entrance again, with the set delayed 100
                // ms.
                animateIn(100);
            }
        });
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Receives the ShareType of the tapped button. It is set through setShareClickListener, and
     * only one listener is held at a time.
     */
    public interface OnShareClickListener {

        void onShareTypeSelected(ShareHelper.ShareType shareType);

    }
}
