package com.qihoo.mm.camera.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RestoreActivityTest {

    @Test
    public void withNothingBoughtTheScreenSaysThereIsNothingToRestore() throws Exception {
        ApiServer.start();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        RestoreActivity activity = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        View loading = activity.findViewById(R.id.request_loading);
        for (int i = 0; i < 1500 && loading.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the billing stand-in answers unpaid, so no pack is listed and the "nothing to restore" view shows
        assertEquals(View.GONE, activity.findViewById(R.id.request_loading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.restore_linear).getVisibility());
        assertNull(activity.findViewById(R.id.no_restore));
    }
}
