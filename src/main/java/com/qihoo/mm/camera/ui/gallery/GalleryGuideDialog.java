/*
 * Guide dialog for the gallery page that cannot be closed by an outside tap or the back key, only
 * by its close or try-now buttons. Try-now opens the store with source 7, and both buttons report
 * stats. While visible, a looping four-second animation first grows and fades in a star, then a
 * decorator image. The animator is built once in onStart and restarted on each start; onStop ends
 * it and onDestroy cancels it.
 */
package com.qihoo.mm.camera.ui.gallery;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.qihoo.mm.camera.BaseDialogFragment;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.view.RoundShadowView;
import com.qihoo360.mobilesafe.util.AppContextHolder;

/**
 * 画廊页的弹窗
 */
public class GalleryGuideDialog extends BaseDialogFragment {

    private RoundShadowView tryNowButton;
    private ImageView closeButton;
    private ImageView starImage;
    private ImageView decoratorImage;
    private LocaleTextView guideText;

    /**
     * Built on the first onStart and reused by every later onStart.
     */
    private ValueAnimator animator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.App_Dialog);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built only when shown as a dialog, where the container is null.
        if (container == null) {
            Window window = getDialog().getWindow();
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true for the back key consumes it, so back cannot close the guide;
                    // other keys are not consumed.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
            container = (ViewGroup) inflater.inflate(R.layout.dialog_gallery_guide,
                    (ViewGroup) window.findViewById(android.R.id.content), false);
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            container.setBackgroundColor(getResources().getColor(R.color.transparent));
            bindViews(container);
            setupListeners();
            setupText();
        }
        return container;
    }

    private void bindViews(ViewGroup parentView) {
        closeButton = (ImageView) parentView.findViewById(R.id.iv_delete);
        tryNowButton = (RoundShadowView) parentView.findViewById(R.id.rsv_try_now);
        guideText = (LocaleTextView) parentView.findViewById(R.id.tv_guide_text);
        starImage = (ImageView) parentView.findViewById(R.id.iv_guide_star);
        decoratorImage = (ImageView) parentView.findViewById(R.id.iv_decorator);
    }

    private void setupListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(20118);
                dismiss();
            }
        });
        tryNowButton.setOnRoundViewClickListener(new RoundShadowView.OnRoundViewClickListener() {
            @Override
            public void onRoundViewClick() {
                StatsReporter.report(20119);
                IntentLauncher.startNewStoreWithFrom(AppContextHolder.getContext(), 7);
                dismiss();
            }
        });
    }

    private void setupText() {
        // The two escapes form one surrogate-pair character appended to the localized text.
        guideText.setText(getResources().getText(R.string.gallery_guide_text) + "\uD83D\uDC97"); // 心
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check stops a second listener being added on later onStart calls.
        if (animator == null) {
            // Runs 0 to 150 over 4000 ms, about 27 ms per unit, so the star phase 0 to 70 takes
            // about 1.9 s.
            animator = ValueAnimator.ofFloat(0, 150);
            animator.setDuration(4000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // 星星从小放大,其透明度从0至1;星星放大结束后
                    // 装饰图才开始由小放大,透明度同样从0至1.
                    float value = (float) animation.getAnimatedValue();
                    // Star phase: at 0 to 70 scale goes 0.3 to 1 and alpha 0 to 1, e.g. 35 gives
                    // scale 0.65 and alpha 0.5; it holds full size until 90 and is hidden from 90
                    // to 150.
                    if (value <= 70) {
                        starImage.setVisibility(View.VISIBLE);
                        starImage.setScaleX(0.7f * value / 70 + 0.3f);
                        starImage.setScaleY(0.7f * value / 70 + 0.3f);
                        float alpha = value / 70;
                        starImage.setAlpha(alpha);
                    } else if (value > 70 && value < 90) {
                        starImage.setVisibility(View.VISIBLE);
                        starImage.setScaleX(1);
                        starImage.setScaleY(1);
                        starImage.setAlpha(1f);
                    } else {
                        starImage.setVisibility(View.INVISIBLE);
                    }

                    // Decorator phase starts where the star finishes: at 70 to 100 scale goes 0.7
                    // to 1 and alpha 0 to 1, e.g. 85 gives scale 0.85 and alpha 0.5. It holds full
                    // size to the loop end and is hidden below 70.
                    if (value >= 70 && value <= 100) {
                        decoratorImage.setVisibility(View.VISIBLE);
                        decoratorImage.setScaleX((value - 70) * 0.3f / 30 + 0.7f);
                        decoratorImage.setScaleY((value - 70) * 0.3f / 30 + 0.7f);
                        float alpha = (value - 70) / 30;
                        decoratorImage.setAlpha(alpha);
                    } else if (value > 100) {
                        decoratorImage.setVisibility(View.VISIBLE);
                        decoratorImage.setScaleX(1);
                        decoratorImage.setScaleY(1);
                        decoratorImage.setAlpha(1f);
                    } else {
                        decoratorImage.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        animator.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (animator != null) {
            // Stops the infinite loop while the dialog is not visible; onStart starts it again
            // from the beginning.
            animator.end();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (animator != null) {
            // Cancels any running animation as the fragment is destroyed.
            animator.cancel();
        }
    }
}
