/*
 * Full-screen reminder for a finished call, opened with a CallLogBean extra under
 * "call_record_data". onCreate and onNewIntent both run refreshCallInfo. That method turns the
 * bean into display strings, places a prefetched ad card for non-VIP users, and pushes the strings
 * to the views. The buttons dial back, open the dialer or close the screen. A slide-in settings
 * panel holds a switch that saves the user's on/off choice for the feature through
 * CallReminderUtil. A stats event is reported on opening and for most buttons.
 */
package com.qihoo.mm.camera.ui.calldisplay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirara.module.ads.keep.AdvCardConfig;
import com.prirara.module.ads.keep.AdvCardType;
import com.prirara.module.ads.keep.IContract;
import com.prirara.module.ads.keep.MagicAds;
import com.prirara.module.sdk.AdListener;
import com.meldabex.adv.help.AdvDataHelper;
import com.meldabex.adv.help.AdvReportHelper;
import com.meldabex.adv.help.entity.AdvData;
import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo.mm.camera.widget.SwitchButton;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.Date;
import java.util.List;

public class CallReminderActivity extends BaseActivity implements View.OnClickListener {


    /**
     * The call last shown; onClick reads callNum from it for the dial-back button.
     */
    CallLogBean callLog;
    TextView callTypeView;
    private TextView numberView;
    private TextView callNameView;
    private TextView callTimeView;
    private String durationText;
    private String nameText;
    private String numberText;
    private String timeText;
    private SwitchButton smartLockSwitch;
    /**
     * Mirror of the switch state, so the change listener can tell a user change from the
     * setChecked call made in updateViews.
     */
    private boolean smartLockEnabled;
    private FrameLayout adContainer;

    /**
     * Application context taken in initViews; it is used for ads, animations and starting
     * activities in place of the activity itself.
     */
    private Context context;
    private LinearLayout callButton;
    private LinearLayout cancelButton;
    private LinearLayout viewButton;
    private ImageView settingButton;
    private RelativeLayout chargingSettingLayout;


    private LocaleManager localizer;

    private ImageView menuButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_reminder);
        // initViews must run before refreshCallInfo, because refreshCallInfo reads context and the
        // view fields that initViews assigns.
        initViews();
        refreshCallInfo();
        StatsReporter.report(24045);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes refreshCallInfo read the new call's extras instead of
        // the ones the activity was first started with.
        setIntent(intent);
        refreshCallInfo();
    }

    public void refreshCallInfo() {
        localizer = LocaleManager.getInstance();

        if (null != getIntent() && null != getIntent().getExtras()) {
            // If there are no extras or no bean, nothing is updated, and the views keep their
            // layout defaults or the previous call's text.
            callLog = getIntent().getExtras().getParcelable("call_record_data");

            if (null != callLog) {
                int type = callLog.callType;
                String num = callLog.callNum;
                String name = callLog.callName;
                Date callData = callLog.callData;
                long callDuration = callLog.callDuration;
                // Missed calls get a fixed label. Incoming, outgoing and any other type fill the
                // call_time format with the duration as hh:mm:ss; for example, 125 seconds becomes
                // 00:02:05.
                switch (type) {
                    case CallLog.Calls.MISSED_TYPE:
                        durationText = localizer.getString(R.string.A_missed_call);
                        break;
                    case CallLog.Calls.INCOMING_TYPE:
                    case CallLog.Calls.OUTGOING_TYPE:

                        durationText = String.format(localizer.getString(R.string.call_time), CallReminderUtil.formatDuration(callDuration));
                        break;
                    default:
                        durationText = String.format(localizer.getString(R.string.call_time), CallReminderUtil.formatDuration(callDuration));
                        break;
                }
                // An empty name or number falls back to the localized unknown label.
                nameText = TextUtils.isEmpty(name) ? localizer.getString(R.string.security_apk_unknown) : name;
                numberText = TextUtils.isEmpty(num) ? localizer.getString(R.string.security_apk_unknown) : num;
                // Shows the time of day only, in 24-hour form.
                timeText = CallReminderUtil.formatDate(callData, "HH:mm");


                if (!VipUtil.isVip()) {

                    // Uses ads prefetched for the call placement by
                    // CallDisplayHelper.requestCallAd; when several come back, only the first is
                    // shown.
                    List<AdvData> advDatas = AdvDataHelper.getInstance().getAdvData(context, CallReminderUtil.AD_CALL_PLACE_ID);
                    if (advDatas != null && advDatas.size() > 0) {
                        AdvData data = advDatas.get(0);
                        showAd(data);
                    }
                }
                updateViews();
            }

        }


    }

    /**
     * Reports the impression, then builds a card view styled by the config and swaps it into
     * adContainer. The impression is reported before it is known whether a view could be built.
     */
    private void showAd(AdvData advData) {
        if (null != advData) {
            AdvReportHelper.reportAdvShow(context, advData);
        }

        AdvCardConfig advCardConfig = new AdvCardConfig();
        // Both button color entries get the same ARGB value, so the button has one solid color.
        advCardConfig.btnColor[0] = 0xFF199FF4;
        advCardConfig.btnColor[1] = 0xFF199FF4;
        advCardConfig.btnTextColor = 0xFFFFFFFF;
        advCardConfig.isComplain = false;
        advCardConfig.isDialogComplain = false;
        advCardConfig.cardStyle = 2;
        advCardConfig.isScaleBanner = false;

        // When this returns null, the container keeps whatever it already held.
        final IContract.IAdvView advView = MagicAds.getAdCardView(context, advData, AdvCardType.TYPE_ADV_SMARTLOCK, advCardConfig);
        if (advView != null) {
            advView.addAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    // The activity finishes first, and then the card runs its own click action.
                    super.onAdClicked();
                    finish();
                    advView.executeClick();
                }
            });

            // Clearing first stops a refresh from onNewIntent from stacking a second card.
            adContainer.removeAllViews();
            adContainer.addView(advView.getItemView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        }
    }

    private void updateViews() {
        callTypeView.setText(durationText);
        callNameView.setText(nameText);
        numberView.setText(numberText);
        callTimeView.setText(timeText);

        // Shows the effective feature state (the saved user choice, or else the remote policy),
        // not just the last switch position. It is assigned before setChecked so the listener sees
        // no difference and records nothing.
        smartLockEnabled = CallReminderUtil.shouldShowCallReminder();
        smartLockSwitch.setChecked(smartLockEnabled);
    }

    private void initViews() {
        context = AppContextHolder.getContext();

        callTypeView = (TextView) findViewById(R.id.tv_call_reminder_call_type_and_duration);
        callNameView = (TextView) findViewById(R.id.tv_call_reminder_call_name);
        numberView = (TextView) findViewById(R.id.tv_call_reminder_call_num);
        callTimeView = (TextView) findViewById(R.id.tv_call_reminder_call_time);
        callButton = (LinearLayout) findViewById(R.id.all_call_reminder_call);
        cancelButton = (LinearLayout) findViewById(R.id.all_call_reminder_cancle);
        viewButton = (LinearLayout) findViewById(R.id.all_call_reminder_view);

        adContainer = (FrameLayout) findViewById(R.id.adv_container);
        settingButton = (ImageView) findViewById(R.id.setting);
        chargingSettingLayout = (RelativeLayout) findViewById(R.id.rl_charging_setting);

        smartLockSwitch = (SwitchButton) findViewById(R.id.smart_lock_switcher);


        menuButton = (ImageView) findViewById(R.id.home_meun_custom);
        menuButton.setImageDrawable(AppContextHolder.getResources().getDrawable(R.drawable.ic_arrow_back));

        settingButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        viewButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        smartLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a user change differs from smartLockEnabled, so updates made in code are
                // filtered out. Marking the switch as user-set makes shouldShowCallReminder follow
                // the saved status from then on instead of the policy.
                if (smartLockEnabled != isChecked) {
                    StatsReporter.report(24050, isChecked ? "1" : "0", "0");
                    smartLockEnabled = isChecked;
                    CallReminderUtil.setUserSwitchOn(true);
                    CallReminderUtil.setSwitchStatus(isChecked);
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        // The dial and view actions start activities from the application context, which the util
        // methods allow by adding FLAG_ACTIVITY_NEW_TASK.
        switch (v.getId()) {
            case R.id.all_call_reminder_call: //click call button, will dial the phone number
                StatsReporter.report(24047);
                CallReminderUtil.dialNumber(context, callLog.callNum);
                finish();
                break;
            case R.id.all_call_reminder_cancle: //click cancel button
                StatsReporter.report(24046);
                finish();
                break;
            case R.id.all_call_reminder_view: //click view button
                StatsReporter.report(24048);
                CallReminderUtil.openDialer(context);
                finish();
                break;
            case R.id.home_meun_custom://back button, hides the setting panel
                hideSettingPanel();
                break;
            case R.id.setting:// open setting panel
                StatsReporter.report(24049);
                chargingSettingLayout.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(context,
                        R.anim.in_from_right);
                chargingSettingLayout.startAnimation(animation);
                // Reloads the switch from the saved state each time the panel opens.
                updateViews();
                break;
        }
    }

    /**
     * hide setting layout
     */
    private void hideSettingPanel() {
        // The panel is set to GONE only when the slide-out animation ends, so it stays visible
        // while it slides.
        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.move_right);
        chargingSettingLayout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                chargingSettingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open settings panel; only a second press leaves the activity.
        if (chargingSettingLayout.getVisibility() == View.VISIBLE) {
            hideSettingPanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        chargingSettingLayout.setVisibility(View.GONE);
    }
}
