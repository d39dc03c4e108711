/*
 * Drives the home navigation panel: feature tiles, a challenge photo panel, a slots counter and an
 * animated camera hint. The constructor looks up the views and wires the challenge panel's
 * callbacks to the current challengeData. It then starts the camera hint when the stored
 * camera-tap time is not on the same day according to DateUtils2.isSameDay. bindClickListeners
 * attaches every tile's handler, may show the oldify badge and fills the slots counter, and
 * bindData supplies the challenge theme. refreshChallengePanel stops the panel's auto switching,
 * while refreshCloneHint restarts it and picks between two free-use labels.
 */
package com.qihoo.mm.camera.home.viewholder;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.qihoo.adv.interstitial.InterstitialAds;
import com.qihoo.mm.camera.CloneGuideDialogFragment;
import com.qihoo.mm.camera.HomeActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.album.PhotoFromType;
import com.qihoo.mm.camera.bean.ImageItem;
import com.qihoo.mm.camera.bean.ThemeGroup;
import com.qihoo.mm.camera.eventbus.EventMessage;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.slots.SlotsPrefs;
import com.qihoo.mm.camera.utils.DateUtils2;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo.mm.camera.widget.challengepanel.ChallengePanel;
import com.qihoo.mm.camera.widget.challengepanel.ChallengePanelController;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ClickGuard;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import de.greenrobot.event.EventBus;

public class NavigationHolder {
    /**
     * Key holding the time of the last camera tile tap, which startGuideAnimation reads to decide
     * whether the hint runs.
     */
    private static final String KEY_HOME_CAMERA_GUIDE_ANIMATOR = "key_home_camera_guide_animator";
    private View effectsView;
    private View editView;
    private View cloneView;
    private View collageView;
    private View slotsView;
    private View oldifyView;
    private View premiumView;
    private View oldifyNewTag;
    private View slotsEntryView;
    private View faceSwapView;

    private Activity activity;
    /**
     * Set only when startGuideAnimation starts the hint; stopGuideAnimation nulls it, while a
     * camera tap only cancels it.
     */
    private AnimatorSet cameraGuideAnimator;
    private ImageView leftImage;
    private ImageView rightImage;
    private View cameraView;
    private View bodyView;
    private LocaleTextView slotsTimesLeftText;
    /**
     * The background from the layout, kept so refreshSlotsTimes can restore it after switching to
     * the game icon.
     */
    private Drawable slotsTimesLeftBackground;
    private View cloneProView;
    /**
     * The latest theme from bindData, read by the panel callbacks at tap time. While it is null,
     * the theme callbacks do nothing and photo taps skip their stat.
     */
    private ThemeGroup challengeData;

    private final LocaleTextView freeToLoyalText;
    private final LocaleTextView freeToUseText;
    private ChallengePanel challengePanel;
    /**
     * A snapshot of key_new_function_click_to_home taken in bindClickListeners. Clone and body
     * taps pick their stat code from it, so a preference change is seen only after the next bind.
     */
    private boolean newFunctionClicked;

    public NavigationHolder(View view, Activity activity) {
        this.activity = activity;

        cloneProView = view.findViewById(R.id.navigation_clone_pro);
        bodyView = view.findViewById(R.id.navigation_body);
        slotsView = view.findViewById(R.id.navigation_slots);
        oldifyView = view.findViewById(R.id.navigation_oldify);
        oldifyNewTag = view.findViewById(R.id.oldify_new_tag);
        effectsView = view.findViewById(R.id.goods_effects);
        editView = view.findViewById(R.id.goods_edit);
        cloneView = view.findViewById(R.id.goods_clone);
        collageView = view.findViewById(R.id.goods_collage);
        cameraView = view.findViewById(R.id.goods_camera);
        premiumView = view.findViewById(R.id.goods_premium);
        slotsEntryView = view.findViewById(R.id.slots);
        faceSwapView = view.findViewById(R.id.navigation_face_swap);
        leftImage = (ImageView) view.findViewById(R.id.image_er_left);
        rightImage = (ImageView) view.findViewById(R.id.image_er_right);

        challengePanel = (ChallengePanel) view.findViewById(R.id.challenge_panel);
        freeToLoyalText = (LocaleTextView) view.findViewById(R.id.text_free_to_loyal);
        freeToUseText = (LocaleTextView) view.findViewById(R.id.text_free_to_use);

        challengePanel.setChallengePanelController(new ChallengePanelController() {
            @Override
            public void onPhotoClick(ImageItem image) {
                // A non-empty big URL is required. The stat needs a theme, but the preview opens
                // with or without one.
                if (image != null && !TextUtils.isEmpty(image.bigUrl)) {
                    if (challengeData != null) {
                        StatsReporter.report(25038, challengeData.themeName, "");
                    }
                    IntentLauncher.startChallengePreview(NavigationHolder.this.activity, image.imgName, image.bigUrl, image.smallUrl, image.likeNum);
                }
            }

            // Opens the same theme screen with the same arguments as onChallengeClick; only the
            // stat code differs.
            @Override
            public void onAllPhotoClick() {
                if (challengeData != null) {
                    String nums = challengeData.peopleNum;
                    String title = challengeData.themeName;
                    StatsReporter.report(25039, title, "");

                    IntentLauncher.startChallengeTheme(NavigationHolder.this.activity, challengeData.function, nums, challengeData.id, title);
                }
            }

            @Override
            public void onChallengeClick() {
                if (challengeData != null) {
                    String nums = challengeData.peopleNum;
                    String title = challengeData.themeName;
                    StatsReporter.report(25037, title, "");
                    IntentLauncher.startChallengeTheme(NavigationHolder.this.activity, challengeData.function, nums, challengeData.id, title);
                }
            }
        });

        // Runs before the slots views are looked up; it needs only the two hint images found
        // above.
        startGuideAnimation();

        slotsTimesLeftText = (LocaleTextView) view.findViewById(R.id.navigation_slots_times_left);
        slotsTimesLeftBackground = slotsTimesLeftText.getBackground();

    }

    /**
     * Only stops the panel's automatic switching; refreshCloneHint starts it again.
     */
    public void refreshChallengePanel() {
        challengePanel.stopAutoSwitch();
    }

    public void refreshCloneHint() {
        challengePanel.startAutoSwitch();

        // The label is chosen inside the callback, using the install day count that DateUtils2
        // supplies.
        DateUtils2.computeUserInstallDays(new DateUtils2.InstallDaysCallback() {
            @Override
            public void onDaysComputed(int days) {
                boolean isClonePro = ClonePro.isClonePro();
                boolean isVip = VipUtil.isVip();
                int installDays = days;

                // Example: a user who is neither VIP nor clone pro on day 3 gets freeToLoyalText.
                // On day 7, or with either status, they get freeToUseText.
                if (!isClonePro && !isVip && installDays < 7) {
                    //显示7天免费体验
                    freeToLoyalText.setVisibility(View.VISIBLE);
                    freeToUseText.setVisibility(View.GONE);
                } else {
                    //显示免费使用
                    freeToUseText.setVisibility(View.VISIBLE);
                    freeToLoyalText.setVisibility(View.GONE);
                }
            }
        });
    }

    public void bindData(ThemeGroup data) {
        challengeData = data;
        if (data != null && data.images != null && !data.images.isEmpty()) {
            challengePanel.setVisibility(View.VISIBLE);
            challengePanel.setData(data);
        } else {
            challengePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Calling this again just replaces every listener. Each call also rereads the new-function
     * flag, may show the oldify badge and refreshes the slots counter.
     */
    public void bindClickListeners() {
        newFunctionClicked = SharedPrefs.getBoolean(activity, "key_new_function_click_to_home", false);
        effectsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentLauncher.startNewStoreWithFrom(activity, 3);
                StatsReporter.report(25004);
                postHomeMainFuncEvent();
            }
        });
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentLauncher.startPhotos(activity, false, PhotoFromType.FROM_HOME);
                StatsReporter.report(25005);
                postHomeMainFuncEvent();
            }
        });
        cloneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newFunctionClicked) {
                    StatsReporter.report(24007);
                } else {
                    StatsReporter.report(26001);
                }
                IntentLauncher.startClone(activity, 1);
            }
        });
        bodyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentLauncher.startPhotos(activity, false, PhotoFromType.FROM_BODY);
                if (newFunctionClicked) {
                    StatsReporter.report(24008);
                } else {
                    StatsReporter.report(27001);
                }
                postHomeMainFuncEvent();
            }
        });
        cloneProView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickGuard.isFastClick flags are ignored.
                if (!ClickGuard.isFastClick()) {
                    boolean isClonePro = ClonePro.isClonePro();
                    // Unlike refreshCloneHint, this reads the stored key_user_install_days value,
                    // which defaults to 0. With no stored value, a user who is neither VIP nor
                    // clone pro gets the guide dialog.
                    int installDays = SharedPrefs.getInt(AppContextHolder.getContext(), "key_user_install_days", 0);
                    boolean isVip = VipUtil.isVip();

                    if (!isClonePro && !isVip && installDays < 7) {
                        new CloneGuideDialogFragment().show(activity.getFragmentManager(), "homeCloneGuideDialogFragment");
                        StatsReporter.report(26520);
                    } else {
                        StatsReporter.report(26501);
                        IntentLauncher.startClone(activity, 2);
                    }
                }
            }
        });
        collageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentLauncher.startSelectTemplate(activity);
                StatsReporter.report(25006);
                postHomeMainFuncEvent();
            }
        });
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing the tap time keeps startGuideAnimation from restarting the hint on the
                // same day. The running set is cancelled, but the field still refers to it.
                SharedPrefs.putLong(activity, KEY_HOME_CAMERA_GUIDE_ANIMATOR, System.currentTimeMillis());
                if (cameraGuideAnimator != null) {
                    cameraGuideAnimator.cancel();
                }

                if (activity != null && activity instanceof HomeActivity) {
                    ((HomeActivity) activity).showCameraPage();
                }
                StatsReporter.report(25007);
            }
        });

        slotsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(32001);
                IntentLauncher.startSlots(activity, 1);
                postHomeMainFuncEvent();
            }
        });

        oldifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap hides the badge and stores false, so isOldifyNewTagShown, which
                // defaults to true, stops showing it.
                if (oldifyNewTag.getVisibility() == (View.VISIBLE)) {
                    oldifyNewTag.setVisibility(View.GONE);
                    SharedPrefs.putBoolean(AppContextHolder.getContext(), "key_oldify_new_tag", false);
                }
                StatsReporter.report(28001);
                IntentLauncher.startOldify(activity, 1);
            }
        });
        premiumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(33001);
                IntentLauncher.startVip(activity);

                postHomeMainFuncEvent();
            }
        });

        // A second slots entry, with the same stat code, target and event as slotsView.
        slotsEntryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(32001);
                IntentLauncher.startSlots(activity, 1);
                postHomeMainFuncEvent();
            }
        });

        faceSwapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(34000);
                IntentLauncher.startSwapFaceEntry(activity);
                postHomeMainFuncEvent();
            }
        });

        // When the flag is false the badge keeps whatever visibility it already has.
        if (isOldifyNewTagShown()) {
            oldifyNewTag.setVisibility(View.VISIBLE);
        }

        refreshSlotsTimes();
    }

    /**
     * A count of zero or less clears the text and shows the game icon background. A positive count
     * shows the number on the background saved from the layout.
     */
    public void refreshSlotsTimes() {
        int times = SlotsPrefs.getAvailablePlayTimes();

        if (times <= 0) {
            slotsTimesLeftText.setText("");
            slotsTimesLeftText.setBackgroundResource(R.drawable.ic_24dp_game_yellow);
        } else {
            String timesString = String.valueOf(times);
            slotsTimesLeftText.setText(timesString);
            slotsTimesLeftText.setBackgroundDrawable(slotsTimesLeftBackground);
        }
    }

    /**
     * Non-VIP users get an interstitial attempt and an EventBus message carrying true; VIP users
     * get neither.
     */
    private void postHomeMainFuncEvent() {
        boolean isVip = VipUtil.isVip();

        if (!isVip) {
            InterstitialAds.showAdIfReady(491, "ACTION_HOME_MAIN_FUNC");
            EventBus.getDefault().post(EventMessage.obtain(true));
        }
    }

    private boolean isOldifyNewTagShown() {
        return SharedPrefs.getBoolean(AppContextHolder.getContext(), "key_oldify_new_tag", true);
    }

    /** Stops the camera tile's hint, which otherwise repeats without end. */
    public void stopGuideAnimation() {
        if (cameraGuideAnimator != null) {
            cameraGuideAnimator.cancel();
            cameraGuideAnimator = null;
        }
    }

    /**
     * Each of the four animators moves an image from its current offset to 2 dp and back over one
     * second. They repeat forever in reverse mode 2, and the null interpolator falls back to
     * linear in this animation library. The stored time is -1 if the camera tile was never tapped.
     */
    private void startGuideAnimation() {
        long time = SharedPrefs.getLong(activity, KEY_HOME_CAMERA_GUIDE_ANIMATOR, -1L);
        if (!DateUtils2.isSameDay(activity, time)) {
            ObjectAnimator rightX = ObjectAnimator.ofFloat(rightImage, "translationX", new float[]{rightImage.getTranslationX(), ScreenUtil.dpToPx(2f), rightImage.getTranslationX()});
            rightX.setRepeatCount(-1);
            rightX.setRepeatMode(2);
            rightX.setDuration(1000L);
            rightX.setInterpolator((Interpolator) null);
            ObjectAnimator rightY = ObjectAnimator.ofFloat(rightImage, "translationY", new float[]{rightImage.getTranslationY(), ScreenUtil.dpToPx(2f), rightImage.getTranslationY()});
            rightY.setRepeatCount(-1);
            rightY.setRepeatMode(2);
            rightY.setDuration(1000L);
            rightY.setInterpolator((Interpolator) null);

            // The left image moves to −2 dp horizontally while the right moves to +2 dp, and both
            // move to 2 dp vertically, so the two drift apart and down together.
            ObjectAnimator leftX = ObjectAnimator.ofFloat(leftImage, "translationX", new float[]{leftImage.getTranslationX(), -ScreenUtil.dpToPx(2f), leftImage.getTranslationX()});
            leftX.setRepeatCount(-1);
            leftX.setRepeatMode(2);
            leftX.setDuration(1000L);
            leftX.setInterpolator((Interpolator) null);
            ObjectAnimator leftY = ObjectAnimator.ofFloat(leftImage, "translationY", new float[]{leftImage.getTranslationY(), ScreenUtil.dpToPx(2f), leftImage.getTranslationY()});
            leftY.setRepeatCount(-1);
            leftY.setRepeatMode(2);
            leftY.setDuration(1000L);
            leftY.setInterpolator((Interpolator) null);

            cameraGuideAnimator = new AnimatorSet();
            // All four start at once, and cancelling the set stops them all.
            cameraGuideAnimator.playTogether(rightX, rightY, leftX, leftY);
            cameraGuideAnimator.start();
        }
    }
}
