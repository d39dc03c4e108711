package com.qihoo.mm.camera.widget.preivewpanel;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A banner over the camera preview telling why the camera cannot be used: the title, formatted
 * with the reason.
 */
public class TipsView extends LinearLayout {
    private final TextView titleView;

    public TipsView(Context context) {
        this(context, null);
    }

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(0xCC000000);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(16);
        addView(titleView);
    }

    public void setTips(int titleRes, int messageRes) {
        titleView.setText(getResources().getString(titleRes, getResources().getString(messageRes)));
    }
}
