/*
 * Runs the boost result screen as a chain of timed animations. Creating the view requests ad data,
 * preloads an interstitial, reports stats by launch source and starts three ovals rotating and
 * pulsing. When the rotation ends, a handler message fades out the scanning views. The result text
 * and check icon then scale in, and when they finish the loaded ad list decides between an ad card
 * and an OK button. onDestroy cancels the scan animators and sets destroyed, which later steps
 * check; the OK and back buttons leave the screen and may open home.
 */
package com.qihoo.mm.camera.optimization.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prirara.module.ads.keep.AdvCardConfig;
import com.prirara.module.ads.keep.AdvCardType;
import com.prirara.module.ads.keep.IContract;
import com.prirara.module.ads.keep.MagicAds;
import com.meldabex.adv.help.AdvDataHelper;
import com.meldabex.adv.help.AdvReportHelper;
import com.meldabex.adv.help.entity.AdvData;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.qihoo.adv.interstitial.InterstitialAds;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.cloud.CloudConfigManager;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.fragment.BaseFragment;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class BoostResultFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Uses the same key name as BoostFunctionActivity; the activity copies its intent extras into
     * this fragment's arguments, so the value under this key becomes fromType.
     */
    public static String extraFromKey = "EXTRA_FROM";
    public static int fromBoost = 1;
    public static int fromResult = 2;

    private View rootView;

    private ImageView ovalFirst;
    private ImageView ovalMiddle;
    private ImageView ovalLast;

    private View scanningLayout;
    private LocaleTextView scanningInfoText;

    private ImageView finishedIcon;
    private View completeLayout;
    private LocaleTextView descriptionText;
    private LocaleTextView descriptionText2;
    private FrameLayout adContainer;
    private View completeTextLayout;
    private View guideOkButton;

    private int revealDuration = 550;
    private int slideDuration = 150;
    /**
     * Starts as true, but loadAdData overwrites it before it is read in the result callback.
     */
    private boolean hasAdData = true;

    private TranslateAnimation slideAnimation;
    private AnimatorSet rotateAnimatorSet;
    private AnimatorSet alphaAnimatorSet;

    private int screenWidth;
    /**
     * Set in onDestroy. showResult, hideScanningThenShowResult and showAdCard return early on it,
     * because animation callbacks can arrive after the view is gone.
     */
    private boolean destroyed = false;
    /**
     * Stays 0 when there are no arguments or no extra; any nonzero value lets returnToHome
     * consider opening home.
     */
    private int fromType = 0;

    /**
     * Refilled by loadAdData; only the first entry is ever shown.
     */
    private List<AdvData> advDataList = new ArrayList<AdvData>();

    @Override
    @SuppressLint("ValidFragment")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.boost_funtion_layout, container, false);
        // Requested here so data may be ready when loadAdData reads the same group id after the
        // animations. 1055 must match the id in showInterstitialIfFree.
        AdvDataHelper.getInstance().beginRequestAdvGroup(1054);
        InterstitialAds.preloadAd(1055); // 插屏广告
        Bundle extras = getArguments();
        if (extras != null) {
            fromType = extras.getInt(extraFromKey, 0);
        }
        // Sources 1 and 2 report different values under the same stat; any other value, including
        // the default 0, reports only the shared event below.
        if (fromType == fromBoost) {
            StatsReporter.report(21066, 1L);
        } else if (fromType == fromResult) {
            StatsReporter.report(13012);
            StatsReporter.report(21066, 0L);
        }
        StatsReporter.report(21067);
        // The views must be looked up before initAnimators, because it starts the scan at once on
        // them.
        initViews();
        initAnimators();
        return rootView;
    }


    private void initViews() {
        ovalFirst = (ImageView) rootView.findViewById(R.id.iv_oval_first);
        ovalMiddle = (ImageView) rootView.findViewById(R.id.iv_oval_middle);
        ovalLast = (ImageView) rootView.findViewById(R.id.iv_oval_last);

        scanningLayout = rootView.findViewById(R.id.fl_scanning);
        scanningInfoText = (LocaleTextView) rootView.findViewById(R.id.clean_scanning_info);

        finishedIcon = (ImageView) rootView.findViewById(R.id.iv_finished);
        completeLayout = rootView.findViewById(R.id.ll_complete);
        descriptionText = (LocaleTextView) rootView.findViewById(R.id.result_description_text);
        descriptionText2 = (LocaleTextView) rootView.findViewById(R.id.result_description_text2);
        adContainer = (FrameLayout) rootView.findViewById(R.id.adv_container);
        completeTextLayout = rootView.findViewById(R.id.ll_complete_text);
        guideOkButton = rootView.findViewById(R.id.guide_ok_button);

        guideOkButton.setOnClickListener(this);
        rootView.findViewById(R.id.challenge_list_back).setOnClickListener(this);
    }

    private void initAnimators() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        slideAnimation = new TranslateAnimation(0, -screenWidth, 0, 0);
        rotateAnimatorSet = new AnimatorSet();
        alphaAnimatorSet = new AnimatorSet();
        startScanAnimation();
    }

    private void startScanAnimation() {
        slideAnimation.setDuration(slideDuration);
        // Over 3 s the first oval dims then brightens, while the other two brighten then dim, so
        // the three pulse out of step.
        ObjectAnimator alpha_first = ObjectAnimator.ofFloat(ovalFirst, "alpha", new float[]{0.7f, 0.35f, 0.7f}).setDuration(3000);
        ObjectAnimator alpha_middle = ObjectAnimator.ofFloat(ovalMiddle, "alpha", new float[]{0.25f, 0.7f, 0.25f}).setDuration(3000);
        ObjectAnimator alpha_last = ObjectAnimator.ofFloat(ovalLast, "alpha", new float[]{0.15f, 0.7f, 0.15f}).setDuration(3000);
        ObjectAnimator rotation_first = ObjectAnimator.ofFloat(ovalFirst, "rotation", new float[]{0, 360, 720}).setDuration(3000);
        // Each oval turns 720 degrees in all from a different start angle (0, -300, -240); for
        // example, the middle one goes from -300 to 420, so the three stay offset.
        ObjectAnimator rotation_middle = ObjectAnimator.ofFloat(ovalMiddle, "rotation", new float[]{-300, 60, 420}).setDuration(3000);
        ObjectAnimator rotation_last = ObjectAnimator.ofFloat(ovalLast, "rotation", new float[]{-240, 120, 480}).setDuration(3000);

        rotateAnimatorSet.playTogether(rotation_first, rotation_middle, rotation_last);
        alphaAnimatorSet.playTogether(alpha_first, alpha_middle, alpha_last);
        // Only the rotation set decelerates; the alpha set keeps its default interpolation.
        rotateAnimatorSet.setInterpolator(new DecelerateInterpolator());
        rotateAnimatorSet.start();
        alphaAnimatorSet.start();
        // The rotation's end, not the alpha's, drives the next step; both sets run for 3 s.
        rotateAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Posting through the handler runs the next step after this callback returns. obj
                // is the string "false", which is non-null, so handleMessage passes false.
                handler.sendMessageDelayed(handler.obtainMessage(MSG_START_RESULT, "false"), 0);
            }
        });
    }

    private void showResult() {
        if (destroyed) {
            return;
        }
        finishedIcon.setVisibility(View.VISIBLE);
        completeLayout.setVisibility(View.VISIBLE);

        OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
        // Scaling X from 0 with an overshoot briefly passes 1 before settling. The text is made
        // visible only when the animation starts, so it never shows at full width first.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(descriptionText, "scaleX", new float[]{0f, 1f}).setDuration(800);
        animator1.setInterpolator(overshootInterpolator);
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                descriptionText.setVisibility(View.VISIBLE);
            }
        });
        descriptionText.setText(R.string.optimization_boosting_optimal);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(descriptionText2, "scaleX", new float[]{0f, 1f}).setDuration(800);
        animator2.setInterpolator(overshootInterpolator);
        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                descriptionText2.setVisibility(View.VISIBLE);
            }
        });
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(finishedIcon, "alpha", new float[]{0f, 1f}).setDuration(800);
        // Turns the icon one full circle while it fades in.
        ObjectAnimator animatorScale = ObjectAnimator.ofFloat(finishedIcon, "rotation", new float[]{0f, 360f}).setDuration(800);

        AnimatorSet anims = new AnimatorSet();
        anims.playTogether(animatorAlpha, animatorScale, animator1, animator2);
        // loadAdData has to run before hasAdData is read here; an empty list for the group leads
        // to the OK button instead of the card.
        anims.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                loadAdData();
                if (hasAdData) {
                    showAdCard();
                } else {
                    showGuideButton();
                }
            }
        });
        anims.start();
    }

    public void hideScanningThenShowResult(boolean switchOn) {
        if (destroyed) {
            return;
        }
        AnimatorSet animations = new AnimatorSet();

        ObjectAnimator alphaChildren1 = ObjectAnimator.ofFloat(scanningLayout, "alpha", new float[]{1f, 0f}).setDuration(500);
        // Each oval fades from the alpha it has at this moment rather than from 1, so it does not
        // jump before fading.
        ObjectAnimator alphaChildren2 = ObjectAnimator.ofFloat(ovalFirst, "alpha", new float[]{ovalFirst.getAlpha(), 0f}).setDuration(500);
        ObjectAnimator alphaChildren3 = ObjectAnimator.ofFloat(ovalMiddle, "alpha", new float[]{ovalMiddle.getAlpha(), 0f}).setDuration(500);
        ObjectAnimator alphaChildren4 = ObjectAnimator.ofFloat(ovalLast, "alpha", new float[]{ovalLast.getAlpha(), 0f}).setDuration(500);
        animations.playTogether(alphaChildren1, alphaChildren2, alphaChildren3, alphaChildren4);

        animations.start();
        // Once the 500 ms fade ends, the result sequence starts and the faded views are set to
        // GONE so they stop drawing and taking space.
        animations.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                showResult();
                scanningLayout.setVisibility(View.GONE);
                ovalFirst.setVisibility(View.GONE);
                ovalMiddle.setVisibility(View.GONE);
                ovalLast.setVisibility(View.GONE);
            }
        });
    }

    private void showAdCard() {
        if (destroyed) {
            return;
        }
        // The interstitial call runs every time this path runs, even when no card view is built
        // below.
        showInterstitialIfFree();

        // Only the first ad is used, and the show is reported only when a view was built and
        // added.
        if (!advDataList.isEmpty()) {
            AdvCardConfig config = new AdvCardConfig();
            config.beginColor = Color.WHITE;
            config.isComplain = false;

            IContract.IAdvView<AdvData, AdvCardConfig> adView = MagicAds.getAdCardView(context, advDataList.get(0), AdvCardType.TYPE_ADV_FULL, config);
            if (adView != null) {
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(adView.getItemView());
                AdvReportHelper.reportAdvShow(context, advDataList.get(0));
            }
        }

        AnimatorSet animations = new AnimatorSet();
        OvershootInterpolator overshootInterpolator = new OvershootInterpolator();

        ObjectAnimator textScaleX = ObjectAnimator.ofFloat(completeTextLayout, "scaleX", new float[]{0f, 1f}).setDuration(500);
        textScaleX.setInterpolator(overshootInterpolator);
        textScaleX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                completeTextLayout.setVisibility(View.VISIBLE);
            }
        });

        int height = ScreenUtil.getScreenHeight();
        ObjectAnimator textScaleY = ObjectAnimator.ofFloat(completeTextLayout, "scaleY", new float[]{0f, 1f}).setDuration(500);
        textScaleY.setInterpolator(overshootInterpolator);

        ObjectAnimator cardScaleY = ObjectAnimator.ofFloat(adContainer, "scaleY", new float[]{0f, 1f}).setDuration(500);
        // Slides the container up from a translation of one screen height to the Y value read once
        // here, as the set is built.
        ObjectAnimator cardSlideUp = ObjectAnimator.ofFloat(adContainer, "translationY", new float[]{height, adContainer.getY()}).setDuration(500);
        cardScaleY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });

        animations.playTogether(textScaleX, textScaleY);
        // play(...).with(...) adds the card animators to the same set with no ordering, so all
        // four start together.
        animations.play(cardScaleY).with(cardSlideUp);
        animations.start();
        animations.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
            }
        });
    }

    /**
     * Used when no ad data came back: the complete text and the OK button scale in together from
     * zero, with an overshoot.
     */
    private void showGuideButton() {
        AnimatorSet animations = new AnimatorSet();
        OvershootInterpolator overshootInterpolator = new OvershootInterpolator();

        ObjectAnimator textScaleX = ObjectAnimator.ofFloat(completeTextLayout, "scaleX", new float[]{0f, 1f}).setDuration(500);
        textScaleX.setInterpolator(overshootInterpolator);
        textScaleX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                completeTextLayout.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator textScaleY = ObjectAnimator.ofFloat(completeTextLayout, "scaleY", new float[]{0f, 1f}).setDuration(500);
        textScaleY.setInterpolator(overshootInterpolator);

        ObjectAnimator buttonScaleX = ObjectAnimator.ofFloat(guideOkButton, "scaleX", new float[]{0f, 1f}).setDuration(500);
        buttonScaleX.setInterpolator(overshootInterpolator);
        buttonScaleX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The button becomes visible only when its scale-in starts.
                guideOkButton.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator buttonScaleY = ObjectAnimator.ofFloat(guideOkButton, "scaleY", new float[]{0f, 1f}).setDuration(500);
        buttonScaleY.setInterpolator(overshootInterpolator);


        animations.playTogether(textScaleX, textScaleY);
        animations.play(buttonScaleY).with(buttonScaleX);
        animations.start();
        animations.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
            }
        });
    }


    private static final int MSG_START_RESULT = 2;

    /**
     * Messages arrive through the fragment's handler, which onDestroy clears.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }

        switch (msg.what) {
            case MSG_START_RESULT:
                // The scan's message carries "false" as obj, so the argument is false for it.
                hideScanningThenShowResult(msg.obj == null);
                break;
        }
    }

    private void loadAdData() {
        advDataList.clear();
        // Reads whatever the helper holds for the group requested in onCreateView. The list is
        // cleared first so that repeated calls do not pile up entries.
        advDataList.addAll(AdvDataHelper.getInstance().getAdvData(context, 1054));
        hasAdData = !advDataList.isEmpty();
    }

    private void showInterstitialIfFree() {
        if (!VipUtil.isVip()) { // 非VIP才展示插屏广告
            InterstitialAds.showCachedAd(1055);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending handler messages are dropped so a queued result step cannot run after destroy.
        // The other animator sets are not cancelled here; the destroyed flag set below guards
        // their callbacks.
        handler.removeCallbacksAndMessages(null);
        if (rotateAnimatorSet != null) {
            rotateAnimatorSet.cancel();
        }

        if (alphaAnimatorSet != null) {
            alphaAnimatorSet.cancel();
        }
        destroyed = true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.guide_ok_button) { // boost 结果页ok
            StatsReporter.report(21069);
            // The OK button reports its stat, finishes the activity, then may open home.
            getActivity().finish();
            returnToHome();

        } else if (view.getId() == R.id.challenge_list_back) {
            goBack();
        }
    }

    public void goBack() {
        // Goes through the activity's back handling rather than finish, then reports a stat and
        // may open home.
        getActivity().onBackPressed();
        StatsReporter.report(21068);
        returnToHome();
    }


    private void returnToHome() {
        // Opens home only when a launch source was given and the cloud switch is 1; with its
        // default of 0 this stays off.
        if (fromType != 0 && CloudConfigManager.getIntConfig("smartlock", "key_smart_lock_show_boost_back_home", 0) == 1) {
            IntentLauncher.startHome(context);
        }
    }
}
