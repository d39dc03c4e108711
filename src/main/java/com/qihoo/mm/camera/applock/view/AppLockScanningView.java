/*
 * A view that plays a timed scanning animation and then swaps to a result panel whose parts slide
 * and scale into place. Every constructor runs initViews. initViews hides the result panel and
 * posts the scan animation to the message queue. When the pointer rotation ends, showScanResult
 * switches panels. The close and protect-now views then report clicks to an optional
 * ScanningViewCallback set by the caller.
 */
package com.qihoo.mm.camera.applock.view;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.ScreenUtil;

public class AppLockScanningView extends FrameLayout implements View.OnClickListener {

    private View scanLayout;
    private ImageView pointerView;
    private ImageView pointView;
    private View resultLayout;
    private View warningView;
    private View riskFoundView;
    private View caveatView;
    private View riskView;
    private View protectNowView;
    private View closeView;
    private ScanningViewCallback scanningCallback;

    public AppLockScanningView(Context context) {
        super(context);
        initViews(context, null);
    }

    public AppLockScanningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public AppLockScanningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AppLockScanningView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {

        // attachToRoot true makes this FrameLayout the parent of the inflated layout, so the
        // findViewById calls below search it.
        LayoutInflater.from(context).inflate(R.layout.applock_scanning, this, true);
        scanLayout = findViewById(R.id.rlAppLockScanning);
        pointerView = (ImageView) findViewById(R.id.ivAppLockScanningPointer);
        pointView = (ImageView) findViewById(R.id.ivAppLockScanningPoit);
        resultLayout = findViewById(R.id.llAppLockScanningResult);
        warningView = findViewById(R.id.tvAppLockScanningWarning);
        riskFoundView = findViewById(R.id.tvAppLockScanningRiskFounded);
        caveatView = findViewById(R.id.ivAppLockScanningCaveat);
        riskView = findViewById(R.id.tvAppLockScanningRisk);
        protectNowView = findViewById(R.id.llAppLockScanningProtectNow);
        closeView = findViewById(R.id.ivAppLockScanningClose);

        // The result panel starts hidden; only showScanResult reveals it.
        resultLayout.setVisibility(View.GONE);

        closeView.setOnClickListener(this);
        protectNowView.setOnClickListener(this);

        // Posting defers the animation until the queued runnable runs, rather than starting it
        // inside the constructor.
        post(new Runnable() {
            @Override
            public void run() {
                startScanAnimation();
            }
        });

    }

    /**
     * Lets the caller hide the close button during the scan; showScanResult sets it back to
     * VISIBLE regardless.
     */
    public void setCloseViewVisibility(int visibility){
        closeView.setVisibility(visibility);
    }

    private void startScanAnimation() {
        // Rotates the pointer about its own centre at constant speed; with repeat count 1 it plays
        // twice, 2 × 1500ms = 3000ms.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(1500);
        rotate.setRepeatCount(1);
        rotate.setRepeatMode(Animation.RESTART);

        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Fires once, after both passes, and drives the switch to the result panel.
                showScanResult();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        pointerView.startAnimation(rotate);

        // The point fades in over the same 1500ms twice, in step with the pointer, but it has no
        // listener; the rotation alone decides when the result appears.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setDuration(1500);
        alphaAnimation.setRepeatCount(1);
        alphaAnimation.setRepeatMode(Animation.RESTART);

        pointView.startAnimation(alphaAnimation);
    }

    private void showScanResult() {
        scanLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        closeView.setVisibility(VISIBLE);

        // The five result animations each last 300ms and start together. The warning and found
        // texts drop from 48dp and 24dp above, the caveat grows from nothing about its centre, and
        // the risk text and action rise from 24dp and 96dp below, each ending at its laid-out
        // position.
        ObjectAnimator warningAnimation = ObjectAnimator.ofFloat(warningView, "translationY", -ScreenUtil.dpToPx(48f), 0);
        warningAnimation.setDuration(300).start();

        ObjectAnimator foundAnimation = ObjectAnimator.ofFloat(riskFoundView, "translationY", -ScreenUtil.dpToPx(24f), 0);
        foundAnimation.setDuration(300).start();

        ScaleAnimation caveatAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        caveatAnimation.setInterpolator(new LinearInterpolator());
        caveatAnimation.setDuration(300);
        caveatAnimation.setRepeatCount(0);

        caveatView.startAnimation(caveatAnimation);

        ObjectAnimator riskAnimation = ObjectAnimator.ofFloat(riskView, "translationY", ScreenUtil.dpToPx(24f), 0);
        riskAnimation.setDuration(300).start();

        ObjectAnimator actionAnimation = ObjectAnimator.ofFloat(protectNowView, "translationY", ScreenUtil.dpToPx(96f), 0);
        actionAnimation.setDuration(300).start();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back when it reaches this view, so super is skipped; every other
        // key gets the FrameLayout default.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close and protect-now views have this listener; with no callback set, clicks do
        // nothing.
        switch (v.getId()) {
            case R.id.ivAppLockScanningClose:
                if (scanningCallback != null) {
                    scanningCallback.onCloseClicked();
                }
                break;
            case R.id.llAppLockScanningProtectNow:
                if (scanningCallback != null) {
                    scanningCallback.onProtectNowClicked();
                }
                break;
        }
    }


    public void setScanningViewCallback(ScanningViewCallback scanningViewCallback) {
        this.scanningCallback = scanningViewCallback;
    }

    /**
     * Receives the two taps from the result panel; it is set through setScanningViewCallback.
     */
    public interface ScanningViewCallback {

        public void onCloseClicked();

        public void onProtectNowClicked();

    }
}
