package com.qihoo.mm.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.qihoo.mm.camera.app.ProcessBooster;
import com.qihoo.mm.camera.config.ChannelInfo;
import com.qihoo.mm.camera.service.CoreService;
import com.qihoo360.mobilesafe.core.booster.IBoostService;
import com.qihoo360.mobilesafe.core.callback.BaseProcessCallback;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class TestBoostActivityTest {

    @Test
    public void finishesWhenABoostIsAlreadyRunning() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        CoreService service = Robolectric.buildService(CoreService.class).create().get();
        IBinder binder = service.onBind(new Intent(ChannelInfo.CORE_SERVICE_ACTION));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), binder);
        // A boost that stays running until the test lets it go.
        final CountDownLatch hold = new CountDownLatch(1);
        IBoostService boostService = IBoostService.Stub.asInterface(binder);
        boostService.registerCallback(new BaseProcessCallback() {
            @Override
            public void onStart() {
                try {
                    hold.await();
                } catch (InterruptedException ignored) {
                }
            }
        });
        boostService.requestBoost(true);
        ProcessBooster booster = ProcessBooster.getInstance(app);
        try {
            for (int i = 0; i < 1000 && !booster.isBoosting(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            TestBoostActivity activity = Robolectric.buildActivity(TestBoostActivity.class).setup().get();
            for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(activity.isFinishing());
        } finally {
            hold.countDown();
        }
    }
}
