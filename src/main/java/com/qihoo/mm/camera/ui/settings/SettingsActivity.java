/*
 * Hosts the settings screen, where each switch is routed to onPreferenceChecked. That method
 * persists and reports a change only when the new value differs from the switch's cached boolean
 * field. onCreate finds the views, reads stored values, binds the listeners, then binds the core
 * service, registers a local reboot receiver and subscribes to EventBus; onDestroy undoes the last
 * three. onResume re-reads the switch values that can change elsewhere and pushes every cached
 * value into the views. Plain rows open other screens, social pages or the subscription flow
 * through onClick.
 */
package com.qihoo.mm.camera.ui.settings;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.seltarix.lockscreen.util.SmartSwitches;
import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.config.AppInit;
import com.qihoo.mm.camera.filterdata.CameraPicQuality;
import com.qihoo.mm.camera.lockscreen.event.ChargingSwitchEvent;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.notify.NotifyManager2;
import com.qihoo.mm.camera.service.CoreService;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.calldisplay.CallReminderUtil;
import com.qihoo.mm.camera.utils.ActivityUtils;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo.mm.camera.widget.CheckBoxPreference;
import com.qihoo.security.aidl.IRemoteService;
import com.qihoo360.common.utils.Utils;
import com.qihoo360.mobilesafe.util.ClickGuard;
import com.qihoo360.mobilesafe.util.ScreenUtil;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import de.greenrobot.event.EventBus;

/**
 * 设置主页面，包含所有设置选项
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, CheckBoxPreference.PreferenceCheckListener {
    private LocaleTextView homepageSwitch;//首页切换
    /**
     * Holds the service interface while the core service is bound and is null otherwise. The
     * notify switch checks it before calling into it.
     */
    private IRemoteService remoteService = null;
    private RelativeLayout premiumEnterLayout;//premium入口
    private CheckBoxPreference smartBoostSwitch;
    /**
     * Each boolean beside a switch caches the value last applied. onPreferenceChecked compares
     * against it, so a setChecked with an unchanged value neither writes nor reports.
     */
    private boolean smartBoostOn;
    private CheckBoxPreference smartLockSwitch;
    private boolean smartLockOn;
    private CheckBoxPreference notifySwitch;//快捷设置通知栏开关
    private boolean notifyOn;
    private CheckBoxPreference soundSwitch; //快门声音开关
    private boolean shutterSoundOn; // 快门声音开关的开关状态
    private CheckBoxPreference mirrorModeSwitch;//镜像模式开关
    private boolean mirrorModeOn;
    private CheckBoxPreference markSwitch; // 拍照水印
    private boolean markOn;
    private CheckBoxPreference autoSaveSwitch;// 自动保存
    private boolean autoSaveOn;
    private SettingPicSelectView picQualitySelect;// 照片质量
    private CheckBoxPreference userExperienceSwitch; // 用户体验计划
    private boolean userExperienceOn;//用户体验计划开关
    private CameraPicQuality picQuality;
    private CheckBoxPreference weatherNotificationSwitch;//通知栏开关
    private CheckBoxPreference callReminderSwitch;//来电显示开关
    private boolean callReminderOn;//来电显示开关

    /**
     * Keeps remoteService in step with the binding started by bindCoreService.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name,
                                       IBinder binder) {
            remoteService = IRemoteService.ControlStub
                    .asInterface(binder);
        }

        public void onServiceDisconnected(ComponentName
                                                  name) {
            remoteService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        needTitleBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        // initViews must run first because loadPreferences and bindListeners work on the views it
        // finds. The switches are given their values later, in onResume.
        initViews();
        loadPreferences();
        bindListeners();
        bindCoreService();
        registerRebootReceiver();

        // Guarded because EventBus rejects registering the same subscriber twice.
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().register(this);
        }

        // Runs onDelayedInit on the activity's handler 200 ms after creation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onDelayedInit();
            }
        }, 200);
    }

    //初始化view
    private void initViews() {
        // 绑定
        callReminderSwitch = (CheckBoxPreference) findViewById(R.id.call_reminder);
        soundSwitch = (CheckBoxPreference) findViewById(R.id.checkbox_sound);//快门声音开关
        mirrorModeSwitch = (CheckBoxPreference) findViewById(R.id.checkbox_mirror_mode);//镜像模式开关
        // Hidden, but it is still bound to a listener and synced with mirrorModeOn like the other
        // switches.
        mirrorModeSwitch.setVisibility(View.GONE);
        markSwitch = (CheckBoxPreference) findViewById(R.id.checkbox_mark);
        autoSaveSwitch = (CheckBoxPreference) findViewById(R.id.checkbox_auto_save);
        smartBoostSwitch = (CheckBoxPreference) findViewById(R.id.checkbox_smartboost);//锁屏加速开关
        homepageSwitch = (LocaleTextView) findViewById(R.id.switch_homepage);
        homepageSwitch.setOnClickListener(this);
        initHomepageSwitch();
        premiumEnterLayout = (RelativeLayout) findViewById(R.id.premium_enter);
        premiumEnterLayout.setOnClickListener(this);
        weatherNotificationSwitch = (CheckBoxPreference) findViewById(R.id.weather_notification);
        initNoticeSwitch();
        // The row is shown only when the config value is 1, and 1 is also the default passed in.
        // Any other value hides it. The smart lock row below follows the same rule.
        if (AppInit.getInt("cleaner_smartboost", "key_smartboost_show", 1) == 1) {
            smartBoostSwitch.setVisibility(View.VISIBLE);
        } else {
            smartBoostSwitch.setVisibility(View.GONE);
        }
        smartLockSwitch = (CheckBoxPreference) findViewById(R.id.checkbox_smart_lock);
        if (AppInit.getInt("smartlock", "key_smartlock_control_open_view", 1) == 1) {
            smartLockSwitch.setVisibility(View.VISIBLE);
        } else {
            smartLockSwitch.setVisibility(View.GONE);
        }
        notifySwitch = (CheckBoxPreference) findViewById(R.id.notify_switch);

        picQualitySelect = (SettingPicSelectView) findViewById(R.id.checkbox_pic_quality);
        // Persists the quality only when it differs from the cached value, but reports on every
        // selection. The report maps MIDDLE to 1, LOW to 2 and anything else to 0. For example,
        // choosing LOW while LOW is already set writes nothing and still reports 2.
        picQualitySelect.setSelectListener(new SettingPicSelectView.OnSelectListener() {
            @Override
            public void onSelect(CameraPicQuality picQuality) {
                if (picQuality != SettingsActivity.this.picQuality) {
                    SharedPrefs.setPicQuality(SettingsActivity.this, picQuality);
                    SettingsActivity.this.picQuality = picQuality;
                }
                int quality = 0;
                switch (picQuality) {
                    case MIDDLE:
                        quality = 1;
                        break;
                    case LOW:
                        quality = 2;
                        break;
                }
                StatsReporter.report(22002, quality);
            }
        });
        // The language row is hidden, so its onClick branch runs only if the row is made visible.
        findViewById(R.id.checkbox_language).setVisibility(View.GONE);
        findViewById(R.id.checkbox_language).setOnClickListener(this);
        findViewById(R.id.checkbox_app_update).setOnClickListener(this);
        userExperienceSwitch = (CheckBoxPreference) findViewById(R.id.checkbox_user_experience);
        findViewById(R.id.checkbox_about).setOnClickListener(this);
        findViewById(R.id.checkbox_feedback).setOnClickListener(this);
        findViewById(R.id.checkbox_rating).setOnClickListener(this);
        findViewById(R.id.follow_facebook).setOnClickListener(this);
        findViewById(R.id.follow_ins).setOnClickListener(this);
    }

    //获取开关默认状态
    private void loadPreferences() {
        // Defaults when nothing is stored: user experience on, shutter sound off, mirror mode on,
        // watermark on. Smart lock, smart boost, notify and auto save are read in onResume
        // instead.
        userExperienceOn = SharedPrefs.getBoolean(appContext, "key_settings_user_experience_switch", true);
        shutterSoundOn = SharedPrefs.getBoolean(appContext, "key_settings_shutter_sound_switch", false);
        mirrorModeOn = SharedPrefs.getBoolean(appContext, "key_settings_mirror_mode_switch", true);
        markOn = SharedPrefs.getBoolean(appContext, "key_settings_mark_switch", true);
        picQuality = SharedPrefs.getPicQuality(appContext);
        // Read once per creation; unlike the four fields set in onResume, it is not refreshed when
        // the screen returns.
        callReminderOn = CallReminderUtil.shouldShowCallReminder();
    }

    //绑定监听的事件
    private void bindListeners() {
        // Attached before onResume applies the stored values. Because the cached fields already
        // hold those values, any callback from the initial setChecked is skipped by the guards.
        userExperienceSwitch.setOnCheckedChangeListener(this);
        soundSwitch.setOnCheckedChangeListener(this);
        mirrorModeSwitch.setOnCheckedChangeListener(this);
        markSwitch.setOnCheckedChangeListener(this);
        autoSaveSwitch.setOnCheckedChangeListener(this);
        //聚能加速开关
        smartBoostSwitch.setOnCheckedChangeListener(this);
        smartLockSwitch.setOnCheckedChangeListener(this);
        callReminderSwitch.setOnCheckedChangeListener(this);
        notifySwitch.setOnCheckedChangeListener(this);
    }

    private void initNoticeSwitch(){
        // This switch has no cached field and reads its state straight from the preference.
        // setChecked runs before the listener is attached, so the initial value does not trigger a
        // write.
        boolean noticeStatus = SharedPrefs.getBoolean(getApplicationContext(), "sp_key_notice",
                true);
        weatherNotificationSwitch.setChecked(noticeStatus);
        weatherNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flips the stored flag instead of reading isChecked. The toast and the report
                // follow the value before the flip: turning the notification off shows the close
                // toast and reports 1, and turning it on reports 0.
                boolean noticeStatus =  SharedPrefs.getBoolean(getApplicationContext(), "sp_key_notice",
                        true);
                SharedPrefs.putBoolean(getApplicationContext(), "sp_key_notice",
                        !noticeStatus);
                if(noticeStatus){
                    com.qihoo360.mobilesafe.util.ToastHelper.getInstance().show(R.string.landing_page_close_morning_and_night_notification_toast);
                    StatsReporter.report(22016, 1L);
                }else{
                    com.qihoo360.mobilesafe.util.ToastHelper.getInstance().show(R.string.landing_page_open_morning_and_night_notification_toast);
                    StatsReporter.report(22016, 0L);
                }
            }
        });

    }

    private void bindCoreService() {
        // BIND_AUTO_CREATE makes the system create CoreService if it is not running, so
        // onServiceConnected can fire without the service having been started first.
        Utils.bindService(appContext, CoreService.class,
                "com.qihoo.mm.camera.service.INTERNAL_CONTROL", serviceConnection, Context.BIND_AUTO_CREATE);
    }

    //广播receiver
    private void registerRebootReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(appContext);
        // Local broadcast only, so only senders in this app's process reach it. The same action
        // string is checked again in the receiver.
        IntentFilter intentFilter = new IntentFilter("pola.cam.video.android.REBOOT_APP_SCREEN");
        localBroadcastManager.registerReceiver(rebootReceiver, intentFilter);
    }

    private final BroadcastReceiver rebootReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // Any matching local broadcast closes this screen through the overridden finish, which
            // also plays the exit animation.
            if ("pola.cam.video.android.REBOOT_APP_SCREEN".equals(action)) {
                finish();
            }
        }
    };

    // 延迟执行的初始化，目前没有内容
    private void onDelayedInit() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void refreshTitle() {//用来刷新语言的
        super.refreshTitle();
        if (titleBar != null) {
            // Uses the locale manager's string so the title follows the app's own language choice.
            // This step is skipped when there is no title bar.
            setTitleText(localeManager.getString(R.string.setting_title));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These four values can be changed by other screens or services, so they are re-read on
        // every resume before the views are synced.
        smartLockOn = SmartSwitches.isSmartLockEnabled();
        smartBoostOn = SmartSwitches.isSmartBoostEnabled();
        notifyOn = NotifyManager2.isNotifyEnabled();
        autoSaveOn = ActivityUtils.isAutoSaveEnabled(appContext);
        syncSwitchStates();
    }

    private void syncSwitchStates(){
        // If setChecked notifies onPreferenceChecked, the fields already hold the new values, so the
        // guards there skip writes and stats.
        userExperienceSwitch.setChecked(userExperienceOn);
        soundSwitch.setChecked(shutterSoundOn);
        mirrorModeSwitch.setChecked(mirrorModeOn);
        markSwitch.setChecked(markOn);
        autoSaveSwitch.setChecked(autoSaveOn);
        picQualitySelect.setCheckType(picQuality);
        smartLockSwitch.setChecked(smartLockOn);
        smartBoostSwitch.setChecked(smartBoostOn);
        notifySwitch.setChecked(notifyOn);
        callReminderSwitch.setChecked(callReminderOn);

        // Sends message 3 to the base activity's handler 200 ms after the switches are set.
        handler.sendMessageDelayed(handler.obtainMessage(3), 200);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeated taps on any of the rows handled below.
        if (ClickGuard.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.premium_enter:// premium 入口
                openPremium();
                StatsReporter.report(22019);
                break;
            case R.id.switch_homepage:// 主页切换
                // Marks that the user has chosen a homepage, so initHomepageSwitch later reads the
                // stored choice instead of the config value.
                SharedPrefs.putBoolean(appContext, "key_settings_homepage_status", true);
                this.toggleHomepage();
                break;
            case R.id.follow_facebook:
                StatsReporter.report(22014);
                this.openFacebook();
                break;
            case R.id.follow_ins:
                StatsReporter.report(22015);
                this.openInstagram();
                break;
            case R.id.checkbox_rating:// 给我们评分
                IntentLauncher.rateApp(this, false);
                StatsReporter.report(22005);
                break;
            case R.id.checkbox_app_update:
                StatsReporter.report(22007);
                IntentLauncher.rateApp(this, false);
                break;
            case R.id.checkbox_feedback:// 意见反馈
                StatsReporter.report(22006);
                IntentLauncher.startFeedbackList(appContext, 0);
                break;
            case R.id.checkbox_about: // 关于
                StatsReporter.report(22009);
                startActivity(new Intent(appContext, AboutUsActivity.class));

                break;
            case R.id.checkbox_language: // 语言配置界面
                StatsReporter.report(22013);
                startActivity(new Intent(appContext, LocaleSettingActivity.class));
                break;
        }
    }


    /**
     * Until the user has toggled the homepage, the type comes from config (default 1) and is
     * copied into the preferences so toggleHomepage starts from it. A value of 1 shows the home
     * label and any other value shows the camera label. For example, a config value of 0 stores 0
     * and shows the camera label.
     */
    private void initHomepageSwitch() {
        int homepageType;
        boolean isSwitched = SharedPrefs.getBoolean(appContext, "key_settings_homepage_status", false);
        if (isSwitched) {
            homepageType = SharedPrefs.getInt(appContext, "key_settings_homepage_switch", 1);
        } else {
            homepageType = AppInit.getInt("tag_hompage_config", "key_homepage", 1);
            SharedPrefs.putInt(appContext, "key_settings_homepage_switch", homepageType);
        }
        if (homepageType == 1) {
            homepageSwitch.setText(R.string.settings_switch_homepage_home);
        } else {
            homepageSwitch.setText(R.string.camera);
        }
    }

    /**
     * Swaps the stored value between 0 and 1 and reports the old value. Any other stored value
     * matches no case, so the label and the preference stay as they are.
     */
    private void toggleHomepage() {
        int homepageType = SharedPrefs.getInt(appContext, "key_settings_homepage_switch", 1);
        switch (homepageType) {
            case 0:
                homepageSwitch.setText(R.string.settings_switch_homepage_home);
                SharedPrefs.putInt(appContext, "key_settings_homepage_switch", 1);
                StatsReporter.report(22017, 0L);
                break;
            case 1:
                homepageSwitch.setText(R.string.camera);
                SharedPrefs.putInt(appContext, "key_settings_homepage_switch", 0);
                StatsReporter.report(22017, 1L);
                break;
        }
    }

    /**
     * Users who already have VIP go to the VIP page; everyone else goes to the subscription
     * screen.
     */
    private void openPremium() {
        if (VipUtil.isVip()) {
            IntentLauncher.startVip(this);
        } else {
            IntentLauncher.startVipSubscribe(this, false);
        }
    }

    /**
     * Targets the installed app's package first. If starting it throws, for example because the
     * app is not installed, it falls back to a browser view of the page.
     */
    public void openFacebook() {
        Uri uri = Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/ExampleCamPage");
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        likeIng.setPackage("com.facebook.katana");
        try {
            startActivity(likeIng);
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleCamPage")));
        }
    }

    /**
     * Same pattern as openFacebook: the app package first, then a plain web URL if starting the
     * app throws.
     */
    public void openInstagram() {
        Uri uri = Uri.parse("http://www.instagram.com/_u/" + "examplecam");
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        likeIng.setPackage("com.instagram.android");
        try {
            startActivity(likeIng);
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/" + "examplecam")));
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus registration, the local broadcast receiver and the service binding set up in onCreate.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(rebootReceiver);
        Utils.unbindService("SettingsActivity", appContext, serviceConnection);
        // Cleared by hand because unbinding does not trigger onServiceDisconnected.
        remoteService = null;
    }

    // 更新智能锁屏和聚能加速的开关状态
    public void onEventMainThread(ChargingSwitchEvent event) {
        // Fields are updated together with the switches so the guards in onPreferenceChecked treat
        // these values as current and do not write them back or report them.
        smartLockOn = event.smartLockEnabled;
        smartBoostOn = event.smartBoostEnabled;
        smartLockSwitch.setChecked(smartLockOn);
        smartBoostSwitch.setChecked(smartBoostOn);
    }

    @Override
    public void finish() {
        super.finish();
        // 取消默认的返回动画，使用自定义的返回动画
        overridePendingTransition(0, R.anim.out_from_top);
    }

    @Override
    public void onPreferenceChecked(int id, CompoundButton switchView, boolean checked) {
        switch (id) {
            case R.id.checkbox_sound:// 快门声音设置
                if (shutterSoundOn != checked) {
                    // The field is updated before the write and the report, so a nested callback
                    // with the same value is already filtered out.
                    shutterSoundOn = checked;
                    SharedPrefs.putBoolean(appContext, "key_settings_shutter_sound_switch", checked);
                    StatsReporter.report(22001, checked ? 1L : 0L);
                }
                break;
            case R.id.checkbox_mirror_mode: // 镜像模式 前置镜像模式
                if (mirrorModeOn != checked) {
                    mirrorModeOn = checked;
                    SharedPrefs.putBoolean(appContext, "key_settings_mirror_mode_switch", checked);
                }
                break;
            case R.id.checkbox_mark: // 拍照水印设置
                if (markOn != checked) {
                    markOn = checked;
                    SharedPrefs.putBoolean(appContext, "key_settings_mark_switch", checked);
                    StatsReporter.report(22003, checked ? 1L : 0L);
                }
                break;
            case R.id.checkbox_auto_save: // 保存原照片设置
                if (autoSaveOn != checked) {
                    autoSaveOn = checked;
                    // Persisted through ActivityUtils rather than a SharedPrefs key here, and that
                    // is also what onResume reads back.
                    ActivityUtils.setAutoSaveEnabled(appContext, checked);
                    StatsReporter.report(22004, checked ? 1L : 0L);
                }
                break;
            case R.id.checkbox_smartboost:
                if (smartBoostOn != checked) {
                    smartBoostOn = checked;
                    // Reports 1 for on and 2 for off, unlike the 1/0 pairs used by the camera
                    // switches.
                    if (checked) {
                        StatsReporter.report(31012, 1L);
                    } else {
                        StatsReporter.report(31012, 2L);
                    }
                    SmartSwitches.setSmartBoostEnabled(smartBoostOn);
                }
                break;
            case R.id.checkbox_smart_lock:
                if (smartLockOn != checked) {
                    smartLockOn = checked;
                    if (checked) {
                        StatsReporter.report(31013, 1L);
                    } else {
                        StatsReporter.report(31013, 2L);
                    }
                    SmartSwitches.setSmartLockEnabled(smartLockOn);
                }
                break;
            case R.id.notify_switch:
                if (notifyOn != checked) {
                    notifyOn = checked;
                    NotifyManager2.setNotifyEnabled(appContext, notifyOn);
                    // When the service is not bound yet, only the NotifyManager2 setting changes.
                    // A RemoteException from the call is ignored, and the preference change above
                    // still stands.
                    if (remoteService != null) {
                        try {
                            remoteService.setNotifyForeground(checked);
                        } catch (RemoteException e) {
                            // 远程服务不可用时忽略
                        }
                    }
                    if (checked) {
                        StatsReporter.report(22018, 1L);
                    } else {
                        StatsReporter.report(22018, 0L);
                    }
                }
                break;
            case R.id.call_reminder:
                if (callReminderOn != checked) {
                    // Reported before the field changes. setUserSwitchOn is passed true in both
                    // directions, followed by the new switch status.
                    StatsReporter.report(24050, (checked ? "1" : "0"), "1");
                    callReminderOn = checked;
                    CallReminderUtil.setUserSwitchOn(true);
                    CallReminderUtil.setSwitchStatus(checked);
                }
                break;
            case R.id.checkbox_user_experience: // 用户体验计划
                if (userExperienceOn != checked) {
                    // Reported only when the user turns the plan off, before the new value is
                    // stored.
                    if (!checked) {
                        StatsReporter.report(22008);
                    }
                    userExperienceOn = checked;
                    SharedPrefs.putBoolean(appContext, "key_settings_user_experience_switch", checked);
                }
                break;
        }
    }

}
