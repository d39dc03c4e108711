/*
 * Bottom button bar for the landing page, showing either a centred progress indicator or a left
 * button labelled exit plus a right button whose label depends on state. setLandingPageImpl
 * registers the panel as the page's state renderer, so the page drives the render methods. Each
 * render method posts its changes to the UI thread, so they may be called from any thread. Clicks
 * are told apart by the "Left" and "Right" tags: the left button calls onAdClick, while the right
 * button acts on the page state read at click time. The page must be set before any click.
 */
package com.qihoo.mm.camera.ui.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seltarix.widget.CircleProgressView;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.ui.weather.activity.LandingPageImpl;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo360.mobilesafe.util.ScreenUtil;

public class BtnsPanel extends FrameLayout implements View.OnClickListener, LandingPageImpl.StateRenderer {

    private LandingPageImpl landingPage;

    CircleProgressView progressView;

    TextView leftButton;

    TextView rightButton;

    public BtnsPanel(Context context) {
        super(context);
        initViews(context);
    }

    public BtnsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BtnsPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setBackgroundColor(getResources().getColor(R.color.transparent));

        // w1 is the button width; w2 is both the button height and the side of the square progress
        // indicator, in pixels.
        int w1 = ScreenUtil.dpToPx(context, 120);
        int w2 = ScreenUtil.dpToPx(context, 34);
        /**
         * Progressbar
         */
        progressView = new CircleProgressView(context);
        FrameLayout.LayoutParams lp = new LayoutParams(w2, w2);
        lp.gravity = Gravity.CENTER;
        progressView.setLayoutParams(lp);
        addView(progressView);

        /**
         * Left button
         */
        leftButton = new TextView(context);
        // onClick compares against this tag, so changing it breaks click routing.
        leftButton.setTag("Left");
        leftButton.setGravity(Gravity.CENTER);
        leftButton.setBackgroundResource(R.drawable.round_btn_white_a16);
        leftButton.setTextSize(14);
        leftButton.setTextColor(getResources().getColor(R.color.white_a60));

        lp = new FrameLayout.LayoutParams(w1, w2);
        // OR-ing LEFT with CENTER keeps LEFT's horizontal bits, so the button sits on the left
        // edge, vertically centred; the right button mirrors this.
        lp.gravity = Gravity.LEFT | Gravity.CENTER;
        leftButton.setLayoutParams(lp);

        leftButton.setOnClickListener(this);

        addView(leftButton);

        /**
         * Right button
         */
        rightButton = new TextView(context);
        rightButton.setTag("Right");
        rightButton.setGravity(Gravity.CENTER);
        rightButton.setBackgroundResource(R.drawable.round_btn_tx_e);
        rightButton.setTextSize(14);
        rightButton.setTextColor(getResources().getColor(R.color.tx_fa));

        lp = new LayoutParams(w1, w2);
        lp.gravity = Gravity.RIGHT | Gravity.CENTER;
        rightButton.setLayoutParams(lp);

        rightButton.setOnClickListener(this);

        addView(rightButton);

        // All three children start hidden until a render method decides what to show.
        progressView.setVisibility(GONE);
        leftButton.setVisibility(GONE);
        rightButton.setVisibility(GONE);
    }

    @Override
    public void renderProgress() {
        post(new Runnable() {
            @Override
            public void run() {
                // For VIP users the progress state hides both buttons and shows no indicator,
                // leaving the panel empty.
                if (!VipUtil.isVip()) {
                    progressView.setVisibility(VISIBLE);
                }
                leftButton.setVisibility(GONE);
                rightButton.setVisibility(GONE);
            }
        });
    }

    @Override
    public void renderShare() {
        post(new Runnable() {
            @Override
            public void run() {
                leftButton.setText(R.string.exit);
                rightButton.setText(R.string.share);
                progressView.setVisibility(GONE);
                leftButton.setVisibility(VISIBLE);
                rightButton.setVisibility(VISIBLE);
            }
        });
    }

    @Override
    public void renderWeather() {
        post(new Runnable() {
            @Override
            public void run() {
                leftButton.setText(R.string.exit);
                rightButton.setText(R.string.app_name);
                progressView.setVisibility(GONE);
                leftButton.setVisibility(VISIBLE);
                rightButton.setVisibility(VISIBLE);
            }
        });
    }

    @Override
    public void renderCustomAction(final String actionName) {
        post(new Runnable() {
            @Override
            public void run() {
                leftButton.setText(R.string.exit);
                // The right button shows the caller's text instead of a string resource.
                rightButton.setText(actionName);
                progressView.setVisibility(GONE);
                leftButton.setVisibility(VISIBLE);
                rightButton.setVisibility(VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        LandingPageImpl.State state = landingPage.getState();

        if ("Left".equals(v.getTag())) {
            // Left Button
            landingPage.onAdClick();
        } else {
            // Right Button
            switch (state) {
                // SHARE and WEATHER both lead to onShareClick and CUSTOM_ACTION to onPageReady;
                // any other state ignores the click.
                case SHARE:
                    landingPage.onShareClick();
                    break;
                case WEATHER:
                    landingPage.onShareClick();
                    break;
                case CUSTOM_ACTION:
                    landingPage.onPageReady();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Registering as renderer is what makes the render methods fire; until then the panel stays
     * blank.
     */
    public void setLandingPageImpl(LandingPageImpl landingPage) {
        this.landingPage = landingPage;
        this.landingPage.setStateRenderer(this);
    }

}
