/*
 * A translucent vertical block showing today's date as a bold title above a subtitle maxim.
 * applyProgress shrinks both font sizes and the outer margins from start to end values as progress
 * goes from 0 to 100. onText sets the subtitle from any thread by posting to the UI thread.
 */
package com.qihoo.mm.camera.ui.weather.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.ui.weather.activity.LandingPageImpl;
import com.qihoo.mm.camera.utils.TimeWindowUtils;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import java.math.BigDecimal;

public class MaximLayout extends LinearLayout implements LandingPageImpl.TextListener {

    private TextView titleView;
    private TextView subtitleView;

    private int titleSizeStart;
    private int subSizeStart;
    private int titleSizeEnd;
    private int subSizeEnd;

    private int marginStart;
    private int marginEnd;

    public MaximLayout(Context context) {
        super(context);
        initViews(context);
    }

    public MaximLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MaximLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {

        setBackgroundColor(getResources().getColor(R.color.black_34));
        setOrientation(LinearLayout.VERTICAL);

        // These font sizes are in sp, since single-argument setTextSize uses sp; the margins below
        // are converted to pixels.
        titleSizeStart = 16;
        titleSizeEnd = 14;
        subSizeStart = 14;
        subSizeEnd = 12;
        marginStart = ScreenUtil.dpToPx(context, 12);
        marginEnd = ScreenUtil.dpToPx(context, 2);

        int screenMargin = ScreenUtil.dpToPx(context, 16);

        /**
         * Add title view
         */
        titleView = new TextView(context);
        // The date is read once at construction, so it does not change if the view outlives the
        // day.
        String dateStr = TimeWindowUtils.formatDay(System.currentTimeMillis());
        titleView.setText(dateStr);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(titleSizeStart);
        titleView.setTextColor(getResources().getColor(R.color.tx_fa));
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.leftMargin = screenMargin;
        lp.rightMargin = screenMargin;
        // Only the title's top margin and the subtitle's bottom margin animate, shrinking the
        // block's outer padding.
        lp.topMargin = marginStart;
        titleView.setLayoutParams(lp);
        addView(titleView);

        /**
         * Add maxim view
         */
        subtitleView = new TextView(context);
        subtitleView.setTextSize(subSizeStart);
        subtitleView.setTextColor(getResources().getColor(R.color.tx_fa_a70));
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.leftMargin = screenMargin;
        lp.rightMargin = screenMargin;
        lp.bottomMargin = marginStart;
        subtitleView.setLayoutParams(lp);
        addView(subtitleView);
    }

    /**
     * Linear interpolation between start and end by progress (0 - 100)
     */
    private int interpolate(int start, int end, int progress) {
        // The float result is rounded to one decimal, then truncated by intValue. Example: 16 to
        // 14 at progress 25 gives 15.5, kept at one decimal, then 15; at 50 it gives 15.0 and then
        // 15.
        return (new BigDecimal(start + (end - start) * progress / 100f)).setScale(1, BigDecimal.ROUND_HALF_EVEN).intValue();
    }

    /**
     * Apply progress to maxim layout
     *
     * @param progress 0 - 100
     */
    public void applyProgress(int progress) {
        // title view
        LinearLayout.LayoutParams lp = (LayoutParams) titleView.getLayoutParams();
        lp.topMargin = interpolate(marginStart, marginEnd, progress);
        titleView.setTextSize(interpolate(titleSizeStart, titleSizeEnd, progress));
        // Setting the params again is what requests a new layout with the changed margin.
        titleView.setLayoutParams(lp);

        // subtitle view
        lp = (LayoutParams) subtitleView.getLayoutParams();
        lp.bottomMargin = interpolate(marginStart, marginEnd, progress);
        subtitleView.setTextSize(interpolate(subSizeStart, subSizeEnd, progress));
        subtitleView.setLayoutParams(lp);
    }

    /**
     * Sets the maxim text on the UI thread
     */
    @Override
    public void onText(final String text) {
        post(new Runnable() {
            @Override
            public void run() {
                subtitleView.setText(text);
                subtitleView.invalidate();
            }
        });
    }
}
