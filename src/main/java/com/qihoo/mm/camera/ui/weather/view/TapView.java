/*
 * Stacks a horizontally centred tap prompt above a finger image in a transparent vertical layout,
 * built by initViews from every constructor.
 */
package com.qihoo.mm.camera.ui.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.ScreenUtil;

public class TapView extends LinearLayout {

    public TapView(Context context) {
        super(context);
        initViews(context);
    }

    public TapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.color.transparent);
        TextView tv = new TextView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // This leaves an 8 dp gap between the prompt and the image. The image is added with
        // default layout params, so it does not get the prompt's horizontal centring.
        lp.bottomMargin = ScreenUtil.dpToPx(context, 8);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        tv.setLayoutParams(lp);
        tv.setTextSize(16);
        tv.setText(R.string.tap_check);
        tv.setTextColor(context.getResources().getColor(R.color.tx_fa));
        addView(tv);

        ImageView v = new ImageView(context);
        v.setImageResource(R.mipmap.one_finger);
        addView(v);
    }

}
