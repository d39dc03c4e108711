package com.qihoo.mm.camera.time.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.qihoo.mm.camera.ui.slots.SlotsPrefs;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class TimeSyncTest {
    private boolean finished;

    @Test
    public void aServerTimeOnANewDayResetsTheSlots() throws Exception {
        ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        long old = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        SharedPrefs.putLong(app, "key_server_time", old);
        SlotsPrefs.setAvailablePlayTimes(0);

        TimeSync.syncServerTime(app, () -> finished = true);
        for (int i = 0; i < 1500 && !finished; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(SharedPrefs.getLong(app, "key_server_time", 0L) > old);
        assertEquals(10, SlotsPrefs.getAvailablePlayTimes());
    }
}
