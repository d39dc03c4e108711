package com.qihoo.mm.camera.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.mm.camera.config.ChannelInfo;
import com.qihoo.mm.camera.process.ProcessCpuUsage;
import com.qihoo.mm.camera.service.CoreService;
import com.qihoo360.mobilesafe.service.ProcessInfo;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProcessBoosterTest {
    private List<ProcessInfo> scanned;

    @Test
    public void boostReachesCoreServiceAndReportsTheScan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        CoreService service = Robolectric.buildService(CoreService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class),
                service.onBind(new Intent(ChannelInfo.CORE_SERVICE_ACTION)));
        ProcessBooster booster = ProcessBooster.getInstance(app);
        ProcessBooster.ResultListener listener = new ProcessBooster.ResultListener() {
            @Override
            public void onMemoryChanged(int process, int service) {
            }

            @Override
            public void onProcessesUpdated(List<ProcessInfo> processes, Map<String, ProcessCpuUsage.ProcessUsage> appInfo) {
                scanned = processes;
            }
        };
        booster.addListener(listener);
        booster.requestBoost(true);
        for (int i = 0; i < 3000 && scanned == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(scanned);
        assertFalse(booster.isBoosting());
    }
}
