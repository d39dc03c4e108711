package com.qihoo.mm.camera.home.viewholder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.nineoldandroids.a.j;
import com.qihoo.adv.interstitial.InterstitialAds;
import com.qihoo.mm.camera.CloneGuideDialogFragment;
import com.qihoo.mm.camera.HomeActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.album.PhotoFromType;
import com.qihoo.mm.camera.applock.helper.AppLockNavigator;
import com.qihoo.mm.camera.bean.ImageItem;
import com.qihoo.mm.camera.bean.ThemeGroup;
import com.qihoo.mm.camera.eventbus.EventFactory;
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

/**
 * Wires the home navigation entries and the challenge panel. It is not a RecyclerView holder.
 */
public class NavigationHolder {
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
     * Stays null when the guide was already dismissed today.
     */
    private com.nineoldandroids.a.c cameraGuideAnimator;
    private ImageView leftImage;
    private ImageView rightImage;
    private View cameraView;
    private View bodyView;
    private LocaleTextView slotsTimesLeftText;
    private View cloneProView;
    private ThemeGroup challengeData;

    private final LocaleTextView freeToLoyalText;
    private final LocaleTextView freeToUseText;
    private ChallengePanel challengePanel;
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

        // The callbacks report stats only when challengeData is set. An image click also needs a
        // non-empty url.
        challengePanel.setChallengePanelController(new ChallengePanelController() {
            @Override
            public void onImageClick(ImageItem image) {
                if (image != null && !TextUtils.isEmpty(image.url)) {
                    if (challengeData != null) {
                        StatsReporter.reportEvent(25038, challengeData.tag, "");
                    }
                    IntentLauncher.startChallengePreview(NavigationHolder.this.activity, image.id, image.url, image.title, image.tag);
                }
            }

            @Override
            public void onMoreClick() {
                if (challengeData != null) {
                    String nums = challengeData.nums;
                    String title = challengeData.title;
                    String tag = challengeData.tag;
                    StatsReporter.reportEvent(25039, tag, "");

                    IntentLauncher.startChallengePreview(NavigationHolder.this.activity, challengeData.id, nums, title, tag);
                }
            }

            @Override
            public void onTitleClick() {
                if (challengeData != null) {
                    String nums = challengeData.nums;
                    String title = challengeData.title;
                    String tag = challengeData.tag;
                    StatsReporter.reportEvent(25037, tag, "");
                    IntentLauncher.startChallengePreview(NavigationHolder.this.activity, challengeData.id, nums, title, tag);
                }
            }
        });

        startGuideAnimation();

        slotsTimesLeftText = (LocaleTextView) view.findViewById(R.id.navigation_slots_times_left);

    }

    /**
     * Pauses the challenge panel. refreshCloneHint resumes it.
     */
    public void refreshChallengePanel() {
        challengePanel.pause();
    }

    public void refreshCloneHint() {
        challengePanel.resume();

        DateUtils2.queryInstallDays(new DateUtils2.InstallDaysCallback() {
            @Override
            public void onDaysComputed(int days) {
                boolean isClonePro = ClonePro.isClonePro();
                boolean isVip = VipUtil.isVip();
                int installDays = days;

                // Exactly one of the two texts is visible. The trial text shows only for
                // non-clone-pro, non-VIP users installed under 7 days.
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
        // Kept even when the panel is hidden for having no images.
        challengeData = data;
        if (data != null && data.images != null && !data.images.isEmpty()) {
            challengePanel.setVisibility(View.VISIBLE);
            challengePanel.setData(data);
        } else {
            challengePanel.setVisibility(View.GONE);
        }
    }

    public void bindClickListeners() {
        // Read once per bind. The clone and body clicks pick their stat ids from it.
        newFunctionClicked = SharedPrefs.getBoolean(activity, "key_new_function_click_to_home", false);
        effectsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentLauncher.startStore(activity, 3);
                StatsReporter.reportClick(25004);
                postHomeMainFuncEvent();
            }
        });
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentLauncher.startAlbum(activity, false, PhotoFromType.FROM_HOME);
                StatsReporter.reportClick(25005);
                postHomeMainFuncEvent();
            }
        });
        // Clone, clone pro, camera and oldify clicks skip postHomeMainFuncEvent, so they never
        // show the interstitial.
        cloneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newFunctionClicked) {
                    StatsReporter.reportClick(24007);
                } else {
                    StatsReporter.reportClick(26001);
                }
                IntentLauncher.startClone(activity, 1);
            }
        });
        bodyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentLauncher.startAlbum(activity, false, PhotoFromType.FROM_BODY);
                if (newFunctionClicked) {
                    StatsReporter.reportClick(24008);
                } else {
                    StatsReporter.reportClick(27001);
                }
                postHomeMainFuncEvent();
            }
        });
        cloneProView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickGuard.isFastDoubleClick()) {
                    boolean isClonePro = ClonePro.isClonePro();
                    // Read from prefs here, not from DateUtils2. A missing value defaults to 0,
                    // which falls inside the 7-day window.
                    int installDays = SharedPrefs.getInt(AppContextHolder.getContext(), "key_user_install_days", 0);
                    boolean isVip = VipUtil.isVip();

                    if (!isClonePro && !isVip && installDays < 7) {
                        new CloneGuideDialogFragment().show(activity.getFragmentManager(), "homeCloneGuideDialogFragment");
                        StatsReporter.reportClick(26520);
                    } else {
                        StatsReporter.reportClick(26501);
                        IntentLauncher.startClone(activity, 2);
                    }
                }
            }
        });
        collageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentLauncher.startCollage(activity);
                StatsReporter.reportClick(25006);
                postHomeMainFuncEvent();
            }
        });
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing the tap time keeps startGuideAnimation from running again on the same
                // day.
                SharedPrefs.putLong(activity, KEY_HOME_CAMERA_GUIDE_ANIMATOR, System.currentTimeMillis());
                if (cameraGuideAnimator != null) {
                    cameraGuideAnimator.b();
                }

                if (activity != null && activity instanceof HomeActivity) {
                    ((HomeActivity) activity).startCamera();
                }
                StatsReporter.reportClick(25007);
            }
        });

        // Both slots entries report 32001 and open the same screen.
        slotsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.reportClick(32001);
                IntentLauncher.startSlots(activity, 1);
                postHomeMainFuncEvent();
            }
        });

        oldifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed once. Writing false keeps the tag hidden on later binds.
                if (oldifyNewTag.getVisibility() == (View.VISIBLE)) {
                    oldifyNewTag.setVisibility(View.GONE);
                    SharedPrefs.putBoolean(AppContextHolder.getContext(), "key_oldify_new_tag", false);
                }
                StatsReporter.reportClick(28001);
                IntentLauncher.startOldify(activity, 1);
            }
        });
        premiumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.reportClick(33001);
                AppLockNavigator.startPremium(activity.getApplication());

                postHomeMainFuncEvent();
            }
        });

        slotsEntryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.reportClick(32001);
                IntentLauncher.startSlots(activity, 1);
                postHomeMainFuncEvent();
            }
        });

        faceSwapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.reportClick(34000);
                IntentLauncher.startFaceSwap(activity);
                postHomeMainFuncEvent();
            }
        });

        // Only ever set to VISIBLE here. Hiding relies on the layout's initial state.
        if (isOldifyNewTagShown()) {
            oldifyNewTag.setVisibility(View.VISIBLE);
        }

        refreshSlotsTimes();
    }

    public void refreshSlotsTimes() {
        int times = SlotsPrefs.getTimesLeft();

        // Zero or fewer shows the icon background with no text. Positive counts are shown as text.
        if (times <= 0) {
            slotsTimesLeftText.setText("");
            slotsTimesLeftText.setBackgroundResource(R.drawable.ic_24dp_game_yellow);
        } else {
            String timesString = String.valueOf(times);
            slotsTimesLeftText.setText(timesString);
        }
    }

    private void postHomeMainFuncEvent() {
        boolean isVip = VipUtil.isVip();

        if (!isVip) {
            InterstitialAds.showAdIfReady(491, "ACTION_HOME_MAIN_FUNC");
            EventBus.getDefault().post(EventFactory.create(true));
        }
    }

    private boolean isOldifyNewTagShown() {
        return SharedPrefs.getBoolean(AppContextHolder.getContext(), "key_oldify_new_tag", true);
    }

    private void startGuideAnimation() {
        // Defaults to -1 before any camera tap, so the guide plays every day until the camera is
        // tapped that day.
        long time = SharedPrefs.getLong(activity, KEY_HOME_CAMERA_GUIDE_ANIMATOR, -1L);
        if (!DateUtils2.isSameDay(activity, time)) {
            // Target values: the right image goes to +2 dp on both axes, the left to -2 dp on X
            // and +2 dp on Y. Each starts and ends at its current translation.
            j rightX = j.a(rightImage, "translationX", new float[]{rightImage.getTranslationX(), ScreenUtil.dpToPx(2f), rightImage.getTranslationX()});
            rightX.a(-1);
            rightX.b(2);
            rightX.b(1000L);
            rightX.a((Interpolator) null);
            j rightY = j.a(rightImage, "translationY", new float[]{rightImage.getTranslationY(), ScreenUtil.dpToPx(2f), rightImage.getTranslationY()});
            rightY.a(-1);
            rightY.b(2);
            rightY.b(1000L);
            rightY.a((Interpolator) null);

            j leftX = j.a(leftImage, "translationX", new float[]{leftImage.getTranslationX(), -ScreenUtil.dpToPx(2f), leftImage.getTranslationX()});
            leftX.a(-1);
            leftX.b(2);
            leftX.b(1000L);
            leftX.a((Interpolator) null);
            j leftY = j.a(leftImage, "translationY", new float[]{leftImage.getTranslationY(), ScreenUtil.dpToPx(2f), leftImage.getTranslationY()});
            leftY.a(-1);
            leftY.b(2);
            leftY.b(1000L);
            leftY.a((Interpolator) null);

            cameraGuideAnimator = new com.nineoldandroids.a.c();
            cameraGuideAnimator.a(rightX, rightY, leftX, leftY);
            cameraGuideAnimator.a();
        }
    }
}
