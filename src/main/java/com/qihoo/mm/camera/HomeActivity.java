/*
 * Hosts the home screen as a two-page pager, with the main fragment on page 0 and the camera
 * fragment on page 1. Each launch intent, whether it arrives in onCreate or onNewIntent, goes
 * through handleIntent. That method sets launchSource, fromApply and any pending apply item, and
 * reacts to notification actions and the jump URL extra. launchSource then picks the starting
 * page, and the guide controller, built after parsing, runs on resume only while page 0 is
 * showing. An applied goods or sticker item reaches the camera fragment when the window first
 * gains focus, and a local reboot broadcast restarts the entry screen.
 */
package com.qihoo.mm.camera;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.qihoo.adv.interstitial.InterstitialAds;
import com.qihoo.mm.camera.album.PhotoFromType;
import com.qihoo.mm.camera.config.AppInit;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem;
import com.qihoo.mm.camera.eventbus.ApplyFinishedEvent;
import com.qihoo.mm.camera.eventbus.EventCameraTabSelected;
import com.qihoo.mm.camera.eventbus.EventHomeSwitch;
import com.qihoo.mm.camera.eventbus.EventUpdateHome;
import com.qihoo.mm.camera.home.HomeGuideController;
import com.qihoo.mm.camera.notify.NotifyManager2;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.utils.BackPressHandler;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo.mm.camera.widget.QihooViewPager;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ScreenUtil;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{
    private QihooViewPager viewPager;
    private HomePagerAdapter pagerAdapter;
    /**
     * Item handed over by an apply intent; when both this and applySticker are set,
     * onWindowFocusChanged passes only the goods.
     */
    private Goods applyGoods;
    private DynStickerItem applySticker;
    private boolean fromApply;
    private BackPressHandler backHandler;
    /**
     * Launch origin. A first launch defaults to 0 and a later one to 1, an apply intent sets 5,
     * and a notification action forces 1. Values 0, 2, 6, 7, 11 and 12 open on the camera page,
     * while 3, 4 and 13 move to the main page on a new intent.
     */
    private int launchSource = 1;
    private HomeGuideController homeController;
    /**
     * True when the current intent asked for a page change, either through an apply intent or a
     * showCameraPage call that posted a switch. It is reset at the start of each handleIntent and
     * gates the guide controller updates.
     */
    private boolean pendingPageSwitch = false;
    /**
     * Set just before code moves the pager to the camera page, so onPageSelected can tell that
     * switch from a user swipe.
     */
    private boolean programmaticSwitch = false;
    /**
     * Keeps showNextGuide to at most one call per activity instance.
     */
    private boolean controllerStarted = false;
    private long lastBackPressTime = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        needStatusBarTint = false;
        needTitleBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        AppInit.start();
        backHandler = new BackPressHandler(this);
        // Must run before initViewPager and before the guide controller is built, because both
        // read launchSource. With onCreate true no page switch is requested here; a notify
        // action's page is shown once the pager exists.
        handleIntent(getIntent(), true);
        initViewPager();
        // Skipped for apply intents, whose camera switch waits for window focus instead.
        if (!fromApply && !TextUtils.isEmpty(getIntent().getAction())) {
            handleNotifyAction(getIntent().getAction());
        }
        registerRebootReceiver();
        
        // Receives pendingPageSwitch after the notify handling, so a CAMERA_MAIN action has
        // already set it to true through showCameraPage, since the pager is still on page 0 here.
        homeController = new HomeGuideController(this, pendingPageSwitch, launchSource);
        
        //测试第一次
        if(SharedPrefs.getBoolean(AppContextHolder.getContext(), "key_home_need_show_camera_animation", true) && launchSource != 0)
        {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    int width = ScreenUtil.getScreenWidth();
                    int animWidth = width / 3;
                    ObjectAnimator objectAnimator = ObjectAnimator.ofInt(viewPager, "scrollX", 0, animWidth, 0);
                    objectAnimator.setDuration(2000);
                    objectAnimator.start();
                    SharedPrefs.putBoolean(AppContextHolder.getContext(), "key_home_need_show_camera_animation", false);
                }
            });
        }
       
        // Only non-VIP users are shown the two home interstitial placements.
        if (!VipUtil.isVip()) {
            InterstitialAds.showAdForAction(this, 347, "ACTION_HOME_PAGE");
            InterstitialAds.showAdForAction(this, 491, "ACTION_HOME_MAIN_FUNC");
        }
        refreshVip();
        NotifyManager2.onHomeOpened(appContext);
    }
    
    private void refreshVip() {
        VipUtil.refresh(null);
    }
    
    private void initViewPager() {
        viewPager = (QihooViewPager) findViewById(R.id.home_view_pager);
        viewPager.addOnPageChangeListener(this);
        pagerAdapter = new HomePagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        // Sources that open on the camera page. The switch is posted so it runs after this layout,
        // is made without animation, and is flagged programmatic so no swipe stat is reported.
        switch (launchSource) {
            case 0:
            case 2:
            case 6:
            case 7:
            case 11:
            case 12:
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        programmaticSwitch = true;
                        viewPager.setCurrentItem(1, false);
                    }
                });
                break;
        }
    }
    
    private void handleIntent(Intent intent, boolean onCreate) {
        // Cleared first so a previous intent's request does not carry over.
        pendingPageSwitch = false;
        if (intent != null) {
            fromApply = intent.getBooleanExtra("bool_extra_from_apply", false);
            // Apply intents ignore extra_from, the action and the jump URL. launchSource 5 matches
            // no case in initViewPager, so the camera page is reached from onWindowFocusChanged
            // instead.
            if (fromApply) {
                pendingPageSwitch = true;
                launchSource = 5;
                applyGoods = (Goods) intent.getSerializableExtra("extra_apply_goods");
                applySticker = (DynStickerItem) intent.getSerializableExtra("extra_apply_sticker");
                EventBus.getDefault().post(EventHomeSwitch.create(false));
            } else {
                // Without an extra_from value, a first launch counts as 0 and any later one as 1.
                int defaultFrom = AppLaunchState.isFirstLaunch() ? 0 : 1;
                launchSource = intent.getIntExtra("extra_from", defaultFrom);
                String action = intent.getAction();
                // A notification action overrides extra_from with 1, so the switch below does
                // nothing and the page comes from handleNotifyAction. During onCreate viewPager is
                // still null, so that call changes no page.
                if (!TextUtils.isEmpty(action)) {
                    NotifyManager2.onNotificationOpened(appContext);
                    NotifyManager2.reportAction(action);
                    handleHomeUpdateAction(action);
                    handleNotifyAction(action);
                    launchSource = 1;
                    // Opening from the new-function notification records the fact and turns that
                    // notification off; any other launch clears the flag.
                    if ("com.qihoo.mm.camera.notify.NEW_FUNCTION".equals(action)) {
                        NotifyManager2.setOpenedFromNewFunction(appContext, true);
                        NotifyManager2.setNewFunctionNotifyEnabled(appContext, false);
                    } else {
                        NotifyManager2.setOpenedFromNewFunction(appContext, false);
                    }
                } else {
                    NotifyManager2.setOpenedFromNewFunction(appContext, false);
                }
                // In onCreate the starting page is left to initViewPager; on a new intent the page
                // is switched here. For example, extra_from 3 on a running activity calls
                // showMainPage, while 2 also posts EventHomeSwitch(false) before showing the
                // camera page.
                switch (launchSource) {
                    case 0:
                    case 2:
                    case 6:
                    case 7:
                    case 11:
                    case 12:
                        if (launchSource == 2) {
                            EventBus.getDefault().post(EventHomeSwitch.create(false));
                        }
                        if (!onCreate) {
                            showCameraPage();
                        }
                        break;
                    case 3:
                    case 4:
                    case 13:
                        if (!onCreate) {
                            showMainPage();
                        }
                        break;
                    case 1:
                    default:
                        break;
                }
                // Only these three exact URLs are recognised, each opening its own screen over the
                // home; any other value is ignored.
                String url = intent.getStringExtra("extra_facebook_jump_url");
                if (!TextUtils.isEmpty(url)) {
                    if ("pola://shop.example/body".equals(url)) {
                        IntentLauncher.startPhotos(this, false, PhotoFromType.FROM_BODY);
                    } else if ("pola://shop.example/clone".equals(url)) {
                        IntentLauncher.startClone(this, 1);
                    } else if ("pola://shop.example/oldify".equals(url)) {
                        IntentLauncher.startOldify(this, 2);
                    }
                }
            }
        }
    }
    
    /**
     * Five actions lead to the main page, CAMERA_MAIN leads to the camera page, and unknown
     * actions do nothing. Both page methods return early while viewPager is null.
     */
    private void handleNotifyAction(String action) {
        switch (action) {
            case "com.qihoo.mm.camera.notify.LONG_NO_START":
            case "com.qihoo.mm.camera.notify.HOME_UPDATE":
            case "com.qihoo.mm.camera.notify.NEW_FUNCTION":
            case "com.qihoo.mm.camera.notify.WEEKEND":
            case "com.qihoo.mm.camera.notify.CAMERA_LOGO":
                showMainPage();
                break;
            case "com.qihoo.mm.camera.notify.CAMERA_MAIN":
                showCameraPage();
                break;
        }
    }
    
    private void handleHomeUpdateAction(String action) {
        if ("com.qihoo.mm.camera.notify.HOME_UPDATE".equals(action)) {
            postUpdateHome(1);
        }
    }
    
    /**
     * Static, so it can be called without a HomeActivity instance; the flag travels inside the
     * posted event.
     */
    public static void postUpdateHome(int updateFlag) {
        EventBus.getDefault().post(EventUpdateHome.create(updateFlag));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Guides appear only on the main page. showNextGuide runs on the first such resume, and
        // showVipGuideVideo runs on that resume and every later one while page 0 shows.
        if (viewPager != null && viewPager.getCurrentItem() == 0) {
            if (!controllerStarted && homeController != null) {
                controllerStarted = true;
                homeController.showNextGuide();
            }
            if (homeController != null && controllerStarted) {
                homeController.showVipGuideVideo();
            }
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With onCreate false, handleIntent may switch pages directly from launchSource.
        // ApplyFinishedEvent is posted on every new intent.
        handleIntent(intent, false);
        EventBus.getDefault().post(new ApplyFinishedEvent());
        // The controller is updated only when no page switch is pending; it then gets the new
        // launchSource and skip-guide false, and reloads its outside config.
        if (!pendingPageSwitch && homeController != null) {
            homeController.setSourceType(launchSource);
            homeController.setSkipGuide(pendingPageSwitch);
            if (!pendingPageSwitch) {
                homeController.loadOutsideConfig(true);
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // On the camera page back returns to the main page with animation. On the main page
        // backHandler may consume the press; otherwise the default behaviour finishes the
        // activity.
        if (viewPager.getCurrentItem() == 0) {
            if (!backHandler.handleBackPress()) {
                super.onBackPressed();
            }
        } else {
            viewPager.setCurrentItem(0, true);
        }
    }
    
    public void showCameraPage() {
        // Does nothing when the camera page is already showing or before the pager exists.
        // Otherwise it marks the switch pending, posts ApplyFinishedEvent, and moves to page 1 on
        // a later loop turn, flagged programmatic.
        if (viewPager != null && viewPager.getCurrentItem() != 1) {
            pendingPageSwitch = true;
            EventBus.getDefault().post(new ApplyFinishedEvent());
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    programmaticSwitch = true;
                    viewPager.setCurrentItem(1, true);
                }
            });
        }
    }
    
    public void showMainPage() {
        // Unlike showCameraPage, this leaves pendingPageSwitch and programmaticSwitch alone;
        // onPageSelected reports nothing for page 0 either way.
        if (viewPager != null && viewPager.getCurrentItem() != 0) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(0, true);
                }
            });
        }
    }
    
    @Override
    protected void onDestroy() {
        // The page listener is removed before base teardown. Afterwards the receiver registered in
        // onCreate is unregistered and backHandler is released.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        super.onDestroy();
        unregisterRebootReceiver();
        if (backHandler != null) {
            backHandler.release();
        }
    }
    
    private void registerRebootReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(appContext);
        IntentFilter intentFilter = new IntentFilter("pola.cam.video.android.REBOOT_APP_SCREEN");
        broadcastManager.registerReceiver(rebootReceiver, intentFilter);
    }
    
    private void unregisterRebootReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(appContext);
        broadcastManager.unregisterReceiver(rebootReceiver);
    }
    
    /**
     * Registered only on the local broadcast bus. On the reboot action the home finishes and the
     * entry activity starts afresh.
     */
    private final BroadcastReceiver rebootReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "pola.cam.video.android.REBOOT_APP_SCREEN".equals(intent.getAction())) {
                finish();
                startActivity(new Intent(HomeActivity.this, AppEnterActivity.class));
            }
        }
    };
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    
    @Override
    public void onPageSelected(int position) {
        // A swipe onto the camera page reports stat 25008. A code-driven switch there posts
        // EventCameraTabSelected only when launchSource is 7. The flag is cleared after any
        // selection so the next swipe counts.
        if (!programmaticSwitch && position == 1) {
            StatsReporter.report(25008);
        } else if (position == 1 && launchSource == 7) {
            EventBus.getDefault().post(new EventCameraTabSelected());
        }
        programmaticSwitch = false;
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
    
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The applied goods, or sticker, are delivered once the window first gains focus. fromApply is cleared
        // so later focus changes do not apply them again.
        if (hasFocus && fromApply && (applyGoods != null || applySticker != null)) {
            fromApply = false;
            // Jumps to the camera page without animation before handing over the item, so the
            // fragment receiving it is the visible one.
            viewPager.setCurrentItem(1, false);
            if (applyGoods != null) {
                pagerAdapter.getCameraFragment().setGoods(applyGoods);
            } else {
                pagerAdapter.getCameraFragment().setSticker(applySticker);
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys on the camera page go to the camera fragment, whose return value decides
        // whether the event is consumed; all other keys take the default path.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && viewPager != null && viewPager.getCurrentItem() == 1 && pagerAdapter != null) {
            HomeCameraFragment2 cameraFragment2 = pagerAdapter.getCameraFragment();
            return cameraFragment2.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Holds the two pages in fixed order, with main at 0 and camera at 1.
     */
    private static class HomePagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = null;
        
        public HomePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            fragments = new ArrayList<>();
            HomeCameraFragment2 homeCameraFragment2 = new HomeCameraFragment2();
            HomeMainFragment homeFragment = new HomeMainFragment();
            fragments.add(homeFragment);
            fragments.add(homeCameraFragment2);
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter may return a fragment the FragmentManager already holds, for
            // example after recreation, instead of calling getItem. Storing it keeps
            // getCameraFragment pointing at the attached instance rather than the one built in the
            // constructor.
            Object item = super.instantiateItem(container, position);
            fragments.set(position, (Fragment) item);
            return item;
        }
        
        public HomeCameraFragment2 getCameraFragment() {
            // The cast relies on index 1 holding the camera fragment, either the constructor's
            // instance or the one instantiateItem stored.
            return (HomeCameraFragment2) fragments.get(1);
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
        
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
        
        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
