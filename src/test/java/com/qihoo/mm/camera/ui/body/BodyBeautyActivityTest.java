package com.qihoo.mm.camera.ui.body;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class BodyBeautyActivityTest {

    public static class Hub {
        public BeautySelectActivity.BitmapEvent received;

        public void onEvent(BeautySelectActivity.BitmapEvent event) {
            received = event;
        }
    }

    private final Hub hub = new Hub();

    @Before
    public void setUp() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(hub);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(hub);
    }

    private BodyBeautyActivity open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IntentLauncher.startBodyBeauty(caller, Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        BodyBeautyActivity body = Robolectric.buildActivity(BodyBeautyActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return body;
    }

    @Test
    public void backLeavesWithoutAResult() {
        BodyBeautyActivity body = open();
        body.findViewById(R.id.back).performClick();
        assertTrue(body.isFinishing());
        assertNull(hub.received);
    }
}
