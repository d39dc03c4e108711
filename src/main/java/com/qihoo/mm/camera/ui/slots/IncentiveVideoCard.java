/*
 * Builds the reward-video card: it inflates its layout into this FrameLayout, paints gradient
 * backgrounds, and sends taps on the preview image or the watch button to a PlayListener. Each
 * accepted tap first passes a fast-click check, then reports a stats event that depends on which
 * view was tapped, then asks the listener to play. The card holds no playback state of its own;
 * the listener decides what a play request does.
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

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.slots.view.SlotsPlayView;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ClickGuard;
import com.qihoo360.mobilesafe.util.GradientUtils;

/**
 * Custom view that displays the incentive video card UI. Handles user
 * interactions by delegating playback actions to an attached {@link PlayListener}.
 */
public class IncentiveVideoCard extends FrameLayout implements View.OnClickListener {

    private ImageView videoImage;
    private LinearLayout watchVideoButton;
    private View videoRoot;
    /**
     * Stays null until setOnPlayListener is called; onClick checks it before use.
     */
    private PlayListener playListener;

    public IncentiveVideoCard(Context context) {
        super(context);
        initViews(context);
    }

    public IncentiveVideoCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public IncentiveVideoCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.incentive_video_layout, this);
        // The title background comes from the app-wide resources, while the gradient colours below
        // come from this view's context.
        findViewById(R.id.video_title).setBackgroundDrawable(
                AppContextHolder.getResources().getDrawable(R.drawable.ic_title_video));

        videoImage = rootView.findViewById(R.id.watch_video_image);
        watchVideoButton = rootView.findViewById(R.id.watch_video);
        videoRoot = rootView.findViewById(R.id.video_root);

        // Apply gradient backgrounds
        GradientUtils.setGradientBackground(videoRoot,
                context.getResources().getColor(R.color.color_3566F0),
                context.getResources().getColor(R.color.color_AD27FF),
                GradientDrawable.Orientation.BL_TR, 50);
        GradientUtils.setGradientBackground(watchVideoButton,
                context.getResources().getColor(R.color.color_FFDB3E),
                context.getResources().getColor(R.color.color_FF7841),
                GradientDrawable.Orientation.LEFT_RIGHT, 100);

        // Both views share this click handler, which treats them the same apart from the stats
        // event.
        videoImage.setOnClickListener(this);
        watchVideoButton.setOnClickListener(this);
    }

    public void setOnPlayListener(PlayListener listener) {
        this.playListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.watch_video_image:
            case R.id.watch_video:
                // When ClickGuard reports a fast repeat tap, the tap is dropped entirely: no stats
                // event and no play request.
                if (!ClickGuard.isFastClick()) {
                    // The image tap reports 32012 and the button tap reports 32013.
                    if (v.getId() == R.id.watch_video_image) {
                        StatsReporter.report(32012);
                    } else {
                        StatsReporter.report(32013);
                    }
                    // Without a listener the stats event is still sent, but nothing plays.
                    if (playListener != null) {
                        playListener.onPlayRequested();
                    }
                }
                break;
        }
    }

    /** Asked to play the reward video. */
    public interface PlayListener {
        void onPlayRequested();
    }
}
