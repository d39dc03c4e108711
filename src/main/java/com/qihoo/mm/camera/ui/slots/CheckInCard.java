/*
 * Builds the daily check-in card by inflating its layout into this FrameLayout, painting gradient
 * backgrounds, and passing taps on the check-in button and the watch container to a
 * CheckInListener. The owner drives what is shown: setViewState picks the three gold icons,
 * showCheckInAvailable and showCheckInDone restyle the button and toggle whether it can be tapped,
 * and setWatchBtnVisibility shows or hides the watch container. Every constructor runs initViews,
 * so the view fields are set before any of these setters can be called.
 */
package com.qihoo.mm.camera.ui.slots;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.GradientUtils;

/**
 * CheckInCard — daily check-in card with 3 tiers of gold rewards.
 *
 * Shows a check-in button and a watch-ad button; the three gold icons
 * show how many check-ins have been done.
 */
public class CheckInCard extends FrameLayout implements View.OnClickListener {

    /**
     * Assigned once in initViews from the inflated layout; every constructor calls initViews, so
     * these are non-null after construction.
     */
    private RelativeLayout rootLayout;
    private ImageView gold1;
    private ImageView gold2;
    private ImageView gold3;
    private LocaleTextView checkInButton;
    private LinearLayout watchContainer;

    /**
     * Stays null until setCheckInListener is called; onClick checks it, so taps made before then
     * are dropped.
     */
    private CheckInListener listener;

    public CheckInCard(Context context) {
        super(context);
        initViews(context);
    }

    public CheckInCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CheckInCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as the root attaches the layout as children of the card and returns
        // the card itself, so later lookups search the inflated tree.
        View rootView = LayoutInflater.from(context).inflate(R.layout.check_in_layout, this);
        findViewById(R.id.check_title_container).setBackgroundDrawable(
                AppContextHolder.getResources().getDrawable(R.drawable.ic_title_check_in));

        rootLayout = rootView.findViewById(R.id.check_in_root);
        checkInButton = rootView.findViewById(R.id.check_in);
        watchContainer = rootView.findViewById(R.id.check_watch_container);
        gold1 = rootView.findViewById(R.id.check_in_gold1);
        gold2 = rootView.findViewById(R.id.check_in_gold2);
        gold3 = rootView.findViewById(R.id.check_in_gold3);

        // The card body gets a two-colour gradient running from bottom-left to top-right.
        GradientUtils.setGradientBackground(rootLayout,
                context.getResources().getColor(R.color.color_D5ED40),
                context.getResources().getColor(R.color.color_1CC2FF),
                GradientDrawable.Orientation.BL_TR, 50);

        // One listener serves both views; onClick tells them apart by view id.
        checkInButton.setOnClickListener(this);
        watchContainer.setOnClickListener(this);
    }

    /** filled: 0 = empty, 1-3 = progress (n/3); other values leave the icons unchanged */
    public void setViewState(int filled) {
        // Example: filled = 2 turns the first two icons yellow and leaves the third gary; values
        // such as -1 or 4 match no case, so the icons keep whatever they showed before.
        switch (filled) {
            case 0:
                gold1.setImageResource(R.drawable.ic_gold_01_gary);
                gold2.setImageResource(R.drawable.ic_gold_02_gary);
                gold3.setImageResource(R.drawable.ic_gold_03_gary);
                break;
            case 1:
                gold1.setImageResource(R.drawable.ic_gold_01_yellow);
                gold2.setImageResource(R.drawable.ic_gold_02_gary);
                gold3.setImageResource(R.drawable.ic_gold_03_gary);
                break;
            case 2:
                gold1.setImageResource(R.drawable.ic_gold_01_yellow);
                gold2.setImageResource(R.drawable.ic_gold_02_yellow);
                gold3.setImageResource(R.drawable.ic_gold_03_gary);
                break;
            case 3:
                gold1.setImageResource(R.drawable.ic_gold_01_yellow);
                gold2.setImageResource(R.drawable.ic_gold_02_yellow);
                gold3.setImageResource(R.drawable.ic_gold_03_yellow);
                break;
        }
    }

    /** Show/hide the watch-ad button container. */
    public void setWatchBtnVisibility(int visibility) {
        watchContainer.setVisibility(visibility);
        // The gradient is applied again on every call, including when the container is being
        // hidden.
        GradientUtils.setGradientBackground(watchContainer,
                getContext().getResources().getColor(R.color.color_FC8959),
                getContext().getResources().getColor(R.color.color_FF41B1),
                GradientDrawable.Orientation.LEFT_RIGHT, 100);
    }

    /** Show the check-in button as available. */
    public void showCheckInAvailable() {
        checkInButton.setText(LocaleManager.getInstance().getString(R.string.slots_check_in));
        // The available style uses the same two colours as the watch button.
        GradientUtils.setGradientBackground(checkInButton,
                getContext().getResources().getColor(R.color.color_FC8959),
                getContext().getResources().getColor(R.color.color_FF41B1),
                GradientDrawable.Orientation.LEFT_RIGHT, 100);
        // Makes the button tappable again, undoing the lock set by showCheckInDone.
        setCheckClickable(true);
    }

    /** Show the check-in button as done (disabled). */
    public void showCheckInDone() {
        // Besides restyling the button, this marks today as checked in through SlotsPrefs. It
        // does so for both the checked-in-today state and the three-collected state.
        checkInButton.setText(LocaleManager.getInstance().getString(R.string.slots_check_In_already));
        // Both gradient ends are the same grey, so the done button gets a flat colour.
        GradientUtils.setGradientBackground(checkInButton,
                getContext().getResources().getColor(R.color.color_9B9B9B),
                getContext().getResources().getColor(R.color.color_9B9B9B),
                GradientDrawable.Orientation.LEFT_RIGHT, 100);
        setCheckClickable(false);
        SlotsPrefs.setCheckedInToday(true);
    }

    /**
     * Clickable and enabled are always set to the same value, so a locked button neither fires
     * onClick nor shows as enabled.
     */
    private void setCheckClickable(boolean clickable) {
        checkInButton.setClickable(clickable);
        checkInButton.setEnabled(clickable);
    }

    @Override
    public void onClick(View v) {
        // Only these two ids are handled; a click from any other view does nothing.
        switch (v.getId()) {
            case R.id.check_watch_container:
                if (listener != null) {
                    listener.onWatchClick();
                }
                break;
            case R.id.check_in:
                if (listener != null) {
                    listener.onCheckIn();
                }
                break;
        }
    }

    public void setCheckInListener(CheckInListener listener) {
        this.listener = listener;
    }

    /**
     * onCheckIn fires for the check-in button and onWatchClick for the watch container.
     */
    public interface CheckInListener {
        void onCheckIn();
        void onWatchClick();
    }
}
