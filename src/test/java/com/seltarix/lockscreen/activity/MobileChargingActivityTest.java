package com.seltarix.lockscreen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo.mm.camera.lockscreen.SmartLockConfig;
import com.qihoo.mm.camera.lockscreen.ui.SWTContainer;
import com.qihoo.mm.camera.notify.NotifyCenter;
import com.qihoo.mm.camera.ui.slots.SlotsActivity;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.seltarix.lockscreen.LockScreenTypeEnum;
import com.seltarix.lockscreen.sdk.LockScreenController;
import com.seltarix.lockscreen.sdk.LockScreenSdk;
import com.seltarix.lockscreen.view.lockscreenview.LockScreenRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MobileChargingActivityTest {
    @Test
    public void showsTheLockScreenAndSlidingItAwayUnlocks() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        SmartLockConfig.init(app);
        Intent intent = new Intent(app, MobileChargingActivity.class).putExtra("extra_from", 3);
        ActivityController<MobileChargingActivity> controller = Robolectric.buildActivity(MobileChargingActivity.class, intent).setup();
        MobileChargingActivity activity = controller.get();
        assertEquals(LockScreenTypeEnum.ACTIVITY, LockScreenSdk.getInstance().getLockScreenType());
        assertNotNull(activity.findViewById(R.id.date_view));
        LockScreenRootView root = (LockScreenRootView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root.getCustomScreenLockView() instanceof SWTContainer);
        ((android.support.v4.view.ViewPager) root.findViewById(R.id.main_float_viewPager_id)).setCurrentItem(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraShortcutUnlocksThenOpensTheCamera() {
        Application app = RuntimeEnvironment.getApplication();
        MobileChargingActivity activity = lockScreen(app);
        activity.findViewById(R.id.camera_view).performClick();
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(com.qihoo.mm.camera.AppEnterActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(2, camera.getIntExtra("from", 0));
    }

    @Test
    public void aPushShowsAsACardThatOpensItsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        MobileChargingActivity activity = lockScreen(app);
        NotifyCenter.getInstance().showSlotsNotify(5);
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.TextView card = activity.findViewById(R.id.notify_card_title);
        assertEquals(app.getString(R.string.notify_slots_title), card.getText().toString());
        TapOnScreen.tap(card);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(SlotsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static MobileChargingActivity lockScreen(Application app) {
        AppContextHolder.setContext(app);
        SmartLockConfig.init(app);
        return Robolectric.buildActivity(MobileChargingActivity.class,
                new Intent(app, MobileChargingActivity.class).putExtra("extra_from", 3)).setup().visible().get();
    }
}
